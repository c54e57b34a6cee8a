/*
 * Shows the device's playlists in a two-column grid, with a floating button to create one, a long
 * press to delete one, and a selection mode whose footer plays, shares or deletes the checked
 * playlists. onCreateView wires the views in a fixed order and loads the list from PlaylistLoader
 * before the adapter is built. Each later reload replaces the playlists field and passes it to the
 * adapter with updateDataSet. Selection mode is held in isSelect and mirrored in static UI owned
 * by MainFragment, MainActivity and QuickControlsFragment (scroll lock, tab alpha, quick controls,
 * toolbar title), so entering and leaving it must change all of these together. A search view in
 * the options menu runs SearchTask on a shared single background thread and swaps the grid for a
 * results list, and many steps catch and print exceptions instead of passing them on.
 */
package com.vallanex.musicplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.activities.MainActivity;
import com.vallanex.musicplayer.adapters.PlaylistAdapter;
import com.vallanex.musicplayer.adapters.SearchAdapter;
import com.vallanex.musicplayer.loders.AlbumLoader;
import com.vallanex.musicplayer.loders.ArtistLoader;
import com.vallanex.musicplayer.loders.LastAddedLoader;
import com.vallanex.musicplayer.loders.PlaylistLoader;
import com.vallanex.musicplayer.loders.PlaylistSongLoader;
import com.vallanex.musicplayer.loders.SongLoader;
import com.vallanex.musicplayer.loders.TopTracksLoader;
import com.vallanex.musicplayer.models.Album;
import com.vallanex.musicplayer.models.Artist;
import com.vallanex.musicplayer.models.Playlist;
import com.vallanex.musicplayer.models.Song;
import com.vallanex.musicplayer.subfragments.QuickControlsFragment;
import com.vallanex.musicplayer.utils.ClickListener;
import com.vallanex.musicplayer.utils.MyUtil;
import com.vallanex.musicplayer.utils.NavigationUtils;
import com.vallanex.musicplayer.utils.PreferencesUtility;
import com.vallanex.musicplayer.utils.RecyclerTouchListener;
import com.vallanex.musicplayer.utils.Utility;
import com.vallanex.musicplayer.widgets.DividerItemDecoration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Implements View.OnClickListener only for the three footer buttons; the add button and grid rows
 * use their own listeners.
 */
public class PlaylistFragment extends Fragment implements View.OnClickListener {

