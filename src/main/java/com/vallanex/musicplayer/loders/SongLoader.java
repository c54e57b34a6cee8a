package com.vallanex.musicplayer.loders;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.vallanex.musicplayer.models.Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads songs from the media store: music only, titled, sorted by title.
 */
public class SongLoader {

    static final String MUSIC_SELECTION = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''";
    static final String TITLE_ORDER = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE";
    static final String[] SONG_COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM_ID};

    public static ArrayList<Song> getAllSongs(Context context) {
        return getSongsForCursor(makeSongCursor(context, null, null, TITLE_ORDER));
    }

    /**
     * Songs whose title contains query, at most limit of them.
     */
    public static ArrayList<Song> searchSongs(Context context, String query, int limit) {
        ArrayList<Song> result = getSongsForCursor(makeSongCursor(context,
                MediaStore.Audio.Media.TITLE + " LIKE ?", new String[]{"%" + query + "%"}, TITLE_ORDER));
        return result.size() > limit ? new ArrayList<>(result.subList(0, limit)) : result;
    }

    /**
     * Reads every row of a cursor with the song columns (SONG_COLUMNS) and closes it. A null cursor
     * gives an empty list.
     */
    public static ArrayList<Song> getSongsForCursor(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            songs.add(new Song(cursor.getLong(0), cursor.getLong(7), cursor.getLong(6), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5)));
        }
        cursor.close();
        return songs;
    }

    /**
     * The songs with those ids, in the order of ids; ids no longer in the media store are left out.
     */
    public static ArrayList<Song> getSongsForIds(Context context, long[] ids) {
        return getSongsForCursor(makeSortedCursor(context, ids));
    }

    /**
     * A cursor with the song columns, one row for each id in ids that the media store holds, in the
     * order of ids.
     */
    static Cursor makeSortedCursor(Context context, long[] ids) {
        MatrixCursor sorted = new MatrixCursor(SONG_COLUMNS);
        if (ids.length == 0) {
            return sorted;
        }
        StringBuilder in = new StringBuilder();
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        Cursor cursor = makeSongCursor(context, MediaStore.Audio.Media._ID + " IN (" + in + ")", args, null);
        Map<Long, Object[]> rows = new HashMap<>();
        while (cursor != null && cursor.moveToNext()) {
            Object[] row = new Object[SONG_COLUMNS.length];
            for (int c = 0; c < row.length; c++) {
                row[c] = cursor.getType(c) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(c) : cursor.getString(c);
            }
            rows.put(cursor.getLong(0), row);
        }
        if (cursor != null) {
            cursor.close();
        }
        for (long id : ids) {
            if (rows.containsKey(id)) {
                sorted.addRow(rows.get(id));
            }
        }
        return sorted;
    }

    static Cursor makeSongCursor(Context context, String selection, String[] selectionArgs, String sortOrder) {
        String where = selection == null ? MUSIC_SELECTION : MUSIC_SELECTION + " AND (" + selection + ")";
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SONG_COLUMNS, where, selectionArgs, sortOrder);
    }
}
