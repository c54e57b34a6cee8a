/*
 * Shows the songs of one artist, chosen by the id given to newInstance, in a RecyclerView with a
 * banner ad and a toolbar titled with the artist's name. A tap plays the whole list from the
 * tapped row. A long press, or the select menu item, toggles a selection mode. In that mode taps
 * check rows, and a footer offers play, share and delete for the checked songs, while the app's
 * quick controls and the overflow menu item are hidden. mRecyclerViewItems is the list the adapter
 * renders and the click handlers read; refresh and delete rebuild it and the adapter together.
 * Back and Up first leave selection mode, then go to now playing or leave the fragment, as the
 * goToNowPlaying argument decides.
 */
package com.vallanex.musicplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.activities.BaseActivity;
import com.vallanex.musicplayer.activities.MainActivity;
import com.vallanex.musicplayer.adapters.ArtistSongAdapter;
import com.vallanex.musicplayer.adapters.SearchAdapter;
import com.vallanex.musicplayer.listeners.MusicStateListener;
import com.vallanex.musicplayer.loders.ArtistLoader;
import com.vallanex.musicplayer.loders.ArtistSongLoader;
import com.vallanex.musicplayer.models.Artist;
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
import java.util.List;

/**
 * Acts as the MusicStateListener registered with BaseActivity and as the click listener for the
 * three footer buttons.
 */
public class ArtistMusicFragment extends Fragment implements MusicStateListener , View.OnClickListener{

    /**
     * Taken from the container in onCreateView; the delayed playback and the exit paths use it.
     */
    private Context context;
    /**
     * Stays -1 until onCreate reads the "artist_id" argument.
     */
    private long artistID = -1;
    private ArtistSongAdapter mSongAdapter;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView songsRecyclerview;
    /**
     * Saved by deleteSelectedSongs before the confirm dialog opens, so the reloaded list can be
     * scrolled back to the same first visible row.
     */
    int scrollPosition, offsetPosition;
    /**
     * True while selection mode is on; setCheckbox and disSelectData are the places that change
     * it.
     */
    private boolean isSelect = false;
    /**
     * Typed as Object so the list can hold ad views as well as songs; the paths that fill it in
     * setUpSongs, refreshData and the delete dialog put songs only.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    private LinearLayout linear_footer;
    private LinearLayout  linear_play,linear_share,linear_delete;
    /**
     * Static, so every new view of this fragment overwrites it.
     */
    public static Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private AdView adView;

    private ArrayList<Song> songList;
    /** The divider that the latest delete added to the song list. */
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * When true, Back and Up open now playing instead of leaving the fragment.
     */
    private boolean goToNowPlaying;
    /**
     * Cached in onPrepareOptionsMenu; setMenuItemVisibility throws until it is set.
     */
    private MenuItem menu_overflow;
    private SearchAdapter adapter;
    private RecyclerView recyclerview_search;

    public ArtistMusicFragment() {
    }

    /**
     * @return a new instance of {@link ArtistMusicFragment}
     * @param artistID The id of the artist
     */

    public static ArtistMusicFragment newInstance(long artistID, Boolean GoToNowPlaying) {
        // The keys written here must match the ones onCreate reads. GoToNowPlaying is unboxed by
        // putBoolean, so a null value throws NullPointerException.
        ArtistMusicFragment artistMusicFragment = new ArtistMusicFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("artist_id", artistID);
        arguments.putBoolean("goToNowPlaying", GoToNowPlaying);
        artistMusicFragment.setArguments(arguments);
        return artistMusicFragment;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        try {
            // With no arguments, artistID stays -1 and goToNowPlaying stays false.
            if (getArguments() != null) {
                artistID = getArguments().getLong("artist_id");
                goToNowPlaying = getArguments().getBoolean("goToNowPlaying");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_music, container, false);
        try {
            // The order of the calls below matters: init must run first, because every later step
            // uses the views it finds. Any failure skips the remaining steps, and the inflated
            // view is still returned.
            context = container.getContext();
            init(rootView);
            setAdd();
            setUpRecyclerviewSearch();
            setupToolbar();
            setUpArtistDetails();
            setUpSongs();
            ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
            setListeners();
        }catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    private void setUpRecyclerviewSearch() throws Exception{
        recyclerview_search.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Gives the search list the same white divider drawable as the song list.
        recyclerview_search.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL,R.drawable.item_divider_white));
        adapter = new SearchAdapter(getActivity());
        recyclerview_search.setAdapter(adapter);
    }

