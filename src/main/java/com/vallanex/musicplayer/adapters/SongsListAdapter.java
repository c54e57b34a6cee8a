/*
 * Feeds a RecyclerView with a mixed list of Song and AdView objects, binding each song row's
 * title, artist, album art and play state, and placing each ad into an empty frame. It also runs a
 * selection mode: setChkBoxVisible turns it on or off and clears the selection, and setSingleCheck
 * adds or removes a song's id. Both then update the toolbar title of the host screen named by
 * fragment_name. Every position-based method reads the item list given to the constructor or to
 * updateDataSet. getTextToShowInBubble labels a position by its song title's first character.
 */
package com.vallanex.musicplayer.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.fragments.FolderDetailFragment;
import com.vallanex.musicplayer.fragments.MainFragment;
import com.vallanex.musicplayer.fragments.PlaylistDetailFragment;
import com.vallanex.musicplayer.models.Song;
import com.vallanex.musicplayer.utils.MyUtil;
import com.vallanex.musicplayer.widgets.BubbleTextGetter;
import com.vallanex.musicplayer.widgets.MusicVisualizer;

import java.util.ArrayList;
import java.util.List;

public class SongsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BubbleTextGetter {
    private final static int AD_TYPE = 0;
    private final static int CONTENT_TYPE = 1;
    /**
     * Only getSongIds reads this; it treats every tenth position as an ad slot.
     */
    private static final int ITEMS_PER_AD = 10;

    /**
     * Static, so it is shared by all instances, and each construction replaces the value set by
     * the previous adapter.
     */
    public static List<Song> arraylist;
    /**
     * Ids of the songs checked in selection mode; contains checks keep each id in it at most once.
     */
    private List<Long> new_list = new ArrayList<>();
    private long[] songIDs;
    private String fragment_name;
    private Activity mContext;
    private long playlistId;
    /**
     * True while selection mode is on; setChkBoxVisible sets it and setContent reads it.
     */
    private boolean isVisible;

    private View nativeExpressLayoutView;
    private List<Object> mRecyclerViewItems;
    private boolean isPlaylist, isAllChecked = false;

    /**
     * Of the list parameters, the constructor stores only arraylist (into the static field) and
     * mRecyclerViewItems, which drives rows and counts.
     */
    public SongsListAdapter(final Activity context, List<Song> arraylist,
                            boolean isPlaylist, boolean addFolderPadding, String fragment_name,
                            List<Song> adapter_song_list, List<Object> mRecyclerViewItems) {
        SongsListAdapter.arraylist = arraylist;
        this.mContext = context;
        this.isPlaylist = isPlaylist;
        this.fragment_name = fragment_name;
        this.mRecyclerViewItems = mRecyclerViewItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // An ad item gets an empty card for setAdd to fill; the view type is the position, and
        // every other position gets a song ViewHolder.
        if (mRecyclerViewItems.get(i) instanceof AdView) {
            return new AdViewHolder(new FrameLayout(viewGroup.getContext()));
        }
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, so a failing row stays unbound
        // instead of crashing the list.
        try {
            if (holder instanceof AdViewHolder) {
                setAdd(holder, position);
            } else {
                setContent(holder, position);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdd(RecyclerView.ViewHolder holder, int position) throws Exception {
        AdViewHolder nativeExpressHolder = (AdViewHolder) holder;
        AdView adView = (AdView) mRecyclerViewItems.get(position);
        ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;

        // The card starts empty, so after the detach below it holds only this position's AdView.
        adCardView.removeAllViews();
        if (adCardView.getChildCount() > 0) {
            adCardView.removeAllViews();
        }

        // Detach the ad view from any previous parent first; attaching a view that
        // already has a parent throws an IllegalStateException.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        adCardView.addView(adView);
    }

    /**
     * Assumes the item at position is a Song; onBindViewHolder routes only non-ad holders here.
     */
    private void setContent(RecyclerView.ViewHolder holder, int position) throws Exception {
        Song localItem = (Song) mRecyclerViewItems.get(position);

        ((ViewHolder) holder).title.setText(localItem.title);
        ((ViewHolder) holder).artist.setText(localItem.artistName);
        Glide.with(mContext).load(MyUtil.getAlbumArtUri(localItem.albumId).toString())
                .placeholder(R.drawable.default_ic_1)
                .into(((ViewHolder) holder).albumArt);

        // In selection mode the checkbox is shown and reset to unchecked, and both play indicators
        // are hidden; the check at the end then re-checks the row if its id is selected.
        if (getChkBoxVisible()) {
            ((ViewHolder) holder).chk_box.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).chk_box.setChecked(false);
            ((ViewHolder) holder).visualizer.setVisibility(View.GONE);
            ((ViewHolder) holder).img.setVisibility(View.GONE);
            ((ViewHolder) holder).linear_img.setVisibility(View.GONE);
        } else {
            ((ViewHolder) holder).chk_box.setVisibility(View.GONE);
            // Outside selection mode, the current song shows the visualizer while playing and the
            // static image while paused; every other song shows the static image.
            if (MusicPlayer.getCurrentAudioId() == localItem.id) {
                if (MusicPlayer.isPlaying()) {
                    ((ViewHolder) holder).visualizer.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).img.setVisibility(View.GONE);
                    ((ViewHolder) holder).linear_img.setVisibility(View.GONE);
                } else {
                    ((ViewHolder) holder).visualizer.setVisibility(View.GONE);
                    ((ViewHolder) holder).img.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).linear_img.setVisibility(View.VISIBLE);
                }
            } else {
                ((ViewHolder) holder).visualizer.setVisibility(View.GONE);
                ((ViewHolder) holder).img.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).linear_img.setVisibility(View.VISIBLE);
            }
        }

