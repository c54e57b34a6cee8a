/*
 * Shows the device's songs as a list tab, with ads, a selection mode and a library search.
 * onCreateView finds the views, starts a banner ad and sets up the search and song lists. It fills
 * the song list from songs this instance already holds, or through the loadSongs background task,
 * and then wires the touch and footer listeners. A tap plays every listed song starting from that
 * row, and a long press or the select menu item enters selection mode, where footer buttons play,
 * share or delete the checked songs. Selection mode is tracked by isSelect together with static
 * views and flags on MainActivity, MainFragment and QuickControlsFragment, which the entry and
 * exit paths set and restore together, while toolbar typing runs SearchTask and swaps the song
 * list for a results list.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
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
import com.vallanex.musicplayer.activities.BaseActivity;
import com.vallanex.musicplayer.activities.MainActivity;
import com.vallanex.musicplayer.adapters.SearchAdapter;
import com.vallanex.musicplayer.adapters.SongsListAdapter;
import com.vallanex.musicplayer.listeners.MusicStateListener;
import com.vallanex.musicplayer.loders.AlbumLoader;
import com.vallanex.musicplayer.loders.ArtistLoader;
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
 * Registered with the hosting activity as a MusicStateListener, so playback metadata changes
 * redraw the rows. It also handles clicks for the three footer buttons.
 */
public class SongsFragment extends Fragment implements MusicStateListener, View.OnClickListener {

    /**
     * recyclerView holds the songs and recyclerview_search holds search results; the two are
     * swapped by visibility, never shown together by the search paths.
     */
    private RecyclerView recyclerView, recyclerview_search;
    /**
     * Built from arraylist_songs and mRecyclerViewItems; null until setUpSongs or loadSongs
     * assigns it, so methods that dereference it directly rely on the song list having been set
     * up.
     */
    private SongsListAdapter mAdapter;
    /**
     * Top banner ad from the layout, loaded once in setAdd and hidden when its request fails.
     */
    private AdView adView;
    /**
     * Taken from the container in onCreateView; setUserVisibleHint checks it for null before using
     * it.
     */
    private Context context;
    /**
     * True while selection mode is on; changed only by setCheckbox, disSelectData, refresh and
     * setUserVisibleHint.
     */
    private boolean isSelect = false;
    /**
     * Cached in onPrepareOptionsMenu; setMenuItemVisibility dereferences both, so the menu must
     * have been prepared first.
     */
    private MenuItem menu_overflow, action_search;
    /**
     * First visible row, saved just before the delete dialog opens and scrolled back to after a
     * confirmed delete.
     */
    private int scrollPosition;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The footer is made visible only when selection mode starts; its three children carry the
     * play, share and delete actions routed through onClick.
     */
    private LinearLayout linear_footer, linear_play, linear_share, linear_delete;
    private SearchView searchView;
    /**
     * Starts as an immutable empty list; the blank-query path clears it and hands it to the search
     * adapter to empty the results.
     */
    private List<Object> searchResults = Collections.emptyList();
    private SearchAdapter adapter;
    /**
     * Last query text; a change equal to it restores the song list without searching.
     */
    private String queryString;
    /**
     * The search in flight, or null once it has posted its results or a newer query has cancelled
     * it.
     */
    private AsyncTask mSearchTask = null;
    /**
     * Static and single-threaded, so searches from any instance of this fragment run one after
     * another rather than in parallel.
     */
    private static final Executor mSearchExecutor = Executors.newSingleThreadExecutor();
    private FastScroller fastScroller;
    /**
     * Songs as loaded, kept across view recreation so setUpSongs can rebuild the adapter without a
     * new load.
     */
    private List<Song> arraylist_songs = new ArrayList<>();
    /**
     * Rows given to the adapter: the same songs, typed as Object so addNativeExpressAds can mix
     * AdView rows in.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        // Order matters: init runs first because every later step uses the views it finds, and the
        // layout manager is set before setUpSongs attaches an adapter. Any exception, including
        // one from a null container, skips the remaining steps, but the inflated view is still
        // returned.
        try {
            context = container.getContext();
            init(mView);
            setAdd();
            setUpRecyclerviewSearch();
            setUpRecyclerviewSongs();
            setUpSongs();
            setListeners();
            ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    /**
     * Rebuilds the adapter from the held songs when there are any; otherwise, as on first creation
     * when arraylist_songs starts empty, it loads them in the background. Each path also adds a
     * plain divider next to the white one from setUpRecyclerviewSongs.
     */
    private void setUpSongs() throws Exception {
        if(arraylist_songs.size()==0){
            new loadSongs().execute("");
        }else{
            mRecyclerViewItems = new ArrayList<>();
            mRecyclerViewItems.addAll(arraylist_songs);
            mAdapter = new SongsListAdapter((AppCompatActivity) getActivity(), arraylist_songs, false, false, "SongsFragment", arraylist_songs,mRecyclerViewItems);
            recyclerView.setAdapter(mAdapter);
            // getActivity is null while the fragment is detached, and then no divider is added.
            if (getActivity() != null) {
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            }
        }
    }

