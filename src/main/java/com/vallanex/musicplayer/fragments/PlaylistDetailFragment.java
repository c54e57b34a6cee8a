/*
 * Shows the songs of one playlist, which is either a user playlist or one of the built-in lists
 * "Recently Added", "Recently Played" and "Most Played". The "action" argument is looked up in
 * playlistsMap to pick a Runnable, and that Runnable starts an AsyncTask. The task loads songs off
 * the main thread, replaces mRecyclerViewItems and adapter_song_list, builds a SongsListAdapter,
 * and attaches it in onPostExecute. A tap plays the whole list from the tapped row. A long press
 * or the "select" menu item toggles selection mode (isSelect), which shows a footer with play,
 * share and delete and hides the activity's quick controls. init must run before the toolbar, list
 * and listener setup, because each of those uses the views it finds.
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
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.activities.BaseActivity;
import com.vallanex.musicplayer.activities.MainActivity;
import com.vallanex.musicplayer.adapters.SongsListAdapter;
import com.vallanex.musicplayer.listeners.MusicStateListener;
import com.vallanex.musicplayer.loders.LastAddedLoader;
import com.vallanex.musicplayer.loders.PlaylistSongLoader;
import com.vallanex.musicplayer.loders.SongLoader;
import com.vallanex.musicplayer.loders.TopTracksLoader;
import com.vallanex.musicplayer.models.Song;
import com.vallanex.musicplayer.subfragments.QuickControlsFragment;
import com.vallanex.musicplayer.utils.ClickListener;
import com.vallanex.musicplayer.utils.MyUtil;
import com.vallanex.musicplayer.utils.NavigationUtils;
import com.vallanex.musicplayer.utils.RecyclerTouchListener;
import com.vallanex.musicplayer.utils.Utility;
import com.vallanex.musicplayer.widgets.DividerItemDecoration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself with the hosting BaseActivity as the music state listener and handles clicks on
 * the three footer buttons itself.
 */
public class PlaylistDetailFragment extends Fragment implements MusicStateListener, View.OnClickListener {
    /**
     * Rows behind getSongIds; each loader swaps in a new list holding only Song objects, so a
     * tapped row's position is also its index in the id array handed to the player.
     */
    private List<Object> mRecyclerViewItems;
    private Context mContext;
    private RecyclerView recyclerView;
    /**
     * Footer buttons shown only in selection mode; each one is routed through onClick by its view
     * id.
     */
    private LinearLayout linear_play, linear_share, linear_delete;
    private SongsListAdapter mAdapter;
    /**
     * Read from the "playlist_id" argument; it is passed to the adapter, the playlist loader,
     * removeFromPlaylist, renamePlaylist and the add-songs screen.
     */
    private long playlistID;
    /**
     * First visible row, saved just before a delete and scrolled back to 200 ms after the list is
     * reloaded.
     */
    private int scrollPosition;
    /**
     * Static, so all instances share one value; it is compared against the built-in list names to
     * decide which actions are allowed, and a rename overwrites it.
     */
    public static String playlist_name;
    /**
     * Key into playlistsMap; a null or unknown action matches no loader, so no songs are loaded.
     */
    private String action;
    /**
     * Captured in onPrepareOptionsMenu; setMenuItemVisibility dereferences both, so it depends on
     * the menu having been prepared first.
     */
    private MenuItem item_add_song, menu_overflow;
    /**
     * Static and reassigned by init each time a view is created; setUserVisibleHint and the
     * selection code set its title.
     */
    public static Toolbar toolbar;
    private RelativeLayout relative_main;
    /**
     * linear_footer is visible only in selection mode; linear_empty_list replaces relative_main
     * when a loader finds zero songs.
     */
    private LinearLayout linear_footer, linear_empty_list;
    /**
     * Banner in the layout, loaded by setAdd and shown only after a successful load.
     */
    private AdView adView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Last list returned by a loader; it is handed to the adapter alongside mRecyclerViewItems.
     */
    private List<Song> adapter_song_list;

    /**
     * Maps each action string to the Runnable that starts its loader; filled by
     * setUpPlaylistHashMap before setUpSongs reads it.
     */
    private HashMap<String, Runnable> playlistsMap = new HashMap<>();

    /**
     * Each run creates a new AsyncTask because an AsyncTask instance can be executed only once,
     * and setUpSongs runs again on resume and after a delete.
     */
    private Runnable playlistLastAdded = new Runnable() {
        @Override
        public void run() {
            // The "" parameter is ignored by doInBackground.
            new loadLastAdded().execute("");
        }
    };


