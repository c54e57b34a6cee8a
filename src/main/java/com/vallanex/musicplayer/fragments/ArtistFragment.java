/*
 * Lists the device's artists, loaded in the background, under a banner ad, and lets the user open
 * an artist, search the library, or pick artists to play, share or delete all their songs.
 * onCreateView finds the views, sets up both lists and either starts loadArtists or rebuilds the
 * rows from the artistlist cache. A long press or the Select menu item calls setCheckbox to enter
 * selection mode, which writes static state on MainFragment, MainActivity and
 * QuickControlsFragment; disSelectData, refresh_artist, setUserVisibleHint and a second
 * setCheckbox call undo it. Footer actions first expand the checked artist ids into song ids
 * through getArtistSongs. Typing in the menu's search view runs SearchTask on a shared
 * single-thread executor, and its results replace the artist list on screen.
 */
package com.vallanex.musicplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.Pair;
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.activities.MainActivity;
import com.vallanex.musicplayer.adapters.ArtistAdapter;
import com.vallanex.musicplayer.adapters.SearchAdapter;
import com.vallanex.musicplayer.loders.AlbumLoader;
import com.vallanex.musicplayer.loders.ArtistLoader;
import com.vallanex.musicplayer.loders.ArtistSongLoader;
import com.vallanex.musicplayer.loders.SongLoader;
import com.vallanex.musicplayer.models.Album;
import com.vallanex.musicplayer.models.Artist;
import com.vallanex.musicplayer.models.Song;
import com.vallanex.musicplayer.subfragments.QuickControlsFragment;
import com.vallanex.musicplayer.utils.ClickListener;
import com.vallanex.musicplayer.utils.MyUtil;
import com.vallanex.musicplayer.utils.NavigationUtils;
import com.vallanex.musicplayer.utils.RecyclerTouchListener;
import com.vallanex.musicplayer.utils.Utility;
import com.vallanex.musicplayer.widgets.DividerItemDecoration;
import com.vallanex.musicplayer.widgets.FastScroller;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds two lists in one layout: the artist list and a search result list shown in its place. The
 * isSelect flag decides whether touching a row checks it or opens the artist, and whether Back
 * leaves selection mode or the app.
 */
