package com.vallanex.musicplayer.loders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.vallanex.musicplayer.models.Song;

import java.util.ArrayList;

public class PlaylistSongLoader {

    /**
     * The songs of a user playlist in their play order. Member rows carry the song's id as
     * audio_id, so it stands first in the projection where SongLoader reads the id.
     */
    public static ArrayList<Song> getSongsInPlaylist(Context context, long playlistID) {
        String[] columns = SongLoader.SONG_COLUMNS.clone();
        columns[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID), columns,
                SongLoader.MUSIC_SELECTION, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        return SongLoader.getSongsForCursor(cursor);
    }
}
