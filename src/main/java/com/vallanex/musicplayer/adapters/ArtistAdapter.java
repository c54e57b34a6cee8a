/*
 * Shows artists, mixed with banner ads, in a RecyclerView and tracks which artists are selected.
 * The row list holds Artist and AdView objects; getItemViewType returns the position, so
 * onCreateViewHolder checks the item at that index to build an ad card or an artist row. Binding
 * an artist row writes the name and album and song counts, then queries the artist's songs to pick
 * a cover, then re-ticks the checkbox from the selected ids. setChkBoxVisible and setSingleCheck
 * change the selection and write its size into MainFragment's shared toolbar title. updateDataSet
 * swaps the rows and redraws them.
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
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.fragments.MainFragment;
import com.vallanex.musicplayer.loders.ArtistSongLoader;
import com.vallanex.musicplayer.models.Artist;
import com.vallanex.musicplayer.models.Song;
import com.vallanex.musicplayer.utils.MyUtil;
import com.vallanex.musicplayer.widgets.BubbleTextGetter;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays {@link Artist} items with a selectable checkbox.
 */
public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BubbleTextGetter {
    private static final int CONTENT_TYPE = 1;
    private static final int AD_TYPE = 0;
    private static final int ITEMS_PER_AD = 10;
    /**
     * Ids of the selected artists, kept free of duplicates by the contains guards; replaced rather
     * than cleared, so earlier results of selected() keep their contents.
     */
    List<Long> new_list = new ArrayList<>();
    /**
     * True while selection mode is on; setVisibilityOfItems reads it on each bind.
     */
    boolean isVisible;
    View nativeExpressLayoutView;
    private List<Artist> arraylist;
    private Activity mContext;
    /**
     * Row items, each an Artist or an AdView, indexed by RecyclerView position; updateDataSet
     * replaces it.
     */
    private List<Object> mRecyclerViewItems;

    public ArtistAdapter(Activity context, List<Artist> arraylist, List<Object> items) {
        this.arraylist = arraylist;
        mContext = context;
        mRecyclerViewItems = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView name;
        protected TextView albums;
        protected ImageView artistImage;
        CheckBox chk_box;
        LinearLayout linear_main;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.artist_name);
            albums = (TextView) view.findViewById(R.id.album_song_count);
            artistImage = (ImageView) view.findViewById(R.id.artistImage);
            chk_box = (CheckBox) view.findViewById(R.id.chk_box);
            linear_main = (LinearLayout) view.findViewById(R.id.linear_main);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        AdView adView;
        LinearLayout linear_main;

        public AdViewHolder(View v) {
            super(v);
            adView = (AdView) itemView.findViewById(R.id.adView);
            linear_main = (LinearLayout) itemView.findViewById(R.id.linear_main);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // An ad item gets an empty card for setAdd to fill; the view type is the position, and
        // every other position is inflated as an artist row.
        if (mRecyclerViewItems.get(i) instanceof AdView) {
            return new AdViewHolder(new FrameLayout(viewGroup.getContext()));
        }
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_artist, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        // Exceptions from either branch are printed and swallowed, so one bad row does not stop
        // the list.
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
        // detached from any card that showed it.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adCardView.addView(adView);
    }

    private void setContent(final RecyclerView.ViewHolder holder, final int i) {
        // Everything in an artist row is caught here. If the song query or a cast fails, it is
        // printed, and the row keeps whatever was set before the failure.
        try {
                final Artist localItem = (Artist) mRecyclerViewItems.get(i);
                ((ViewHolder) holder).name.setText(localItem.name);
                // Each count picks its wording from a plural resource, so a count of 1 and of 2
                // can read differently; the two labels are then joined into one line.
                String albumstext = MyUtil.makeLabel(mContext, R.plurals.Nalbums, localItem.albumCount);
                String songstext = MyUtil.makeLabel(mContext, R.plurals.Nsongs, localItem.songCount);
                ((ViewHolder) holder).albums.setText(MyUtil.makeCombinedString(mContext, albumstext, songstext));


                // The artist image is the album art of the artist's first song.
                List<Song> songs = ArtistSongLoader.getSongsForArtist(mContext, localItem.id);
                // An artist with no songs gets the placeholder, and the row still goes on to its
                // visibility and checkbox steps.
                Song song = songs.isEmpty() ? null : songs.get(0);
                Glide.with(mContext).load(song == null ? null : MyUtil.getAlbumArtUri(song.albumId).toString())
                        .placeholder(R.drawable.default_ic_1)
                        .into(((ViewHolder) holder).artistImage);

                // This unticks the box in selection mode before the check below re-ticks stored
                // ids, so a rebound row matches the saved selection.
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
        // Each position is its own view type, so onCreateViewHolder can read the item at that
        // index, and a holder is only reused for its own position.
        return position;
    }

    /**
     * In selection mode the box is shown and unticked for setContent to restore; otherwise it is
     * hidden and takes no space.
     */
    private void setVisibilityOfItems(ViewHolder itemHolder, Artist localItem) throws Exception {

        if (getChkBoxVisible()) {
            itemHolder.chk_box.setVisibility(View.VISIBLE);
            itemHolder.chk_box.setChecked(false);
        } else {
            itemHolder.chk_box.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null row list counts as empty.
        return mRecyclerViewItems != null ? mRecyclerViewItems.size() : 0;
    }

    public void updateDataSet(List<Object> arraylist) throws Exception {
        this.mRecyclerViewItems = arraylist;
        // notifyDataSetChanged makes every visible row rebind against the new list right away.
        notifyDataSetChanged();
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // This reads the row items, which updateDataSet replaces, so pos is the row's position;
        // a row that holds no artist gives an empty bubble. The name must be non-empty because
        // its first character is shown.
        return mRecyclerViewItems == null || !(mRecyclerViewItems.get(pos) instanceof Artist) ? ""
                : Character.toString(((Artist) mRecyclerViewItems.get(pos)).name.charAt(0));
    }

    /**
     * Switching mode either way starts an empty selection and sets the title to "0 Selected" or
     * back to the app name; visible rows change only when rebound.
     */
    public void setChkBoxVisible(boolean visible) throws Exception {
        new_list = new ArrayList<>();
        isVisible = visible;
        if (visible) {
            MainFragment.toolbar.setTitle("0 Selected");
        } else {
            MainFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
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
     * Discards the selection by swapping in a new empty list and returns it; the title is left
     * unchanged.
     */
    public List<Long> selectedFalse() throws Exception {
        new_list = new ArrayList<>();
        return new_list;
    }

    /**
     * Four selected artists give "4 Selected"; none gives the app name.
     */
    private void setMenuCheckbox() throws Exception {
        if (new_list.size() > 0) {
            MainFragment.toolbar.setTitle(String.valueOf(new_list.size()) + " Selected");
        } else {
            MainFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
        }
    }

    // A long press always selects the artist; a plain tap toggles its selection.
    public void setSingleCheck(RecyclerView.ViewHolder viewHolder
            , int position, boolean isFromLongPress) throws Exception {
        // The checkbox's state, not new_list, picks the toggle direction, so the two must agree;
        // binds keep them in step.
        CheckBox checkBox = (CheckBox) viewHolder.itemView.findViewById(R.id.chk_box);

        // The row at position must hold an Artist, or this cast throws.
        Artist localItem = (Artist) mRecyclerViewItems.get(position);

        if (isFromLongPress) {
            checkBox.setChecked(true);
            if (!new_list.contains(localItem.id))
                new_list.add(localItem.id);
        } else {
            // Example: with ids [3] selected, a tap on unticked artist 8 ticks it and appends it,
            // giving [3, 8] and "2 Selected"; tapping 8 again restores [3].
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
                if (new_list.contains(localItem.id)) {
                    // The id is passed boxed, so remove deletes by value, not by index.
                    new_list.remove(localItem.id);
                }
            } else {
                checkBox.setChecked(true);
                if (!new_list.contains(localItem.id))
                    new_list.add(localItem.id);
            }


        }
        setMenuCheckbox();
    }



}