public class ArtistFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * First visible row, saved before a delete so the list can scroll back to it once the reload
     * has finished.
     */
    private int scrollPosition;
    /**
     * Layout manager of the artist list, kept so deleteSelectedSongs can read the first visible
     * position from it.
     */
    private LinearLayoutManager linearLayoutManager;
    private FastScroller fastScroller;
    /**
     * Divider that setItemDecoration added last. It stays null until that method first runs.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private GridLayoutManager layoutManager;
    /**
     * Footer bar and its play, share and delete buttons, shown only while rows are being selected.
     */
    private LinearLayout linear_play, linear_footer, linear_share, linear_delete;

    private ArtistAdapter mAdapter;
    /**
     * Rows handed to the adapter as plain objects, kept beside the typed artistlist. The row click
     * handler casts the row at a tapped position to Artist, and every place in this class that
     * fills the list adds only artists.
     */
    private List<Object> mRecyclerViewItems;

    /**
     * Taken from the container in onCreateView. setUserVisibleHint checks it for null because the
     * pager may set the hint before the view exists.
     */
    private Context context;
    /**
     * True while rows show check boxes. A tap then toggles a check instead of opening the artist,
     * and Back leaves the mode instead of the app.
     */
    boolean isSelect = false;

    private RecyclerView recyclerview_search;
    private SearchAdapter adapter;
    /**
     * Starts as an empty list and is used only on the path where the search text is blank.
     */
    private List<Object> searchResults = Collections.emptyList();
    /**
     * Search now in flight, or null. A new keystroke cancels it first, and
     * SearchTask.onPostExecute sets it back to null.
     */
    private AsyncTask mSearchTask = null;
    /**
     * Static, so one background thread serves the searches of every instance of this fragment, and
     * they run one at a time in the order they were submitted.
     */
    private static final Executor mSearchExecutor = Executors.newSingleThreadExecutor();
    /**
     * Last text typed into the search view. The next keystroke is compared against it.
     */
    private String queryString;
    private SearchView searchView;
    private MenuItem action_search, menu_overflow;
    boolean isSelectAll = false;
    private AdView adView;
    /**
     * Cache of the loaded artists. Being an instance field it outlives the view, so onCreateView
     * can rebuild the rows from it without loading again.
     */
    private List<Artist> artistlist=new ArrayList<Artist>();
    public ArtistFragment() {
        mRecyclerViewItems = new ArrayList<>();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The same layout holds the artist list, the search list, the fast scroller, the footer
        // and the banner.
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        try {
            // The context comes from the container. A null container throws here, and the catch
            // then skips all set-up and returns the bare layout.
            context = container.getContext();
            // init must run first, since every later step uses the views it looks up.
            init(rootView);
            setAdd();
            setUpRecyclerviewSearch();
            setLayoutManager();
            if (getActivity() != null) {
                // An empty cache means either a first view or a library with no artists. Both
                // start the background load.
                if (artistlist.size() == 0) {
                    new loadArtists().execute("");
                } else {
                    // A fresh row list is built from the cached artists, so the new adapter starts
                    // with exactly the cached rows.
                    mRecyclerViewItems = new ArrayList<>();
                    mRecyclerViewItems.addAll(artistlist);
                    mAdapter = new ArtistAdapter(getActivity(), artistlist, mRecyclerViewItems);
                    recyclerView.setAdapter(mAdapter);
                    setItemDecoration();
                }
            }
            // setListeners reads mAdapter only inside its callbacks, so it can run before
            // loadArtists has built the adapter.
            setListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    private void addNativeExpressAds() throws Exception {
        // Loop through the items array and place a new Native Express ad in every 10th position in
        // the items List.
        for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
            if ((mRecyclerViewItems.size() - i == 0)
                    || !(mRecyclerViewItems.get(i) instanceof AdView)) {
                final AdView adView = new AdView(getActivity());
                mRecyclerViewItems.add(i, adView);
            }
        }
    }

    private void setUpAndLoadNativeExpressAds() throws Exception {
        // Use a Runnable to ensure that the RecyclerView has been laid out before setting the
        // ad size for the Native Express ad. This allows us to set the Native Express ad's
        // width to match the full width of the RecyclerView.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                final float scale = getResources().getDisplayMetrics().density;
                // Set the ad size and ad unit ID for each Native Express ad in the items list.
                for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
                    final AdView adView =
                            (AdView) mRecyclerViewItems.get(i);
                    if (adView.getAdSize() == null) {
                        AdSize adSize = new
                                AdSize((int) (recyclerView.getWidth() / scale), 60);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId(getString(R.string.recycler_row_banner_ad));
                    }

                    if (i + 10 > mRecyclerViewItems.size())
                        break;
                }
                try {
                    loadNativeExpressAd(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadNativeExpressAd(final int index) throws Exception {

        if (index >= mRecyclerViewItems.size()) {
            return;
        }

        Object item = mRecyclerViewItems.get(index);
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a Native" +
                    " Express ad.");
        }
        final AdView adView = (AdView) item;
        // Set an AdListener on the AdView to wait for the previous Native Express ad to finish
        // loading before loading the next ad in the items list.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    loadNativeExpressAd(index + 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The previous Native Express ad failed to load. Call loadNativeExpressAd again
                // to attempt to load the next Native Express ad in the items list.
                Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to"
                        + " load the next Native Express ad in the items list.");
                try {
                    loadNativeExpressAd(index + 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adView.setVisibility(View.GONE);
            }
        });
        // Load the Native Express ad.
        adView.loadAd(new AdRequest.Builder().build());
    }

    private void setUpRecyclerviewSearch() {
        // The search list gets its own layout manager, divider and adapter once per view.
        // SearchTask later feeds results to this adapter.
        recyclerview_search.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview_search.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
        adapter = new SearchAdapter(getActivity());
        recyclerview_search.setAdapter(adapter);
    }

    //initialise the views
    private void init(View rootView) throws Exception {
        // Each field is looked up by id in the inflated layout, and all later methods use these
        // fields.
        adView = (AdView) rootView.findViewById(R.id.adView);
        recyclerview_search = (RecyclerView) rootView.findViewById(R.id.recyclerview_search);
        linear_footer = (LinearLayout) rootView.findViewById(R.id.linear_footer);
        linear_play = (LinearLayout) rootView.findViewById(R.id.linear_play);
        linear_share = (LinearLayout) rootView.findViewById(R.id.linear_share);
        linear_delete = (LinearLayout) rootView.findViewById(R.id.linear_delete);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);

    }

    //set Admob banner Add
    private void setAdd() throws Exception {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The listener shows the banner once an ad has loaded. On failure it sets the banner to
        // GONE, so it takes no space in the layout.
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
     * Hashes the string's bytes in the platform's default charset and writes each digest byte as
     * two lowercase hex digits. If the algorithm is not available, it prints the error and returns
     * an empty string.
     */
    public String md5(String s) {
        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] messageDigest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void setListeners() throws Exception {

        // The three footer buttons all route to this class's onClick, which tells them apart by
        // view id.
        linear_play.setOnClickListener(this);
        linear_share.setOnClickListener(this);
        linear_delete.setOnClickListener(this);
        // Row taps and long presses arrive through RecyclerTouchListener with the adapter position
        // of the touched row.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public boolean onClick(View view, final int position) {
                try {
                    // In selection mode a tap toggles the row's check box. A tap passes false to
                    // setSingleCheck, and a long press passes true.
                    if (isSelect) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
                        mAdapter.setSingleCheck(viewHolder, position, false);
                    } else {
                        // Outside selection mode the row is cast to Artist and opened. The
                        // transition name carries the row position, so row 3 gives
                        // "transition_artist_art3".
                        Artist localItem = (Artist) mRecyclerViewItems.get(position);
                        NavigationUtils.navigateToArtist(getActivity(), localItem.id, new Pair<>(null, "transition_artist_art" + position), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean onLongClick(View view, int position, MotionEvent e) {
                try {
                    // A long press toggles selection mode, so a long press while selecting leaves
                    // the mode. Only when the mode has just been entered is the pressed row
                    // checked.
                    setCheckbox();
                    if (isSelect) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
                        mAdapter.setSingleCheck(viewHolder, position, true);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                return true;
            }


        }));
    }

    // Set layout Manager
    private void setLayoutManager() throws Exception {
        // Kept in a field so deleteSelectedSongs can read the first visible row from it.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        fastScroller.setVisibility(View.VISIBLE);
        // The fast scroller is shown and bound to the artist list for dragging through long lists.
        fastScroller.setRecyclerView(recyclerView);
        // This divider is added once per view and is never removed, unlike the one that
        // setItemDecoration swaps out.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
    }


    //set Item Decoration to recyclerview
    private void setItemDecoration() throws Exception {
        // Each call replaces the decoration that the last one added, so reloads stack no dividers.
        recyclerView.removeItemDecoration(itemDecoration);
        // The replacement divider uses the default drawable that DividerItemDecoration picks when
        // none is passed.
        itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
    }

    //Toggle the checkbox visibility of the adapter and the selection mode
    private void setCheckbox() throws Exception {
        // Entering the mode: the pager jumps to the Artists tab, found by its title's index in
        // MainFragment's list. Old checks are cleared, check boxes are shown, and the footer takes
        // the place of the quick controls.
        if (!isSelect) {

            MainFragment.viewPager.setCurrentItem(MainFragment.arrayListFragmentName.indexOf(getString(R.string.artists)));
            // Checks are cleared before the boxes appear, so each new selection starts empty.
            mAdapter.selectedFalse();
            mAdapter.setChkBoxVisible(true);
            mAdapter.notifyDataSetChanged();
            isSelect = true;
            linear_footer.setVisibility(View.VISIBLE);
            // bringToFront moves the footer above its sibling views within the shared parent, so
            // the list does not cover it.
            linear_footer.bringToFront();
           MainActivity.quickcontrols_container.setVisibility(View.GONE);
            QuickControlsFragment.topContainer.setVisibility(View.GONE);
            // setMenuItemVisibility uses the items stored by onPrepareOptionsMenu, so the menu
            // must have been prepared by this point.
            setMenuItemVisibility(true);
            // Swiping between pages is locked and the tabs are dimmed while selecting. Every exit
            // path restores both.
            MainFragment.isScrolllingAllowed = false;
            MainFragment.tabLayout.setAlpha(0.5f);
        } else {

            // Leaving the mode reverses each step above and resets the toolbar title. Checks stay
            // in the adapter until the next entry clears them.
            mAdapter.setChkBoxVisible(false);
            mAdapter.notifyDataSetChanged();
            isSelect = false;
            linear_footer.setVisibility(View.GONE);
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            setMenuItemVisibility(false);
            MainFragment.isScrolllingAllowed = true;
            MainFragment.tabLayout.setAlpha(1);
            MainFragment.toolbar.setTitle(getResources().getString(R.string.app_name));
        }


    }

    @Override
    public void onClick(View v) {

        // Each footer action catches its own failure, so an error in one is printed and does not
        // leave the click handler.
        switch (v.getId()) {
            case R.id.linear_delete:
                try {
                    deleteSelectedSongs();
                } catch (Exception e) {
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    //Delete the selected songs from the storage
    private void deleteSelectedSongs() throws Exception {
        // getArtistSongs turns the checked artists into all of their song ids, so the count shown
        // in the dialog is songs, not artists.
        long[] deleteIds = getArtistSongs();
        if (deleteIds != null) {
            if (deleteIds.length > 0) {
               // The scroll position is saved before the dialog opens, so the list can return here
               // after the reload.
               scrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
                showDeleteDialog(getContext(), String.valueOf(deleteIds.length), deleteIds, getActivity());
            } else
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks for confirmation. On Delete it removes the tracks, starts a new load, leaves selection
     * mode and, 200 ms later, scrolls back to the saved row. Cancel only closes the dialog.
     */
    public void showDeleteDialog(final Context context, String count, final long[] list, Activity activity) {

        new MaterialDialog.Builder(context)
                .title("Delete song?")
                .content("Are you sure you want to delete " + count + " songs?")
                .positiveText("Delete")
                .negativeText("Cancel")
                .backgroundColor(Color.parseColor("#FFFFFF"))
                .titleColor(Color.parseColor("#380B0E"))
                .contentColor(Color.parseColor("#380B0E"))
                .positiveColor(Color.parseColor("#380B0E"))
                .negativeColor(Color.parseColor("#380B0E"))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            // The tracks are deleted before the new artist load starts.
                            MyUtil.deleteTracks(context, list);
                            if (getActivity() != null) {
                                // A new loadArtists attaches a new adapter only when it finishes,
                                // so the scroll below is posted 200 ms later rather than run at
                                // once.
                                new loadArtists().execute("");
                                // The footer is shown only in selection mode, so this setCheckbox
                                // call takes its exit branch.
                                setCheckbox();
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        recyclerView.scrollToPosition(scrollPosition);
                                    }
                                }, 200);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    //Share the selected  songs with other apps
    private void shareSelectedSongs() throws Exception {

        // An empty array means no artist is checked, or none of the checked artists has songs.
        final long[] id = getArtistSongs();
        if (id != null) {
            if (id.length > 0) {
                // More than 20 songs are refused with a message, and selection stays on. Three
                // artists with 8 songs each give 24 ids and are refused.
                if (id.length > 20)
                    Toast.makeText(getContext(), "You can select upto 20 songs", Toast.LENGTH_LONG).show();
                else {
                    // Selection mode ends before the song ids are handed to the share.
                    setCheckbox();
                    MyUtil.shareTracks(getContext(), id);
                }
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }

    //play the selected  songs
    private void playSelectedSongs() throws Exception {
        long[] id = getArtistSongs();
        if (id != null) {
            if (id.length > 0) {
                // The queue is replaced, not appended to. It is cleared, filled with every
                // selected song in the order returned, and then played.
                MusicPlayer.clearQueue();
                MusicPlayer.addToQueue(getContext(), id, -1, MyUtil.IdType.NA);
                MusicPlayer.playSongs();
            } else {
                Toast.makeText(getContext(), "0 songs added to the queue", Toast.LENGTH_SHORT).show();
            }
            // Selection mode ends whether or not anything was queued.
            setCheckbox();
        }

    }

    /**
     * For each checked artist id, in the order mAdapter.selected returns them, asks
     * ArtistSongLoader for that artist's songs and appends their ids. It then copies the ids into
     * a long array. Artists with 2 and 3 songs give 5 ids. With nothing checked the result is an
     * empty array, never null.
     */
    private long[] getArtistSongs() throws Exception {
        List<Long> new_list = mAdapter.selected();
        List<Song> artistSongs;
        List<Long> new_song_list = new ArrayList<Long>();
        for (int i = 0; i < new_list.size(); i++) {
            artistSongs = ArtistSongLoader.getSongsForArtist(getActivity(), new_list.get(i));
            if (artistSongs.size() > 0) {
                for (int j = 0; j < artistSongs.size(); j++) {
                    new_song_list.add(artistSongs.get(j).id);
                }
            }
        }


        // The boxed ids are unboxed one by one into a primitive array of the same length, the form
        // that the queue, share and delete calls take.
        long[] id = new long[new_song_list.size()];
        for (int k = 0; k < new_song_list.size(); k++) {
            id[k] = new_song_list.get(k);
        }

        return id;
    }

    // reload artist to reflect latest  database changes
    @SuppressLint("StaticFieldLeak")
    private void reloadArtists() throws Exception {


        // The artists are loaded on the background thread; the lists are refilled and passed to
        // the adapter in onPostExecute, on the UI thread, where the list reads them and since the
        // adapter notifies at once.
        new AsyncTask<String, Void, String>() {
            // Stays null if the activity was gone or the load threw, and onPostExecute reads null
            // as a failed load.
            private List<Artist> artists;


            @Override
            protected void onPreExecute() {


            }

            @Override
            protected String doInBackground(String... params) {
                // Without an attached activity there is nothing to query with, so artists stays
                // null.
                if (getActivity() != null) {
                    try {
                        artists = ArtistLoader.getAllArtists(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return "Executed";
            }

            @Override
            protected void onPostExecute(String result) {
                // A failed load leaves the rows as they are.
                if (artists == null) {
                    return;
                }
                try {
                    // Unlike loadArtists, this keeps the existing adapter and hands it the new
                    // rows instead of building a new one.
                    mRecyclerViewItems = new ArrayList<>();
                    mRecyclerViewItems.addAll(artists);
                    // artistlist keeps its identity and is refilled in place, so the cache that
                    // onCreateView reads matches the rows now shown.
                    artistlist.clear();
                    artistlist.addAll(artists);
                    mAdapter.updateDataSet(mRecyclerViewItems);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute("");

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks the host to call this fragment's onCreateOptionsMenu and onPrepareOptionsMenu.
        setHasOptionsMenu(true);
        try {
            // The root view is made focusable and takes focus, so its key listener receives the
            // Back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Back is handled on key release only, so one press acts once. It first leaves
                    // selection mode, and only outside that mode exits the app. Returning true
                    // consumes the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        try {
                            if (isSelect)
                                disSelectData();
                            else
                                MyUtil.exitFromApp((AppCompatActivity) getContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Leave the selection mode and hide the checkboxes
    private void disSelectData() throws Exception {
        // Unlike the exit branch of setCheckbox, this leaves the toolbar title as it is.
        mAdapter.setChkBoxVisible(false);
        mAdapter.notifyDataSetChanged();
        isSelect = false;
        linear_footer.setVisibility(View.GONE);
        MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
        QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
        MainFragment.isScrolllingAllowed = true;
        MainFragment.tabLayout.setAlpha(1);
        try {
            // The menu items are restored last, in their own try, so a failure there comes only
            // after the adapter and shared views have been reset.
            setMenuItemVisibility(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //initialise the menu items and searview within menu
    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        try {
            // The menu is inflated from menu_home each time the host builds the options menu.
            inflater.inflate(R.menu.menu_home, menu);

            // setOptionalIconsVisible is a support-library call restricted to the library itself,
            // hence the RestrictedApi suppression. It shows icons next to the overflow entries.
            if (menu instanceof MenuBuilder) {
                MenuBuilder m = (MenuBuilder) menu;
                m.setOptionalIconsVisible(true);
            }

            MenuItem item = menu.findItem(R.id.action_search);
            // The search view is built from the action bar's themed context so it matches the
            // toolbar. The cast requires the host to be MainActivity.
            searchView = new SearchView(((MainActivity) getContext()).getSupportActionBar().getThemedContext());
            searchView.setQueryHint(getString(R.string.search_library));
            // With no width limit, the expanded search view can fill the whole toolbar.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setBackgroundResource(R.drawable.searchview_border);
            // The item is always shown as an icon that expands into the search view and collapses
            // back.
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            MenuItemCompat.setActionView(item, searchView);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Typing has already searched for the text, so submitting leaves its results.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(final String newText) {
                    try {
                        // Text equal to the last query shows the artist list and tabs again
                        // instead of searching a second time.
                        if (newText.equals(queryString)) {

                            recyclerview_search.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            MainFragment.tabLayout.setVisibility(View.VISIBLE);

                        } else {
                            // Cancel the existing search
                            if (mSearchTask != null) {
                                recyclerview_search.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                MainFragment.tabLayout.setVisibility(View.VISIBLE);
                                // cancel(false) lets a running doInBackground carry on to its next
                                // isCancelled check. A cancelled AsyncTask gets onCancelled
                                // instead of onPostExecute, so its results never reach the list.
                                mSearchTask.cancel(false);
                                mSearchTask = null;
                            }

                            queryString = newText;
                            // Blank text, such as three spaces, hides the search list and empties
                            // its adapter instead of searching.
                            if (queryString.trim().equals("")) {

                                recyclerview_search.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                MainFragment.tabLayout.setVisibility(View.VISIBLE);
                                searchResults.clear();
                                adapter.updateSearchResults(searchResults);
                                adapter.notifyDataSetChanged();

                            } else {
                                // The search runs on the shared single-thread executor, so
                                // searches queue behind one another and do not overlap.
                                mSearchTask = new SearchTask().executeOnExecutor(mSearchExecutor, queryString);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Each menu action catches its own failure and returns true to mark the item handled. Ids not
     * matched here go to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        try {
            switch (id) {
                case R.id.action_settings:
                    try {
                        NavigationUtils.navigateToSettings(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                case android.R.id.home:
                    try {
                        // The home button behaves like Back: it leaves selection mode if active,
                        // and otherwise exits the app.
                        if (isSelect)
                            disSelectData();
                        else
                            MyUtil.exitFromApp((AppCompatActivity) getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                case R.id.action_about:
                    try {
                        NavigationUtils.navigateToAbout(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                case R.id.action_rate_us:
                    try {
                        rateUs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                case R.id.action_like_us:
                    try {
                        likeUs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                case R.id.action_refresh:
                    try {
                        // Passing true shows the "updated" message once the reload has started.
                        refresh_artist(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                case R.id.action_select:
                    try {
                        setCheckbox();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onOptionsItemSelected(item);

    }

    //Open the fb link to like the page
    private void likeUs() throws Exception {
        // The page address comes from Utility. If no app can open it, the error is printed and
        // nothing else happens.
        String FACEBOOK_URL = Utility.getFacebookPageURL(getContext());
        Uri uri = Uri.parse(FACEBOOK_URL);
        Intent iFacebookPage = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(iFacebookPage);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    //Open the play store for app rating
    private void rateUs() throws Exception {

        // The market: scheme opens the store app's page for this package. If no store app is
        // installed, a message is shown instead.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Leaves selection mode the same way setCheckbox does, minus the title reset, then reloads the
     * artists in the background. The message appears at once, before the load has finished.
     */
    private void refresh_artist(Boolean isRefreshed) throws Exception {
        if (isSelect) {
            mAdapter.setChkBoxVisible(false);
            mAdapter.notifyDataSetChanged();
            isSelect = false;
            linear_footer.setVisibility(View.GONE);
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            setMenuItemVisibility(false);
            MainFragment.isScrolllingAllowed = true;
            MainFragment.tabLayout.setAlpha(1);
        }
        reloadArtists();
        if (isRefreshed) {
            Toast.makeText(getContext(), "Artists data updated", Toast.LENGTH_LONG).show();
            // Scrolling is enabled again even when selection mode was not on.
            MainFragment.isScrolllingAllowed = true;
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        try {
            // The items are stored each time the menu is prepared, and setMenuItemVisibility
            // relies on them.
            initMenuItems(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMenuItems(Menu menu) throws Exception {

        // Both items come from menu_home, which onCreateOptionsMenu inflates.
        action_search = menu.findItem(R.id.action_search);

        menu_overflow = menu.findItem(R.id.menu_overflow);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            try {
                // Hidden quick controls mean some page was in selection mode. They are restored
                // here and this page's own selection flags are reset.
                if (MainActivity.quickcontrols_container.getVisibility() == View.GONE) {
                    MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
                    QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
                    linear_footer.setVisibility(View.GONE);
                    isSelect = false;
                    isSelectAll = false;
                    mAdapter.notifyDataSetChanged();
                    // menu_overflow is set only after the menu has been prepared, so the menu
                    // calls are guarded by it.
                    if (menu_overflow != null)
                        setMenuItemVisibility(false);
                    MainFragment.toolbar.setTitle(getResources().getString(R.string.app_name));

                }

                if (menu_overflow != null)
                    setMenuItemVisibility(false);


                // context is null until onCreateView runs, so the title is set only once the view
                // exists.
                if (context != null)
                    MainFragment.toolbar.setTitle(context.getResources().getString(R.string.app_name));

                // Swiping locked by another page's selection is unlocked here too, and this page's
                // check boxes are hidden.
                if (!MainFragment.isScrolllingAllowed) {
                    MainFragment.isScrolllingAllowed = true;
                    MainFragment.tabLayout.setAlpha(1);
                    mAdapter.setChkBoxVisible(false);
                    mAdapter.notifyDataSetChanged();
                }

                if (mAdapter != null) {
                    // The check-box flag held by the adapter is also checked, in case boxes are
                    // still showing after isSelect was reset.
                    if (mAdapter.getChkBoxVisible()) {
                        mAdapter.setChkBoxVisible(false);
                        mAdapter.notifyDataSetChanged();
                        MainFragment.isScrolllingAllowed = true;
                        MainFragment.tabLayout.setAlpha(1);

                    }
                }

                // A selection still active on this page is fully undone, footer and menu items
                // included.
                if (isSelect) {
                    mAdapter.setChkBoxVisible(false);
                    mAdapter.notifyDataSetChanged();
                    isSelect = false;
                    linear_footer.setVisibility(View.GONE);
                    MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
                    QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
                    setMenuItemVisibility(false);
                    MainFragment.isScrolllingAllowed = true;
                    MainFragment.tabLayout.setAlpha(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Leaving the page ends this page's selection, so its footer and locks do not
                // carry over to the next page.
                if (isSelect)
                    disSelectData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Hides search and overflow during selection and shows them again afterwards. Both items must
     * already have been stored by initMenuItems, or this throws.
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
     * Searches songs, albums and artists for the query, in that order, and returns one mixed list
     * in which a header string comes before each non-empty group.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<Object>> {
        @Override
        protected ArrayList<Object> doInBackground(String... params) {

            // The capacity of 27 fits all three groups at their limits: 10 songs, 7 albums, 7
            // artists and 3 header strings.
            ArrayList<Object> results = new ArrayList<Object>(27);
            try {
                final List<Song> songList = SongLoader.searchSongs(getActivity(), params[0], 10);
                // Duplicates are removed from the songs that are shown, but the header test below
                // checks the list from before removal.
                List<Song> uniqueSongs = Utility.removeDuplicates(songList);

                if (!songList.isEmpty()) {
                    results.add("Tracks");
                    results.addAll(uniqueSongs);
                }

                // Cancellation is checked between loaders, so a cancelled search skips the
                // remaining queries and returns null.
                if (isCancelled()) {
                    results = null;
                } else {

                    final List<Album> albumList = AlbumLoader.getAlbums(getActivity(), params[0], 7);
                    if (!albumList.isEmpty()) {
                        results.add("Album");
                        results.addAll(albumList);
                    }
                    if (isCancelled()) {
                        results = null;
                    } else {

                        final List<Artist> artistList = ArtistLoader
                                .getArtists(getActivity(), params[0], 7);
                        if (!artistList.isEmpty()) {
                            results.add("Artist");
                            results.addAll(artistList);
                        }
                        // With all three groups empty, the list holds only the "nothing found"
                        // string, so the search list shows that line.
                        if (results.size() == 0) {
                            // We couldn't find anything
                            results.add(getString(R.string.nothing_found));
                        }

                    }
                }

            } catch (Exception e)

            {
                e.printStackTrace();
            }

            // If a loader throws, the groups gathered before it are returned.
            return results;
        }


        @Override
        protected void onPostExecute(ArrayList<Object> objects) {
            super.onPostExecute(objects);

            try {
                mSearchTask = null;
                // A null result comes from a cancel seen inside doInBackground, and leaves the
                // screen as it is.
                if (objects != null) {
                    adapter.updateSearchResults(objects);
                    adapter.notifyDataSetChanged();
                    recyclerview_search.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    MainFragment.tabLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads every artist off the UI thread and builds the adapter on it. The list is also cached
     * in artistlist for later view rebuilds.
     */
    private class loadArtists extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Null when the activity was gone or the load threw.
         */
        private List<Artist> artists;

        @Override
        protected String doInBackground(String... params) {
            if (getActivity() != null) {
                try {
                    // Reads every artist through ArtistLoader on the background thread.
                    artists = ArtistLoader.getAllArtists(getActivity());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // The fields are replaced and the adapter attached only on the UI thread, after the
            // load has finished, so the UI thread never meets them half replaced.
            if (artists != null) {
                artistlist = artists;
                mRecyclerViewItems = new ArrayList<Object>();
                mRecyclerViewItems.addAll(artistlist);
                mAdapter = new ArtistAdapter(getActivity(), artistlist, mRecyclerViewItems);
            }
            // The adapter is attached even after a failed load, keeping whatever mAdapter held
            // before.
            recyclerView.setAdapter(mAdapter);
            // The divider is replaced only while an activity is attached, since setItemDecoration
            // builds it with the activity as its context.
            if (getActivity() != null) {
                try {
                    setItemDecoration();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
