/*
 * Opens the app's screens from an Activity. Detail screens for album, artist, folder, playlist and
 * song selection are built by their fragments' newInstance and passed to show, which swaps them
 * into the container. Now playing and settings start their own activities, and the about entry
 * opens a dialog. Every detail path casts the activity to AppCompatActivity, so it must be one.
 */
package com.vallanex.musicplayer.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.activities.NowPlayingActivity;
import com.vallanex.musicplayer.activities.SettingsActivity;
import com.vallanex.musicplayer.fragments.AlbumDetailFragment;
import com.vallanex.musicplayer.fragments.ArtistMusicFragment;
import com.vallanex.musicplayer.fragments.FolderDetailFragment;
import com.vallanex.musicplayer.fragments.PlaylistDetailFragment;
import com.vallanex.musicplayer.fragments.SelectSongFragment;

import java.util.ArrayList;

/**
 * Opens the app's screens. Detail screens take MainActivity's fragment container in place of
 * the tabs, on the back stack, so that Back (MyUtil.exitFromFragment) returns to the tabs.
 */
public class NavigationUtils {

    public static void navigateToAlbum(Activity context, long albumID, Pair<View, String> transitionViews, boolean goToNowPlaying) {
        show(context, AlbumDetailFragment.newInstance(albumID, false, null, goToNowPlaying));
    }

    public static void navigateToArtist(Activity context, long artistID, Pair<View, String> transitionViews, boolean goToNowPlaying) {
        show(context, ArtistMusicFragment.newInstance(artistID, goToNowPlaying));
    }

    public static void navigateToFolder(Activity context, String folderName) {
        show(context, FolderDetailFragment.newInstance(folderName));
    }

    public static void navigateToPlaylistDetail(Activity context, String action, long firstAlbumID, String playlistName,
                                                int foregroundcolor, long playlistID, ArrayList<Pair> transitionViews) {
        show(context, PlaylistDetailFragment.newInstance(context, action, firstAlbumID, playlistName, foregroundcolor, playlistID, transitionViews));
    }

    public static void navigateToSelectSongFragment(Activity context, String action, long playlistID,
                                                    ArrayList<Pair> transitionViews, String playlistName) {
        show(context, SelectSongFragment.newInstance(playlistID, playlistName));
    }

    public static void navigateToNowplaying(Activity context, boolean withAnimations) {
        // Starts a separate activity, so this screen does not use the fragment container or its
        // back stack.
        context.startActivity(new Intent(context, NowPlayingActivity.class));
    }

    public static void navigateToSettings(Activity context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    /** The app's name and version, in a dialog. */
    public static void navigateToAbout(Activity context) throws PackageManager.NameNotFoundException {
        // Reads the version name of the app's own package; the declared NameNotFoundException
        // passes to the caller.
        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        // The version text comes from R.string.version with the version name as its argument.
        new MaterialDialog.Builder(context)
                .title(R.string.app_name)
                .content(context.getString(R.string.version, version))
                .positiveText(android.R.string.ok)
                .show();
    }

    /**
     * Replaces whatever is in R.id.fragment_container and records the step on the back stack with
     * no name, so one popBackStack, as MyUtil.exitFromFragment does, brings back the previous
     * screen. commit() throws if the activity has already saved its state, so call this only while
     * the activity is active.
     */
    private static void show(Activity context, Fragment fragment) {
        ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
