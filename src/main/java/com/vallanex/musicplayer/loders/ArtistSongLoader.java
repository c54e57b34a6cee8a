/*
 * Lists an artist's songs through SongLoader, which adds its music-only filter; rows are ordered
 * by album name, case ignored, then by track number within each album.
 */
package com.vallanex.musicplayer.loders;

import android.content.Context;
import android.provider.MediaStore;

import com.vallanex.musicplayer.models.Song;

import java.util.ArrayList;

public class ArtistSongLoader {

    /**
     * The artist's songs, album by album in track order.
     */
    public static ArrayList<Song> getSongsForArtist(Context context, long artistID) {
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context,
                MediaStore.Audio.Media.ARTIST_ID + "=?", new String[]{String.valueOf(artistID)},
                MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE, " + MediaStore.Audio.Media.TRACK));
    }
}
