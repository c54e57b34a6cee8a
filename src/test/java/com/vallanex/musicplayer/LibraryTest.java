/*
 * Drives the library screens through the app's own views: each test starts on the LIBRARY track
 * list, acts by taps, long presses, menu clicks and search queries, and checks rows, toolbar
 * titles, the player queue, started intents and files on storage. A check that follows a change
 * first waits for an expected row count or visibility instead of reading rows at once. Tab 0 lists
 * songs, 1 albums, 2 artists and 4 folders; LIBRARY holds 12 songs in 3 albums.
 */
package com.vallanex.musicplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.ads.AdView;
import com.vallanex.musicplayer.activities.MainActivity;
import com.vallanex.musicplayer.fragments.AlbumDetailFragment;
import com.vallanex.musicplayer.fragments.ArtistMusicFragment;
import com.vallanex.musicplayer.fragments.FolderDetailFragment;
import com.vallanex.musicplayer.fragments.MainFragment;
import com.vallanex.musicplayer.loders.SongLoader;
import com.vallanex.musicplayer.start.Device;
import com.vallanex.musicplayer.widgets.FastScroller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends MusicAppTest {

    /**
     * Waits only until the list has an adapter, so the list may still have no rows when it is
     * returned.
     */
    private RecyclerView screenList(int id) {
        RecyclerView list = (RecyclerView) screen().getView().findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private RecyclerView openTab(int tab) {
        showTab(tab);
        // Looks tabList up again on each poll and waits for at least one row.
        waitFor(() -> tabList(tab).getAdapter() != null && tabList(tab).getAdapter().getItemCount() > 0);
        return tabList(tab);
    }

    private SearchView searchView() {
        // The search box is the action view of the search item on MainFragment's toolbar.
        return (SearchView) MenuItemCompat.getActionView(MainFragment.toolbar.getMenu().findItem(R.id.action_search));
    }

    /** Types the query into the search box and waits for the results the tab then lists. */
    private RecyclerView search(int tab, String query, int resultRows) {
        // Passing false sets the text without submitting; the wait covers both visibility and a
        // count that includes header rows.
        searchView().setQuery(query, false);
        RecyclerView results = (RecyclerView) tab(tab).getView().findViewById(R.id.recyclerview_search);
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getItemCount() == resultRows);
        return results;
    }

    @Test
    public void albumsTabOpensTheAlbumWithItsSongsAndUpReturns() throws Exception {
        start(LIBRARY);
        RecyclerView albums = openTab(1);
        // The expected rows are in title order, so row 1 is First Steps.
        assertEquals(Arrays.asList("City Lights | The Lanterns", "First Steps | Anna Vale", "Second Wind | Anna Vale"), rows(albums));
        tap(albums, 1);
        assertTrue(screen() instanceof AlbumDetailFragment);
        assertEquals("First Steps", AlbumDetailFragment.toolbar.getTitle().toString());
        List<String> songs = rows(screenList(R.id.recyclerview));
        assertEquals(4, songs.size());
        // Lengths read as m:ss, so 185000 ms would read 3:05 and 61000 ms 1:01.
        assertTrue(songs.get(0), songs.get(0).startsWith("Morning Light") && songs.get(0).contains("3:05"));
        assertTrue(songs.get(2), songs.get(2).contains("1:01"));

        clickMenu(android.R.id.home);
        assertTrue(screen() instanceof MainFragment);
        // Going up must hand the activity's toolbar back to MainFragment and restore the app
        // title.
        assertSame(MainFragment.toolbar, activity.findViewById(R.id.toolbar));
        assertEquals("Music Player", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void albumScreenSelectionDeletesTheCheckedSongsAndRefreshReloads() throws Exception {
        start(LIBRARY);
        // Row 2 of the albums tab is Second Wind, with four songs.
        tap(openTab(1), 2);
        RecyclerView songs = screenList(R.id.recyclerview);
        clickMenu(R.id.action_select);
        tap(songs, 0);
        tap(songs, 3);
        // In selection mode the album toolbar's title carries the count of checked rows.
        assertEquals("2 Selected", AlbumDetailFragment.toolbar.getTitle().toString());
        screen().getView().findViewById(R.id.linear_delete).performClick();
        // The rows change only after the dialog is confirmed, hence the wait that follows.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> songs.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Tide", "Echoes"), titles(rows(songs)));

        // The new track joins the shown album behind the screen's back; only the refresh action
        // brings the list to three rows, and the title stays the album's name.
        Device.addTracks(Arrays.asList("Music/Gale.mp3\tGale\tAnna Vale\tSecond Wind\t9\t60000"));
        clickMenu(R.id.action_refresh);
        waitFor(() -> songs.getAdapter().getItemCount() == 3);
        assertEquals("Second Wind", AlbumDetailFragment.toolbar.getTitle().toString());
    }

    /**
     * Keeps the text before the first " | " of each row; split takes a regex, hence the escaped
     * bar, and a row with no bar is kept whole.
     */
    private static List<String> titles(List<String> rows) {
        List<String> titles = new ArrayList<>();
        for (String row : rows) {
            titles.add(row.split(" \\| ")[0]);
        }
        return titles;
    }

    @Test
    public void artistsTabCountsAlbumsAndSongsAndOpensTheArtistsSongs() throws Exception {
        start(LIBRARY);
        RecyclerView artists = openTab(2);
        // Anna Vale's count of 8 is First Steps and Second Wind with four songs each.
        assertEquals(Arrays.asList("Anna Vale | 2 albums \u2022 8 songs", "The Lanterns | 1 album \u2022 4 songs"), rows(artists));
        // A long press starts selection with the pressed row already checked, so play queues all
        // eight of that artist's songs.
        longPress(artists, 0);
        assertEquals("1 Selected", title());
        tab(2).getView().findViewById(R.id.linear_play).performClick();
        idle();
        assertEquals(8, MusicPlayer.getQueue().length);
        // Row 1 is The Lanterns, whose four songs begin with Night Drive.
        tap(artists, 1);
        assertTrue(screen() instanceof ArtistMusicFragment);
        List<String> songs = rows(screenList(R.id.recycler_view_songs));
        assertEquals(4, songs.size());
        assertTrue(songs.toString(), songs.get(0).startsWith("Night Drive"));
    }

    @Test
    public void searchShowsTracksAlbumsAndArtistsOrNothingFound() throws Exception {
        start(LIBRARY);
        // The four rows are a Tracks header, Lights Out, an Album header and City Lights, and the
        // tab's own list is hidden while they show.
        RecyclerView results = search(0, "Lights", 4);
        assertEquals(Arrays.asList("Tracks", "Lights Out", "Album", "City Lights"), rows(results));
        assertEquals(View.GONE, tabList(0).getVisibility());

        search(0, "zzz", 1);
        assertEquals(Arrays.asList("Nothing found"), rows(results));
        // For "e" the count is three headers plus 10 tracks, 2 albums and 2 artists, 17 rows.
        search(0, "e", 1 + 10 + 1 + 2 + 1 + 2);
        assertEquals(Arrays.asList("Tracks", "Album", "Artist"), headers(rows(results)));

        // A blank query hides the results and shows the tab's list again.
        searchView().setQuery(" ", false);
        idle();
        assertEquals(View.VISIBLE, tabList(0).getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        // Each of the five tabs has its own results list, and submitting with true must leave it
        // visible.
        for (int tab = 0; tab < 5; tab++) {
            showTab(tab);
            RecyclerView tabResults = search(tab, "Lights", 4);
            searchView().setQuery("Lights", true);
            idle();
            assertEquals("tab " + tab, View.VISIBLE, tabResults.getVisibility());
        }
    }

    /**
     * retainAll keeps only header rows, in order, so a section with no hits drops out of the
     * result.
     */
    private static List<String> headers(List<String> rows) {
        List<String> headers = new ArrayList<>(rows);
        headers.retainAll(Arrays.asList("Tracks", "Album", "Artist"));
        return headers;
    }

    @Test
    public void aSongResultPlaysAndOpensNowPlayingAndAnAlbumResultOpensItsScreen() throws Exception {
        start(LIBRARY);
        RecyclerView results = search(0, "Lights", 4);
        // Position 1 is the track Lights Out, which must play and open NowPlayingActivity.
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("Lights Out", SongLoader.getSongsForIds(activity, new long[]{MusicPlayer.getCurrentAudioId()}).get(0).title);
        assertEquals("com.vallanex.musicplayer.activities.NowPlayingActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Position 3 is the album City Lights: the activity finishes and sends a navigate_album
        // intent, and a fresh MainActivity built from it must open AlbumDetailFragment.
        results.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("navigate_album", intent.getAction());
        assertTrue(activity.isFinishing());
        // Both controller and activity are replaced, so later helpers act on the new activity.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        assertTrue(screen() instanceof AlbumDetailFragment);
        assertEquals("City Lights", AlbumDetailFragment.toolbar.getTitle().toString());
    }

    @Test
    public void deletingTwoSongsRemovesTheirRowsAndFiles() throws Exception {
        start(LIBRARY);
        // Row 0 of the songs tab is 9 Lives, whose file lies under Podcasts; deleting it must
        // remove the file as well as the row.
        File first = new File(Environment.getExternalStorageDirectory(), "Podcasts/9 Lives.mp3");
        assertTrue(first.exists());
        // The long press checks row 0 and the tap adds row 1, so 12 songs minus 2 leave 10.
        longPress(tabList(0), 0);
        tap(tabList(0), 1);
        tab(0).getView().findViewById(R.id.linear_delete).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> tabList(0).getAdapter().getItemCount() == 10);

        assertFalse(first.exists());
        List<String> rows = rows(tabList(0));
        assertEquals("Echoes | Anna Vale", rows.get(0));
        assertEquals(10, SongLoader.getAllSongs(activity).size());
        assertEquals("Music Player", title());
    }

    @Test
    public void shareSendsTheSelectedSongsOrAsksForOne() throws Exception {
        start(LIBRARY);
        longPress(tabList(0), 0);
        // Tapping the long-pressed row again unchecks it, so share with nothing checked only shows
        // a toast.
        tap(tabList(0), 0);
        tab(0).getView().findViewById(R.id.linear_share).performClick();
        assertEquals("Please select atleast one item", ShadowToast.getTextOfLatestToast());

        tap(tabList(0), 2);
        tap(tabList(0), 4);
        tap(tabList(0), 5);
        tab(0).getView().findViewById(R.id.linear_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        // The first stream must be the song at index 2 of SongLoader's list, the first row
        // checked.
        assertEquals("content://media/external/audio/media/" + SongLoader.getAllSongs(activity).get(2).id, uris.get(0).toString());
    }

    @Test
    public void albumSelectionPlaysTheSongsOfTheCheckedAlbum() throws Exception {
        start(LIBRARY);
        RecyclerView albums = openTab(1);
        clickMenu(R.id.action_select);
        tap(albums, 0);
        assertEquals("1 Selected", title());
        tab(1).getView().findViewById(R.id.linear_play).performClick();
        idle();
        assertEquals(4, MusicPlayer.getQueue().length);
        assertEquals("Night Drive", SongLoader.getSongsForIds(activity, new long[]{MusicPlayer.getCurrentAudioId()}).get(0).title);
    }

    @Test
    public void foldersTabListsFoldersWithCountsAndOpensTheirSongs() throws Exception {
        List<String> tracks = new ArrayList<>(Arrays.asList(LIBRARY));
        // The folder name Music Extra begins with Music, so the folders tab must keep it apart
        // from Music.
        tracks.add("Music Extra/Talk.mp3\tTalk\tNova Kite\tBright\t1\t90000");
        start(tracks.toArray(new String[0]));
        File storage = Environment.getExternalStorageDirectory();
        File away = new File(storage.getParentFile(), "away");
        // With storage moved away the folders tab loads no rows; once it is moved back, refresh
        // brings the folders back.
        assertTrue(storage.renameTo(away));
        showTab(4);
        waitFor(() -> tabList(4).getAdapter() != null);
        assertEquals(0, tabList(4).getAdapter().getItemCount());
        assertTrue(away.renameTo(storage));
        clickMenu(R.id.action_refresh);
        RecyclerView folders = openTab(4);
        // The counts use "Song" for one and "Songs" for more.
        assertEquals(Arrays.asList("Music | 8 Songs", "Music Extra | 1 Song", "Podcasts | 4 Songs"), rows(folders));
        longPress(folders, 0);
        assertEquals("1 Selected", title());
        tab(4).getView().findViewById(R.id.linear_play).performClick();
        idle();
        // Playing the checked Music folder queues its eight songs.
        assertEquals(8, MusicPlayer.getQueue().length);
        // Row 2 is Podcasts, and tapping one of its songs plays with that folder's four songs as
        // the queue.
        tap(folders, 2);
        assertTrue(screen() instanceof FolderDetailFragment);
        RecyclerView songs = screenList(R.id.recyclerview);
        assertEquals(4, rows(songs).size());
        tap(songs, 1);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(4, MusicPlayer.getQueue().length);

        clickMenu(android.R.id.home);
        folders = openTab(4);
        longPress(folders, 0);
        tab(4).getView().findViewById(R.id.linear_delete).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Deleting the checked folder takes only its row out of the list.
        assertEquals(Arrays.asList("Music Extra | 1 Song", "Podcasts | 4 Songs"), rows(folders));
    }

    @Test
    public void folderScreenSelectionPlaysSharesAndDeletesTheCheckedSongs() throws Exception {
        start(LIBRARY);
        // Row 1 is Podcasts, and its titles are captured before any change so the order can be
        // checked later.
        tap(openTab(4), 1);
        RecyclerView songs = screenList(R.id.recyclerview);
        List<String> titles = titles(rows(songs));
        longPress(songs, 0);
        tap(songs, 2);
        assertEquals("2 Selected", FolderDetailFragment.toolbar.getTitle().toString());
        screen().getView().findViewById(R.id.linear_play).performClick();
        idle();
        long[] queue = MusicPlayer.getQueue();
        // The queue follows row order, rows 0 and 2.
        assertEquals(Arrays.asList(titles.get(0), titles.get(2)), 
                SongLoader.getSongsForIds(activity, queue).stream().map(song -> song.title).collect(Collectors.toList()));

        // After play a long press checks row 0 again, and the tap unchecks it, so share shows the
        // toast.
        longPress(songs, 0);
        tap(songs, 0);
        screen().getView().findViewById(R.id.linear_share).performClick();
        assertEquals("Please select atleast one item", ShadowToast.getTextOfLatestToast());
        tap(songs, 0);
        tap(songs, 2);
        screen().getView().findViewById(R.id.linear_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Sharing rows 0 and 2 must give the same ids as the queue played above.
        assertEquals(Arrays.asList(Uri.parse("content://media/external/audio/media/" + queue[0]),
                Uri.parse("content://media/external/audio/media/" + queue[1])), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        longPress(songs, 0);
        tap(songs, 2);
        screen().getView().findViewById(R.id.linear_delete).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> songs.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList(titles.get(1), titles.get(3)), titles(rows(songs)));
        assertEquals(10, SongLoader.getAllSongs(activity).size());
        // In this track list each file under Podcasts is named after its title plus .mp3, so the
        // file of row 2 must be gone.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Podcasts/" + titles.get(2) + ".mp3").exists());
        assertEquals("Podcasts", FolderDetailFragment.toolbar.getTitle().toString());

        // The first back leaves selection mode and stays on the screen, and only the second
        // returns to MainFragment.
        longPress(songs, 0);
        pressBack();
        assertEquals("Podcasts", FolderDetailFragment.toolbar.getTitle().toString());
        assertTrue(screen() instanceof FolderDetailFragment);
        pressBack();
        assertTrue(screen() instanceof MainFragment);
    }

    @Test
    public void fastScrollerScrollsTheListAndShowsTheFirstLetter() throws Exception {
        start(LIBRARY);
        // The touch lands on the handle near the scroller's bottom, which maps to the last row, so
        // the bubble must show that row's first letter.
        TextView bubble = dragToBottom(0);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("Y", bubble.getText().toString());
        assertNotEquals(0, tabList(0).computeVerticalScrollOffset());

        // Zebra adds a 13th song and a fourth album, Zoo, so after refresh the songs and albums
        // tabs both end on Z.
        Device.addTracks(Arrays.asList("Music/Zebra.mp3\tZebra\tAnna Vale\tZoo\t1\t90000"));
        clickMenu(R.id.action_refresh);
        waitFor(() -> tabList(0).getAdapter().getItemCount() == 13);
        assertEquals("Z", dragToBottom(0).getText().toString());
        openTab(1);
        clickMenu(R.id.action_refresh);
        waitFor(() -> tabList(1).getAdapter().getItemCount() == 4);
        assertEquals("Z", dragToBottom(1).getText().toString());
    }

    private TextView dragToBottom(int tab) {
        FastScroller scroller = (FastScroller) tab(tab).getView().findViewById(R.id.fastscroller);
        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN is enough, since FastScroller handles it like a move: 2 px from the
        // right edge is on the handle, and 1 px above the bottom maps to the last row.
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, scroller.getWidth() - 2, scroller.getHeight() - 1, 0));
        idle();
        // Child 0 is the bubble, the first view FastScroller adds.
        return (TextView) scroller.getChildAt(0);
    }

    @Test
    public void everyBannerStaysHidden() throws Exception {
        start(LIBRARY);
        List<AdView> ads = new ArrayList<>();
        for (int tab = 0; tab < 5; tab++) {
            showTab(tab);
            idle();
            collectAds(tab(tab).getView(), ads);
        }
        tap(openTab(1), 0);
        idle();
        collectAds(screen().getView(), ads);
        // Five tabs plus the album screen give six banners, each expected to be GONE.
        assertEquals(6, ads.size());
        for (AdView ad : ads) {
            assertEquals(View.GONE, ad.getVisibility());
        }
    }

    /**
     * The search stops at an AdView and does not look inside it.
     */
    private static void collectAds(View view, List<AdView> ads) {
        if (view instanceof AdView) {
            ads.add((AdView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectAds(((ViewGroup) view).getChildAt(i), ads);
            }
        }
    }
}
