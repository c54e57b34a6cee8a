/*
 * Reads artists from the media store's external artist table into Artist objects, sorted by name
 * with case ignored. Each public method builds a cursor with makeArtistCursor, which differs only
 * in its selection, and passes it to getArtistsForCursor. That method copies rows up to a limit
 * and closes the cursor.
 */
package com.vallanex.musicplayer.loders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.vallanex.musicplayer.models.Artist;

import java.util.ArrayList;
import java.util.List;

public class ArtistLoader {

    public static List<Artist> getAllArtists(Context context) {
        return getArtistsForCursor(makeArtistCursor(context, null, null), Integer.MAX_VALUE);
    }

    /**
     * Artists whose name contains query, at most limit of them.
     */
    public static List<Artist> getArtists(Context context, String query, int limit) {
        // The query is bound as an argument wrapped in %, so "jo" becomes "%jo%" and matches it
        // anywhere in the name.
        return getArtistsForCursor(makeArtistCursor(context, MediaStore.Audio.Artists.ARTIST + " LIKE ?",
                new String[]{"%" + query + "%"}), limit);
    }

    /**
     * The artist with that id, or null when there is none.
     */
    public static Artist getArtist(Context context, long id) {
        List<Artist> artists = getArtistsForCursor(makeArtistCursor(context, MediaStore.Audio.Artists._ID + "=?",
                new String[]{String.valueOf(id)}), 1);
        return artists.isEmpty() ? null : artists.get(0);
    }

    private static List<Artist> getArtistsForCursor(Cursor cursor, int limit) {
        List<Artist> artists = new ArrayList<>();
        if (cursor == null) {
            return artists;
        }
        // The limit is tested before moveToNext, so at most limit rows are read. Positions 0 to 3
        // are id, name, album count and track count, as in makeArtistCursor.
        while (artists.size() < limit && cursor.moveToNext()) {
            artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
        }
        cursor.close();
        return artists;
    }

    private static Cursor makeArtistCursor(Context context, String selection, String[] selectionArgs) {
        return context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                selection, selectionArgs, MediaStore.Audio.Artists.ARTIST + " COLLATE NOCASE");
    }
}
