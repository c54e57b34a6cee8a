/*
 * Keeps one static playback state for the whole app: a queue of media-store audio ids, the index
 * that is playing and a single MediaPlayer. playAll, addToQueue, removeTracks and clearQueue
 * change the queue. play releases the old player, builds a new one for the chosen id, and on
 * completion moves to the next index until the queue ends. Every queue or playback change ends in
 * notifyMetaChanged, which calls each registered listener. The playlist methods work directly on
 * the media store's playlist tables through the given context's ContentResolver and leave the
 * queue alone.
 */
package com.vallanex.musicplayer;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import com.vallanex.musicplayer.listeners.MusicStateListener;
import com.vallanex.musicplayer.provider.SongPlayCount;
import com.vallanex.musicplayer.utils.MyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the queue of song ids through android.media.MediaPlayer, counts each play, tells the
 * registered listeners of every change, and edits playlists in the media store.
 */
public class MusicPlayer {
    private static final String TAG = "MusicPlayer";
    /**
     * The application context is kept instead of the activity, so this static field does not hold
     * on to a screen after it closes; play needs it set by init before it can build a data source.
     */
    private static Context sContext;
    private static MediaPlayer sPlayer;
    private static long[] sQueue = new long[0];
    /**
     * -1 means no song is chosen, and getCurrentAudioId then returns -1.
     */
    private static int sPosition = -1;
    /**
     * True only between a successful start and the next pause, release or end of the queue.
     */
    private static boolean sPlaying;
    private static final List<MusicStateListener> sListeners = new ArrayList<>();

    /** Called by each activity as it starts. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static void addListener(MusicStateListener listener) {
        // Duplicates are ignored, so a listener registered twice is still called once per change.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeListener(MusicStateListener listener) {
        sListeners.remove(listener);
    }

    /** Makes list the queue and plays list[position]. */
    public static void playAll(Context context, long[] list, int position, long sourceId, MyUtil.IdType sourceType, boolean forceShuffle) {
        if (list == null || list.length == 0) {
            return;
        }
        init(context);
        // A copy is kept, so later writes to the caller's array do not change the queue.
        sQueue = list.clone();
        // The index is clamped into the list: position 7 on a 5-song list plays index 4, and -3
        // plays index 0.
        play(Math.max(0, Math.min(position, list.length - 1)));
    }

    public static void addToQueue(Context context, long[] list, long sourceId, MyUtil.IdType sourceType) {
        init(context);
        // The ids are appended after the current ones: a queue of 3 plus 2 ids gives length 5 with
        // the new ids at 3 and 4. The position and playback are left as they were.
        long[] queue = Arrays.copyOf(sQueue, sQueue.length + list.length);
        System.arraycopy(list, 0, queue, sQueue.length, list.length);
        sQueue = queue;
        notifyMetaChanged();
    }

    /** Plays the queue from its first song. */
    public static void playSongs() {
        if (sQueue.length > 0) {
            play(0);
        }
    }

    /** Empties the queue and stops. */
    public static void clearQueue() {
        release();
        sQueue = new long[0];
        sPosition = -1;
        notifyMetaChanged();
    }

    /** Takes the songs out of the queue; stops when the playing one goes. */
    public static void removeTracks(long[] ids) {
        List<Long> gone = new ArrayList<>();
        for (long id : ids) {
            gone.add(id);
        }
        // Kept ids are packed to the front in their old order while the playing index is remapped.
        // Example: queue [10,20,30,40] playing index 2; removing {20} gives [10,30,40] playing
        // index 1, and removing {30} gives position -1 and a released player.
        long[] queue = new long[sQueue.length];
        int size = 0;
        int position = -1;
        for (int i = 0; i < sQueue.length; i++) {
            if (!gone.contains(sQueue[i])) {
                if (i == sPosition) {
                    position = size;
                }
                queue[size++] = sQueue[i];
            }
        }
        if (position == -1) {
            release();
        }
        sQueue = Arrays.copyOf(queue, size);
        sPosition = position;
        notifyMetaChanged();
    }

    public static void playOrPause() {
        // With no player, for example after clearQueue or a failed play, a press starts the queue
        // from its first song instead of resuming.
        if (sPlayer == null) {
            playSongs();
            return;
        }
        if (sPlaying) {
            sPlayer.pause();
        } else {
            sPlayer.start();
        }
        sPlaying = !sPlaying;
        notifyMetaChanged();
    }

    public static long[] getQueue() {
        return sQueue;
    }

    public static int getQueuePosition() {
        return sPosition;
    }

    public static long getCurrentAudioId() {
        // Guards against -1 and against a position that lies past the queue's end.
        return sPosition >= 0 && sPosition < sQueue.length ? sQueue[sPosition] : -1;
    }

    public static boolean isPlaying() {
        return sPlaying;
    }

    private static void play(int position) {
        // Releasing first keeps a single MediaPlayer alive at a time.
        release();
        sPosition = position;
        long id = sQueue[position];
        sPlayer = new MediaPlayer();
        sPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of each song the next index plays; after the last one playback stops
                // and the queue stays as it is.
                if (sPosition + 1 < sQueue.length) {
                    play(sPosition + 1);
                } else {
                    sPlaying = false;
                    notifyMetaChanged();
                }
            }
        });
        try {
            // The source is the external audio content URI with the song's id appended.
            sPlayer.setDataSource(sContext, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
            sPlayer.prepare();
            sPlayer.start();
            sPlaying = true;
            // The play count rises only once start has succeeded.
            SongPlayCount.getInstance(sContext).bumpSongCount(id);
        } catch (Exception e) {
            // On any failure the player is released and sPlaying is false, but sPosition still
            // names the failed song and the listeners are still told.
            android.util.Log.e(TAG, "Can't play song " + id, e);
            release();
        }
        notifyMetaChanged();
    }

    private static void release() {
        if (sPlayer != null) {
            sPlayer.release();
            sPlayer = null;
        }
        sPlaying = false;
    }

    private static void notifyMetaChanged() {
        // Iterates over a copy, so a listener may remove itself from inside its callback.
        for (MusicStateListener listener : new ArrayList<>(sListeners)) {
            listener.onMetaChanged();
        }
    }

    /** Makes a playlist; -1 for an empty name, a name already taken, or a failure. */
    public static long createPlaylist(Context context, String name) {
        // A name of only spaces is rejected, but a valid name is stored and matched exactly as
        // given, without trimming.
        if (name == null || name.trim().length() == 0) {
            return -1;
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + " = ?", new String[]{name}, null);
        if (cursor == null) {
            return -1;
        }
        boolean taken = cursor.getCount() > 0;
        cursor.close();
        if (taken) {
            return -1;
        }
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // The new playlist's id is parsed from the URI that the insert returns.
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    public static void renamePlaylist(Context context, String newName, long playlistId) {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, newName);
        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
    }

    /** Appends the songs to the playlist. Returns how many were added. */
    public static int addToPlaylist(Context context, long[] ids, long playlistId) {
        // Each id is inserted separately into the external volume's members table, and only
        // inserts that return a URI are counted.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int added = 0;
        for (long id : ids) {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
            if (context.getContentResolver().insert(uri, values) != null) {
                added++;
            }
        }
        return added;
    }

    public static void removeFromPlaylist(Context context, long id, long playlistId) {
        // Deletes every row with that audio id, so a song that appears twice in the playlist is
        // removed both times.
        context.getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[]{String.valueOf(id)});
    }
}
