/*
 * Shows the songs of one album, mixed with banner ads, in a RecyclerView and tracks which songs
 * are selected. The row list holds Song and AdView objects; getItemViewType returns the position,
 * so onCreateViewHolder checks the item at that index to build an ad card or a song row. Song rows
 * show title, formatted duration and album art. Their icons depend on selection mode and on
 * whether the song is the one MusicPlayer reports as current and playing. setChkBoxVisible and
 * setSingleCheck change the selected ids and write the count into AlbumDetailFragment's shared
 * toolbar title.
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
import com.vallanex.musicplayer.fragments.AlbumDetailFragment;
import com.vallanex.musicplayer.models.Song;
import com.vallanex.musicplayer.utils.MyUtil;
import com.vallanex.musicplayer.widgets.MusicVisualizer;

import java.util.ArrayList;
import java.util.List;

public class AlbumSongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int CONTENT_TYPE = 1;
    private static final int AD_TYPE = 0;
    private static final int ITEMS_PER_AD = 10;
    private View nativeExpressLayoutView;
    private Activity mContext;
    private List<Song> arraylist;
    /**
     * True while selection mode is on; setVisibilityOfItems reads it on every bind.
     */
    private boolean isVisible;
    /**
     * Ids of the selected songs, kept free of duplicates by the contains guards. They are replaced
     * rather than cleared, so a list handed out by selected() keeps its old contents.
     */
    private List<Long> new_list = new ArrayList<>();
    /**
     * Final, so the list given to the constructor serves for the adapter's whole life; its indexes
     * are the positions every method reads.
     */
    private final List<Object> mRecyclerViewItems;


    public AlbumSongsAdapter(Activity context, List<Song> arraylist, long albumID, List<Object> items) {
        this.arraylist = arraylist;
        mContext = context;
        mRecyclerViewItems = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView duration;
        protected TextView trackNumber;
        protected ImageView albumArt;
        protected ImageView img;
        protected ImageView menu;
        private MusicVisualizer visualizer;
        CheckBox chk_box;
        LinearLayout linear_main;
        LinearLayout linear_img;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.song_title);
            duration = (TextView) view.findViewById(R.id.song_duration);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);
            img = (ImageView) view.findViewById(R.id.img);
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
            chk_box = (CheckBox) view.findViewById(R.id.chk_box);
            linear_main = (LinearLayout) view.findViewById(R.id.linear_main);
            linear_img = (LinearLayout) view.findViewById(R.id.linear_img);

        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // An ad item gets an empty card for setAdd to fill; the view type is the position, and
        // every other position is inflated as a song row.
        if (mRecyclerViewItems.get(viewType) instanceof AdView) {
            return new AdViewHolder(new FrameLayout(viewGroup.getContext()));
        }
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_song, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        // Exceptions are printed and swallowed here, so one failing row does not stop the others
        // from binding.
        try {
            if (holder instanceof AdViewHolder) {
                setAdd(holder, i);
            } else {
                setContent(holder, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdd(final RecyclerView.ViewHolder holder, int i) throws Exception {
        final AdViewHolder nativeExpressHolder = (AdViewHolder) holder;

        AdView adView = (AdView) mRecyclerViewItems.get(i);
        ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;
        adCardView.removeAllViews();
        if (adCardView.getChildCount() > 0) {
            adCardView.removeAllViews();
        }

        // A View can have only one parent and addView throws otherwise, so the AdView is first
        // detached from any card that held it.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adCardView.addView(adView);
    }

    private void setContent(final RecyclerView.ViewHolder holder, final int position) throws Exception {
        // This inner catch prints any failure in a song row itself, so onBindViewHolder's catch
        // never sees it.
        try {
            // The item must be a Song. Its duration is divided by 1000 with integer division
            // before formatting, so 215500 is passed on as 215.
            final Song localItem = (Song) mRecyclerViewItems.get(position);
            ((ViewHolder) holder).title.setText(localItem.title);
            ((ViewHolder) holder).duration.setText(MyUtil.makeShortTimeString(mContext, localItem.duration / 1000));

            // Art is looked up by the song's album id, so all songs of one album share the same
            // cover.
            Glide.with(mContext).load(MyUtil.getAlbumArtUri(localItem.albumId).toString())
                    .placeholder(R.drawable.default_ic_1)
                    .into(((ViewHolder) holder).albumArt);
            // This unticks the box in selection mode before the check below re-ticks it for stored
            // ids, so a rebound row shows exactly the saved selection.
            setVisibilityOfItems((ViewHolder) holder, localItem);

            if (new_list.contains(localItem.id)) {
                ((ViewHolder) holder).chk_box.setChecked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, which lets onCreateViewHolder read the item at that
        // index and keeps a holder tied to the position it was made for.
        return position;
    }

    /**
     * Chooses one of three states. In selection mode, the checkbox shows, unticked for setContent
     * to restore, and all play indicators are hidden. Otherwise the visualizer replaces the image
     * only when this song is MusicPlayer's current audio and is playing. A paused current song, or
     * any other song, shows the image.
     */
    private void setVisibilityOfItems(ViewHolder itemHolder, Song localItem) throws Exception {
        if (getChkBoxVisible()) {
            itemHolder.chk_box.setVisibility(View.VISIBLE);
            itemHolder.chk_box.setChecked(false);
            itemHolder.visualizer.setVisibility(View.GONE);
            itemHolder.img.setVisibility(View.GONE);
            itemHolder.linear_img.setVisibility(View.GONE);
        } else {
            itemHolder.chk_box.setVisibility(View.GONE);
            // The playing state is read only at bind time, so a row's indicator changes only when
            // that row is bound again.
            if (MusicPlayer.getCurrentAudioId() == localItem.id) {
                if (MusicPlayer.isPlaying()) {
                    itemHolder.visualizer.setVisibility(View.VISIBLE);
                    itemHolder.img.setVisibility(View.GONE);
                    itemHolder.linear_img.setVisibility(View.GONE);
                } else {
                    itemHolder.visualizer.setVisibility(View.GONE);
                    itemHolder.img.setVisibility(View.VISIBLE);
                    itemHolder.linear_img.setVisibility(View.VISIBLE);
                }
            } else {
                itemHolder.visualizer.setVisibility(View.GONE);
                itemHolder.img.setVisibility(View.VISIBLE);
                itemHolder.linear_img.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null row list counts as empty.
        return mRecyclerViewItems != null ? mRecyclerViewItems.size() : 0;
    }

    /**
     * Switching mode either way always starts an empty selection and sets the title to "0
     * Selected" or back to the app name; rows on screen change only when rebound.
     */
    public void setChkBoxVisible(boolean visible) throws Exception {
        new_list = new ArrayList<>();
        isVisible = visible;
        if (visible) {
            AlbumDetailFragment.toolbar.setTitle("0 Selected");
        } else {
            AlbumDetailFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
        }
    }

    public boolean getChkBoxVisible() throws Exception {
        return isVisible;
    }

    /**
     * Returns the live list, so later taps change what the caller holds until the list is
     * replaced.
     */
    public List<Long> selected() throws Exception {
        return new_list;
    }

    /**
     * Discards the selection by swapping in a fresh empty list and returns it; the toolbar title
     * is not touched.
     */
    public List<Long> selectedFalse() throws Exception {
        new_list = new ArrayList<>();
        return new_list;
    }

    /**
     * Two selected songs give "2 Selected"; none gives the app name.
     */
    private void setMenuCheckbox() throws Exception {
        if (new_list.size() > 0) {
            AlbumDetailFragment.toolbar.setTitle(String.valueOf(new_list.size()) + " Selected");
        } else {
            AlbumDetailFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
        }
    }

    // A long press always selects the song; a plain tap toggles its selection.
    public void setSingleCheck(RecyclerView.ViewHolder viewHolder
            , int position, boolean isFromLongPress) throws Exception {
        // The checkbox's current state, not new_list, decides whether a tap selects or deselects,
        // so both must agree.
        CheckBox chk_box = (CheckBox) viewHolder.itemView.findViewById(R.id.chk_box);
        // The row at position must hold a Song, or this cast throws.
        Song localItem = (Song) mRecyclerViewItems.get(position);
        if (isFromLongPress) {
            chk_box.setChecked(true);
            if (!new_list.contains(localItem.id))
                new_list.add(localItem.id);
        } else {
            // Example: with ids [12] selected, a tap on ticked song 12 unticks it and empties the
            // list, so the title returns to the app name.
            if (chk_box.isChecked()) {
                chk_box.setChecked(false);
                if (new_list.contains(localItem.id)) {
                    // The id is passed boxed, so remove deletes by value, not by index.
                    new_list.remove(localItem.id);
                }
            } else {
                chk_box.setChecked(true);
                if (!new_list.contains(localItem.id))
                    new_list.add(localItem.id);
            }
        }
        setMenuCheckbox();
    }
}
