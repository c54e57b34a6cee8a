/*
 * Builds the playlist list: first the built-in entries from MyUtil.PlaylistType in declaration
 * order, then each media-store playlist as a Playlist of its id and name.
 */
package com.vallanex.musicplayer.loders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.vallanex.musicplayer.models.Playlist;
import com.vallanex.musicplayer.utils.MyUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaylistLoader {

    /**
     * With showAuto, the built-in lists (Recently Added, Recently Played, Most Played) come
     * first, then the user's playlists by name.
     */
    public static List<Playlist> getPlaylists(Context context, boolean showAuto) {
        List<Playlist> playlists = new ArrayList<>();
        if (showAuto) {
            // These entries carry the enum's ids -1, -2 and -3 and are made without any query.
            for (MyUtil.PlaylistType type : MyUtil.PlaylistType.values()) {
                playlists.add(new Playlist(type.mId, type.mTitle));
            }
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists.NAME + " COLLATE NOCASE");
        // A null cursor leaves only the built-in entries, or an empty list when showAuto is false.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return playlists;
    }
}
