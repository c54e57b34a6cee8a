/*
 * Shows the device's albums in a one-column list with a banner ad, and offers a selection mode
 * whose footer buttons play, share or delete every song of the checked albums. It also offers a
 * toolbar search over songs, albums and artists. onCreateView finds the views and either starts
 * loadAlbums or rebuilds the adapter from the albums already held; row taps then open an album or
 * toggle a checkbox, and the footer actions expand the checked album ids into song ids through
 * getAlbumSongs. Selection mode is kept in isSelect together with static fields of MainActivity,
 * MainFragment and QuickControlsFragment (footer versus quick controls, paging, tab opacity), so
 * every path that enters or leaves it sets all of them. Each search text change cancels the
 * pending SearchTask and queues a new one, and a finished search swaps the result list in place of
 * the album list.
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
import com.vallanex.musicplayer.adapters.AlbumAdapter;
import com.vallanex.musicplayer.adapters.SearchAdapter;
import com.vallanex.musicplayer.loders.AlbumLoader;
import com.vallanex.musicplayer.loders.AlbumSongLoader;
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

public class AlbumFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so one adapter is shared by every instance of this fragment; onCreateView and
     * loadAlbums each overwrite it when they build a new one.
     */
    private static AlbumAdapter mAdapter;
    private FastScroller fastScroller;
    /**
     * True while selection mode is on; setCheckbox toggles it, and disSelectData, refreshAlbum and
     * setUserVisibleHint clear it.
     */
    private boolean isSelect = false;
    private LinearLayout linear_share;
    private LinearLayout linear_delete;
    private LinearLayout linear_play;
    private LinearLayout linear_footer;
    private RecyclerView recyclerView;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Albums from the last load; when it is non-empty, onCreateView reuses it instead of querying
     * again.
     */
    private List<Album> albumlist = new ArrayList<>();
    private AdView adView;
    private Context context;
    private GridLayoutManager layoutManager;
    /**
     * First visible row, saved before the delete dialog opens and scrolled back to after the
     * deletion.
     */
    private int scrollPosition;
    /**
     * Rows shown by the album list, filled from the loaded albums; click positions index into it,
     * and the ad methods insert AdView rows into it.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    private SearchAdapter adapter;
    private MenuItem action_search, menu_overflow;
    private RecyclerView recyclerview_search;
    /**
     * Starts empty and is handed to the search adapter whenever the query becomes blank.
     */
    private List<Object> searchResults = Collections.emptyList();
    /**
     * The search in progress, or null; a newer query cancels it, and its own onPostExecute sets it
     * back to null.
     */
    private AsyncTask mSearchTask = null;
    /**
     * Searches run on one background thread, shared by every instance, so they run one at a time,
     * in the order they were submitted, and a recreated fragment starts no new thread.
     */
    private static final Executor mSearchExecutor = Executors.newSingleThreadExecutor();
    /**
     * Last query text acted on; a change event carrying the same text only restores the album
     * list.
     */
    private String queryString;
    private SearchView searchView;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * one must stay.
     */
    public AlbumFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        try {
            context = container.getContext();
            // init has to run first, because every later step uses the views it looks up.
            init(rootView);
            setAdd();
            setUpRecyclerviewSearch();
            setLayoutManager();
            if (getActivity() != null) {
                // An empty list means nothing has loaded yet, so the albums are fetched in the
                // background. Otherwise the rows and the adapter are rebuilt from the albums
                // already held, so a recreated view shows them without a new query.
                if (albumlist.size() == 0) {
                    new loadAlbums().execute("");
                } else {
                    mRecyclerViewItems = new ArrayList<>();
                    mRecyclerViewItems.addAll(albumlist);
                    mAdapter = new AlbumAdapter(getActivity(), albumlist, mRecyclerViewItems);
                    recyclerView.setAdapter(mAdapter);
                    setItemDecoration();
                }
            }
            // Any exception in these steps is printed and the root view is still returned,
            // possibly only partly set up.
            setListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * The search list uses a vertical linear layout and the same white divider as the album list;
     * its adapter holds no results until a SearchTask delivers some.
     */
    private void setUpRecyclerviewSearch() throws Exception {
        recyclerview_search.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview_search.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
        adapter = new SearchAdapter(getActivity());
        recyclerview_search.setAdapter(adapter);
    }

    /**
     * Looks up every view the fragment touches later, so these fields hold usable views only after
     * onCreateView has run.
     */
    private void init(View rootView) throws Exception {
        adView = (AdView) rootView.findViewById(R.id.adView);
        recyclerview_search = (RecyclerView) rootView.findViewById(R.id.recyclerview_search);
        linear_footer = (LinearLayout) rootView.findViewById(R.id.linear_footer);
        linear_play = (LinearLayout) rootView.findViewById(R.id.linear_play);
        linear_share = (LinearLayout) rootView.findViewById(R.id.linear_share);
        linear_delete = (LinearLayout) rootView.findViewById(R.id.linear_delete);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
    }

    /**
     * Requests a banner for the layout's AdView; the listener shows the view once an ad arrives
     * and sets it to GONE on failure, so no empty space stays.
     */
    private void setAdd() throws Exception {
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
     * Each byte becomes two hex digits, zero padded, so 0x0A gives "0a" and 0xAB gives "ab". The
     * result is 32 characters long. Bytes come from the platform default charset.
     */
    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable, and then an empty string comes back
        // in place of a hash.
        return "";
    }

    private void setListeners() throws Exception {
        linear_play.setOnClickListener(this);
        linear_share.setOnClickListener(this);
        linear_delete.setOnClickListener(this);
        // Taps in selection mode only toggle the row's checkbox. Outside it they open the album,
        // with a transition name built from the row index, for example "transition_album_art3" for
        // row 3. Both handlers return true, so the touch is consumed.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public boolean onClick(View view, int position) {
                try {
                    if (isSelect) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
                        mAdapter.setSingleCheck(viewHolder, position, false);
                    } else {
                        // On this path the rows hold Album objects, as placed there by
                        // onCreateView, loadAlbums and reloadAdapter.
                        Album localItem = (Album) mRecyclerViewItems.get(position);
                        NavigationUtils.navigateToAlbum(getActivity(), localItem.id, new Pair<>(null, "transition_album_art" + position), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean onLongClick(View view, int position, MotionEvent e) {
                try {
                    // A long press toggles selection mode; only when that turns the mode on is the
                    // pressed row checked as well. A long press during selection therefore leaves
                    // the mode.
                    setCheckbox();
                    if (isSelect) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
                        mAdapter.setSingleCheck(viewHolder, position, true);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            }
        }));
    }

    /**
     * A grid with one span acts as a plain vertical list, and it supplies
     * findFirstVisibleItemPosition, which deleteSelectedSongs uses.
     */
    private void setLayoutManager() throws Exception {
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        // This divider uses the white drawable; setItemDecoration adds a second, default divider
        // once the adapter is attached.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
        fastScroller.setVisibility(View.VISIBLE);
        fastScroller.setRecyclerView(recyclerView);
    }

    /**
     * Kept in a field, and called after the adapter is set in both onCreateView and loadAlbums.
     */
    private void setItemDecoration() throws Exception {
        itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
    }


    @SuppressLint("StaticFieldLeak")
    private void reloadAdapter() throws Exception {
        // Albums are loaded off the main thread. The adapter's data is replaced and the view
        // refreshed only in onPostExecute, on the main thread, where the list reads them.
        new AsyncTask<Void, Void, Void>() {
            private List<Album> albumList;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    albumList = AlbumLoader.getAllAlbums(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A failed load leaves the rows as they are.
                if (albumList == null) {
                    return;
                }
                try {
                    // Both the rows and albumlist are refilled, so a later onCreateView reuses
                    // these albums. albumlist is cleared in place, which keeps it the same list
                    // object the adapter was built with.
                    mRecyclerViewItems = new ArrayList<>();
                    mRecyclerViewItems.addAll(albumList);
                    albumlist.clear();
                    albumlist.addAll(albumList);
                    // The adapter is null if no load has built one yet; then only the lists
                    // change.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
        try {
            // The root view must be focusable and focused to receive key events. Back is handled
            // on release only: it leaves selection mode if that is on, or else exits the app. The
            // press event returns false and passes on.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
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
     * Undoes setCheckbox's selection setup without resetting the toolbar title. The adapter call
     * has its own try, so a failure there still lets the footer, quick controls, paging and menu
     * items be restored.
     */
    private void disSelectData() throws Exception {
        try {
            mAdapter.setChkBoxVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
        isSelect = false;
        linear_footer.setVisibility(View.GONE);
        MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
        QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
        MainFragment.isScrolllingAllowed = true;
        MainFragment.tabLayout.setAlpha(1.0f);
        try {
            setMenuItemVisibility(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each footer action is wrapped on its own, so an exception is printed and the click goes no
     * further.
     */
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
     * The count shown is of songs, not albums: two checked albums with 5 and 7 songs give 12 ids
     * and the text "delete 12 songs".
     */
    private void deleteSelectedSongs() throws Exception {
        long[] deleteIds = getAlbumSongs();
        if (deleteIds != null) {
            if (deleteIds.length > 0) {
                // Saved so the list can return to this row once the deletion has reloaded it.
                scrollPosition = layoutManager.findFirstVisibleItemPosition();
                showDeleteDialog(getContext(), String.valueOf(deleteIds.length), deleteIds, getActivity());
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Confirming deletes the tracks, starts an asynchronous reload, leaves selection mode and
     * scrolls to the saved row. The scroll runs before the reload's new data arrives, because
     * reloadAdapter only starts a task. Cancel just dismisses the dialog.
     */
    public void showDeleteDialog(final Context context, String count, final long[] list, final Activity activity) {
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
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        try {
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
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sharing is capped at 20 songs after album expansion, so three albums of 8 songs (24 ids) are
     * refused and the selection stays. Otherwise selection mode ends first and the tracks are
     * shared.
     */
    private void shareSelectedSongs() throws Exception {
        long[] id = getAlbumSongs();
        if (id != null) {
            if (id.length > 0) {
                if (id.length > 20) {
                    Toast.makeText(getContext(), "You can select upto 20 songs", Toast.LENGTH_LONG).show();
                } else {
                    setCheckbox();
                    MyUtil.shareTracks(getContext(), id);
                }
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Replaces the whole queue with the expanded song ids in selection order and starts playback;
     * -1 and MyUtil.IdType.NA are passed through to addToQueue unchanged.
     */
    private void playSelectedSongs() throws Exception {
        long[] id = getAlbumSongs();
        if (id != null) {
            if (id.length > 0) {
                MusicPlayer.clearQueue();
                MusicPlayer.addToQueue(getContext(), id, -1, MyUtil.IdType.NA);
                MusicPlayer.playSongs();
            } else {
                Toast.makeText(getContext(), "0 songs added to the queue", Toast.LENGTH_SHORT).show();
            }
            // Selection mode ends whether or not any songs were queued.
            setCheckbox();
        }
    }

    /**
     * For each selected album id, in the order the adapter returns them, queries that album's
     * songs on the calling thread and appends their ids. The boxed list is then copied into a long
     * array; an empty selection yields a zero-length array.
     */
    private long[] getAlbumSongs() throws Exception {
        List<Long> new_list = mAdapter.selected();
        List<Long> new_song_list = new ArrayList<>();
        for (int i = 0; i < new_list.size(); i++) {
            List<Song> albumSongs = AlbumSongLoader.getSongsForAlbum(getActivity(), new_list.get(i));
            if (albumSongs.size() > 0) {
                for (int j = 0; j < albumSongs.size(); j++) {
                    new_song_list.add(albumSongs.get(j).id);
                }
            }
        }
        long[] id = new long[new_song_list.size()];
        for (int k = 0; k < new_song_list.size(); k++) {
            id[k] = new_song_list.get(k);
        }
        return id;
    }


    private void addNativeExpressAds() throws Exception {
        // Loop through the items array and place a new Native Express ad in every 10th position in
        // the items List.
        for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
            if (mRecyclerViewItems.size() - i == 0 || !(mRecyclerViewItems.get(i) instanceof AdView)) {
                AdView adView = new AdView(getActivity());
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
                // Converts the list's pixel width to dp for AdSize: 1080 px at density 3.0 gives a
                // 360 by 60 dp ad.
                final float scale = getResources().getDisplayMetrics().density;
                // Set the ad size and ad unit ID for each Native Express ad in the items list.
                for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
                    // Assumes an AdView at every multiple of 10, where addNativeExpressAds places
                    // them.
                    final AdView adView = (AdView) mRecyclerViewItems.get(i);
                    // Size and unit id are set only once per view, because an AdView with a size
                    // already set keeps it.
                    if (adView.getAdSize() == null) {
                        AdSize adSize = new AdSize((int) (recyclerView.getWidth() / scale), 60);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId(getString(R.string.recycler_row_banner_ad));
                    }
                    // Stops once no later ad slot exists: with 28 items, the check at i=20 sees 30
                    // > 28 and stops.
                    if (i + 10 > mRecyclerViewItems.size()) {
                        break;
                    }
                }
                try {
                    // Starts the chain at the first slot; each finished load starts the next, so
                    // only one ad request is in flight at a time.
                    loadNativeExpressAd(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the Native Express ad at the given index, then continues with the following ones.
     */
    private void loadNativeExpressAd(final int index) throws Exception {
        // An index past the end ends the chain, which is how index + 10 eventually stops it.
        if (index >= mRecyclerViewItems.size()) {
            return;
        }
        Object item = mRecyclerViewItems.get(index);
        if (!(item instanceof AdView)) {
            // Thrown to the caller, whose try only prints it, so no later ads in the chain are
            // requested.
            throw new ClassCastException("Expected item at index " + index + " to be a Native Express ad.");
        }
        final AdView adView = (AdView) item;
        // Set an AdListener on the Native Express ad to be notified when it has finished loading
        // the ad.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The previous Native Express ad loaded successfully, call this method again to
                // load the next ad in the items list.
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
                // The previous Native Express ad failed to load. Call this method again to load
                // the next ad in the items list.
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


    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_home, menu);
        // Only the support MenuBuilder can show icons for overflow items, which is why the
        // restricted-API warning is suppressed.
        if (menu instanceof MenuBuilder) {
            MenuBuilder menuBuilder = (MenuBuilder) menu;
            menuBuilder.setOptionalIconsVisible(true);
        }
        // Build the SearchView for the search item
        MenuItem item = menu.findItem(R.id.action_search);
        // The action bar's themed context makes the view match the toolbar's theme; it needs the
        // host activity to be MainActivity with a support action bar.
        searchView = new SearchView(((MainActivity) getContext()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.search_library));
        // An unlimited width lets the expanded search field span the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setBackgroundResource(R.drawable.searchview_border);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Typing has already searched for the text, so submitting leaves its results.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    if (newText.equals(queryString)) {
                        recyclerview_search.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        MainFragment.tabLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (mSearchTask != null) {
                            recyclerview_search.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            MainFragment.tabLayout.setVisibility(View.VISIBLE);
                            mSearchTask.cancel(false);
                            mSearchTask = null;
                        }
                        queryString = newText;
                        // Blank text, including spaces only, clears the results and shows the
                        // albums again instead of searching.
                        if (queryString.trim().equals("")) {
                            recyclerview_search.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            MainFragment.tabLayout.setVisibility(View.VISIBLE);
                            searchResults.clear();
                            adapter.updateSearchResults(searchResults);
                            adapter.notifyDataSetChanged();
                        } else {
                            mSearchTask = new SearchTask().executeOnExecutor(mSearchExecutor, queryString);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home button behaves like the back key: it leaves selection mode if that is on,
            // or else exits the app.
            case android.R.id.home:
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
            case R.id.action_about:
                try {
                    NavigationUtils.navigateToAbout(getActivity());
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
            case R.id.action_rate_us:
                try {
                    rateUs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.action_refresh:
                try {
                    refreshAlbum(true);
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
            case R.id.action_settings:
                try {
                    NavigationUtils.navigateToSettings(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the page URL from Utility in any app that handles it; if none can, the error is only
     * printed.
     */
    private void likeUs() throws Exception {
        Uri uri = Uri.parse(Utility.getFacebookPageURL(getContext()));
        Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(likeIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens this app's own listing through the market scheme, keyed by package name; without a
     * handler a toast reports it.
     */
    private void rateUs() throws Exception {
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Leaves selection mode first, with the same steps as disSelectData, then reloads
     * asynchronously. The confirming toast appears before the new data arrives.
     */
    private void refreshAlbum(Boolean isRefreshed) throws Exception {
        if (isSelect) {
            mAdapter.setChkBoxVisible(false);
            mAdapter.notifyDataSetChanged();
            isSelect = false;
            linear_footer.setVisibility(View.GONE);
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            MainFragment.isScrolllingAllowed = true;
            MainFragment.tabLayout.setAlpha(1.0f);
            setMenuItemVisibility(false);
        }
        reloadAdapter();
        if (isRefreshed) {
            Toast.makeText(getContext(), "Albums data updated", Toast.LENGTH_LONG).show();
            MainFragment.isScrolllingAllowed = true;
        }
    }


    /**
     * Toggles selection mode. Turning it on switches the pager to the albums tab (found by its
     * name in the tab list), shows checkboxes and the footer, hides the quick controls and the
     * search and overflow items, blocks paging and dims the tabs. Turning it off reverses each of
     * these and resets the toolbar title.
     */
    private void setCheckbox() throws Exception {
        if (!isSelect) {
            MainFragment.viewPager.setCurrentItem(MainFragment.arrayListFragmentName.indexOf(getString(R.string.albums)));
            mAdapter.setChkBoxVisible(true);
            mAdapter.notifyDataSetChanged();
            isSelect = true;
            linear_footer.setVisibility(View.VISIBLE);
            // Raised above its siblings so the footer is drawn over the list.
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
            MainFragment.tabLayout.setAlpha(1.0f);
            MainFragment.toolbar.setTitle(getResources().getString(R.string.app_name));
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

    /**
     * Stores the items that setMenuItemVisibility toggles; until this runs both fields are null.
     */
    private void initMenuItems(Menu menu) throws Exception {
        action_search = menu.findItem(R.id.action_search);
        menu_overflow = menu.findItem(R.id.menu_overflow);
    }

    /**
     * The pager calls this when the tab is shown or hidden, possibly before onCreateView, which is
     * why context, menu_overflow and mAdapter are checked first. On becoming visible it resets
     * every piece of selection state, shared or local, because another tab may have left the
     * shared views hidden or paging blocked.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            try {
                if (MainActivity.quickcontrols_container.getVisibility() == View.GONE) {
                    MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
                    QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
                    linear_footer.setVisibility(View.GONE);
                    isSelect = false;
                }
                if (menu_overflow != null)
                    setMenuItemVisibility(false);
                if (context != null)
                    MainFragment.toolbar.setTitle(context.getResources().getString(R.string.app_name));
                if (!MainFragment.isScrolllingAllowed) {
                    MainFragment.isScrolllingAllowed = true;
                    MainFragment.tabLayout.setAlpha(1.0f);
                    mAdapter.setChkBoxVisible(false);
                    mAdapter.notifyDataSetChanged();
                }
                if (mAdapter != null) {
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
                    MainFragment.isScrolllingAllowed = true;
                    MainFragment.tabLayout.setAlpha(1.0f);
                    setMenuItemVisibility(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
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
     * Needs onPrepareOptionsMenu to have stored both items first. true hides search and overflow
     * during selection; false shows them again.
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
     * Runs on the shared single-thread executor; each query value is in params[0].
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<Object>> {

        @Override
        protected ArrayList<Object> doInBackground(String... params) {
            // The capacity fits the largest result: 10 songs, 7 albums, 7 artists and 3 header
            // strings make 27.
            ArrayList<Object> results = new ArrayList<>(27);
            try {
                List<Song> songList = SongLoader.searchSongs(getActivity(), params[0], 10);
                List<Song> uniqueSongs = Utility.removeDuplicates(songList);
                // A header string precedes each non-empty group. The song header depends on the
                // raw list, while the deduplicated songs are what get added.
                if (!songList.isEmpty()) {
                    results.add("Tracks");
                    results.addAll(uniqueSongs);
                }
                // Cancellation is checked between queries, so a superseded search skips the
                // remaining ones and yields null.
                if (isCancelled()) {
                    results = null;
                } else {
                    List<Album> albumList = AlbumLoader.getAlbums(getActivity(), params[0], 7);
                    if (!albumList.isEmpty()) {
                        results.add("Album");
                        results.addAll(albumList);
                    }
                    if (isCancelled()) {
                        results = null;
                    } else {
                        List<Artist> artistList = ArtistLoader.getArtists(getActivity(), params[0], 7);
                        if (!artistList.isEmpty()) {
                            results.add("Artist");
                            results.addAll(artistList);
                        }
                        if (results.size() == 0) {
                            // A single message row is shown when all three queries come back
                            // empty.
                            results.add(getString(R.string.nothing_found));
                        }
                    }
                }
            } catch (Exception e) {
                // An exception leaves whatever results were gathered before it, and those are
                // still returned.
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> objects) {
            super.onPostExecute(objects);
            try {
                // Cleared first, so the next text change treats no search as pending.
                mSearchTask = null;
                if (objects != null) {
                    // Null means the search was cancelled; then the visible lists stay as they
                    // are.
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
     * Used only when no albums are held yet. The background step replaces albumlist, the rows and
     * the shared adapter; the main-thread step attaches that adapter to the list.
     */
    private class loadAlbums extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // With no activity, nothing loads, and onPostExecute attaches whatever adapter the
            // static field already holds.
            if (getActivity() != null) {
                try {
                    albumlist = AlbumLoader.getAllAlbums(getActivity());
                    mRecyclerViewItems = new ArrayList<>();
                    mRecyclerViewItems.addAll(albumlist);
                    mAdapter = new AlbumAdapter(getActivity(), albumlist, mRecyclerViewItems);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            recyclerView.setAdapter(mAdapter);
            // The divider is added only while the fragment is still attached.
            if (getActivity() != null) {
                try {
                    setItemDecoration();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }
}
