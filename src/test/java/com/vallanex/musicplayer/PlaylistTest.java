/*
 * Tests user playlists through the Playlists tab: creating one with the add button and name
 * dialog, picking songs on SelectSongFragment, then renaming, removing and adding songs on the
 * detail screen, and deleting with a long press. Confirming a name opens the song picker, which
 * pickSongs drives, and detailRows reads whichever detail screen is open. In these tests the tab
 * starts with three built-in rows (Recently Added, Recently Played, Most Played), so user
 * playlists begin at row 3, in order of creation. The last test checks that the built-in lists
 * refuse rename, adding songs and removing songs.
 */
package com.vallanex.musicplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vallanex.musicplayer.fragments.MainFragment;
import com.vallanex.musicplayer.fragments.PlaylistDetailFragment;
import com.vallanex.musicplayer.fragments.SelectSongFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlaylistTest extends MusicAppTest {

    /**
     * Shows the Playlists tab and waits until its list has an adapter before handing it back.
     */
    private RecyclerView playlistsTab() {
        showTab(3);
        waitFor(() -> tabList(3).getAdapter() != null);
        return tabList(3);
    }

    /** The add button and the name dialog; returns the dialog after the name is typed. */
    private MaterialDialog newPlaylistDialog(String name) {
        tab(3).getView().findViewById(R.id.addPlaylist).performClick();
        MaterialDialog dialog = dialog();
        // The idle after typing lets the dialog react to the new text; an empty name leaves the
        // positive button disabled.
        dialog.getInputEditText().setText(name);
        idle();
        return dialog;
    }

    /** On the select screen: checks the rows given and adds them. */
    private void pickSongs(int... positions) {
        assertTrue(screen() instanceof SelectSongFragment);
        RecyclerView list = (RecyclerView) screen().getView().findViewById(R.id.recyclerview);
        idle();
        for (int position : positions) {
            // Scrolling first makes sure a view holder exists for rows beyond the first screen.
            list.scrollToPosition(position);
            idle();
            list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.linear_main).performClick();
        }
        // Each click must have checked one more row, so the toolbar count equals the number of
        // positions given.
        assertEquals(positions.length + " Selected", SelectSongFragment.txt_toolbar_title.getText().toString());
        // btn_add saves the checked songs to the playlist.
        screen().getView().findViewById(R.id.btn_add).performClick();
        idle();
    }

    private List<String> detailRows() {
        RecyclerView list = (RecyclerView) screen().getView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null);
        return rows(list);
    }

    @Test
    public void createRenameEditAndDeleteAPlaylist() throws Exception {
        start(LIBRARY);
        playlistsTab();
        newPlaylistDialog("Delta").getActionButton(DialogAction.POSITIVE).performClick();
        // Leaving the picker without adding anything keeps Delta empty.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        newPlaylistDialog("Road").getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Road gets rows 0 to 2 of the title-sorted library: 9 Lives, Avenue and Echoes.
        pickSongs(0, 1, 2);
        RecyclerView tab = playlistsTab();
        // Recently Added holds all 12 tracks, and the two user playlists follow the built-in rows
        // in the order they were made.
        assertEquals(Arrays.asList("Recently Added | 12 Songs", "Recently Played | 0 Songs", "Most Played | 0 Songs",
                "Delta | 0 Songs", "Road | 3 Songs"), rows(tab));

        // Row 4 is Road.
        tap(tab, 4);
        assertTrue(screen() instanceof PlaylistDetailFragment);
        assertEquals(Arrays.asList("9 Lives | The Lanterns", "Avenue | The Lanterns", "Echoes | Anna Vale"), detailRows());

        clickMenu(R.id.action_rename);
        MaterialDialog rename = dialog();
        rename.getInputEditText().setText("Trip");
        idle();
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Trip", PlaylistDetailFragment.toolbar.getTitle().toString());

        clickMenu(R.id.action_select);
        // In selection mode, a tap on row 1 checks Avenue, and the delete bar removes it from the
        // playlist.
        tap((RecyclerView) screen().getView().findViewById(R.id.recyclerview), 1);
        screen().getView().findViewById(R.id.linear_delete).performClick();
        waitFor(() -> detailRows().size() == 2);
        assertEquals(Arrays.asList("9 Lives | The Lanterns", "Echoes | Anna Vale"), detailRows());

        clickMenu(R.id.popup_song_add);
        // Row 11 of the picker is Yellow Fields, which lands after the two songs left, as row 2.
        pickSongs(11);
        assertTrue(screen() instanceof PlaylistDetailFragment);
        waitFor(() -> detailRows().size() == 3);
        assertEquals("Yellow Fields | Anna Vale", detailRows().get(2));

        clickMenu(android.R.id.home);
        tab = playlistsTab();
        assertEquals("Trip | 3 Songs", rows(tab).get(4));
        clickMenu(R.id.action_refresh);
        // Each pass long-presses row 3, the first user playlist left, and confirms: Delta goes
        // first (5 rows to 4), then Trip (4 to 3), leaving only the built-in rows.
        for (int left = 4; left >= 3; left--) {
            longPress(tab, 3);
            dialog().getActionButton(DialogAction.POSITIVE).performClick();
            idle();
            assertEquals(left, rows(tab).size());
        }
        assertTrue(MainFragment.isScrolllingAllowed);
    }

    @Test
    public void anEmptyOrTakenNameMakesNoPlaylist() throws Exception {
        start(LIBRARY);
        playlistsTab();
        // An empty name keeps the confirm button disabled, so no playlist can be made.
        assertFalse(newPlaylistDialog("").getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog().dismiss();
        newPlaylistDialog("Road").getActionButton(DialogAction.POSITIVE).performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();

        // A second Road is refused with a toast, and no picker opens.
        newPlaylistDialog("Road").getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("Unable to create playlist", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof MainFragment);
        // The three built-in rows plus the single Road.
        assertEquals(4, rows(playlistsTab()).size());
    }

    @Test
    public void selectAllPicksEverySongAndAnUncheckedRowClearsOnlyItself() throws Exception {
        start(LIBRARY);
        playlistsTab();
        newPlaylistDialog("All").getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Select all checks all 12 songs.
        SelectSongFragment.chk_box_select_all.performClick();
        idle();
        assertEquals("12 Selected", SelectSongFragment.txt_toolbar_title.getText().toString());
        RecyclerView list = (RecyclerView) screen().getView().findViewById(R.id.recyclerview);
        // Unchecking one row drops the count to 11 and clears the select-all box.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_main).performClick();
        assertEquals("11 Selected", SelectSongFragment.txt_toolbar_title.getText().toString());
        assertFalse(SelectSongFragment.chk_box_select_all.isChecked());
        // The first click selects all again, and the second unchecks everything, giving 0.
        SelectSongFragment.chk_box_select_all.performClick();
        SelectSongFragment.chk_box_select_all.performClick();
        assertEquals("0 Selected", SelectSongFragment.txt_toolbar_title.getText().toString());
    }

    @Test
    public void recentlyAddedListsTheNewestTrackFirstAndBuiltInListsRefuseChanges() throws Exception {
        start(LIBRARY);
        RecyclerView tab = playlistsTab();
        // A long press on a built-in row deletes nothing, so the three built-in rows remain.
        longPress(tab, 0);
        assertEquals(4 - 1, rows(tab).size());
        tap(tab, 0);
        assertTrue(screen() instanceof PlaylistDetailFragment);
        List<String> rows = detailRows();
        // Avenue is the last LIBRARY entry and is listed first; Morning Light, the first entry,
        // comes last in row 11.
        assertEquals("Avenue | The Lanterns", rows.get(0));
        assertEquals("Morning Light | Anna Vale", rows.get(11));
        clickMenu(R.id.action_rename);
        assertEquals("Can't rename default playlist..", ShadowToast.getTextOfLatestToast());
        clickMenu(R.id.popup_song_add);
        assertEquals("Unable to add songs in this playlist", ShadowToast.getTextOfLatestToast());
        // The bar for removing songs stays hidden on a built-in list.
        assertEquals(View.GONE, screen().getView().findViewById(R.id.linear_delete).getVisibility());
    }
}