    private void init(View rootView) throws Exception{
        // Looks up every view the other methods use; a layout without one of these ids leaves that
        // field null.
        adView = (AdView) rootView.findViewById(R.id.adView);
        songsRecyclerview = (RecyclerView) rootView.findViewById(R.id.recycler_view_songs);
        recyclerview_search = (RecyclerView) rootView.findViewById(R.id.recyclerview_search);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        linear_footer = (LinearLayout) rootView.findViewById(R.id.linear_footer);
        linear_play = (LinearLayout) rootView.findViewById(R.id.linear_play);
        linear_share = (LinearLayout) rootView.findViewById(R.id.linear_share);
        linear_delete = (LinearLayout) rootView.findViewById(R.id.linear_delete);
    }


    private void setAdd() throws Exception{
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner is shown only once an ad loads, and is hidden when a request fails.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {// Code to be executed when an ad request fails.
                adView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Returns the lowercase hex MD5 of s, encoded with the platform default charset, or "" if MD5
     * is unavailable. A null s throws NullPointerException, which this method does not catch.
     */
    public String md5(String s)
    {
        String md5 = "";
        try{
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
                // Masking with 0xFF stops sign extension: byte -1 becomes "ff" rather than
                // "ffffffff", and byte 10 becomes "a", which is then padded to "0a", so each byte
                // gives exactly two characters.
                String hex = Integer.toHexString(0xFF & messageDigest[i]);
                if (hex.length() < 2)
                    hexString.append('0');
                hexString.append(hex);
            }
            md5 = hexString.toString();
        } catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return md5;
    }

    private void setupToolbar() throws Exception{
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        // Assumes the support action bar is present once the toolbar has been set.
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false); // Remove the default title
        ab.setDisplayHomeAsUpEnabled(true); // Display the back button
    }

    private void setUpArtistDetails() throws Exception{
        // Also re-run when selection mode ends, which resets the toolbar title to the artist's
        // name.
        Artist artist = ArtistLoader.getArtist(getActivity(), artistID);
        toolbar.setTitle(artist.name);
    }

