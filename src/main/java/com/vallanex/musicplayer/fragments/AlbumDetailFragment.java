/*
 * Shows one album's songs in a list, starts playback from a tapped song, and offers a selection
 * mode where the checked songs can be queued and played, shared or deleted. onCreate reads the
 * album id and the goToNowPlaying flag from the arguments that newInstance builds. onCreateView
 * then finds the views, configures both lists, registers as the activity's music-state listener,
 * loads the album and its songs, wires the click handlers and requests a banner ad. The isSelect
 * flag is the central shared state: setCheckbox toggles it together with the adapter's checkboxes,
 * the footer bar, the shared quick-controls views and the overflow menu item, and taps, the back
 * key and the home button all branch on it.
 */
package com.vallanex.musicplayer.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.google.android.gms.ads.AdView;
import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.activities.BaseActivity;
import com.vallanex.musicplayer.activities.MainActivity;
import com.vallanex.musicplayer.adapters.AlbumSongsAdapter;
import com.vallanex.musicplayer.adapters.SearchAdapter;
import com.vallanex.musicplayer.listeners.MusicStateListener;
import com.vallanex.musicplayer.loders.AlbumLoader;
import com.vallanex.musicplayer.loders.AlbumSongLoader;
import com.vallanex.musicplayer.models.Album;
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
import java.util.List;

public class AlbumDetailFragment extends Fragment implements MusicStateListener, View.OnClickListener {

    /**
     * Static, so every instance shares it: each onCreateView overwrites it, and setupToolbar and
     * setAlbumDetails act on the most recent one.
     */
    public static Toolbar toolbar;
    /**
     * Captured in onPrepareOptionsMenu; setMenuItemVisibility dereferences it, so selection mode
     * must not toggle before the menu has been prepared.
     */
    private  MenuItem menu_overflow;
    /**
     * Stays -1 unless onCreate finds arguments; passed to both the album loader and the song
     * loader.
     */
    long albumID = -1;
    Album album;
    RecyclerView recyclerView;
    AlbumSongsAdapter mAdapter;
    private List<Song> songList;
    private Context context;
    /**
     * Chooses where back and home go when not selecting: the now-playing screen if true, otherwise
     * MyUtil.exitFromFragment.
     */
    private boolean goToNowPlaying;
    /**
     * True while checkboxes are shown; tap, long press, back and home behave differently in this
     * mode.
     */
    private boolean isSelect = false;
    private LinearLayout linear_play, linear_share, linear_delete;
    private LinearLayout linear_footer;
    AppBarLayout appBarLayout;
    /**
     * Items backing the song adapter and the source for getSongIds, which casts each element to
     * Song, so any non-Song element makes it throw. Replaced by a new list on every load or
     * refresh.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /** The divider that the song list's latest load added. */
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView recyclerview_search;
    private SearchAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * First visible row saved before the delete dialog opens, then restored once the list reloads
     * after deletion.
     */
    int scrollPosition;
    private PreferencesUtility mPreferences;
    private AdView adView;

