// Stand-in for Android's media store (authority "media", volume "external"), doing real SQL work over SQLite.
// It is not part of the app; the start command and the tests register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
// It is not in the app's manifest.
package com.vallanex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.provider.MediaStore.Audio.Playlists.Members;
import java.io.FileNotFoundException;

@SuppressWarnings("deprecation")
public class MediaStoreProvider extends ContentProvider {
    private static final String AUDIO = "audio", ARTISTS = "artists", ALBUMS = "albums";
    private static final String PLAYLISTS = "playlists", MAP = "playlist_members";
    private static final String ALBUM_VIEW = "album_info", ARTIST_VIEW = "artist_info", MEMBER_VIEW = "members_view";

    private static final int SONGS = 1, SONG = 2, ALBUM_LIST = 3, ALBUM = 4, ARTIST_LIST = 5, ARTIST = 6,
            ALBUM_ART = 8, PLAYLIST_LIST = 9, PLAYLIST = 10, MEMBER_LIST = 11;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("media", "external/audio/media", SONGS);
        MATCHER.addURI("media", "external/audio/media/#", SONG);
        MATCHER.addURI("media", "external/audio/albums", ALBUM_LIST);
        MATCHER.addURI("media", "external/audio/albums/#", ALBUM);
        MATCHER.addURI("media", "external/audio/artists", ARTIST_LIST);
        MATCHER.addURI("media", "external/audio/artists/#", ARTIST);
        MATCHER.addURI("media", "external/audio/albumart/#", ALBUM_ART);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLIST_LIST);
        MATCHER.addURI("media", "external/audio/playlists/#", PLAYLIST);
        MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBER_LIST);
    }

    /** Song columns that the playlist members query shows next to the map row's own columns. */
    private static final String[] MEMBER_SONG_COLUMNS = {Media.TITLE, Media.ARTIST, Media.ARTIST_ID, Media.ALBUM,
            Media.ALBUM_ID, Media.DATA, Media.DISPLAY_NAME, Media.DURATION, Media.TRACK, Media.COMPOSER, Media.YEAR,
            Media.IS_MUSIC, Media.DATE_ADDED};

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "mediastore.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + AUDIO + " (" + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Media.TITLE + " TEXT, " + Media.ARTIST + " TEXT, " + Media.ARTIST_ID + " INTEGER, "
                    + Media.ALBUM + " TEXT, " + Media.ALBUM_ID + " INTEGER, " + Media.DATA + " TEXT, "
                    + Media.DISPLAY_NAME + " TEXT, " + Media.TRACK + " INTEGER, " + Media.DURATION + " INTEGER, "
                    + Media.COMPOSER + " TEXT, " + Media.YEAR + " INTEGER, " + Media.MIME_TYPE + " TEXT, "
                    + Media.IS_MUSIC + " INTEGER DEFAULT 1, " + Media.DATE_ADDED + " INTEGER)");
            db.execSQL("CREATE TABLE " + ARTISTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Media.ARTIST + " TEXT)");
            db.execSQL("CREATE TABLE " + ALBUMS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Media.ALBUM + " TEXT, " + Media.ARTIST + " TEXT)");
            db.execSQL("CREATE TABLE " + PLAYLISTS + " (" + Playlists._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Playlists.NAME + " TEXT, " + Playlists.DATA + " TEXT, " + Playlists.DATE_ADDED + " INTEGER, "
                    + Playlists.DATE_MODIFIED + " INTEGER)");
            db.execSQL("CREATE TABLE " + MAP + " (" + Members._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Members.AUDIO_ID + " INTEGER, " + Members.PLAYLIST_ID + " INTEGER, "
                    + Members.PLAY_ORDER + " INTEGER)");
            db.execSQL("CREATE VIEW " + ALBUM_VIEW + " AS SELECT " + Media.ALBUM_ID + " AS " + Albums._ID + ", "
                    + Media.ALBUM + ", " + Media.ARTIST + ", " + Media.ARTIST_ID + ", COUNT(*) AS "
                    + Albums.NUMBER_OF_SONGS + ", MIN(" + Media.YEAR + ") AS " + Albums.FIRST_YEAR + ", MAX("
                    + Media.YEAR + ") AS " + Albums.LAST_YEAR + " FROM " + AUDIO + " GROUP BY " + Media.ALBUM_ID);
            db.execSQL("CREATE VIEW " + ARTIST_VIEW + " AS SELECT " + Media.ARTIST_ID + " AS " + Artists._ID + ", "
                    + Media.ARTIST + ", COUNT(DISTINCT " + Media.ALBUM_ID + ") AS " + Artists.NUMBER_OF_ALBUMS
                    + ", COUNT(*) AS " + Artists.NUMBER_OF_TRACKS + " FROM " + AUDIO + " GROUP BY " + Media.ARTIST_ID);
            StringBuilder songColumns = new StringBuilder();
            for (String column : MEMBER_SONG_COLUMNS) {
                songColumns.append(", a.").append(column).append(" AS ").append(column);
            }
            db.execSQL("CREATE VIEW " + MEMBER_VIEW + " AS SELECT m." + Members._ID + " AS " + Members._ID
                    + ", m." + Members.AUDIO_ID + " AS " + Members.AUDIO_ID + ", m." + Members.PLAYLIST_ID + " AS "
                    + Members.PLAYLIST_ID + ", m." + Members.PLAY_ORDER + " AS " + Members.PLAY_ORDER + songColumns
                    + " FROM " + MAP + " m JOIN " + AUDIO + " a ON a." + Media._ID + " = m." + Members.AUDIO_ID);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** The table or view a URI refers to, plus the clause (and its bind args) the URI itself implies. */
    private static final class Scope {
        final String table, clause;
        final String[] args;

        Scope(String table, String clause, String... args) {
            this.table = table;
            this.clause = clause;
            this.args = args;
        }
    }

    private Helper helper;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    private static Scope scope(int match, Uri uri, boolean forQuery) {
        String id = uri.getPathSegments().size() > 3 ? uri.getPathSegments().get(3) : null;
        switch (match) {
            case SONGS: return new Scope(AUDIO, null);
            case SONG: return new Scope(AUDIO, "_id=?", id);
            case ALBUM_LIST: return new Scope(ALBUM_VIEW, null);
            case ALBUM: return new Scope(ALBUM_VIEW, "_id=?", id);
            case ARTIST_LIST: return new Scope(ARTIST_VIEW, null);
            case ARTIST: return new Scope(ARTIST_VIEW, "_id=?", id);
            case PLAYLIST_LIST: return new Scope(PLAYLISTS, null);
            case PLAYLIST: return new Scope(PLAYLISTS, "_id=?", id);
            case MEMBER_LIST: return new Scope(forQuery ? MEMBER_VIEW : MAP, Members.PLAYLIST_ID + "=?", id);
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** Scope for a change; only songs, playlists and playlist members can be changed. */
    private static Scope writableScope(Uri uri) {
        int match = MATCHER.match(uri);
        if (match != SONGS && match != SONG && match != PLAYLIST_LIST && match != PLAYLIST
                && match != MEMBER_LIST) {
            throw new UnsupportedOperationException("Read-only or unknown URI " + uri);
        }
        return scope(match, uri, false);
    }

    private static String where(String clause, String selection) {
        if (selection == null || selection.isEmpty()) return clause;
        return clause == null ? selection : clause + " AND (" + selection + ")";
    }

    private static String[] args(String[] first, String[] rest) {
        if (rest == null || rest.length == 0) return first.length == 0 ? null : first;
        String[] all = new String[first.length + rest.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(rest, 0, all, first.length, rest.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        // Album-art URIs give a null cursor here instead of rows.
        if (match == ALBUM_ART) return null;
        Scope s = scope(match, uri, true);
        Cursor cursor = helper.getReadableDatabase().query(s.table, projection, where(s.clause, selection),
                args(s.args, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        ContentValues values = initial == null ? new ContentValues() : new ContentValues(initial);
        SQLiteDatabase db = helper.getWritableDatabase();
        long now = System.currentTimeMillis() / 1000;
        String table;
        switch (MATCHER.match(uri)) {
            case SONGS:
                table = AUDIO;
                if (!values.containsKey(Media.DATE_ADDED)) values.put(Media.DATE_ADDED, now);
                String data = values.getAsString(Media.DATA);
                if (!values.containsKey(Media.DISPLAY_NAME) && data != null) {
                    values.put(Media.DISPLAY_NAME, data.substring(data.lastIndexOf('/') + 1));
                }
                String artist = nonNull(values.getAsString(Media.ARTIST));
                if (!values.containsKey(Media.ARTIST_ID)) {
                    values.put(Media.ARTIST_ID, findOrAdd(db, ARTISTS, new String[] {Media.ARTIST},
                            new String[] {artist}));
                }
                if (!values.containsKey(Media.ALBUM_ID)) {
                    values.put(Media.ALBUM_ID, findOrAdd(db, ALBUMS, new String[] {Media.ALBUM, Media.ARTIST},
                            new String[] {nonNull(values.getAsString(Media.ALBUM)), artist}));
                }
                break;
            case PLAYLIST_LIST:
                table = PLAYLISTS;
                if (!values.containsKey(Playlists.DATE_ADDED)) values.put(Playlists.DATE_ADDED, now);
                if (!values.containsKey(Playlists.DATE_MODIFIED)) values.put(Playlists.DATE_MODIFIED, now);
                break;
            case MEMBER_LIST:
                table = MAP;
                String playlistId = uri.getPathSegments().get(3);
                values.put(Members.PLAYLIST_ID, Long.parseLong(playlistId));
                if (!values.containsKey(Members.PLAY_ORDER)) {
                    try (Cursor c = db.rawQuery("SELECT COALESCE(MAX(" + Members.PLAY_ORDER + "), 0) + 1 FROM "
                            + MAP + " WHERE " + Members.PLAYLIST_ID + "=?", new String[] {playlistId})) {
                        c.moveToFirst();
                        values.put(Members.PLAY_ORDER, c.getLong(0));
                    }
                }
                break;
            default:
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        long id = db.insert(table, null, values);
        if (id < 0) return null;
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /** Returns the _id of the row of table whose columns hold the given values, adding the row if none does. */
    private static long findOrAdd(SQLiteDatabase db, String table, String[] columns, String[] values) {
        StringBuilder where = new StringBuilder();
        ContentValues row = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            where.append(i == 0 ? "" : " AND ").append(columns[i]).append("=?");
            row.put(columns[i], values[i]);
        }
        try (Cursor c = db.query(table, new String[] {"_id"}, where.toString(), values, null, null, null)) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        return db.insert(table, null, row);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Scope s = writableScope(uri);
        int count = helper.getWritableDatabase().update(s.table, values, where(s.clause, selection),
                args(s.args, selectionArgs));
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Scope s = writableScope(uri);
        String where = where(s.clause, selection);
        String[] args = args(s.args, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            // Songs and playlists take their playlist member rows with them.
            String mapColumn = s.table.equals(AUDIO) ? Members.AUDIO_ID
                    : s.table.equals(PLAYLISTS) ? Members.PLAYLIST_ID : null;
            if (mapColumn != null) {
                db.delete(MAP, mapColumn + " IN (SELECT _id FROM " + s.table + " WHERE "
                        + (where == null ? "1" : where) + ")", args);
            }
            count = db.delete(s.table, where, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives null here, whereas Android's media store reports a MIME type for its
        // audio URIs.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Every call fails, album-art URIs included, whereas Android's media store opens album art
        // images through this method.
        throw new FileNotFoundException("No album art or other file for " + uri);
    }
}
