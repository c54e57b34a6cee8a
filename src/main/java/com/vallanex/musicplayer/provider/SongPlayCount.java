package com.vallanex.musicplayer.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own store of how often and when each song was played, kept in a database so that the
 * counts outlive the app.
 */
public class SongPlayCount extends SQLiteOpenHelper {
    private static final String TABLE = "songplaycount";
    private static SongPlayCount sInstance;
    private final Context mContext;

    private SongPlayCount(Context context) {
        super(context, "playcount.db", null, 1);
        mContext = context;
    }

    /** The store of the running application. */
    public static synchronized SongPlayCount getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new SongPlayCount(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (song_id INTEGER PRIMARY KEY, play_count INTEGER NOT NULL,"
                + " last_played INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Counts one more play of the song, now.
     */
    public void bumpSongCount(long songId) {
        String id = String.valueOf(songId);
        String now = String.valueOf(System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("INSERT OR IGNORE INTO " + TABLE + " VALUES (?, 0, ?)", new String[]{id, now});
        db.execSQL("UPDATE " + TABLE + " SET play_count = play_count + 1, last_played = ? WHERE song_id = ?",
                new String[]{now, id});
    }

    public void removeItem(long songId) {
        getWritableDatabase().delete(TABLE, "song_id = ?", new String[]{String.valueOf(songId)});
    }

    /**
     * The ids of the songs played, the most played first, ties the latest played first.
     */
    public long[] getTopPlayedIds() {
        return getIds("play_count DESC, last_played DESC");
    }

    /**
     * The ids of the songs played, the latest played first.
     */
    public long[] getRecentlyPlayedIds() {
        return getIds("last_played DESC");
    }

    private long[] getIds(String orderBy) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"song_id"}, null, null, null, null,
                orderBy);
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        cursor.close();
        return ids;
    }
}
