/*
 * Wraps the default shared preferences to read one setting, whether the built-in playlists show.
 */
package com.vallanex.musicplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the settings that the settings screen writes.
 */
public class PreferencesUtility {
    public static final String TOGGLE_SHOW_AUTO_PLAYLIST = "toggle_show_auto_playlist";
    private final SharedPreferences mPreferences;

    private PreferencesUtility(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Builds a new wrapper on each call; nothing is cached.
     */
    public static PreferencesUtility getInstance(Context context) {
        return new PreferencesUtility(context);
    }

    public boolean showAutoPlaylist() {
        // An unset key counts as true.
        return mPreferences.getBoolean(TOGGLE_SHOW_AUTO_PLAYLIST, true);
    }
}
