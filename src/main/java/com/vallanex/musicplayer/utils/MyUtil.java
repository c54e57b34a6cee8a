package com.vallanex.musicplayer.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.provider.SongPlayCount;

import java.io.File;
import java.util.ArrayList;

public class MyUtil {

    /** Where a queue came from. */
    public enum IdType {
        NA
    }

    /** The built-in playlists, with the ids they have in the playlist list. */
    public enum PlaylistType {
        LastAdded(-1, "Recently Added"),
        RecentlyPlayed(-2, "Recently Played"),
        TopTracks(-3, "Most Played");

        public final long mId;
        public final String mTitle;

        PlaylistType(long id, String title) {
            mId = id;
            mTitle = title;
        }
    }

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /** For example "3 albums", from a plurals resource with one %d. */
    public static String makeLabel(Context context, int pluralInt, int number) {
        return context.getResources().getQuantityString(pluralInt, number, number);
    }

    public static String makeCombinedString(Context context, String first, String second) {
        return first + " \u2022 " + second;
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    public static String makeShortTimeString(Context context, long secs) {
        long hours = secs / 3600;
        long mins = secs % 3600 / 60;
        secs = secs % 60;
        return hours == 0 ? String.format("%d:%02d", mins, secs) : String.format("%d:%02d:%02d", hours, mins, secs);
    }

    /**
     * Removes the songs from the media store, their files from storage, their play counts and
     * them from the playing queue. Returns how many rows went.
     */
    public static int deleteTracks(Context context, long[] list) {
        int deleted = 0;
        for (long id : list) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
                cursor.close();
            }
            deleted += context.getContentResolver().delete(uri, null, null);
            SongPlayCount.getInstance(context).removeItem(id);
        }
        MusicPlayer.removeTracks(list);
        return deleted;
    }

    /** Sends the songs' media-store URIs in one ACTION_SEND_MULTIPLE intent. */
    public static void shareTracks(Context context, long[] list) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (long id : list) {
            uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        share.setType("audio/*");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(share, "Share"));
    }

    public static void exitFromApp(AppCompatActivity activity) {
        activity.finish();
    }

    /** Leaves a detail screen for the one it was opened from. */
    public static void exitFromFragment(AppCompatActivity activity) {
        activity.getSupportFragmentManager().popBackStack();
    }
}