    /**
     * Builds the fragment with its arguments; transition_name is stored only when useTransition is
     * true, and onCreate reads back only album_id and goToNowPlaying.
     */
    public static AlbumDetailFragment newInstance(long id, boolean useTransition, final String transitionName, boolean goToNowPlaying) {
        final AlbumDetailFragment frag = new AlbumDetailFragment();
        final Bundle args = new Bundle();
        args.putLong("album_id", id);
        args.putBoolean("goToNowPlaying", goToNowPlaying);
        args.putBoolean("transition", useTransition);
        if (useTransition) {
            args.putString("transition_name", transitionName);
        }
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                albumID = getArguments().getLong("album_id");
                goToNowPlaying = getArguments().getBoolean("goToNowPlaying");
            }
          context = getActivity();
          mPreferences = PreferencesUtility.getInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_album_detail, container, false);
        try {
            init(rootView);
            setUpRecyclerviewSearch();
            setUpRecyclerviewAlbum();
            ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
            album = AlbumLoader.getAlbum(getActivity(), albumID);
            setUpEverything();
            setListener();
            setAdd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }
    /**
     * The layout manager is kept in a field so deleteSelectedSongs can read the first visible
     * position.
     */
    private void setUpRecyclerviewAlbum() throws Exception{
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // This divider is added once and never removed; the separate one stored in itemDecoration
        // is the one swapped on each load.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
    }
    /**
     * The search list gets its own layout manager, divider and a fresh SearchAdapter; nothing in
     * this class fills that adapter.
     */
    private void setUpRecyclerviewSearch() throws Exception {
        recyclerview_search.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview_search.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
        adapter = new SearchAdapter(getActivity());
        recyclerview_search.setAdapter(adapter);
    }
    /**
     * Looks up every view the other methods use; it also replaces the static toolbar with this
     * view's toolbar.
     */
    private void init(View rootView) throws Exception{
        adView=(AdView) rootView.findViewById(R.id.adView);
        recyclerview_search= (RecyclerView) rootView.findViewById(R.id.recyclerview_search);
        linear_footer = (LinearLayout) rootView.findViewById(R.id.linear_footer);
        linear_play = (LinearLayout) rootView.findViewById(R.id.linear_play);
        linear_share = (LinearLayout) rootView.findViewById(R.id.linear_share);
        linear_delete = (LinearLayout) rootView.findViewById(R.id.linear_delete);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
    }
    /**
     * Requests a banner for the layout's AdView; the listener shows it once loaded and removes it
     * from layout on failure.
     */
    private void setAdd() throws  Exception{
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
     * Hashes the string's bytes in the platform default charset and hex-encodes each digest byte
     * as two lowercase digits. Masking with 0xFF stops negative bytes from sign-extending, so byte
     * -1 gives 255 and prints as ff. Returns 32 characters, or an empty string if MD5 is
     * unavailable.
     */
    public String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    // Setup the Toolbar
    private void setupToolbar() throws Exception {
            ((AppCompatActivity)getActivity()).setSupportActionBar(AlbumDetailFragment.toolbar);
            // Non-null because the toolbar was just installed. The up arrow enabled next arrives
            // as android.R.id.home in onOptionsItemSelected, and the action-bar title is hidden
            // while setAlbumDetails writes the album title onto the toolbar itself.
            ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
    }
    /**
     * Also called when selection mode ends, to put the album title back on the toolbar.
     */
    private void setAlbumDetails() throws  Exception{
        toolbar.setTitle(album.title);
    }

    /**
     * The footer buttons route to onClick(View), and row taps and long presses go through
     * RecyclerTouchListener; each callback swallows its own exceptions and reports the touch as
     * handled.
     */
    private void setListener() throws Exception{
            linear_play.setOnClickListener(this);
            linear_share.setOnClickListener(this);
            linear_delete.setOnClickListener(this);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
                @Override
                public boolean onClick(View view, int position) {
                    try{
                   // In selection mode a tap passes false to setSingleCheck, while a long press
                   // passes true; outside selection mode a tap plays the album from that row.
                   if (isSelect) {
                       RecyclerView.ViewHolder holder= recyclerView.findContainingViewHolder(view);
                       mAdapter.setSingleCheck(holder, position, false);
                   }
                    else {
                       playAlbum(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                    return true;
                }

                @Override
                public boolean onLongClick(View view, int position, MotionEvent e) {
                    try {
                        // Long press toggles selection mode first, so on a long press while
                        // already selecting isSelect becomes false and no row is checked.
                        setCheckbox();
                        if (isSelect) {
                        RecyclerView.ViewHolder holder= recyclerView.findContainingViewHolder(view);
                        mAdapter.setSingleCheck(holder, position, true);
                    }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
            }));
    }
    private void playAlbum(final int position) throws Exception{

        // The Handler binds to the calling thread's looper. Playback of every song id starts at
        // the tapped position after 100 ms, and the rows are redrawn 50 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            try {
                // The position indexes the same list that getSongIds copies, so the tapped row and
                // the starting track line up. A failure here is caught, so the redraw is still
                // scheduled.
                MusicPlayer.playAll(context, getSongIds(), position, -1, MyUtil.IdType.NA, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                }, 50);

            }
        }, 100);
    }

    /**
     * Copies song ids in list order, so index i matches row i; an empty list gives an empty array.
     */
    public long[] getSongIds() throws Exception {
        long[] ret = new long[mRecyclerViewItems.size()];
        for (int i = 0; i < mRecyclerViewItems.size(); i++) {
            Song song = (Song) mRecyclerViewItems.get(i);
            ret[i] = song.id;
        }
        return ret;
    }

    //set up songs in the album
    private void setUpAlbumSongs() throws Exception {
            songList = AlbumSongLoader.getSongsForAlbum(getActivity(), albumID);
            mRecyclerViewItems = new ArrayList<>();
            mRecyclerViewItems.addAll(songList);
            mAdapter = new AlbumSongsAdapter(getActivity(), songList, albumID, mRecyclerViewItems);
            // The divider replaces the one that an earlier load added, so reloads stack none.
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setAdapter(mAdapter);
    }

    /**
     * Inserts an AdView at index 0 and at every tenth index after it; because each insert shifts
     * later items, nine songs follow each ad. Example with 25 songs: inserts at 0, 10 and 20 leave
     * 28 items, and i=30 stops the loop.
     */
    private void addNativeExpressAds() throws Exception {
        // Loop through the items array and place a new Native Express ad in every 10 items.
        for (int i = 0; i <  mRecyclerViewItems.size(); i += 10) {
            if (mRecyclerViewItems.size() - i == 0 || !(mRecyclerViewItems.get(i) instanceof com.google.android.gms.ads.AdView)) {
                final com.google.android.gms.ads.AdView ad = new com.google.android.gms.ads.AdView(getActivity());
                mRecyclerViewItems.add(i, ad);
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
                // The width in pixels is divided by density to get dp: a width of 1080 px at
                // density 3.0 gives a 360 dp ad, 60 dp tall.
                final float scale = getResources().getDisplayMetrics().density;
                // Set the ad size and ad unit ID for each Native Express ad in the items list.
                for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
                    // The cast assumes addNativeExpressAds has placed an AdView at every tenth
                    // index; any other item there throws ClassCastException.
                    final com.google.android.gms.ads.AdView adView =(com.google.android.gms.ads.AdView) mRecyclerViewItems.get(i);
                    // Size and unit id are set only while unset, since an AdView accepts them
                    // once, so running this again skips configured ads.
                    if (adView.getAdSize() == null) {
                        final com.google.android.gms.ads.AdSize adSize = new com.google.android.gms.ads.AdSize((int) (recyclerView.getWidth() / scale), 60);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId(getString(R.string.recycler_row_banner_ad));
                    }
                    // Stops after the last ad slot: with 28 items, i=20 gives 30 > 28 and the loop
                    // ends.
                    if(i+10>mRecyclerViewItems.size())
                        break;
                }

                try {
                    // Starts a chain at index 0 that loads the ads one after another rather than
                    // all at once.
                    loadNativeExpressAd(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Each ad is hidden until loaded; success or failure both move on to index+10, so the chain
     * ends once the index passes the list size. A non-AdView item throws, and the calling listener
     * catches it.
     */
    private void loadNativeExpressAd(final int index) throws Exception {
        if (index >= mRecyclerViewItems.size()) {
            return;
        }
        Object item = mRecyclerViewItems.get(index);
        if (!(item instanceof com.google.android.gms.ads.AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a Native"
                    + " Express ad.");
        }

        final com.google.android.gms.ads.AdView adView =(com.google.android.gms.ads.AdView) item;
        adView.setVisibility(View.GONE);
        // Set an AdListener on the Native Express ad so we know when it has loaded and can be
        // displayed.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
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
                // and load the next Native Express ad in the items list.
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

    /**
     * Toolbar first, then its title, then the song list; setAlbumDetails needs the toolbar already
     * installed.
     */
    private void setUpEverything() throws Exception {
            setupToolbar();
            setAlbumDetails();
            setUpAlbumSongs();
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    /**
     * Redraws the rows when playback metadata changes; mAdapter is null until the songs have
     * loaded.
     */
    @Override
    public void onMetaChanged() {
        try {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Options menus are enabled here, and the root view takes focus so it receives the back
        // key.
        setHasOptionsMenu(true);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_UP of back is consumed; ACTION_DOWN returns false. Back first leaves
                // selection mode, and only outside it leaves the screen.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        try{
                        if (isSelect) {
                            disSelectData();
                        } else {
                            if (goToNowPlaying) {
                                NavigationUtils.navigateToNowplaying(getActivity(), false);
                            } else {
                                // Requires the stored context to be an AppCompatActivity.
                                MyUtil.exitFromFragment((AppCompatActivity) context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                        return true;
                    }
                }
                return false;
            }
        } );
    }
    /**
     * Unconditionally performs the leave-selection half of setCheckbox: hides the checkboxes and
     * footer, shows the static quick-controls views and the overflow item, and restores the title.
     */
    private void disSelectData() throws Exception {
        mAdapter.setChkBoxVisible(false);
        mAdapter.notifyDataSetChanged();
        isSelect = false;
        linear_footer.setVisibility(View.GONE);
        MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
        QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
        setMenuItemVisibility(false);
        setAlbumDetails();

    }
    @Override
    @SuppressLint("RestrictedApi")
    // Inflates the detail page menu
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.detail_page_menu, menu);
        //turn on the Optional Icons behavior
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    if (isSelect) {
                        disSelectData();
                    } else {
                        if (goToNowPlaying) {
                            NavigationUtils.navigateToNowplaying(getActivity(), false);
                        } else {
                            MyUtil.exitFromFragment((AppCompatActivity) context);
                        }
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
                    refreshAlbum();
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

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Opens the page URL supplied by Utility with any ACTION_VIEW handler; if none exists, the
     * error is only printed.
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
     * Builds a market: URI from the package name; a toast tells the user when no app can open it.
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
     * Does the same rebuild as setUpAlbumSongs, but detaches the adapter first and then toasts.
     * The local songList shadows the field, so the field keeps the list from the last
     * setUpAlbumSongs.
     */
    private void refreshAlbum() throws  Exception{

        recyclerView.setAdapter(null);
        List<Song> songList = AlbumSongLoader.getSongsForAlbum(getActivity(), albumID);
        mRecyclerViewItems = new ArrayList<Object>(songList);
        mAdapter = new AlbumSongsAdapter(getActivity(), songList, albumID, mRecyclerViewItems);
        // Removes the previously tracked divider before adding a new one, so repeated refreshes
        // keep only one of them.
        recyclerView.removeItemDecoration(itemDecoration);
        itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(mAdapter);
        Toast.makeText(getContext(),"Album data updated",Toast.LENGTH_LONG).show();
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

    private void deleteSelectedSongs() throws Exception {

        // getSelectedSongs always returns an array, so an empty selection reaches the toast
        // branch.
        long[] deleteIds = getSelectedSongs();
        if (deleteIds != null) {
            if (deleteIds.length > 0) {
                // Saved before the dialog so the position can be restored after the list is
                // rebuilt.
                scrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
                showDeleteDialog(getContext(), String.valueOf(deleteIds.length), deleteIds, getActivity());
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * On confirm, deletes the ids, rebuilds the list with a new adapter, toggles selection mode
     * (leaving it when called while selecting) and scrolls back to the saved row. Cancel only
     * dismisses the dialog. The count is passed already formatted as text.
     */
    public void showDeleteDialog(final Context context, final String count, final long list[], final Activity activity) {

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
                                MyUtil.deleteTracks(context, list);
                                setUpAlbumSongs();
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
     * Sharing accepts 1 to 20 ids: with 21 checked only the toast appears and selection mode stays
     * on; otherwise selection mode is toggled before sharing.
     */
    private void shareSelectedSongs() throws Exception {
        long[] id = getSelectedSongs();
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

    //play queue.
    private void playSelectedSongs() throws Exception {
        long[] id = getSelectedSongs();
        if (id != null) {
            if (id.length > 0) {
                MusicPlayer.clearQueue();
                MusicPlayer.addToQueue(getContext(), id, -1, MyUtil.IdType.NA);
                MusicPlayer.playSongs();
            } else {
                Toast.makeText(getContext(), "0 songs added to the queue", Toast.LENGTH_SHORT).show();
            }
            setCheckbox();
        }
    }

    //set visibility to checkbox
    private void setCheckbox() throws Exception {
        if (!isSelect) {
            mAdapter.selectedFalse();
            mAdapter.setChkBoxVisible(true);
            mAdapter.notifyDataSetChanged();
            isSelect = true;
            linear_footer.setVisibility(View.VISIBLE);
            linear_footer.bringToFront();
            MainActivity.quickcontrols_container.setVisibility(View.GONE);
            QuickControlsFragment.topContainer.setVisibility(View.GONE);
            setMenuItemVisibility(true);
        } else {
            mAdapter.setChkBoxVisible(false);
            mAdapter.notifyDataSetChanged();
            isSelect = false;
            linear_footer.setVisibility(View.GONE);
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
                setMenuItemVisibility(false);
                setAlbumDetails();
        }

    }
    /**
     * Unboxes the adapter's selected ids into a primitive array in the same order; with no
     * selection the array has length 0.
     */
    private long[] getSelectedSongs() throws Exception {
        List<Long> selectedIds = mAdapter.selected();
        long[] id = new long[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++) {
            id[i] = selectedIds.get(i);
        }
        return id;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            initMenuItems(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initMenuItems(@NonNull final Menu menu) throws Exception {
        menu_overflow = menu.findItem(R.id.menu_overflow);
    }
    /**
     * The overflow item is hidden while selecting and shown otherwise; a null argument would throw
     * on unboxing.
     */
    public void setMenuItemVisibility(final Boolean isSelecting) throws  Exception{
        if (isSelecting){
            menu_overflow.setVisible(false);
        }else {
            menu_overflow.setVisible(true);
        }
    }
}
