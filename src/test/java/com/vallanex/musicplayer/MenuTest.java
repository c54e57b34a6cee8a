/*
 * Exercises the main screen's options menu with the twelve-track LIBRARY: the settings switch for
 * built-in playlists, the about dialog, the two outside links, refresh, and back navigation. Each
 * test starts the app, presses an item through clickMenu, and then reads tab rows, the latest
 * dialog or toast, or the intent the activity tried to start. Tab lists are rebuilt on the main
 * thread after background loads, so the settings and refresh tests run idle or waitFor before each
 * check.
 */
package com.vallanex.musicplayer;

import android.content.Intent;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.vallanex.musicplayer.activities.SettingsActivity;
import com.vallanex.musicplayer.fragments.AlbumDetailFragment;
import com.vallanex.musicplayer.fragments.MainFragment;
import com.vallanex.musicplayer.loders.SongLoader;
import com.vallanex.musicplayer.start.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends MusicAppTest {

    @Test
    public void settingsSwitchTakesTheAutoPlaylistsOffThePlaylistsTab() throws Exception {
        start(LIBRARY);
        clickMenu(R.id.action_settings);
        // The settings item only records its intent with Robolectric, which starts nothing, so the
        // test builds SettingsActivity from that intent itself and the screen gets whatever extras
        // the app sent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // The settings fragment sits in android.R.id.content, the activity's root container.
        SettingsActivity.SettingsFragment screen = (SettingsActivity.SettingsFragment)
                settings.get().getFragmentManager().findFragmentById(android.R.id.content);
        SwitchPreference autoPlaylists = (SwitchPreference) screen.findPreference("toggle_show_auto_playlist");
        // The switch starts on, so the click below turns it off.
        assertTrue(autoPlaylists.isChecked());
        // MainActivity is paused and stopped before the toggle, as it would be behind the settings
        // screen, so the restart and resume below run the same return path as on a device.
        controller.pause().stop();
        // Preference.performClick(PreferenceScreen) is not public, so it is called by reflection;
        // like a tap, it flips the switch and saves the new value under toggle_show_auto_playlist.
        ReflectionHelpers.callInstanceMethod(autoPlaylists, "performClick",
                ReflectionHelpers.ClassParameter.from(PreferenceScreen.class, screen.getPreferenceScreen()));
        settings.pause().stop().destroy();
        controller.restart().resume();
        idle();

        // Index 3 is the Playlists tab; false switches to it at once, with no scroll animation.
        MainFragment.viewPager.setCurrentItem(3, false);
        waitFor(() -> tabList(3) != null && tabList(3).getAdapter() != null);
        // No playlist was made, so with the built-in rows hidden the tab has no rows at all.
        assertEquals(Collections.emptyList(), rows(tabList(3)));
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() throws Exception {
        start(LIBRARY);
        clickMenu(R.id.action_about);
        // dialog() returns the latest dialog shown, which here is the one the about item opened.
        assertEquals("Music Player", dialog().getTitleView().getText().toString());
        assertEquals("Version 1.0", dialog().getContentView().getText().toString());
    }

    @Test
    public void likeUsOpensThePageAndRateUsTheMarketOrSaysThereIsNone() throws Exception {
        start(LIBRARY);
        clickMenu(R.id.action_like_us);
        Intent like = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        // Only the start of the page address is checked.
        assertTrue(like.getDataString().startsWith("https://www.facebook.com/"));

        clickMenu(R.id.action_rate_us);
        // The store link names the app's package; Robolectric records the intent even though
        // nothing handles it yet.
        assertEquals("market://details?id=com.vallanex.musicplayer", shadowOf(activity).getNextStartedActivity().getDataString());
        // From here on, every started activity must resolve to a registered one, and none handles
        // market links, so the next tap takes the app's no-market branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickMenu(R.id.action_rate_us);
        // The expected text keeps its leading space, as the app shows it.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    /** Refresh, and give the load time to end off the main thread: the rows wait for the main thread. */
    private void refreshOnlyTheMainThreadChangesTheRows(int tab) throws InterruptedException {
        // Row count before the refresh, for the check below.
        int rows = tabList(tab).getAdapter().getItemCount();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Real time passes for the background load, but the main looper does not run, so any row
        // update it posts stays queued and the count must not change yet.
        Thread.sleep(500);
        assertEquals(rows, tabList(tab).getAdapter().getItemCount());
        // The queued update runs only now.
        idle();
    }

    @Test
    public void refreshReloadsEveryTabAndTheTabsKeepTheNewListsAfterAScreen() throws Exception {
        start(LIBRARY);
        // Showing Folders first makes its list exist, so the Folders refresh further down has a
        // list to check.
        showTab(4);
        showTab(0);
        // One more track with a new folder (Extra), a new album (Bright) and a new artist (Nova
        // Kite), so every tab gains a row.
        Device.addTracks(Arrays.asList("Extra/Zebra.mp3\tZebra\tNova Kite\tBright\t1\t90000"));
        refreshOnlyTheMainThreadChangesTheRows(0);
        assertEquals("Tracks data updated", ShadowToast.getTextOfLatestToast());
        // The 12 library tracks plus Zebra make 13.
        waitFor(() -> tabList(0).getAdapter().getItemCount() == 13);
        // Zebra sorts last by title, so it lands in row 12.
        assertEquals("Zebra | Nova Kite", rows(tabList(0)).get(12));
        // Expected rows per tab index: Songs 12+1, Albums 3+1, Artists 2+1, Folders 2+1 with
        // Extra.
        int[] counts = {13, 4, 3, 0, 3};
        // Albums and Artists are each refreshed while shown, and each must keep its old rows until
        // the main thread runs.
        for (int tab : new int[]{1, 2}) {
            showTab(tab);
            refreshOnlyTheMainThreadChangesTheRows(tab);
            waitFor(() -> rows(tabList(tab)).size() == counts[tab]);
        }
        showTab(4);
        // Folders gets a plain click and one idle, and its rows must already be there, with no
        // waitFor.
        clickMenu(R.id.action_refresh);
        assertEquals(counts[4], rows(tabList(4)).size());
        assertTrue(rows(tabList(4)).contains("Extra | 1 Song"));

        // Opening an album and coming back must not restore the lists from before the refresh.
        showTab(1);
        tap(tabList(1), 0);
        assertTrue(screen() instanceof AlbumDetailFragment);
        pressBack();
        for (int tab : new int[]{0, 1, 2}) {
            showTab(tab);
            waitFor(() -> tabList(tab).getAdapter() != null);
            assertEquals(counts[tab], rows(tabList(tab)).size());
        }
        // Bright sorts before City Lights and First Steps, so the new album is row 0.
        assertEquals("Bright | Nova Kite", rows(tabList(1)).get(0));
        showTab(0);
        tap(tabList(0), 12);
        // The title is read back through SongLoader from the player's current id, so this proves
        // Zebra itself plays.
        assertEquals("Zebra", SongLoader.getSongsForIds(activity, new long[]{MusicPlayer.getCurrentAudioId()}).get(0).title);
    }

    @Test
    public void backLeavesSelectionThenTheAlbumScreenThenTheApp() throws Exception {
        start(LIBRARY);
        // A long press on a row starts selection with that row checked.
        longPress(tabList(0), 0);
        assertEquals("1 Selected", title());
        // The first back only ends selection: the title returns and the activity stays open.
        pressBack();
        assertEquals("Music Player", title());
        assertFalse(activity.isFinishing());

        showTab(1);
        waitFor(() -> tabList(1).getAdapter() != null);
        tap(tabList(1), 0);
        assertTrue(screen() instanceof AlbumDetailFragment);
        // Back from the album screen returns to MainFragment, and only the next back finishes the
        // activity.
        pressBack();
        assertTrue(screen() instanceof MainFragment);
        assertEquals(activity.getSupportActionBar().getTitle(), "Music Player");
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }
}