    /**
     * Backs the grid and is read by position in the row-tap, long-press and delete handlers, so it
     * must stay in the same order as what the adapter shows.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private RecyclerView recyclerView, recyclerview_search;
    private GridLayoutManager layoutManager;
    private PlaylistAdapter mAdapter;
    private LinearLayout linear_footer, linear_play, linear_share, linear_delete;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * True while selection mode is on: row taps toggle checkboxes instead of opening a playlist,
     * and long presses do nothing.
     */
    private boolean isSelect = false;
    /**
     * First visible grid position saved before a batch delete, so the grid can scroll back to it
     * after the reload.
     */
    private int scrollPosition;
    private Context mContext;
    private AdView adView;
    private PreferencesUtility mPreferences;
    /**
     * Size of the latest loaded list, refreshed on every reload.
     */
    private int playlistcount;
    private MenuItem action_search, menu_overflow;
    private LinearLayoutManager linearLayoutManager;
    private int foregroundColor;
    private FloatingActionButton addPlaylist;
    private boolean showAuto;
    /**
     * Starts as an empty list and is cleared when the query becomes blank.
     */
    private List<Object> searchResults = Collections.emptyList();
    private SearchView searchView;
    /**
     * Last query passed on to a search, compared against new text to tell a real change from a
     * repeat.
     */
    private String queryString;
    private SearchAdapter adapter;
    /**
     * Static, so every instance of this fragment shares one thread, and searches run one after
     * another in the order they were started.
     */
    private static final Executor mSearchExecutor = Executors.newSingleThreadExecutor();
    /**
     * The search still running, or null; it is cancelled when the text changes and cleared in
     * onPostExecute.
     */
    private AsyncTask mSearchTask = null;
    public PlaylistFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // If the preferences can't be read, the exception is printed and showAuto stays false, so
        // no auto playlists are loaded.
        super.onCreate(savedInstanceState);
        try {
            mPreferences = PreferencesUtility.getInstance(getActivity());
            showAuto = mPreferences.showAutoPlaylist();
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
        try {
            // Everything below runs in one try block, so the first failure skips the remaining
            // steps while the inflated view is still returned.
            mContext = container.getContext();

            // Must run first, because every later step uses the views it looks up.
            init(rootView);

            setAdd();

            setUpRecyclerviewSearch();

            // Fields outlive the fragment's view, so playlists load again each time it is made,
            // to show names changed on the playlist's screen.
            setUpPlaylist();

            // Runs after setUpPlaylist because the adapter is built from the playlists field.
            initRecyclerView();

            if (getActivity() != null) {
                // Adds spacing on top of the divider that setLayoutManager already added, so the
                // grid gets two decorations.
                setItemDecoration();
            }

            // Runs last, since the touch listener reads mAdapter and playlists when rows are
            // tapped.
            setListeners();
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        return rootView;
    }

    private void setAdd() throws Exception {
        // The ad view starts in whatever visibility the layout gives it, and the listener below
        // shows it on load or removes it from the layout on failure.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset, written as
     * lowercase hex, or an empty string if MD5 isn't available.
     */
    public String md5(String s) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            // Each byte becomes two hex digits; masking with 0xFF stops sign extension, so byte -1
            // prints as "ff" and not as a long run of f's.
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    private void setUpPlaylist() throws Exception
    {
        // With showAuto set, the loaded list also holds the automatic playlists alongside the
        // user's own.
        playlists = PlaylistLoader.getPlaylists(getActivity(), showAuto);
        playlistcount = playlists.size();
    }

    private void setUpRecyclerviewSearch() throws Exception
    {
        // The search list is a plain vertical list, separate from the playlist grid, and the two
        // are swapped by visibility.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview_search.setLayoutManager(linearLayoutManager);
        recyclerview_search.addItemDecoration(new DividerItemDecoration(
                getContext(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
        adapter = new SearchAdapter(getActivity());
        recyclerview_search.setAdapter(adapter);
    }

    private void init(View rootView) throws Exception
    {
        adView = (AdView) rootView.findViewById(R.id.adView);
        addPlaylist = (FloatingActionButton) rootView.findViewById(R.id.addPlaylist);

        recyclerview_search = (RecyclerView) rootView.findViewById(R.id.recyclerview_search);

        linear_footer = (LinearLayout) rootView.findViewById(R.id.linear_footer);
        linear_play = (LinearLayout) rootView.findViewById(R.id.linear_play);
        linear_share = (LinearLayout) rootView.findViewById(R.id.linear_share);
        linear_delete = (LinearLayout) rootView.findViewById(R.id.linear_delete);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
    }

    private void setListeners() throws Exception
    {
        //listeners
        linear_play.setOnClickListener(this);
        linear_share.setOnClickListener(this);
        linear_delete.setOnClickListener(this);

        // Opens the name-entry dialog; a playlist is only created once a name is submitted.
        addPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showDialog();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // One touch listener serves the whole grid and maps a touch to an adapter position, which
        // indexes playlists directly.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public boolean onClick(View view, final int position) {
                try {
                    // In selection mode a tap only flips that row's checkbox in the adapter.
                    if (isSelect) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
                        mAdapter.setSingleCheck(viewHolder, position);
                    } else {
                        // Opens the detail screen with the type, name and id of the tapped
                        // playlist; -1L and null fill the arguments this screen has no value for.
                        NavigationUtils.navigateToPlaylistDetail((AppCompatActivity) mContext,
                                getPlaylistType(position), -1L, playlists.get(position).name, foregroundColor,
                                playlists.get(position).id, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Maps a grid position to a detail-screen type. With showAuto set, positions 0, 1 and
            // 2 are treated as last added, recent and top tracks, and any later position is a
            // plain playlist; for example position 1 gives "navigate_playlist_recent" and position
            // 5 gives "navigate_playlist". Without showAuto, every position gives
            // "navigate_playlist".
            private String getPlaylistType(int position) throws Exception {
                String playlist_type;
                if (showAuto) {
                    switch (position) {
                        case 0:
                            playlist_type = "navigate_playlist_lastadded";
                            break;
                        case 1:
                            playlist_type = "navigate_playlist_recent";
                            break;
                        case 2:
                            playlist_type = "navigate_playlist_toptracks";
                            break;
                        default:
                            playlist_type = "navigate_playlist";
                            break;
                    }
                } else {
                    playlist_type = "navigate_playlist";
                }
                return playlist_type;
            }

            @Override
            public boolean onLongClick(View view, final int position, MotionEvent e) {
                try {
                    // Long presses are ignored in selection mode; otherwise the delete dialog
                    // opens for the pressed playlist.
                    if (!isSelect) {
                        final Playlist localItem = playlists.get(position);
                        openDialog(localItem, position);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        }));
    }

    private void showDialog() throws Exception {
        // The false flag passed to input() forbids an empty name, so the callback only runs with
        // text in it.
        new MaterialDialog.Builder(getActivity())
                .title("Create a new playlist")
                .positiveText("Create")
                .negativeText("Cancel")
                .backgroundColor(Color.parseColor("#FFFFFF"))
                .titleColor(Color.parseColor("#380B0E"))
                .contentColor(Color.parseColor("#380B0E"))
                .backgroundColor(Color.parseColor("#FFFFFF"))
                .positiveColor(Color.parseColor("#380B0E"))
                .negativeColor(Color.parseColor("#380B0E"))
                .input("Enter playlist name", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        try {
                            // createPlaylist returns -1 when the playlist couldn't be made, which
                            // is the failure case tested next.
                            long playistId = MusicPlayer.createPlaylist(getActivity(), input.toString());
                            // On success the grid is reloaded first so the new playlist is in it,
                            // then the song picker opens for the new id and name.
                            if (playistId != -1) {
                                reloadPlaylists();
                                NavigationUtils.navigateToSelectSongFragment(getActivity(), null, playistId, null, input.toString());
                            } else {
                                Toast.makeText(getActivity(), "Unable to create playlist", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }

    private void openDialog(final Playlist localItem, final int adapterPosition) throws Exception {
        // Playlists with these four reserved names are matched by name and get no dialog, so they
        // can't be deleted this way.
        if (!(localItem.name.equals("Recently Added") || localItem.name.equals("Recently Played") ||
                localItem.name.equals("Most Played") || localItem.name.equals("Favourites"))) {
            // Scrolling in MainFragment is locked while the dialog is open and unlocked by the
            // dismiss listener below, whichever button closed it.
            MainFragment.isScrolllingAllowed = false;
            MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                    .title("Delete Playlist?")
                    .positiveText("Delete")
                    .negativeText("Cancel")
                    .backgroundColor(Color.parseColor("#FFFFFF"))
                    .titleColor(Color.parseColor("#380B0E"))
                    .positiveColor(Color.parseColor("#380B0E"))
                    .negativeColor(Color.parseColor("#380B0E"))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            try {
                                // The id is read from playlists by position when Delete is
                                // pressed, not from localItem.
                                Long playlist_id = playlists.get(adapterPosition).id;
                                String str_pl = String.valueOf(playlist_id);
                                deletePlaylist(str_pl, dialog);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    MainFragment.isScrolllingAllowed = true;
                }
            });
        }
    }

    private void deletePlaylist(String playlistid, MaterialDialog dialog) throws Exception {
        try 
        {
            // Deletes the row whose _ID matches from the external MediaStore playlists table, with
            // the id passed as a selection argument.
            ContentResolver resolver = mContext.getContentResolver();
            String where = MediaStore.Audio.Playlists._ID + "=?";
            String[] whereVal = {playlistid};
            resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, whereVal);
            // The field is replaced too, since the Delete button and row taps read it by position.
            playlists = PlaylistLoader.getPlaylists(mContext, showAuto);
            mAdapter.updateDataSet(playlists);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the dialog closes even if the delete or the reload failed.
        dialog.dismiss();
    }

    private void initRecyclerView() throws Exception
    {
        recyclerView.setVisibility(View.VISIBLE);
        setLayoutManager();
        // The adapter is given the current playlists list; later reloads push a new list through
        // updateDataSet.
        mAdapter = new PlaylistAdapter(getActivity(), playlists);
        recyclerView.setAdapter(mAdapter);
    }

    private void setLayoutManager() throws Exception
    {
        // Two columns, with the divider decoration drawn between rows.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getContext(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
    }

    private void setItemDecoration() throws Exception
    {
        // SpacesItemDecoration pads every side of each card by this amount, so two neighbouring
        // cards sit twice this far apart; with 8px spacing, cards are 16px apart and 8px from the
        // edges.
        int spacingInPixels = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
        itemDecoration = new SpacesItemDecoration(spacingInPixels);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id to the footer actions, each guarded so a failure is only printed.
        switch (v.getId()) {
            case R.id.linear_delete:
                try {
                    deleteSelectedSongs();
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_play:
                try {
                    playSelectedSongs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_share:
                try {
                    shareSelectedSongs();
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void deleteSelectedSongs() throws Exception
    {
        // Despite its name, this deletes the selected playlists themselves, not their songs.
        long[] id = getSelectedPlaylist();
        // getSelectedPlaylist always returns an array, so the empty-selection case is handled by
        // the length test.
        if (id != null) {
            if (id.length > 0) {
                // Saved before the reload, because the grid resets when the new data set arrives.
                scrollPosition = layoutManager.findFirstVisibleItemPosition();
                ArrayList<String> playlist_name = new ArrayList<>();
                for (int j = 0; j < id.length; j++)
                    playlist_name.add(getPlaylistName(id[j]));
                // If any selected playlist has a reserved name, the whole batch is refused and
                // nothing is deleted. getPlaylistName returns null for an id not in the list,
                // which never matches these names.
                if (!(playlist_name.contains("Recently Added") || playlist_name.contains("Recently Played") ||
                                playlist_name.contains("Most Played") || playlist_name.contains("Favourites"))) {
                    // Deletes one MediaStore row per selected id, then reloads once after the
                    // loop.
                    for (int i = 0; i < id.length; i++) {
                        ContentResolver resolver = mContext.getContentResolver();
                        String where = MediaStore.Audio.Playlists._ID + "=?";
                        String[] whereVal = {String.valueOf(id[i])};
                        resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, whereVal);

                    }
                    reloadPlaylists();
                    // isSelect is true whenever the footer is showing, so this toggle leaves
                    // selection mode.
                    setCheckbox();
                    recyclerView.scrollToPosition(scrollPosition);
                    Toast.makeText(getContext(), "Playlist deleted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "Can't delete default playlist", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }

    }

    private void shareSelectedSongs() throws Exception
    {
        final long[] id = getSelectedPlaylistSongs();
        if (id != null) {
            if (id.length > 0) {
                // The limit counts distinct songs across all selected playlists: two playlists of
                // 15 and 10 different songs give 25 and are refused.
                if (id.length > 20) {
                    Toast.makeText(getContext(), "You can select upto 20 songs", Toast.LENGTH_LONG).show();
                } else {
                    // Leaves selection mode before handing the song ids to the share helper.
                    setCheckbox();
                    MyUtil.shareTracks(getContext(), id);
                }
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void playSelectedSongs() throws Exception
    {
        final long[] id = getSelectedPlaylistSongs();
        if (id != null) {
            if (id.length > 0) {
                // Replaces the whole play queue with the selected songs and starts playing them.
                MusicPlayer.clearQueue();
                MusicPlayer.addToQueue(mContext, id, -1, MyUtil.IdType.NA);
                MusicPlayer.playSongs();
            } else {
                Toast.makeText(getContext(), "0 songs added to the queue", Toast.LENGTH_SHORT).show();
            }
            // Selection mode is left here even when no songs were found.
            setCheckbox();
        }
    }

    private String getPlaylistName(Long id) throws Exception
    {
        // Collects the ids in list order, so an index into arrayList also indexes playlists.
        ArrayList<Long> arrayList = new ArrayList<>();
        for(int i=0; i<playlists.size(); i++)
        {
            arrayList.add(playlists.get(i).id);
        }
        String playlist_name = null;

        // Returns the name of the first playlist whose id equals the given id, or null when no
        // playlist has that id.
        if(arrayList.contains(id))
        {
            for(int j=0; j<playlists.size(); j++)
            {
                if(arrayList.get(j).equals(id))
                {
                    Playlist  playlist = playlists.get(j);
                    playlist_name = playlist.name;
                    break;
                }
            }
        }

        return playlist_name;
    }

    private void setCheckbox() throws Exception
    {
        // Toggles selection mode. Entering clears earlier checks and locks the surrounding UI;
        // leaving restores it and resets the toolbar title.
        if (!isSelect) {
            // Moves the pager to the tab whose title is the playlists string, so selection mode
            // always starts on this tab.
            MainFragment.viewPager.setCurrentItem(MainFragment.arrayListFragmentName.indexOf(getString(R.string.playlists)));
            mAdapter.selectedFalse();
            mAdapter.setChkBoxVisible(true);
            mAdapter.notifyDataSetChanged();
            isSelect = true;
            linear_footer.setVisibility(View.VISIBLE);
            linear_footer.bringToFront();
            MainActivity.quickcontrols_container.setVisibility(View.GONE);
            QuickControlsFragment.topContainer.setVisibility(View.GONE);
            setMenuItemVisibility(true);
            MainFragment.isScrolllingAllowed = false;
            // Half alpha on the tabs signals that switching tabs is locked while selecting.
            MainFragment.tabLayout.setAlpha(0.5f);
        }
        else {
            // Leaving does not clear the checks; they are cleared the next time selection mode
            // starts.
            mAdapter.setChkBoxVisible(false);
            mAdapter.notifyDataSetChanged();
            isSelect = false;
            linear_footer.setVisibility(View.GONE);
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            setMenuItemVisibility(false);
            MainFragment.isScrolllingAllowed = true;
            MainFragment.toolbar.setTitle(getResources().getString(R.string.app_name));
            MainFragment.tabLayout.setAlpha(1.0f);
        }
    }

    /**
     * Unboxes the adapter's selected ids into a long array, in the adapter's order; no selection
     * gives a zero-length array.
     */
    private long[] getSelectedPlaylist() throws Exception {
        List<Long> playlist_list_id = mAdapter.selected();
        long[] id = new long[playlist_list_id.size()];
        for (int j = 0; j < playlist_list_id.size(); j++) {
            id[j] = playlist_list_id.get(j);
        }
        return id;
    }

    private long[] getSelectedPlaylistSongs() throws Exception
    {
        // Builds one song list from every selected playlist, keeping the first occurrence of each
        // song id in selection order. For example, playlists with songs [3, 5] and [5, 7] give [3,
        // 5, 7].
        List<Long> playlist_list_id = mAdapter.selected();

        List<Long> id = new ArrayList<Long>();

        // The automatic playlists have fixed ids from MyUtil.PlaylistType and have no MediaStore
        // rows, so their songs come from their own loaders.
        Long last_added = MyUtil.PlaylistType.LastAdded.mId;
        Long recently_played = MyUtil.PlaylistType.RecentlyPlayed.mId;
        Long topTracks = MyUtil.PlaylistType.TopTracks.mId;

        // Each selected id is checked against the three fixed ids; any other id is read as a
        // MediaStore playlist.
        for(int i = 0; i < playlist_list_id.size(); i++) {
            if (!playlist_list_id.get(i).equals(last_added) && !playlist_list_id.get(i).equals(recently_played) &&
                    !playlist_list_id.get(i).equals(topTracks)) {
                List<Song> playlistsongs = PlaylistSongLoader.getSongsInPlaylist(mContext, playlist_list_id.get(i));
                if (playlistsongs.size() > 0) {
                    for (int j = 0; j < playlistsongs.size(); j++) {
                        // contains() is a linear scan, so removing duplicates grows with the
                        // square of the song count.
                        if (!id.contains(playlistsongs.get(j).id)) {
                            id.add(playlistsongs.get(j).id);
                        }
                    }
                }
            }
            else {
                if (playlist_list_id.get(i).equals(last_added)) {
                    List<Song> lastadded = LastAddedLoader.getLastAddedSongs(mContext);
                    if (lastadded.size() > 0) {
                        for (int j = 0; j < lastadded.size(); j++) {
                            if (!id.contains(lastadded.get(j).id)) {
                                id.add(lastadded.get(j).id);
                            }
                        }
                    }
                } else if (playlist_list_id.get(i).equals(recently_played)) {
                    // Recently played songs come from TopTracksLoader's recent cursor, and top
                    // tracks from its main cursor below.
                    List<Song> recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getRecentCursor());
                    if (recentsongs.size() > 0) {
                        for (int j = 0; j < recentsongs.size(); j++) {
                            if (!id.contains(recentsongs.get(j).id)) {
                                id.add(recentsongs.get(j).id);
                            }
                        }
                    }

                } else if (playlist_list_id.get(i).equals(topTracks)) {
                    List<Song> toptracks = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                    if (toptracks.size() > 0) {
                        for (int j = 0; j < toptracks.size(); j++) {
                            if (!id.contains(toptracks.get(j).id)) {
                                id.add(toptracks.get(j).id);
                            }
                        }
                    }
                }
            }
        }

        // Unboxes the collected ids into the primitive array that the queue and share helpers
        // take.
        long[] ids = new long[id.size()];
        for(int j = 0; j<id.size(); j++)
        {
            ids[j] = id.get(j);
        }

        return ids;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the menu so onCreateOptionsMenu and onPrepareOptionsMenu run for this
        // fragment.
        setHasOptionsMenu(true);

        try {
            // The root view needs focus to receive key events, so it is made focusable in touch
            // mode and asked for focus.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acts on the key release: in selection mode Back only leaves selection mode,
                    // otherwise it exits the app.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        try {
                            if (isSelect) {
                                disSelectData();
                            } else {
                                MyUtil.exitFromApp((AppCompatActivity) getContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }

                    // Other keys, and the Back key press itself, are not consumed and go on to
                    // other handlers.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves selection mode the same way setCheckbox does, but sets isSelect directly instead of
     * toggling it.
     */
    private void disSelectData() throws Exception {
        try {
            mAdapter.setChkBoxVisible(false);
            mAdapter.notifyDataSetChanged();
            isSelect = false;
            linear_footer.setVisibility(View.GONE);
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            MainFragment.isScrolllingAllowed = true;
            MainFragment.tabLayout.setAlpha(1.0f);
            setMenuItemVisibility(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the title is reset even if one of the steps above failed.
        MainFragment.toolbar.setTitle(getResources().getString(R.string.app_name));
    }

    /**
     * Reloads from PlaylistLoader and hands the new list to the adapter.
     */
    public void updatePlaylists(long playlist_id) throws Exception {
        playlists = PlaylistLoader.getPlaylists(getActivity(), showAuto);
        playlistcount = playlists.size();
        mAdapter.updateDataSet(playlists);
    }

    public void reloadPlaylists() throws Exception
    {
        // The old list is emptied before the field is pointed at a freshly loaded one.
        playlists.clear();
        playlists = PlaylistLoader.getPlaylists(getActivity(), showAuto);
        playlistcount = playlists.size();
        mAdapter.updateDataSet(playlists);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 111 triggers a reload.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            try {
                reloadPlaylists();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {
            inflater.inflate(R.menu.menu_home, menu);
            // The restricted MenuBuilder call makes icons show on overflow items, which is why the
            // method suppresses the RestrictedApi lint check.
            if (menu instanceof MenuBuilder) {
                MenuBuilder m = (MenuBuilder) menu;
                m.setOptionalIconsVisible(true);
            }

            // The search view is attached here on every menu creation, replacing any earlier one.
            performSearchAction(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void performSearchAction(Menu menu) throws Exception
    {
        MenuItem item = menu.findItem(R.id.action_search);
        // The cast requires the host activity to be MainActivity; the action bar's themed context
        // makes the search view match the toolbar theme.
        searchView = new SearchView(((MainActivity) mContext).getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.search_library));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setBackgroundResource(R.drawable.searchview_border);
        // Collapsing the action view means the search field opens from its icon and closes back
        // into it.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                try {
                    // Text equal to the last query switches back from search results to the
                    // playlist grid.
                    if (newText.equals(queryString)) {
                        recyclerview_search.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        MainFragment.tabLayout.setVisibility(View.VISIBLE);
                    } else {
                        // A search still running for older text is cancelled without interrupting
                        // its thread, and the grid is shown again until new results arrive.
                        if (mSearchTask != null) {
                            recyclerview_search.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            MainFragment.tabLayout.setVisibility(View.VISIBLE);
                            mSearchTask.cancel(false);
                            mSearchTask = null;
                        }
                        queryString = newText;

                        // Blank or whitespace-only text clears the results and keeps the grid; any
                        // other text starts a SearchTask on the shared executor and keeps its
                        // handle for cancelling.
                        if (queryString.trim().equals("")) {
                            recyclerview_search.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            MainFragment.tabLayout.setVisibility(View.VISIBLE);
                            searchResults.clear();
                            adapter.updateSearchResults(searchResults);
                            adapter.notifyDataSetChanged();
                        } else
                                mSearchTask = new SearchTask().executeOnExecutor(mSearchExecutor, queryString);


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Runs the library search off the main thread and returns a mixed list of header strings and
     * Song, Album and Artist items for SearchAdapter.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<Object>> {

        @Override
        protected ArrayList<Object> doInBackground(String... params) {
            // 27 is the largest list possible: three headers plus up to 10 songs, 7 albums and 7
            // artists.
            ArrayList<Object> results = new ArrayList<>(27);
            try 
            {
                List<Song> songList = SongLoader.searchSongs(getActivity(), params[0], 10);
                List<Song> uniqueSongs = Utility.removeDuplicates(songList);
                // The header depends on the raw song list, but the deduplicated list is what gets
                // added.
                if (!songList.isEmpty()) {
                    results.add("Tracks");
                    results.addAll(uniqueSongs);
                }

                // Cancellation is checked between stages; once cancelled, results becomes null and
                // later stages are skipped.
                if (!isCancelled()) {
                    List<Album> albumList = AlbumLoader.getAlbums(getActivity(), params[0], 7);
                    if (!albumList.isEmpty()) {
                        results.add("Album");
                        results.addAll(albumList);
                    }
                } else
                    results = null;

                if (!isCancelled()) {
                    List<Artist> artistList = ArtistLoader.getArtists(getActivity(), params[0], 7);
                    if (!artistList.isEmpty()) {
                        results.add("Artist");
                        results.addAll(artistList);
                    }
                    // When all three searches come back empty, the list holds only the "nothing
                    // found" string, so the results view still shows something.
                    if (results.size() == 0) {
                        results.add(getString(R.string.nothing_found));
                    }
                } else
                    results = null;
            } catch(Exception e)
            {
                e.printStackTrace();
            }

            // After an exception, whatever was collected so far is returned, or null if cancelled.
            return results;

        }

        @Override
        protected void onPostExecute(ArrayList<Object> objects) {
            // AsyncTask runs this only for tasks that were not cancelled, so stale results never
            // replace newer ones.
            super.onPostExecute(objects);
            try
            {
                // Cleared first so the next text change doesn't cancel a task that has already
                // finished.
                mSearchTask = null;
                if (objects != null) {
                    adapter.updateSearchResults(objects);
                    adapter.notifyDataSetChanged();
                    recyclerview_search.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    MainFragment.tabLayout.setVisibility(View.GONE);
                }
            } catch(Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item handled here reports the event as consumed; anything else goes to the
        // superclass.
        boolean result = true;
        switch (item.getItemId()) {

            case R.id.action_about: {
                try
                {
                    NavigationUtils.navigateToAbout(getActivity());
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }

            case R.id.action_like_us: {
                try {
                    likeUs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case R.id.action_rate_us: {
                try {
                    rateUs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case R.id.action_refresh: {
                try {
                    refreshData(getActivity(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case R.id.action_select: {
                try {
                    setCheckbox();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case R.id.action_settings: {
                try
                {
                    NavigationUtils.navigateToSettings(getActivity());
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }

            case android.R.id.home: {
                try {
                    if (isSelect) {
                        disSelectData();
                    } else {
                        MyUtil.exitFromApp((AppCompatActivity) getContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                // Unhandled items fall through to the default Fragment handling.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void likeUs() throws Exception
    {
        // Opens the page address from Utility in whatever app handles VIEW for it.
        Uri uri = Uri.parse(Utility.getFacebookPageURL(getContext()));
        Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(likeIntent);
        } catch (ActivityNotFoundException e) {
            // With no app to open the link, the failure is only printed and the user sees nothing.
            e.printStackTrace();
        }
    }

    private void rateUs() throws Exception
    {
        // A market URI for this app's own package, opened in whatever app handles it.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            // Tells the user when no installed app can open the market link.
            Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    public void refreshData(Activity activity, Boolean isRefreshed) throws Exception
    {

        // Leaves selection mode first, but unlike disSelectData it does not reset the toolbar
        // title.
        if (isSelect) {
            mAdapter.setChkBoxVisible(false);
            mAdapter.notifyDataSetChanged();
            isSelect = false;
            linear_footer.setVisibility(View.GONE);
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            setMenuItemVisibility(false);
            MainFragment.isScrolllingAllowed = true;
            MainFragment.tabLayout.setAlpha(1.0f);
        }

        playlists.clear();
        playlists = PlaylistLoader.getPlaylists(activity, showAuto);
        playlistcount = playlists.size();
        // mAdapter is null before the view is created; the list is still reloaded, but nothing is
        // shown and no toast appears.
        if (mAdapter != null) {
            mAdapter.updateDataSet(playlists);
            // The toast appears only for refreshes the user asked for, such as the refresh menu
            // item.
            if (isRefreshed) {
                Toast.makeText(mContext, "Playlists data updated", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {

            initMenuItems(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMenuItems(Menu menu) throws Exception
    {
        // Cached for setMenuItemVisibility, which needs them set and so must run after this.
        action_search = menu.findItem(R.id.action_search);
        menu_overflow = menu.findItem(R.id.menu_overflow);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // On becoming visible, every trace of selection mode is undone: quick controls, footer,
        // checkboxes, scroll lock, tab alpha and title. Fields set in onCreateView may still be
        // null at this point, and any resulting exception is caught, skipping the rest of the
        // reset.
        if (isVisibleToUser) {
            try {
                // Hidden quick controls mean selection mode was left on, so the footer and
                // checkboxes are reset together.
                if (MainActivity.quickcontrols_container.getVisibility() == View.GONE) {
                    MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
                    QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
                    linear_footer.setVisibility(View.GONE);
                    isSelect = false;
                    mAdapter.setChkBoxVisible(false);
                    mAdapter.notifyDataSetChanged();

                    if (menu_overflow != null) {
                        setMenuItemVisibility(false);
                    }
                    MainFragment.toolbar.setTitle(getResources().getString(R.string.app_name));
                }

                // The menu items exist only after onPrepareOptionsMenu, so the call is skipped
                // until then.
                if (menu_overflow != null) {
                    setMenuItemVisibility(false);
                }

                if (mContext != null) {
                    MainFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
                }

                // A scroll lock still set from a selection or dialog is released here, along with
                // the tab alpha.
                if (!MainFragment.isScrolllingAllowed) {
                    MainFragment.isScrolllingAllowed = true;
                    MainFragment.tabLayout.setAlpha(1.0f);
                    mAdapter.setChkBoxVisible(false);
                    mAdapter.notifyDataSetChanged();
                }

                // Checkboxes still showing are hidden even when isSelect is already false.
                if (mAdapter != null)
                {
                    if (mAdapter.getChkBoxVisible()) {
                        mAdapter.setChkBoxVisible(false);
                        mAdapter.notifyDataSetChanged();
                        MainFragment.isScrolllingAllowed = true;
                        MainFragment.tabLayout.setAlpha(1.0f);
                    }
                }

                if (isSelect) {
                    mAdapter.setChkBoxVisible(false);
                    mAdapter.notifyDataSetChanged();
                    isSelect = false;
                    linear_footer.setVisibility(View.GONE);
                    MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
                    QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
                    setMenuItemVisibility(false);
                    MainFragment.isScrolllingAllowed = true;
                    MainFragment.tabLayout.setAlpha(1.0f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try
            {
                // On becoming hidden, selection mode is left so it never stays active behind
                // another tab.
                if (isSelect) {
                    disSelectData();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // fragment no longer visible
        }

        // Called after the reset, so the superclass records the new hint last.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Hides the search and overflow items while selecting and shows them otherwise. It needs
     * initMenuItems to have run, since both items are used without a null check.
     */
    public void setMenuItemVisibility(Boolean isSelecting) throws Exception {
        if (isSelecting) {
            menu_overflow.setVisible(false);
            action_search.setVisible(false);
        } else {
            menu_overflow.setVisible(true);
            action_search.setVisible(true);
        }
    }

    /**
     * Gives every item the same padding on all four sides, so gaps between items are twice the
     * edge margin.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }
}