    private void setListeners() throws Exception{
        linear_play.setOnClickListener(this);
        linear_share.setOnClickListener(this);
        linear_delete.setOnClickListener(this);

        // Row taps and long presses come through this touch listener; the three footer buttons
        // route to onClick.
        songsRecyclerview.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), songsRecyclerview, new ClickListener() {
            @Override
            public boolean onClick(View view, final int position) {
                try{

                    // In selection mode a tap only toggles the row's check; the long press path
                    // passes true instead of false.
                    if (isSelect) {
                        RecyclerView.ViewHolder holder = songsRecyclerview.findContainingViewHolder(view);
                        mSongAdapter.setSingleCheck(holder, position, false);
                    } else {
                        final Handler handler = new Handler();
                        // Playback starts 100 ms after the tap, then the rows are redrawn 50 ms
                        // after that. position serves both as the row index and as the start index
                        // into the id array from getSongIds.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                try{
                                    MusicPlayer.playAll(context, getSongIds(), position, -1, MyUtil.IdType.NA, false);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSongAdapter.notifyDataSetChanged();
                                    }
                                }, 50);
                            }

                        }, 100);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }


            // Casts every item to Song, so the list must hold songs only. Any other item throws
            // ClassCastException, which the runnable's catch absorbs, and nothing is played.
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

                try{
                    // Toggles the mode first, so a long press while already selecting ends
                    // selection mode without checking the row.
                    setCheckbox();

                    if (isSelect) {
                        RecyclerView.ViewHolder holder = songsRecyclerview.findContainingViewHolder(view);
                        mSongAdapter.setSingleCheck(holder, position, true);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                return true;
            }

        }));
    }

    /**
     * Toggles selection mode. Entering makes the checkboxes and the footer visible, hides
     * MainActivity's quick controls and the QuickControlsFragment top container, and hides the
     * overflow item; leaving reverses all of these and restores the title.
     */
    private void setCheckbox() throws Exception{
        if (!isSelect) {
            mSongAdapter.setChkBoxVisible(true);
            mSongAdapter.notifyDataSetChanged();
            // isSelect flips before setMenuItemVisibility runs, so if the menu is not yet prepared
            // the mode is still on when the exception reaches the caller.
            isSelect = true;
            linear_footer.setVisibility(View.VISIBLE);
            linear_footer.bringToFront();
            MainActivity.quickcontrols_container.setVisibility(View.GONE);
            QuickControlsFragment.topContainer.setVisibility(View.GONE);
            setMenuItemVisibility(true);

        } else {
            mSongAdapter.setChkBoxVisible(false);
            mSongAdapter.notifyDataSetChanged();
            isSelect = false;
            linear_footer.setVisibility(View.GONE);
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            setMenuItemVisibility(false);
            setUpArtistDetails();
        }
    }

    private void setUpSongs() throws Exception{
        linearLayoutManager = new LinearLayoutManager(getActivity());
        songsRecyclerview.setLayoutManager(linearLayoutManager);
        // songList and mRecyclerViewItems hold the same songs in two separate lists, and the
        // adapter receives both.
        songList = ArtistSongLoader.getSongsForArtist(getActivity(), artistID);

        mRecyclerViewItems = new ArrayList<>();
        mRecyclerViewItems.addAll(songList);

        mSongAdapter = new ArtistSongAdapter(getActivity(), songList,artistID, mRecyclerViewItems);
        // This divider stays for the life of the view; refreshData adds none, and the delete path
        // swaps only its own divider.
        songsRecyclerview.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL,R.drawable.item_divider_white));
        songsRecyclerview.setAdapter(mSongAdapter);
    }

    /**
     * Inserts an AdView at index 0, 10, 20 and so on. Because size() is read again after each
     * insert, 25 songs get ads at 0, 10 and 20 (size 28), then i=30 ends the loop. When i equals
     * the size, the slot is skipped, because get(i) would be out of range.
     */
    private void addNativeExpressAds() throws Exception{
        // Loop through the items array and place a new Native Express ad in every 10th position in the items List.
        for (int i = 0; i <= mRecyclerViewItems.size(); i += 10) {
            if(mRecyclerViewItems.size()-i == 0){}
            else{

                if (mRecyclerViewItems.get(i) instanceof NativeExpressAdView) {


                } else {
                    AdView adView = new AdView(getActivity());
                    mRecyclerViewItems.add(i, adView);
                }
            }

        }
    }

    private void setUpAndLoadNativeExpressAds() throws Exception{
        // Use a Runnable to ensure that the RecyclerView has been laid out before setting the
        // ad size for the Native Express ad. This allows us to set the Native Express ad's
        // width to match the full width of the RecyclerView.
        songsRecyclerview.post(new Runnable() {
            @Override public void run() {
                // Set the ad size and ad unit ID for each Native Express ad in the items list.
                final float scale = getResources().getDisplayMetrics().density;
                for (int i = 0; i < mRecyclerViewItems.size(); i += 10) {
                    AdView adView = (AdView) mRecyclerViewItems.get(i);
                    if (adView.getAdSize() == null) {
                        // The width is converted from pixels to dp for AdSize: a 1080 px list at
                        // density 3.0 gives a 360 x 60 dp ad.
                        AdSize adSize = new AdSize((int) (songsRecyclerview.getWidth() / scale), 60);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId((getString(R.string.recycler_row_banner_ad)));
                    }

                    // Stops before stepping to an index past the end of the list.
                    if(i+10 > mRecyclerViewItems.size()){
                        break;
                    }
                }

                // Load the first Native Express ad in the items list.
                try {
                    loadNativeExpressAd(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadNativeExpressAd(final int index) throws Exception {

        // The chain ends once index reaches the list size.
        if(index < mRecyclerViewItems.size()) {
            Object item = mRecyclerViewItems.get(index);
            if (!(item instanceof AdView)) {
                // Callers catch this, so a non-ad slot stops the chain without crashing.
                throw new ClassCastException("Expected item at index " + index + " to be a Native Express ad.");
            }

            final AdView adView = (AdView) item;

            // Kept hidden until its own load succeeds.
            adView.setVisibility(View.GONE);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The previous Native Express ad loaded successfully, call this method again to
                    // load the next ad in the items list.

                    try {
                        // Success and failure both move on to the slot 10 further on, so the ads
                        // load one at a time in list order.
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

            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        try {
            // The root view must be focusable and hold focus to receive the back key through this
            // listener.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_UP is handled, so one press acts once. The key is consumed even
                    // if the action inside throws.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        try {

                            // The order of precedence is: leave selection mode, else open now
                            // playing, else exit the fragment. The home case in
                            // onOptionsItemSelected uses the same order.
                            if(isSelect){
                                disSelectData();

                            } else if(goToNowPlaying) {
                                NavigationUtils.navigateToNowplaying(getActivity(), false);
                            } else{
                                MyUtil.exitFromFragment((AppCompatActivity) context);

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        return true;
                    }

                    return false;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does the same as the exit branch of setCheckbox, but catches menu and title failures
     * locally. The checkboxes, footer and quick controls are reset even when the menu has not been
     * prepared.
     */
    private void disSelectData() throws Exception{
        mSongAdapter.setChkBoxVisible(false);
        mSongAdapter.notifyDataSetChanged();
        isSelect = false;
        linear_footer.setVisibility(View.GONE);
        MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
        QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);

        try {
            setMenuItemVisibility(false);
            setUpArtistDetails();
        }catch (Exception e){
            e.printStackTrace();
        }
    }





    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Redraws every row when the player reports a metadata change. The null check covers the case
     * where setUpSongs failed inside onCreateView's catch.
     */
    @Override
    public void onMetaChanged() {
        try {
            if (mSongAdapter != null) {
                mSongAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.detail_page_menu, menu);
        // setOptionalIconsVisible is a restricted support API, hence the lint suppression; it lets
        // menu items show their icons.
        if (menu instanceof MenuBuilder){
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each case handled here returns true even if its action throws; unknown ids go to the
        // superclass.
        boolean isEventHandled = false;
        switch (item.getItemId()) {
            case R.id.action_select:
                try {
                    setCheckbox();
                }catch (Exception e){
                    e.printStackTrace();
                }
                isEventHandled = true;
                break;

            case R.id.action_refresh:
                try {
                    refreshData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isEventHandled = true;
                break;

            case R.id.action_settings:
                try {
                    NavigationUtils.navigateToSettings(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isEventHandled = true;
                break;

            case R.id.action_rate_us:
                try {
                rateUs();
                } catch (Exception e) {
                e.printStackTrace();
                }
                isEventHandled = true;
                break;

            case R.id.action_like_us:
                try {
                    likeUs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isEventHandled = true;
                break;

            case R.id.action_about:
                try {
                    NavigationUtils.navigateToAbout(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isEventHandled = true;
                break;

            case android.R.id.home:

                try{
                    if(isSelect){
                        disSelectData();

                    } else if(goToNowPlaying) {
                        NavigationUtils.navigateToNowplaying(getActivity(), false);
                    } else {
                        MyUtil.exitFromFragment((AppCompatActivity) context);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                isEventHandled = true;
                break;
            default:
                isEventHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isEventHandled;
    }



    private void likeUs() throws Exception{
        // When no app can open the URI, the exception is only printed and nothing is shown to the
        // user.
        Uri uri = Uri.parse(Utility.getFacebookPageURL(getContext()));
        Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(likeIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void rateUs() throws Exception{
        // Opens the app-store page for this package; a toast tells the user when no app handles
        // the market scheme.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), " unable to find market app" ,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reloads the artist's songs and replaces the adapter. Clearing it first detaches the old
     * adapter before the new one is set. The selection state of the old adapter is dropped, but
     * isSelect is not changed.
     */
    private void refreshData() throws Exception{
        ArrayList<Song> artistSongs = ArtistSongLoader.getSongsForArtist(getActivity(), artistID);

        songsRecyclerview.setAdapter(null);

        mRecyclerViewItems = new ArrayList<>();
        mRecyclerViewItems.addAll(artistSongs);

        mSongAdapter = new ArtistSongAdapter(getActivity(), artistSongs,artistID, mRecyclerViewItems);
        songsRecyclerview.setAdapter(mSongAdapter);
        Toast.makeText(getContext(), "Artist data updated",Toast.LENGTH_LONG).show();

    }




    @Override
    public void onClick(View v) {
        // Views other than the three footer buttons fall through and do nothing.
        switch (v.getId()) {
            case R.id.linear_delete:
                try{
                    deleteSelectedSongs();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.linear_play:
                try {
                    playSelectedSongs();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.linear_share:
                try {
                    shareSelectedSongs();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

        }
    }


    private void deleteSelectedSongs() throws Exception{
        long [] deleteIds = getSelectedTracks();
        // getSelectedTracks always returns an array, so in practice only the length check decides.
        if(deleteIds != null) {
            if (deleteIds.length > 0) {
                scrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
                offsetPosition = songsRecyclerview.computeVerticalScrollOffset();
                // The count is shown in the message; the ids are handed to the dialog and deleted
                // only on confirm.
                showDeleteDialog(getContext(), String.valueOf(deleteIds.length), deleteIds, getActivity());
            } else {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void showDeleteDialog(final Context context, String count, final long [] list, Activity activity){

        new MaterialDialog.Builder(context)
                .title("Delete song?")
                .content("Are you sure you want to delete "+ count +" songs?")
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
                            // After the delete, the list is rebuilt from a fresh load rather than
                            // by removing rows from the current list.
                            MyUtil.deleteTracks(context, list);
                            ArrayList<Song> artistSongs = ArtistSongLoader.getSongsForArtist(getActivity(),artistID);
                            songsRecyclerview.setAdapter(null);
                            mRecyclerViewItems = new ArrayList<>();
                            mRecyclerViewItems.addAll(artistSongs);
                            mSongAdapter = new ArtistSongAdapter(getActivity(), artistSongs, artistID,mRecyclerViewItems);
                            // The divider replaces the one that an earlier delete added, so
                            // deletes stack none.
                            songsRecyclerview.removeItemDecoration(itemDecoration);
                            itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
                            songsRecyclerview.addItemDecoration(itemDecoration);
                            songsRecyclerview.setAdapter(mSongAdapter);
                            // The footer is shown only in selection mode, so isSelect is true
                            // here, and this call leaves that mode.
                            setCheckbox();
                            // Goes back to the first visible row saved before the dialog; the
                            // pixel offset saved with it is not applied.
                            songsRecyclerview.scrollToPosition(scrollPosition);
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    private void shareSelectedSongs() throws Exception{
        long [] id = getSelectedTracks();
        if(id != null){
            if(id.length>0) {
                // More than 20 selected, for example 21, shows a toast and stays in selection
                // mode. From 1 to 20, selection mode ends first and then the songs are shared.
                if (id.length > 20) {
                    Toast.makeText(getContext(), "You can select upto 20 songs", Toast.LENGTH_LONG).show();
                } else {
                    setCheckbox();
                    MyUtil.shareTracks(getContext(), id);
                }
            } else  {
                Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void  playSelectedSongs() throws Exception{
        long [] id = getSelectedTracks();
        if(id != null) {
            if (id.length > 0) {
                // The queue is replaced, not appended to.
                MusicPlayer.clearQueue();
                MusicPlayer.addToQueue(getContext(), id, -1, MyUtil.IdType.NA);
                MusicPlayer.playSongs();
            } else {
                Toast.makeText(getContext(), "0 songs added to the queue", Toast.LENGTH_SHORT).show();
            }
            // Selection mode ends whether or not any song was selected.
            setCheckbox();
        }
    }

    private long [] getSelectedTracks() throws Exception{
        // Unboxes the adapter's Long ids into a primitive array in the same order; a null element
        // would throw NullPointerException.
        List<Long> selectedIds = mSongAdapter.selected();
        long [] id = new long[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++)
            id[i] = selectedIds.get(i);
        return id;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            // Runs on every menu preparation, so menu_overflow always refers to the current menu's
            // item.
            initMenuItems(menu);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initMenuItems(Menu menu) throws Exception {
        menu_overflow = menu.findItem(R.id.menu_overflow);
    }

    /**
     * True (selection mode) hides the overflow item and false shows it. menu_overflow is set
     * only in onPrepareOptionsMenu, so this needs the menu to have been prepared first.
     */
    public void setMenuItemVisibility(Boolean isSelecting) throws Exception{
        if(isSelecting)
            menu_overflow.setVisible(false);
        else
            menu_overflow.setVisible(true);
    }





}
