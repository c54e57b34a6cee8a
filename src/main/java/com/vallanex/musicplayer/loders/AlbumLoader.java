/*
 * Reads albums from the media store's external album table into Album objects, sorted by title
 * with case ignored. Each public method builds a cursor with makeAlbumCursor, only the selection
 * differing, and hands it to getAlbumsForCursor. That method copies rows up to a limit and closes
 * the cursor.
 */
package com.vallanex.musicplayer.loders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.vallanex.musicplayer.models.Album;

import java.util.ArrayList;
import java.util.List;

public class AlbumLoader {

    public static List<Album> getAllAlbums(Context context) {
        return getAlbumsForCursor(makeAlbumCursor(context, null, null), Integer.MAX_VALUE);
    }

    /**
     * Albums whose title contains query, at most limit of them.
     */
    public static List<Album> getAlbums(Context context, String query, int limit) {
        // The query is bound as an argument with % on both sides, so "love" becomes "%love%" and
        // matches it anywhere in the title.
        return getAlbumsForCursor(makeAlbumCursor(context, MediaStore.Audio.Albums.ALBUM + " LIKE ?",
                new String[]{"%" + query + "%"}), limit);
    }

    /**
     * The album with that id, or null when there is none.
     */
    public static Album getAlbum(Context context, long id) {
        List<Album> albums = getAlbumsForCursor(makeAlbumCursor(context, MediaStore.Audio.Albums._ID + "=?",
                new String[]{String.valueOf(id)}), 1);
        return albums.isEmpty() ? null : albums.get(0);
    }

    private static List<Album> getAlbumsForCursor(Cursor cursor, int limit) {
        List<Album> albums = new ArrayList<>();
        if (cursor == null) {
            return albums;
        }
        // The limit is checked before moveToNext, so reading stops once limit rows are held, and a
        // limit of 0 reads nothing. Positions 0, 1 and 2 follow the projection in makeAlbumCursor.
        while (albums.size() < limit && cursor.moveToNext()) {
            albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return albums;
    }

    private static Cursor makeAlbumCursor(Context context, String selection, String[] selectionArgs) {
        return context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST},
                selection, selectionArgs, MediaStore.Audio.Albums.ALBUM + " COLLATE NOCASE");
    }
}
