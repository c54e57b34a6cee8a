/*
 * Lists all titled music through SongLoader by date added, newest first; songs added at the same
 * time fall back to the higher media-store id first.
 */
package com.vallanex.musicplayer.loders;

import android.content.Context;
import android.provider.MediaStore;

import com.vallanex.musicplayer.models.Song;

import java.util.ArrayList;

public class LastAddedLoader {

    /**
     * Every song, the newest first.
     */
    public static ArrayList<Song> getLastAddedSongs(Context context) {
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context, null, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC, " + MediaStore.Audio.Media._ID + " DESC"));
    }
}
