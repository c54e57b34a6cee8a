/*
 * Shows an artist's songs in a RecyclerView, mixing song rows with banner ads drawn from one
 * shared item list in which each entry is either an AdView or a Song. Binding branches on the
 * holder type. Ad holders get the stored AdView moved into an empty card, and song holders get the
 * title, album, cover art and a play-state icon. A selection mode, switched by setChkBoxVisible,
 * shows checkboxes in place of the play-state views and collects the ids of checked songs. The
 * selection count is written into the static toolbar of ArtistMusicFragment. A list obtained from
 * selected() stops receiving changes once the mode is switched or selectedFalse is called, because
 * both replace the field.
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
import com.vallanex.musicplayer.fragments.ArtistMusicFragment;
import com.vallanex.musicplayer.models.Song;
import com.vallanex.musicplayer.utils.MyUtil;
import com.vallanex.musicplayer.widgets.MusicVisualizer;

import java.util.ArrayList;
import java.util.List;

public class ArtistSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mContext;
    private List<Song> arraylist;
    /**
     * Items in display order, each an AdView or a Song; its size is the item count, and the list
     * is kept by reference.
     */
    private final List<Object> mRecyclerViewItems;
    /**
     * True while selection mode is on; read through getChkBoxVisible.
     */
    boolean isVisible;
    /**
     * Ids of checked songs, at most one entry per id because every add checks contains first; a
     * new empty list replaces it on each mode switch.
     */
    private List<Long> new_list = new ArrayList<Long>();
    private static final int AD_TYPE = 0;
    private static final int CONTENT_TYPE = 1;

    private static final int ITEMS_PER_AD = 10;
    private View nativeExpressLayoutView;

    /**
     * Moves the AdView stored at this position into the holder's card. A View can have only one
     * parent, so the ad is first detached from whatever card showed it before; adding it while it
     * is still attached would make addView throw.
     */
    private void setAdd(RecyclerView.ViewHolder holder, int position) throws Exception {

        AdViewHolder nativeExpressHolder = (AdViewHolder) holder;
        AdView adView = (AdView) mRecyclerViewItems.get(position);
        ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;

        // Empties the card so that afterwards it holds just this ad.
        adCardView.removeAllViews();


        if (adCardView.getChildCount() > 0) {
            adCardView.removeAllViews();
        }

        // Remove the native express ad from its previous parent.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Add the native express ad to the native express ad view.
        adCardView.addView(adView);
    }

    public ArtistSongAdapter(Activity context, List<Song> arraylist, long artistID, List<Object> recyclerViewItems) {
        this.arraylist = arraylist;
        mContext = context;
        mRecyclerViewItems = recyclerViewItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // An ad item gets an empty card for setAdd to fill; the view type is the position, and
        // every other position inflates the same song row.
        if (mRecyclerViewItems.get(viewType) instanceof AdView) {
            // An empty card; setAdd gives it its only child at bind time.
            return new AdViewHolder(new FrameLayout(viewGroup.getContext()));
        }
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_artist_song, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, so a bad item leaves the row
        // unchanged or half set instead of crashing the list.
        try {
            if (holder instanceof AdViewHolder) {
                setAdd(holder, position);
            } else {
                setContent(holder, position);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setContent(RecyclerView.ViewHolder holder, int i) throws Exception {
        try {
                // The item at a song holder's position must be a Song; any other object throws
                // here and is caught below.
                Song localItem = (Song) mRecyclerViewItems.get(i);
                ((ViewHolder) holder).title.setText(localItem.title);
                ((ViewHolder) holder).album.setText(localItem.albumName);
                // Glide loads the cover from the album-art URI for albumId into the row
                // asynchronously, showing default_ic_1 until the image arrives.
                Glide.with(mContext)
                        .load(MyUtil.getAlbumArtUri(localItem.albumId).toString())
                        .placeholder(R.drawable.default_ic_1)
                        .into(((ViewHolder) holder).albumArt);
                // Order matters: setVisibilityOfItems unchecks the box in selection mode, and the
                // check below then re-ticks it when the id is in new_list, so a reused row shows
                // only this song's tick.
                setVisibilityOfItems(((ViewHolder) holder), localItem);

                if (new_list.contains(localItem.id))
                    ((ViewHolder) holder).chk_box.setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each position is its own view type so that onCreateViewHolder can read the item at that
     * index; RecyclerView pools holders by view type, so a holder is reused only for the position
     * it was made for.
     */
    @Override
    public int getItemViewType(int position) {
        return position ;
    }

    /**
     * In selection mode the checkbox replaces the play-state views and starts unchecked. Otherwise
     * the row whose song id equals the player's current audio id shows the visualizer while
     * playing and the static image while paused, and every other row shows the static image.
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
        return mRecyclerViewItems != null ? mRecyclerViewItems.size() : 0;
    }

    /**
     * Entering or leaving selection mode discards earlier selections. The toolbar reads 0 Selected
     * on entry and the app name on exit, so ArtistMusicFragment.toolbar must be set before this
     * runs.
     */
    public void setChkBoxVisible(boolean isVisible) throws Exception {
        new_list = new ArrayList<Long>();
        this.isVisible = isVisible;
        if (isVisible) {
            ArtistMusicFragment.toolbar.setTitle("0 Selected");
        } else {
            ArtistMusicFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
        }
    }

    public boolean getChkBoxVisible() throws Exception {
        return isVisible;
    }

    /**
     * Returns the live list, not a copy, so later checks and unchecks show up in it until the
     * field is replaced.
     */
    public List<Long> selected() throws Exception {
        return new_list;
    }

    /**
     * Swaps in a new empty selection and returns it, leaving lists handed out earlier with their
     * contents; the toolbar title is not touched.
     */
    public List<Long> selectedFalse() throws Exception {
        return new_list = new ArrayList<Long>();
    }

    /**
     * For example, three selected ids give 3 Selected, and an empty selection gives the app name.
     */
    private void setMenuCheckbox() throws Exception {
        if (new_list.size() > 0) {
            ArtistMusicFragment.toolbar.setTitle(String.valueOf(new_list.size()) + " Selected");
        } else {
            ArtistMusicFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
        }
    }

    /**
     * A long press always checks the row and records its song id, while a tap toggles it, taking
     * the checkbox itself as the current state. The item at position must be a Song, and the
     * toolbar title is refreshed at the end.
     */
    public void setSingleCheck(RecyclerView.ViewHolder itemHolder, int position, boolean longClick) throws Exception {
        CheckBox checkBox = (CheckBox) itemHolder.itemView.findViewById(R.id.chk_box);

        Song localItem = (Song) mRecyclerViewItems.get(position);
        if (longClick) {
            checkBox.setChecked(true);
            if (!new_list.contains(localItem.id))
                new_list.add(localItem.id);
        } else {
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
                // Removal is by value: Long.valueOf selects remove(Object) rather than the
                // index-based remove(int).
                if (new_list.contains(localItem.id))
                    new_list.remove(Long.valueOf(localItem.id));
            } else {
                checkBox.setChecked(true);
                if (!new_list.contains(localItem.id))
                    new_list.add(localItem.id);
            }
        }
        setMenuCheckbox();
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView album;
        protected RecyclerView albumsRecyclerView;
        private ImageView albumArt;
        private ImageView menu;
        private ImageView img;
        private MusicVisualizer visualizer;
        private CheckBox chk_box;
        private LinearLayout linear_main;
        private LinearLayout linear_img;

        /**
         * Each field comes from a lookup by id in the inflated row; an id missing from the layout
         * leaves its field null.
         */
        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.song_title);
            album = (TextView) view.findViewById(R.id.song_album);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);
            img = (ImageView) view.findViewById(R.id.img);
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
            chk_box = (CheckBox) view.findViewById(R.id.chk_box);
            linear_main = (LinearLayout) view.findViewById(R.id.linear_main);
            linear_img= (LinearLayout) view.findViewById(R.id.linear_img);
        }
    }
}