        if (new_list.contains(localItem.id)) {
            ((ViewHolder) holder).chk_box.setChecked(true);
        }
    }

    /**
     * Returning the position makes each row its own view type, so onCreateViewHolder can index
     * mRecyclerViewItems with it. RecyclerView pools holders by view type, so a holder is reused
     * only at the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void setPlaylistId(long playlistId) throws Exception {
        this.playlistId = playlistId;
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems != null ? mRecyclerViewItems.size() : 0;
    }

    /**
     * Example: 25 items give an array of length 25 in which indexes 0, 10 and 20 stay 0 and every
     * other index holds that Song's id. Each index not divisible by ten must hold a Song, or the
     * cast throws ClassCastException.
     */
    public long[] getSongIds() throws Exception{
        long[] ret = new long[mRecyclerViewItems.size()];
        // Positions that are multiples of ten are skipped as ad slots
        for (int i = 0; i < mRecyclerViewItems.size(); i ++) {
            if (i%ITEMS_PER_AD != 0) {
                Song song = (Song) mRecyclerViewItems.get(i);
                ret[i] = song.id;
            }
        }

        return ret;
    }

    /**
     * Replaces the items every position-based method reads, then recomputes the cached ids from
     * them.
     */
    public void updateDataSet(List<Object> arraylist) throws Exception{
        this.mRecyclerViewItems = arraylist;
        this.songIDs = getSongIds();
    }

    /**
     * Caches the child views of an item_song row so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView title, artist;
        protected ImageView albumArt, img;
        private MusicVisualizer visualizer;
        private CheckBox chk_box;
        private LinearLayout linear_img;

        public ViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.song_title);
            this.artist = (TextView) view.findViewById(R.id.song_artist);
            this.albumArt = (ImageView) view.findViewById(R.id.albumArt);
            this.img = (ImageView) view.findViewById(R.id.img);
            this.visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
            this.chk_box = (CheckBox) view.findViewById(R.id.chk_box);
            this.linear_img = (LinearLayout) view.findViewById(R.id.linear_img);
        }

    }


    @Override
    public String getTextToShowInBubble(int pos) {
        String ret = "";
        // Uses this adapter's displayed items, not the static arraylist that the latest adapter
        // replaces, so pos is the row's position; a row that holds no song gives an empty bubble.
        if (mRecyclerViewItems != null && mRecyclerViewItems.get(pos) instanceof Song) {
            // Digits collapse to one label: "7 Rings" gives "#", while "Hello" gives "H".
            Character ch = ((Song) mRecyclerViewItems.get(pos)).title.charAt(0);
            if (Character.isDigit(ch))
                ret = "#";
            else
                ret = Character.toString(ch);
        }
        return ret;
    }

    /**
     * Each call discards the current selection, whether selection mode is being shown or hidden. A
     * fragment_name that matches no case leaves index at -1, so no title changes, and a null
     * fragment_name makes the String switch throw NullPointerException.
     */
    public void setChkBoxVisible(boolean visible) throws Exception {
        new_list = new ArrayList<>();
        isVisible = visible;
        if (visible) {
            int index = -1;
            switch (fragment_name) {
                case "SongsFragment":
                    index = 0;
                    break;
                case "PlaylistDetailFragment":
                    index = 1;
                    break;
                case "FolderDetailFragment":
                    index = 2;
                    break;
            }
            switch (index) {
                case 0:
                    // new_list was just emptied, so this screen's "0 Selected" matches the other
                    // screens' count-based titles.
                    MainFragment.toolbar.setTitle("0 Selected");
                    break;
                case 1:
                    PlaylistDetailFragment.toolbar.setTitle(String.valueOf(new_list.size())+" Selected");
                    break;
                case 2:
                    FolderDetailFragment.toolbar.setTitle(String.valueOf(new_list.size())+" Selected");
                    break;
            }
        } else {
            int index = -1;
            switch (fragment_name) {
                case "SongsFragment":
                    index = 0;
                    break;
                case "PlaylistDetailFragment":
                    index = 1;
                    break;
                case "FolderDetailFragment":
                    index = 2;
                    break;
            }
            switch (index) {
                case 0:
                    MainFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
                    break;
                case 1:
                    // Leaving selection mode puts back the playlist's name here, and the app name
                    // on the other two screens.
                    PlaylistDetailFragment.toolbar.setTitle(PlaylistDetailFragment.playlist_name);
                    break;
                case 2:
                    FolderDetailFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
                    break;
            }
        }
    }

    public boolean getChkBoxVisible() throws Exception {
        return isVisible;
    }

    /**
     * Returns the adapter's own list, not a copy, so the caller sees later checks until
     * setChkBoxVisible or selectedFalse replaces the list.
     */
    public List<Long> selected() throws Exception {
        return new_list;
    }

    /**
     * Replaces the selection with a new empty list; a list obtained earlier from selected keeps
     * its old contents.
     */
    public List<Long> selectedFalse() throws Exception {
        new_list = new ArrayList<>();
        return new_list;
    }

    /**
     * Shows the count while anything is selected, for example 3 ids give "3 Selected", and falls
     * back to the app name at zero. Unlike setChkBoxVisible, the playlist screen also falls back
     * to the app name here.
     */
    private void setMenuCheckbox() throws Exception {
        switch (fragment_name) {
            case "SongsFragment":
                if (new_list.size() > 0) {
                    MainFragment.toolbar.setTitle(String.valueOf(new_list.size())+" Selected");
                } else {
                    MainFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
                }
                break;
            case "PlaylistDetailFragment":
                if (new_list.size() > 0) {
                    PlaylistDetailFragment.toolbar.setTitle(String.valueOf(new_list.size())+" Selected");
                } else {
                    PlaylistDetailFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
                }
                break;
            case "FolderDetailFragment":
                if (new_list.size() > 0) {
                    FolderDetailFragment.toolbar.setTitle(String.valueOf(new_list.size())+" Selected");
                } else {
                    FolderDetailFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
                }
                break;
        }
    }

    /**
     * The checkbox's current state decides the toggle, so the holder must belong to position. A
     * long press always checks and adds the id, while a tap flips the checkbox and adds or removes
     * the id to match.
     */
    public void setSingleCheck(RecyclerView.ViewHolder viewHolder, int position, boolean isLongPress) throws Exception {
        CheckBox chk_box=(CheckBox) viewHolder.itemView.findViewById(R.id.chk_box);
        Song localItem = (Song) mRecyclerViewItems.get(position);

        if (isLongPress) {
            chk_box.setChecked(true);
            if(new_list.contains(localItem.id)==false)
                new_list.add(localItem.id);
        } else {
            if (chk_box.isChecked()) {
                chk_box.setChecked(false);
                if(new_list.contains(localItem.id)==true)
                    new_list.remove(localItem.id);
            } else {
                chk_box.setChecked(true);
                if(new_list.contains(localItem.id)==false)
                    new_list.add(localItem.id);
            }
        }
        // The toolbar count is refreshed after every change, so an unchecked last item restores
        // the default title.
        setMenuCheckbox();
    }

    /**
     * Has no fields; its type alone tells onBindViewHolder to send the row to setAdd, which fills
     * its FrameLayout.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);

        }
    }

}
