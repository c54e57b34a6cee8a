/*
 * Checks playback as started from the interface: a row tap, the quick controls, the selection
 * footer, the now-playing screen, moving on to the next track, and the Most Played and Recently
 * Played lists after a restart. Expected ids come either from idOf, which maps a LIBRARY title to
 * the id the same fixture line received, or from the Songs tab's adapter list, and are compared
 * with MusicPlayer's queue and current id. The Songs tab sorts by title, so row positions refer to
 * this order: 9 Lives, Avenue, Echoes, Lights Out, Morning Light, Night Drive, Open Road, Paper
 * Boats, River Song, Second Wind, Tide, Yellow Fields.
 */
package com.vallanex.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.vallanex.musicplayer.activities.NowPlayingActivity;
import com.vallanex.musicplayer.fragments.PlaylistDetailFragment;
import com.vallanex.musicplayer.models.Song;
import com.vallanex.musicplayer.subfragments.QuickControlsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends MusicAppTest {

    private long[] songsTabIds() {
        // The Songs tab adapter's static list, in the order its rows are shown.
        List<Song> songs = com.vallanex.musicplayer.adapters.SongsListAdapter.arraylist;
        long[] result = new long[songs.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = songs.get(i).id;
        }
        return result;
    }

    private long idOf(String title) {
        return ids.get(Arrays.asList(LIBRARY).indexOf(Arrays.stream(LIBRARY).filter(t -> t.split("\t")[1].equals(title)).findFirst().get()));
    }

    @Test
    public void tapOnASongPlaysItWithTheWholeTabAsQueue() throws Exception {
        start(LIBRARY);
        tap(tabList(0), 2);
        waitFor(MusicPlayer::isPlaying);

        // The whole tab, in tab order, becomes the queue, and row 2 (Echoes) is its current
        // position.
        assertArrayEquals(songsTabIds(), MusicPlayer.getQueue());
        assertEquals(2, MusicPlayer.getQueuePosition());
        assertEquals(idOf("Echoes"), MusicPlayer.getCurrentAudioId());
        RecyclerView list = tabList(0);
        // The visualizer shows on the playing row only.
        assertEquals(android.view.View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.visualizer).getVisibility());
        assertEquals(android.view.View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.visualizer).getVisibility());
    }

    @Test
    public void quickControlsShowTheSongAndPauseAndResumeIt() throws Exception {
        start(LIBRARY);
        tap(tabList(0), 1);
        waitFor(MusicPlayer::isPlaying);
        TextView title = (TextView) QuickControlsFragment.topContainer.findViewById(R.id.song_title);
        Button playPause = (Button) QuickControlsFragment.topContainer.findViewById(R.id.play_pause);
        assertEquals("Avenue", title.getText().toString());
        assertEquals("Pause", playPause.getText().toString());

        // The toggle takes effect at once: both checks below run with no idle.
        playPause.performClick();
        assertFalse(MusicPlayer.isPlaying());
        assertEquals("Play", playPause.getText().toString());
        playPause.performClick();
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void footerPlayQueuesOnlyTheSelectedSongs() throws Exception {
        start(LIBRARY);
        // The long press selects row 0 (9 Lives) and turns on selection mode, so the tap on row 3
        // (Lights Out) adds to the selection instead of playing.
        longPress(tabList(0), 0);
        tap(tabList(0), 3);
        assertEquals("2 Selected", title());
        tab(0).getView().findViewById(R.id.linear_play).performClick();
        idle();

        // Only the two checked songs are queued, in tab order, and selection mode ends, as the
        // restored title shows.
        assertArrayEquals(new long[]{idOf("9 Lives"), idOf("Lights Out")}, MusicPlayer.getQueue());
        assertEquals(idOf("9 Lives"), MusicPlayer.getCurrentAudioId());
        assertEquals("Music Player", title());
    }

    @Test
    public void nowPlayingListsTheQueueAndPauses() throws Exception {
        start(LIBRARY);
        tap(tabList(0), 0);
        waitFor(MusicPlayer::isPlaying);
        // A tap on the title in the quick controls asks to start NowPlayingActivity, which the
        // test builds from that intent.
        QuickControlsFragment.topContainer.findViewById(R.id.song_title).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NowPlayingActivity.class.getName(), intent.getComponent().getClassName());

        Activity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class, intent).setup().get();
        idle();
        List<String> rows = rows((RecyclerView) nowPlaying.findViewById(R.id.recyclerview));
        // The now-playing list shows all 12 queued songs, starting with the first row tapped.
        assertEquals(12, rows.size());
        assertEquals("9 Lives | The Lanterns", rows.get(0));
        assertEquals("9 Lives", ((TextView) nowPlaying.findViewById(R.id.song_title)).getText().toString());
        nowPlaying.findViewById(R.id.play_pause).performClick();
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void theNextSongPlaysWhenOneEndsAndTheQueueStopsAtItsEnd() throws Exception {
        start(LIBRARY);
        // Row 10 is Tide, the second-to-last song in the queue.
        tap(tabList(0), 10);
        waitFor(MusicPlayer::isPlaying);
        long[] queue = MusicPlayer.getQueue();

        // 300 s of main-looper time is longer than Tide's duration field (199000), so playback
        // must move on to queue[11], Yellow Fields.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        assertEquals(queue[11], MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
        // Another 300 s outlasts Yellow Fields (180000); it is the last song, so playback stops
        // and does not wrap round.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void mostPlayedListsThePlayedSongsMostPlayedFirstAcrossStarts() throws Exception {
        start(LIBRARY);
        // Avenue (row 1) is played three times and Morning Light (row 4) once, in that order.
        for (int position : new int[]{1, 1, 1, 4}) {
            tap(tabList(0), position);
        }
        // The activity is destroyed and started again, so the counts must outlive a restart.
        controller.pause().stop().destroy();
        launch();
        // Row 2 of the Playlists tab is Most Played, where Avenue's three plays put it first.
        assertEquals(Arrays.asList("Avenue | The Lanterns", "Morning Light | Anna Vale"), builtInList(2));
        pressBack();
        // Row 1 is Recently Played, where Morning Light, played last, comes first.
        assertEquals(Arrays.asList("Morning Light | Anna Vale", "Avenue | The Lanterns"), builtInList(1));
        pressBack();
        // Selection mode on the Playlists tab: checking Recently Played and pressing play queues
        // its songs in list order.
        clickMenu(R.id.action_select);
        tap(tabList(3), 1);
        tab(3).getView().findViewById(R.id.linear_play).performClick();
        idle();
        assertArrayEquals(new long[]{idOf("Morning Light"), idOf("Avenue")}, MusicPlayer.getQueue());
    }

    /** Opens the Playlists tab's row and returns the songs listed. */
    private List<String> builtInList(int row) {
        // Row numbers count from the first row of the Playlists tab.
        showTab(3);
        waitFor(() -> tabList(3).getAdapter() != null);
        tap(tabList(3), row);
        // The detail fragment must both be in place and have its view before its list can be read.
        waitFor(() -> screen() instanceof PlaylistDetailFragment && screen().getView() != null);

        RecyclerView list = (RecyclerView) screen().getView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null);
        return rows(list);
    }
}
