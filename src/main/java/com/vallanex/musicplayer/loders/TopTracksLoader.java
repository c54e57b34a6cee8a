package com.vallanex.musicplayer.loders;

import android.content.Context;
import android.database.Cursor;

import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.provider.SongPlayCount;

/**
 * The played songs, most played or latest played first, from the play counts and times that
 * MusicPlayer records.
 */
public class TopTracksLoader {

    /**
     * A cursor in the form SongLoader.getSongsForCursor reads, in play-count order; songs no longer
     * in the media store are left out.
     */
    public static Cursor getCursor() {
        Context context = MusicPlayer.getContext();
        return SongLoader.makeSortedCursor(context, SongPlayCount.getInstance(context).getTopPlayedIds());
    }

    /**
     * The same as getCursor, for the Recently Played list: the latest played first.
     */
    public static Cursor getRecentCursor() {
        Context context = MusicPlayer.getContext();
        return SongLoader.makeSortedCursor(context, SongPlayCount.getInstance(context).getRecentlyPlayedIds());
    }
}
