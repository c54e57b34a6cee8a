/*
 * Lists an album's songs through SongLoader, which also keeps only titled music rows; songs with
 * the same track number are ordered by title, case ignored.
 */
package com.vallanex.musicplayer.loders;

import android.content.Context;
import android.provider.MediaStore;

import com.vallanex.musicplayer.models.Song;

import java.util.ArrayList;

public class AlbumSongLoader {

    /**
     * The album's songs in track order.
     */
    public static ArrayList<Song> getSongsForAlbum(Context context, long albumID) {
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context,
                MediaStore.Audio.Media.ALBUM_ID + "=?", new String[]{String.valueOf(albumID)},
                MediaStore.Audio.Media.TRACK + ", " + SongLoader.TITLE_ORDER));
    }
}
