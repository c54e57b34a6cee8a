/*
 * Starts the app with four tracks from two artists, each with one album, given out of title order,
 * and checks the five tab names, the toolbar title and the rows of the Songs, Albums and Artists
 * tabs. Each tab lists its rows sorted by name, written as "name | detail".
 */
package com.vallanex.musicplayer;

import com.vallanex.musicplayer.fragments.MainFragment;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class StartTest extends MusicAppTest {

    @Test
    public void startShowsTheFiveTabsAndTheLibrary() throws Exception {
        start("Music/b.mp3\tBeta\tAnna Vale\tFirst Steps\t1\t1000",
                "Music/a.mp3\tAlpha\tAnna Vale\tFirst Steps\t2\t1000",
                "Other/d.mp3\tDelta\tThe Lanterns\tCity Lights\t1\t1000",
                "Other/c.mp3\tCharlie\tThe Lanterns\tCity Lights\t2\t1000");

        assertEquals(Arrays.asList("Songs", "Albums", "Artists", "Playlists", "Folders"), MainFragment.arrayListFragmentName);
        assertEquals(5, MainFragment.tabLayout.getTabCount());
        assertEquals("Music Player", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Alpha | Anna Vale", "Beta | Anna Vale", "Charlie | The Lanterns", "Delta | The Lanterns"),
                rows(tabList(0)));
        showTab(1);
        waitFor(() -> tabList(1).getAdapter() != null);
        assertEquals(Arrays.asList("City Lights | The Lanterns", "First Steps | Anna Vale"), rows(tabList(1)));
        showTab(2);
        waitFor(() -> tabList(2).getAdapter() != null);
        // Each artist has one album of two songs, which gives the "1 album • 2 songs" line; the
        // dot in it is a bullet character.
        assertEquals(Arrays.asList("Anna Vale | 1 album \u2022 2 songs", "The Lanterns | 1 album \u2022 2 songs"), rows(tabList(2)));
    }
}