    private Runnable playlistRecents = new Runnable() {
        @Override
        public void run() {
            new loadRecentlyPlayed().execute("");
        }
    };
    private Runnable playlistToptracks = new Runnable() {
        @Override
        public void run() {
            new loadTopTracks().execute("");
        }
    };

    private Runnable playlistUsercreated = new Runnable() {
        @Override
        public void run() {
            new loadUserCreatedPlaylist().execute("");

        }
    };

    /**
     * Starts with an empty list so getSongIds returns a zero-length array until a loader has
     * finished.
     */
    public PlaylistDetailFragment() {
        mRecyclerViewItems = new ArrayList<>();

    }


    /**
     * Only action, userplaylistid (stored under "PlaylistType"), thisPlaylistName and playlistID
     * are written into the arguments bundle.
     */
    public static PlaylistDetailFragment newInstance(Activity context, String action, long userplaylistid, String thisPlaylistName, int paletteColor, long playlistID, ArrayList<Pair> transitionViews) {
        PlaylistDetailFragment f = new PlaylistDetailFragment();
        Bundle args = new Bundle();
        args.putString("action", action);
        args.putLong("PlaylistType", userplaylistid);
        args.putString("playlist_name", thisPlaylistName);
        args.putLong("playlist_id", playlistID);
        // Arguments survive fragment recreation, which is why onCreate reads the values back from
        // them instead of from fields.
        f.setArguments(args);

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, playlistID stays 0 and action stays null, so setUpSongs finds no
        // loader.
        if (getArguments() != null) {
            playlistID = getArguments().getLong("playlist_id");
            action = getArguments().getString("action");
            playlist_name = getArguments().getString("playlist_name");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_playlist_detail, container, false);
        try {
            // The container's context is kept for the loaders, the MusicPlayer calls and the exit
            // and rename code.
            mContext = container.getContext();
            ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
            // Every later setup step dereferences views found here, so this call must come first.
            init(rootView);
            setAdd();
            // Read again here because onCreate may not have set it if the arguments were missing
            // there.
            playlist_name = getArguments().getString("playlist_name");
            setupToolbar();
            // The map must be filled before setUpSongs looks up the action.
            setUpPlaylistHashMap();
            setUpRecyclerviewPlaylist();
            setUpSongs();
            setListener();
            // The built-in lists are not stored playlists, so removing songs from them is not
            // offered.
            if (playlist_name.equals("Recently Added") || playlist_name.equals("Recently Played") || playlist_name.equals("Most Played")) {
                linear_delete.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Requests a banner for adView; the listener shows it on success and removes it from layout on
     * failure.
     */
    private void setAdd() throws Exception {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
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

    public String md5(String s) {
        try
        {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Vertical list with a white divider; linearLayoutManager is kept so deleteSelectedSongs can
     * read the first visible position.
     */
    private void setUpRecyclerviewPlaylist() throws Exception {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
    }

    private void setUpPlaylistHashMap() throws Exception {
        playlistsMap.put("navigate_playlist_lastadded", playlistLastAdded);
        playlistsMap.put("navigate_playlist_recent", playlistRecents);
        playlistsMap.put("navigate_playlist_toptracks", playlistToptracks);
        playlistsMap.put("navigate_playlist", playlistUsercreated);
    }

    /**
     * Makes the layout's toolbar the support action bar; enabling home-as-up sends the up arrow to
     * onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar() throws Exception {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The action bar's own title is turned off and the name is set on the toolbar directly, so
        // later code updates toolbar.setTitle rather than the action bar.
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(playlist_name);
    }

    private void init(View rootView) throws Exception {
        adView = (AdView) rootView.findViewById(R.id.adView);
        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        linear_empty_list = (LinearLayout) rootView.findViewById(R.id.linear_empty_list);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        linear_footer = (LinearLayout) rootView.findViewById(R.id.linear_footer);
        linear_play = (LinearLayout) rootView.findViewById(R.id.linear_play);
        linear_share = (LinearLayout) rootView.findViewById(R.id.linear_share);
        linear_delete = (LinearLayout) rootView.findViewById(R.id.linear_delete);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    }

    /**
     * Wires the footer buttons to onClick and both row gestures to RecyclerTouchListener; each
     * gesture callback returns true.
     */
    private void setListener() throws Exception {
        linear_play.setOnClickListener(this);
        linear_share.setOnClickListener(this);
        linear_delete.setOnClickListener(this);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public boolean onClick(View view, final int position) {
                try {
                    // In selection mode a tap only toggles that row's check box (flag false);
                    // otherwise it starts playback from the row.
                    if (isSelect) {
                        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
                        mAdapter.setSingleCheck(holder,position,false);
                    } else {
                        PlaySongs(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean onLongClick(View view, int position, MotionEvent motion) {
                try {
                    // A long press toggles selection mode first; if that turned it on, the pressed
                    // row is checked with flag true. If it turned it off, nothing is checked.
                    setCheckbox();
                    if (isSelect) {
                        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
                        mAdapter.setSingleCheck(holder,position,true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        }));
    }

    /**
     * Posts to the calling thread's looper, here the main thread. After 100 ms it plays the full
     * id list starting at the tapped position, and 50 ms later it asks the adapter to rebind that
     * row.
     */
    private void PlaySongs(final int position) throws Exception {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    //a normal click then we need to play the item that was clicked
                    MusicPlayer.playAll(mContext, getSongIds(), position, -1, MyUtil.IdType.NA, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Handler handler = new Handler();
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

    /**
     * Casts every row to Song, which holds because each loader fills the list only with songs;
     * three songs with ids 5, 9 and 12 give [5, 9, 12].
     */
    public long[] getSongIds() throws Exception {
        long[] ret = new long[mRecyclerViewItems.size()];
        for (int i = 0; i < mRecyclerViewItems.size(); i++) {
            Song song = (Song) mRecyclerViewItems.get(i);
            ret[i] = song.id;
        }
        return ret;
    }


    /**
     * Starts the loader chosen by action; the load finishes asynchronously, so the adapter is not
     * ready when this returns.
     */
    private void setUpSongs() throws Exception {
        Runnable navigation = playlistsMap.get(action);
        if (navigation != null) {
            navigation.run();
        }
    }

    /**
     * Called from onPostExecute on the main thread, after doInBackground has built mAdapter.
     */
    private void setRecyclerViewAdapter() throws Exception {
        recyclerView.setAdapter(mAdapter);
    }

    private void addNativeExpressAds() throws Exception {
        for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
            if (mRecyclerViewItems.size() - i == 0 || !(mRecyclerViewItems.get(i) instanceof AdView)) {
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
                for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
                    final AdView adView = (AdView) mRecyclerViewItems.get(i);
                    if (adView.getAdSize() == null) {
                        AdSize adSize = new AdSize((int)(recyclerView.getWidth() / scale), 60);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId(getString(R.string.recycler_row_banner_ad));
                    }
                    if ((i + 10) > mRecyclerViewItems.size()) {
                        break;
                    }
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
            throw new ClassCastException("Expected item at index " + index + " to be a Native Express ad.");
        }
        final AdView adView = (AdView) item;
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
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Dispatches the footer buttons by view id; each action's exceptions are printed and
     * swallowed.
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
     * Removes each selected id from playlistID with one call per id, then reloads the list
     * asynchronously and leaves selection mode. With zero selections it only shows a toast and
     * stays in selection mode.
     */
    private void deleteSelectedSongs() throws Exception {
        long[] deleteIds = getSelectedSongs();
        // getSelectedSongs always returns an array, so this check always passes.
        if (deleteIds != null) {
            if (deleteIds.length > 0) {
                scrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
                for (int i = 0; i < deleteIds.length; i++) {
                    MusicPlayer.removeFromPlaylist(getActivity(), deleteIds[i], playlistID);
                }
                // The reload builds a new adapter in the background, so notifyDataSetChanged below
                // still redraws the old adapter until onPostExecute swaps the new one in.
                setUpSongs();
                // isSelect is true here, so setCheckbox turns selection mode off and restores the
                // footer, quick controls and title.
                setCheckbox();
                mAdapter.notifyDataSetChanged();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 200 ms later to give the background reload time to attach the new
                        // adapter before the old scroll position is restored.
                        recyclerView.scrollToPosition(scrollPosition);
                    }
                }, 200);
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shares between 1 and 20 selected songs; 21 or more, or 0, shows a toast instead, and in
     * every case selection mode stays on.
     */
    private void shareSelectedSongs() throws Exception {
        long[] id = getSelectedSongs();
        if (id != null) {
            if (id.length > 0) {
                if (id.length > 20) {
                    Toast.makeText(getContext(), "You can select upto 20 songs", Toast.LENGTH_LONG).show();
                } else {
                    MyUtil.shareTracks(getContext(), id);
                }

            } else
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces the queue with the selected ids in selection order and starts playback; selection
     * mode is left even when nothing was selected.
     */
    private void playSelectedSongs() throws Exception {
        long id[] = getSelectedSongs();
        if (id != null) {
            if (id.length > 0) {
                MusicPlayer.clearQueue();
                // The -1 and IdType.NA match the values PlaySongs passes to playAll.
                MusicPlayer.addToQueue(mContext, id, -1, MyUtil.IdType.NA);
                MusicPlayer.playSongs();
            } else {
                Toast.makeText(getContext(), "0 songs added to the queue", Toast.LENGTH_SHORT).show();
            }
            setCheckbox();
        }
    }



    ///////////////////  interfaces /////////////////


    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Only redraws the rows so they rebind against the new playback state; the list itself is not
     * reloaded. It does nothing before a loader has built an adapter.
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


    // system method to handle back
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setHasOptionsMenu makes the system call onCreateOptionsMenu and onPrepareOptionsMenu for
        // this fragment.
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        try {
            // The root view must be focusable and hold focus to receive the back key through its
            // key listener.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key release is handled, so one press acts once; the press itself
                    // returns false and passes on.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        try {
                            // Back first leaves selection mode; only a back press outside
                            // selection mode exits the fragment.
                            if (isSelect) {
                                disSelectData();
                            } else {
                                // mContext came from the container, so this cast relies on that
                                // context being the hosting AppCompatActivity.
                                MyUtil.exitFromFragment((AppCompatActivity) mContext);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;

                    } else {
                        return false;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True while check boxes are shown; setCheckbox toggles it, and disSelectData clears it.
     */
    private boolean isSelect = false;

    /**
     * Does the same as the "off" branch of setCheckbox, including restoring the title, but never
     * turns selection on, so it is used where the mode must end.
     */
    private void disSelectData() throws Exception {
        try {
            mAdapter.setChkBoxVisible(false);
            mAdapter.notifyDataSetChanged();
            isSelect = false;
            linear_footer.setVisibility(View.GONE);
            // The footer takes the place of the activity's quick controls, so they are shown again
            // when selection ends.
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            setMenuItemVisibility(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar.setTitle(playlist_name);
    }


    @Override
    @SuppressLint("RestrictedApi")

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.playlist_menu, menu);
        menu.findItem(R.id.action_search).setVisible(false);
        if (menu instanceof MenuBuilder)
            ((MenuBuilder) menu).setOptionalIconsVisible(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                try {
                    // Up behaves like the back key: it leaves selection mode first, and otherwise
                    // exits the fragment.
                    if (isSelect) {
                        disSelectData();
                    } else {
                        MyUtil.exitFromFragment((AppCompatActivity) mContext);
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

            case R.id.action_rename:
                try {
                    // Renaming is refused only for the three built-in lists; "Favourites" passes
                    // this check, but onPrepareOptionsMenu hides its rename item.
                    if (playlist_name.equals("Recently Added") || playlist_name.equals("Recently Played") || playlist_name.equals("Most Played")) {
                        Toast.makeText(mContext, "Can't rename default playlist..", Toast.LENGTH_LONG).show();
                    } else {
                        renamePlaylist(playlistID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;

            case R.id.action_select:
                try {
                    // relative_main is hidden when a loader found no songs, so there is nothing to
                    // select in that case.
                    if (relative_main.getVisibility() == View.VISIBLE) {
                        setCheckbox();
                    } else {
                        Toast.makeText(getContext(), "No tracks to select", Toast.LENGTH_LONG).show();
                    }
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
            case R.id.popup_song_add:
                try {
                    navigateToAddSongs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            default:return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Opens the URL from Utility.getFacebookPageURL in any app that can view it; if none exists,
     * the error is only printed.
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
     * Uses the market: scheme with this app's package name; if no installed app handles it, a
     * toast is shown instead.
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

    private void navigateToAddSongs() throws Exception {
        // The three built-in lists are generated from the library, so songs cannot be added to
        // them; any other name opens the song picker for playlistID.
        if (playlist_name.equals("Recently Added") || playlist_name.equals("Recently Played") || playlist_name.equals("Most Played")) {
            Toast.makeText(getContext(), "Unable to add songs in this playlist", Toast.LENGTH_LONG).show();
        } else {
            NavigationUtils.navigateToSelectSongFragment(getActivity(),null, playlistID, null,playlist_name);
        }
    }


    ///////////////////// Operations ///////////////////

    private void renamePlaylist(final long playlistId) throws Exception {
        // Shows an input dialog with an empty prefill; passing false disallows empty input, so the
        // Rename button needs at least one character.
        new MaterialDialog.Builder(getContext())
                .title("Rename playlist")
                .positiveColor(Color.parseColor("#380B0E"))
                .negativeColor(Color.parseColor("#380B0E"))
                .backgroundColor(Color.parseColor("#FFFFFF"))
                .titleColor(Color.parseColor("#380B0E"))
                .contentColor(Color.parseColor("#380B0E"))
                .positiveText("Rename")
                .negativeText("Cancel")
                .input("Enter playlist name", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        try {
                            // The stored playlist is renamed first, then the static name and the
                            // toolbar title; the title can only change here if the rename call did
                            // not throw.
                            MusicPlayer.renamePlaylist(getActivity(), input.toString(), playlistId);
                            playlist_name = input.toString();
                            toolbar.setTitle(playlist_name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }

    /**
     * Toggles selection mode. Turning it on clears earlier selections, shows the check boxes and
     * footer, hides the quick controls and overflow, and sets isSelect. Turning it off reverses
     * those steps and restores the title.
     */
    private void setCheckbox() throws Exception {
        if (!isSelect) {
            // Clears leftover checks so each selection session starts empty.
            mAdapter.selectedFalse();
            mAdapter.setChkBoxVisible(true);
            mAdapter.notifyDataSetChanged();
            isSelect = true;
            linear_footer.setVisibility(View.VISIBLE);
            // Raises the footer above the list inside their shared parent so it is drawn on top.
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
            toolbar.setTitle(playlist_name);

        }
    }

    /**
     * Unboxes the adapter's selected ids into a new array in the same order; with nothing selected
     * the result has length 0, never null.
     */
    private long[] getSelectedSongs() throws Exception {
        List<Long> selectedIds = mAdapter.selected();
        long[] id = new long[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++) {
            id[i] = selectedIds.get(i);
        }
        return id;
    }

    /**
     * Runs each time the menu is prepared and recaptures the add-song and overflow items before
     * adjusting them.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            initMenuItems(menu);
            // The three built-in lists and "Favourites" lose the rename item. Only the built-in
            // three also lose add-song, so "Favourites" keeps it and "Most Played" has neither.
            if (playlist_name.equals("Recently Added") || playlist_name.equals("Recently Played") || playlist_name.equals("Most Played") ||
                    playlist_name.equals("Favourites")) {
                menu.findItem(R.id.action_rename).setVisible(false);
                if (!playlist_name.equals("Favourites")) {
                    item_add_song.setVisible(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMenuItems(Menu menu) throws Exception {
        item_add_song = menu.findItem(R.id.popup_song_add);
        menu_overflow = menu.findItem(R.id.menu_overflow);
    }



    /**
     * The overflow is hidden during selection and shown afterwards. The add-song item is toggled
     * only for lists other than the built-in three, so theirs stays hidden as onPrepareOptionsMenu
     * left it.
     */
    public void setMenuItemVisibility(Boolean isSelecting) throws Exception {
        if (isSelecting) {
            menu_overflow.setVisible(false);
            if (!playlist_name.equals("Recently Added") && !playlist_name.equals("Recently Played") && !playlist_name.equals("Most Played")) {
                item_add_song.setVisible(false);
            }
        } else {
            menu_overflow.setVisible(true);
            if (!playlist_name.equals("Recently Added") && !playlist_name.equals("Recently Played") && !playlist_name.equals("Most Played")) {
                item_add_song.setVisible(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Selection mode hides the quick controls, so resuming in the middle of a selection
            // does not reload the list and wipe the checked rows.
            if (MainActivity.quickcontrols_container.getVisibility() == View.VISIBLE) {
                setUpSongs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // toolbar is static, so this restores this fragment's title when it becomes visible again.
        if (isVisibleToUser) {
            toolbar.setTitle(playlist_name);
        }

    }

    /**
     * Loads a stored playlist's songs on a background thread, then attaches the adapter on the
     * main thread in onPostExecute.
     */
    private class loadUserCreatedPlaylist extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Both row lists are replaced rather than cleared, so an adapter built earlier
                // keeps its own old lists.
                adapter_song_list = PlaylistSongLoader.getSongsInPlaylist(mContext, playlistID);
                mRecyclerViewItems = new ArrayList<>();
                mRecyclerViewItems.addAll(adapter_song_list);
                if (adapter_song_list.size() > 0) {
                    // The same list is passed twice together with mRecyclerViewItems; the adapter
                    // is constructed on the background thread.
                    mAdapter = new SongsListAdapter(getActivity(),
                            adapter_song_list, true, false, "PlaylistDetailFragment",adapter_song_list,mRecyclerViewItems);
                } else {
                    // Views may only be changed on the main thread, so the switch to the
                    // empty-list view is posted to the main looper.
                    Handler refresh = new Handler(Looper.getMainLooper());
                    refresh.post(new Runnable() {
                        @Override
                        public void run() {
                            relative_main.setVisibility(View.GONE);
                            linear_empty_list.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // Tells the adapter which playlist its rows belong to; the built-in loaders pass
                // playlistID as well.
                mAdapter.setPlaylistId(playlistID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                setRecyclerViewAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as loadUserCreatedPlaylist, but the songs come from the top-tracks cursor turned
     * into Song objects by SongLoader.
     */
    private class loadTopTracks extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                adapter_song_list = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                mRecyclerViewItems = new ArrayList<>();
                mRecyclerViewItems.addAll(adapter_song_list);

                // Zero rows hide the list and show the empty view, the same as for a stored
                // playlist.
                if (adapter_song_list.size() > 0) {
                    mAdapter = new SongsListAdapter(getActivity(),
                            adapter_song_list, true, false, "PlaylistDetailFragment",adapter_song_list,mRecyclerViewItems);
                } else {
                    Handler refresh = new Handler(Looper.getMainLooper());
                    refresh.post(new Runnable() {
                        @Override
                        public void run() {
                            relative_main.setVisibility(View.GONE);
                            linear_empty_list.setVisibility(View.VISIBLE);
                        }
                    });
                }
                mAdapter.setPlaylistId(playlistID);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                setRecyclerViewAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow, using the recently played cursor from TopTracksLoader.
     */
    private class loadRecentlyPlayed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // The recent cursor is converted with the same SongLoader helper as top tracks, so
                // both produce Song rows for getSongIds.
                adapter_song_list = SongLoader.getSongsForCursor(TopTracksLoader.getRecentCursor());
                mRecyclerViewItems = new ArrayList<>();
                mRecyclerViewItems.addAll(adapter_song_list);

                if (adapter_song_list.size() > 0) {
                    mAdapter = new SongsListAdapter(getActivity(),
                            adapter_song_list, true, false, "PlaylistDetailFragment",adapter_song_list,mRecyclerViewItems);
                } else {
                    Handler refresh = new Handler(Looper.getMainLooper());
                    refresh.post(new Runnable() {
                        @Override
                        public void run() {
                            relative_main.setVisibility(View.GONE);
                            linear_empty_list.setVisibility(View.VISIBLE);
                        }
                    });
                }
                mAdapter.setPlaylistId(playlistID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                setRecyclerViewAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow, with songs from LastAddedLoader for the "Recently Added" list.
     */
    private class loadLastAdded extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Reads with mContext, which onCreateView set before setUpSongs started this task.
                adapter_song_list = LastAddedLoader.getLastAddedSongs(mContext);
                mRecyclerViewItems = new ArrayList<>();
                mRecyclerViewItems.addAll(adapter_song_list);

                if (adapter_song_list.size() > 0) {
                    mAdapter = new SongsListAdapter(getActivity(),
                            adapter_song_list, true, false, "PlaylistDetailFragment",adapter_song_list,mRecyclerViewItems);
                } else {
                    Handler refresh = new Handler(Looper.getMainLooper());
                    refresh.post(new Runnable() {
                        @Override
                        public void run() {
                            relative_main.setVisibility(View.GONE);
                            linear_empty_list.setVisibility(View.VISIBLE);
                        }
                    });
                }
                mAdapter.setPlaylistId(playlistID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Attaches whatever adapter doInBackground left in mAdapter; after an empty result
                // the list is already hidden by the posted Runnable.
                setRecyclerViewAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
