/*
 * Static helpers with no shared state: a fixed page address, and a filter that keeps the first
 * song seen for each id.
 */
package com.vallanex.musicplayer.utils;

import android.content.Context;

import com.vallanex.musicplayer.models.Song;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Utility {
    private static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/vallanexmusicplayer";

    /** The app's page, for Like us. */
    public static String getFacebookPageURL(Context context) {
        return FACEBOOK_PAGE_URL;
    }

    /** The songs in their order, each id once. */
    public static List<Song> removeDuplicates(List<Song> songs) {
        List<Song> unique = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        for (Song song : songs) {
            // Set.add returns false for an id already held, so later copies are dropped; ids 5, 7,
            // 5 keep only the first two songs.
            if (seen.add(song.id)) {
                unique.add(song);
            }
        }
        return unique;
    }
}