    /**
     * Inserts an empty AdView at every tenth position, counted after earlier inserts, skipping
     * positions that already hold one. Each insert grows the list by one and the loop re-reads the
     * size: with 25 songs, ads land at 0, 10 and 20 with nine songs between them, and the loop
     * stops at i = 30 once the size is 28.
     */
    private void addNativeExpressAds() throws Exception {
        // Loop through the items array and place a new Native Express ad in every ith position in
        // the items List.
        for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
            if (mRecyclerViewItems.size() - i == 0 || !(mRecyclerViewItems.get(i) instanceof AdView)) {
                final AdView adView=new AdView(getActivity());
                mRecyclerViewItems.add(i, adView);
            }
        }
    }
    /**
     * Gives each AdView at steps of ten a size and ad unit, then starts the chained loads at index
     * 0. Every tenth item is cast to AdView, so addNativeExpressAds must have run on the same list
     * first.
     */
    private void setUpAndLoadNativeExpressAds() throws Exception {
        // Use a Runnable to ensure that the RecyclerView has been laid out before setting the
        // ad size for the Native Express ad. This allows us to set the Native Express ad's
        // width to match the full width of the RecyclerView.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Ad sizes are in density-independent pixels, so the pixel width is divided by
                // density: a list 1080 pixels wide at density 3.0 gives a 360 by 60 ad.
                final float density =getResources().getDisplayMetrics().density;
                for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
                    AdView adView = (AdView) mRecyclerViewItems.get(i);
                    // A null size marks a view not yet configured; views already set up keep their
                    // size and unit.
                    if (adView.getAdSize() == null) {
                        AdSize adSize = new AdSize((int) (recyclerView.getWidth() / density), 60);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId(getString(R.string.recycler_row_banner_ad));
                    }

                    // Stops once the next slot of ten lies past the list, e.g. with 28 rows after
                    // i = 20, since 30 > 28.
                    if(i+10  > mRecyclerViewItems.size()){
                        break;
                    }
                }

                // Finally, load the first Native Express ad. Subsequent ads will be loaded
                // one by one.
                try {
                    // Index 0 is the first slot because addNativeExpressAds puts an ad there.
                    loadNativeExpressAd(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Loads one ad and, from its listener, the ad ten rows later, so requests go out one at a time
     * down the list whether each succeeds or fails. The chain ends when the index passes the end
     * of the list.
     */
    private void loadNativeExpressAd(final int index) throws Exception {

        if (index >= mRecyclerViewItems.size()) {
            return;
        }

        Object item = mRecyclerViewItems.get(index);
        // A non-ad item here throws; the callers catch and print it, which ends the chain at that
        // point.
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index  + " to be a Native Express ad.");
        }

        final AdView adView = (AdView) item;

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    // The previous Native Express ad loaded successfully, call this method again to
                    // load the next ad in the items list.
                    loadNativeExpressAd(index + 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The ad is shown only after its fill arrives; the next load has already been
                // started above.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The previous Native Express ad failed to load. Attempt to load the next Native
                // Express ad in the items list.
                Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to"
                        + " load the next Native Express ad in the items list.");
                try {
                    loadNativeExpressAd(index + 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed slot collapses so it takes no space in the list.
                adView.setVisibility(View.GONE);
            }
        });
        // The listener is set before the request, so neither callback can be missed.
        adView.loadAd(new AdRequest.Builder().build());
    }


    /**
     * A layout manager is needed before any adapter can lay out rows; linearLayoutManager is kept
     * for findFirstVisibleItemPosition in deleteSelectedSongs.
     */
    private void setUpRecyclerviewSongs() throws Exception {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL,R.drawable.item_divider_white));
    }

    /**
     * The search adapter is created once and then fed new result lists through
     * updateSearchResults.
     */
    private void setUpRecyclerviewSearch() throws Exception {
        recyclerview_search.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview_search.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL,R.drawable.item_divider_white));
        adapter = new SearchAdapter(getActivity());
        recyclerview_search.setAdapter(adapter);
    }

    /**
     * Looks up every view the other methods use; the fast scroller is bound to the song list, not
     * the search list.
     */
    private void init(View mView)throws Exception {
        adView=(AdView) mView.findViewById(R.id.adView);
        recyclerview_search= (RecyclerView) mView.findViewById(R.id.recyclerview_search);
        linear_footer = (LinearLayout) mView.findViewById(R.id.linear_footer);
        linear_play = (LinearLayout) mView.findViewById(R.id.linear_play);
        linear_share = (LinearLayout) mView.findViewById(R.id.linear_share);
        linear_delete = (LinearLayout) mView.findViewById(R.id.linear_delete);
        recyclerView= (RecyclerView) mView.findViewById(R.id.recyclerview);
        fastScroller= (FastScroller) mView.findViewById(R.id.fastscroller);
        fastScroller.setVisibility(View.VISIBLE);
        fastScroller.setRecyclerView(recyclerView);
    }
    /**
     * Loads the top banner; its listener shows the banner on success and hides it on failure.
     */
    private void setAdd()throws Exception {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Set an AdListener for the AdView
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                adView.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Returns the lowercase hex MD5 of the bytes of s in the platform default charset, 32
     * characters for a computed digest, or the empty string if MD5 is unavailable.
     */
    public String md5 (String s){
        String digest="";
        try {
            // Create MD5 Hash

            MessageDigest md = java.security.MessageDigest
                    .getInstance("MD5");
            md.update(s.getBytes());
            byte messageDigest[] = md.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            digest= hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * A tap plays a row or, in selection mode, toggles its check; a long press toggles selection
     * mode. The footer buttons go through this fragment's onClick.
     */
    private void setListeners() throws Exception {

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public boolean onClick(View view, final int position) {
                try {

                    // In selection mode the tap goes to the adapter's setSingleCheck for that row,
                    // and nothing plays.
                    if (isSelect) {
                        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
                        mAdapter.setSingleCheck(holder, position, false);
                    } else {
                        // Playback starts 100 ms later on the main thread; it queues every row's
                        // id and starts at the tapped position.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MusicPlayer.playAll(getContext(), getSongIds(), position, -1, MyUtil.IdType.NA, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Another 50 ms later the tapped row is redrawn, so it can reflect
                                // the new playback state.
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.notifyItemChanged(position);
                                        mAdapter.notifyItemChanged(position);
                                    }
                                }, 50);
                            }
                        }, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
              return true;
            }
            // Creating an array of songIds from the displayed songs
            public long[] getSongIds() throws Exception {
                long[] ret = new long[mRecyclerViewItems.size()];
                for (int i = 0; i < mRecyclerViewItems.size(); i++) {
                    Song song = (Song) mRecyclerViewItems.get(i);
                    ret[i] = song.id;
                }
                return ret;
            }
            @Override
            public boolean onLongClick(View view, int position, MotionEvent e) {
                try {
                    // setCheckbox toggles the mode. The long-pressed row is checked only when
                    // selection has just turned on, so a long press during selection mode ends the
                    // mode instead.
                    setCheckbox();
                    if (isSelect) {
                        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
                        mAdapter.setSingleCheck(holder, position, true);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
              return true;
            }
        }));
        linear_play.setOnClickListener(this);
        linear_share.setOnClickListener(this);
        linear_delete.setOnClickListener(this);
    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Redraws all rows when the playing track's metadata changes; before the adapter exists there
     * is nothing to redraw.
     */
    @Override
    public void onMetaChanged() {
        try {
            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("StaticFieldLeak")
    private void reloadAdapter() throws Exception {
        new AsyncTask<Void, Void, Void>() {
            private List<Song> songList;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    songList = SongLoader.getAllSongs(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A failed load leaves the rows as they are.
                if (songList == null) {
                    return;
                }
                try {
                    // The lists are refilled here, on the main thread, where the list reads them;
                    // only the load happens in the background. They are cleared and refilled
                    // rather than replaced, so the adapter, which received these same instances
                    // when it was built, sees the new contents.
                    mRecyclerViewItems.clear();
                    mRecyclerViewItems.addAll(songList);
                    arraylist_songs.clear();
                    arraylist_songs.addAll(songList);
                    if (mAdapter != null) {
                        mAdapter.updateDataSet(mRecyclerViewItems);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }


    @Override
    public void onClick(View v) {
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
    /**
     * Asks for confirmation before deleting, showing the number of checked songs in the dialog;
     * with none checked only a toast appears.
     */
    private void deleteSelectedSongs() throws Exception{
        long[] deleteIds = getSelectedTracks();
        // getSelectedTracks always returns an array, so the length check is the one that decides.
        if (deleteIds != null) {
            if (deleteIds.length > 0) {
                // Saved now, while the rows are still as the user sees them, for the scroll after
                // the delete.
                scrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
                showDeleteDialog(getContext(),String.valueOf(deleteIds.length), deleteIds, getActivity());
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Shares at most 20 checked songs: with 21 or more it shows a toast, shares nothing and stays
     * in selection mode.
     */
    private void shareSelectedSongs() throws Exception{
        long id[] = getSelectedTracks();
        if (id != null) {
            if (id.length > 0) {
                if (id.length > 20) {
                    Toast.makeText(getContext(), "You can select upto 20 songs", Toast.LENGTH_LONG).show();
                } else {
                    // Selection mode is on here, so setCheckbox turns it off before the share
                    // starts.
                    setCheckbox();
                    MyUtil.shareTracks(getContext(), id);
                }
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * The queue is cleared first, so it holds only the checked songs, in the order the adapter
     * returns them, when playback starts; selection mode is then toggled off.
     */
    private void playSelectedSongs() throws Exception{
        long id[] = getSelectedTracks();
        if (id != null) {
            if (id.length > 0) {
                MusicPlayer.clearQueue();
                MusicPlayer.addToQueue(getContext(),id,-1,MyUtil.IdType.NA);
                MusicPlayer.playSongs();
                setCheckbox();
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Unboxes the adapter's checked ids into a new array, empty when nothing is checked; it needs
     * mAdapter to exist.
     */
    private long[] getSelectedTracks() throws Exception {
        List<Long> selectedList = mAdapter.selected();
        long id[] = new long[selectedList.size()];
        for (int i = 0; i < selectedList.size(); i++) {
            id[i] = selectedList.get(i);
        }
        return id;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opts in to options menu callbacks, so onCreateOptionsMenu and onPrepareOptionsMenu run
        // for this fragment.
        setHasOptionsMenu(true);
        try {
            // The root view takes focus so it receives key events such as back.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acting only on ACTION_UP handles each press once, since a press also
                    // delivers an ACTION_DOWN. Back first leaves selection mode and exits the app
                    // only outside it; returning true consumes the key.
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
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves selection mode: it hides the checkboxes and footer and restores the quick controls,
     * tab paging, full tab opacity and the menu items.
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
        // This step sits outside the try, so the toolbar title is reset even when an earlier step
        // throws.
        MainFragment.toolbar.setTitle(getResources().getString(R.string.app_name));
    }
    /**
     * The annotation covers setOptionalIconsVisible, a support-library API marked restricted,
     * which makes icons show in the overflow menu.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {
            inflater.inflate(R.menu.menu_home, menu);
            if (menu instanceof MenuBuilder) {
                MenuBuilder m = (MenuBuilder) menu;
                m.setOptionalIconsVisible(true);
            }
            performSearchAction(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Puts a SearchView, built on the action bar's themed context, into the search item; the
     * context cast requires the host to be MainActivity.
     */
    private void performSearchAction(Menu menu) throws Exception {
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = new SearchView(((MainActivity) getContext()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.search_library));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setBackgroundResource(R.drawable.searchview_border);
        // The item always shows in the bar and expands into the search field when tapped.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item,searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText){
                try {
                    // Text equal to the last query only restores the song list and starts no
                    // search.
                    if (newText.equals(queryString)) {
                        recyclerview_search.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        MainFragment.tabLayout.setVisibility(View.VISIBLE);
                        return true;
                    }
                    // A newer query cancels the running search. cancel(false) lets its background
                    // work go on, but that work checks isCancelled between loader calls and then
                    // returns null.
                    if (mSearchTask != null) {
                        recyclerview_search.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        MainFragment.tabLayout.setVisibility(View.VISIBLE);
                        mSearchTask.cancel(false);
                        mSearchTask = null;
                    }

                    queryString = newText;
                    // A blank or whitespace-only query shows the song list again and empties the
                    // results instead of searching.
                    if (queryString.trim().equals("")) {
                        recyclerview_search.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        MainFragment.tabLayout.setVisibility(View.VISIBLE);
                        searchResults.clear();
                        adapter.updateSearchResults(searchResults);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Runs on the shared single-thread executor, so a new search waits behind
                        // any search still running.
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
     * Each handled item returns true and unknown ids go to the superclass. Home acts like back: it
     * leaves selection mode, or exits when not selecting.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    if (isSelect)
                        disSelectData();
                    else
                        MyUtil.exitFromApp((AppCompatActivity) getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                value = true;
                break;
            case R.id.action_about:
                try {
                    NavigationUtils.navigateToAbout(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                value = true;
                break;
            case R.id.action_like_us:
                try {
                    likeUs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                value = true;
                break;
            case R.id.action_rate_us:
                try {
                    rateUs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                value = true;
                break;
            case R.id.action_refresh:
                try {
                    refresh(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                value = true;
                break;
            case R.id.action_select:
                try {
                    setCheckbox();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                value = true;
                break;
            case R.id.action_settings:
                try {
                    NavigationUtils.navigateToSettings(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }
    /**
     * Opens the page URL from Utility in any app that handles a view intent; if none can, the
     * exception is printed and nothing else happens.
     */
    private void likeUs() throws Exception {
        Uri webpage = Uri.parse(Utility.getFacebookPageURL(getContext()));
        Intent likeIntent = new Intent(Intent.ACTION_VIEW, webpage);
        try {
            startActivity(likeIntent);
        } catch (android.content.ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }
    /**
     * Opens this app's listing through a market URI built from its package name; if no app handles
     * it, a toast says so.
     */
    private void rateUs() throws Exception {
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity()," unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles selection mode. Turning it on first moves the pager to the songs tab, found by its
     * name's index, then shows the checkboxes and footer, hides the quick controls and menu items,
     * blocks paging and dims the tabs to half opacity. Turning it off undoes each of these and
     * resets the toolbar title.
     */
    private void setCheckbox() throws Exception {
        if (!isSelect) {
            MainFragment.viewPager.setCurrentItem(MainFragment.arrayListFragmentName.indexOf(getString(R.string.songs)));
            mAdapter.setChkBoxVisible(true);
            mAdapter.notifyDataSetChanged();
            isSelect = true;
            linear_footer.setVisibility(View.VISIBLE);
            // bringToFront raises the footer above its siblings in drawing order.
            linear_footer.bringToFront();
            MainActivity.quickcontrols_container.setVisibility(View.GONE);
            QuickControlsFragment.topContainer.setVisibility(View.GONE);
            setMenuItemVisibility(true);
            MainFragment.isScrolllingAllowed = false;
            MainFragment.tabLayout.setAlpha(0.5f);

        } else {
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
     * Leaves selection mode if it is on, then reloads the songs; isReload only adds the toast and
     * unblocks paging.
     */
    private void refresh(Boolean isReload) throws Exception {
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
        if (isReload) {
            Toast.makeText(getContext(), "Tracks data updated", Toast.LENGTH_LONG).show();
            MainFragment.isScrolllingAllowed = true;
        }
        reloadAdapter();
    }
    /**
     * Runs each time the menu is prepared, so the cached items match the current menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            initMenuItems(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initMenuItems(Menu menu) throws Exception {
        action_search = menu.findItem(R.id.action_search);
        menu_overflow = menu.findItem(R.id.menu_overflow);
    }

    /**
     * When the tab becomes visible, every sign of selection mode is cleared, whichever one shows
     * it: hidden quick controls, blocked paging, visible checkboxes or isSelect. The checks
     * overlap, so a reset may run more than once. When the tab is hidden, disSelectData ends
     * selection mode. Any exception stops the remaining steps and is printed, and the superclass
     * call still runs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser)
        {
            try {

                // setCheckbox hides the quick controls on entering selection mode, so hidden
                // controls lead to restoring them and clearing the mode.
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
                if (menu_overflow != null) {
                    setMenuItemVisibility(false);
                }
                if (context != null) {
                    MainFragment.toolbar.setTitle(context.getResources().getString(R.string.app_name));
                }
                if (!MainFragment.isScrolllingAllowed) {
                    MainFragment.isScrolllingAllowed = true;
                    MainFragment.tabLayout.setAlpha(1.0f);
                    mAdapter.setChkBoxVisible(false);
                    mAdapter.notifyDataSetChanged();
                }
                if (mAdapter != null && mAdapter.getChkBoxVisible()) {
                    mAdapter.setChkBoxVisible(false);
                    mAdapter.notifyDataSetChanged();
                    MainFragment.isScrolllingAllowed = true;
                    MainFragment.tabLayout.setAlpha(1f);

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

        }
        else
        {
            try {
                if (isSelect) {
                    disSelectData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * true hides the overflow and search items during selection and false shows them; it throws if
     * onPrepareOptionsMenu has not yet cached them.
     */
    public void setMenuItemVisibility(Boolean isSelecting) throws Exception{
        if (isSelecting) {
            menu_overflow.setVisible(false);
            action_search.setVisible(false);
        } else {
            menu_overflow.setVisible(true);
            action_search.setVisible(true);
        }
    }
    /**
     * Confirms deletion of the given ids. Only the positive button deletes; cancel just dismisses
     * the dialog.
     */
    public void showDeleteDialog(Context context, String count, final long[] list, final Activity activity) {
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
                            // Deletes through MyUtil, then starts the reload, toggles selection
                            // mode off and scrolls back to the saved row. reloadAdapter works in
                            // the background, so the rows refill after these steps.
                            MyUtil.deleteTracks(context, list);
                            reloadAdapter();
                            setCheckbox();
                            recyclerView.scrollToPosition(scrollPosition);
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
    /**
     * Searches songs, albums and artists for one query off the main thread and returns a flat list
     * in which each header string is followed by its items.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<Object>> {

        @Override
        protected ArrayList<Object> doInBackground(final String... params) {

            // A capacity of 27 fits the largest result: 10 songs, 7 albums, 7 artists and 3
            // headers.
            final ArrayList<Object> results = new ArrayList<>(27);

            try {
                List<Song> songList = SongLoader.searchSongs(getActivity(), params[0], 10);
                // The header depends on the raw list being non-empty, but the items added are the
                // deduplicated ones.
                List<Song> uniqueSongs = Utility.removeDuplicates(songList);
                if (!songList.isEmpty()) {
                    results.add("Tracks");
                    results.addAll(uniqueSongs);
                }
                // Checked between loader calls so a cancelled search stops early; a null result is
                // skipped in onPostExecute.
                if (isCancelled()) {
                    return null;
                }
                List<Album> albumList = AlbumLoader.getAlbums(getActivity(), params[0], 7);
                if (!albumList.isEmpty()) {
                    results.add("Album");
                    results.addAll(albumList);
                }
                if (isCancelled()) {
                    return null;
                }
                List<Artist> artistList = ArtistLoader.getArtists(getActivity(), params[0], 7);
                if (!artistList.isEmpty()) {
                    results.add("Artist");
                    results.addAll(artistList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An exception keeps whatever was gathered before it; only an empty list gets the
            // single nothing-found entry.
            if (results.size() == 0) {
                results.add(getString(R.string.nothing_found));
            }
            return results;
        }

        @Override
        protected void onPostExecute(final ArrayList<Object> objects) {
            super.onPostExecute(objects);

            try {
                // Cleared so the next query change does not cancel a finished task.
                mSearchTask = null;
                if (objects != null) {
                    adapter.updateSearchResults(objects);
                    adapter.notifyDataSetChanged();
                    // Results replace the song list and the tab bar until the query is cleared or
                    // repeats the last one.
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
     * Loads all songs and builds the adapter in the background, then attaches it on the main
     * thread. While the fragment is detached nothing is loaded and mAdapter keeps its earlier
     * value.
     */
    private class loadSongs extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                if(getActivity()!=null){
                    arraylist_songs = SongLoader.getAllSongs(getActivity());
                    mRecyclerViewItems = new ArrayList<>();
                    mRecyclerViewItems.addAll(arraylist_songs);
                    mAdapter = new SongsListAdapter((AppCompatActivity) getActivity(), arraylist_songs, false, false, "SongsFragment", arraylist_songs,mRecyclerViewItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected void onPostExecute(String result) {
            // The adapter is attached here because views may be touched only on the main thread.
            recyclerView.setAdapter(mAdapter);
            if(getActivity()!=null){
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            }
        }
    }

}
