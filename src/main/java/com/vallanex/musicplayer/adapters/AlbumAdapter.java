/*
 * Shows a mixed list of albums and banner ads in a RecyclerView and tracks which albums the user
 * has selected. The row list holds Album and AdView objects side by side, and every method reads
 * it by row position. Because getItemViewType returns the position itself, onCreateViewHolder can
 * look up the item at that index to choose an ad card or an album row. Binding fills album rows
 * with title, artist and cover art, then re-ticks any checkbox the selection list marks. Selection
 * mode is switched with setChkBoxVisible and items are toggled with setSingleCheck; both write
 * into the shared MainFragment toolbar title.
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
import com.vallanex.musicplayer.models.Album;
import com.vallanex.musicplayer.utils.MyUtil;
import com.vallanex.musicplayer.widgets.BubbleTextGetter;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BubbleTextGetter {
    private static final int CONTENT_TYPE = 1;
    private static final int AD_TYPE = 0;
    private static final int ITEMS_PER_AD = 10;
    private Activity mContext;
    private List<Album> arraylist;
    /**
     * True while selection mode is on; setCheckboxVisibility reads it on each bind.
     */
    boolean isVisible;
    /**
     * Ids of the selected albums in the order they were picked, with no duplicates because every
     * add is guarded by contains. setChkBoxVisible and selectedFalse replace it with a new list
     * rather than clearing it, so a list returned earlier by selected() keeps its old contents.
     */
    private List<Long> new_list = new ArrayList<>();
    /**
     * Row items, each an Album or an AdView; its indexes are the RecyclerView positions used by
     * every bind, view-type and selection method.
     */
    private List<Object> mRecyclerViewItems;

    boolean isChecked = false;
    View nativeExpressLayoutView;

    public AlbumAdapter(Activity context, List<Album> arraylist, List<Object> items) {
        this.arraylist = arraylist;
        mContext = context;
        mRecyclerViewItems = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox chk_box;
        LinearLayout linear_main;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.album_title);
            artist = (TextView) view.findViewById(R.id.album_artist);
            albumArt = (ImageView) view.findViewById(R.id.album_art);
            chk_box = (CheckBox) view.findViewById(R.id.chk_box);
            linear_main = (LinearLayout) view.findViewById(R.id.linear_main);

        }

        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // An ad item gets an empty card for setAdd to fill; the view type is the position, and
        // every other position is inflated as an album row.
        if (mRecyclerViewItems.get(viewType) instanceof AdView) {
            return new AdViewHolder(new FrameLayout(viewGroup.getContext()));
        }
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_list, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        // Any exception in either branch is printed and swallowed, so a failing bind leaves that
        // row as far as it got instead of stopping the list.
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

        // A View can have only one parent, and addView throws if it already has one, so the AdView
        // is first detached from whichever card showed it before.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adCardView.addView(adView);
    }

    private void setContent(final RecyclerView.ViewHolder holder, final int i) throws Exception {
        final Album localItem = (Album) mRecyclerViewItems.get(i);
        ((ViewHolder) holder).title.setText(localItem.title);
        ((ViewHolder) holder).artist.setText(localItem.artistName);

        // Cover art is looked up from the album's id; the placeholder shows while the image loads.
        Glide.with(mContext).load(MyUtil.getAlbumArtUri(localItem.id).toString())
                .placeholder(R.drawable.default_ic_1)
                .into(((ViewHolder) holder).albumArt);
        // Order matters: in selection mode this unticks the box, and the check below re-ticks it
        // only for albums in new_list, so a rebound row shows exactly the stored selection.
        setCheckboxVisibility((ViewHolder) holder, localItem);

        if (new_list.contains(localItem.id)) {
            ((ViewHolder) holder).chk_box.setChecked(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, which lets onCreateViewHolder read the item at that
        // index; RecyclerView pools holders by type, so a holder is only reused for the position
        // it was made for.
        return position;

    }

    /**
     * In selection mode the box is shown and unticked so setContent can restore it from the stored
     * ids; outside it, the box is hidden and takes no space.
     */
    private void setCheckboxVisibility(ViewHolder itemHolder, Album localItem) throws Exception {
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

    public void updateDataSet(List<Object> arraylist) {
        // Replaces the row list that all other methods read; no change notification is sent here.
        this.mRecyclerViewItems = arraylist;
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // This reads the row items, which updateDataSet replaces, so pos is the row's position;
        // a row that holds no album gives an empty bubble. The title must be non-empty because
        // its first character is shown.
        return mRecyclerViewItems == null || !(mRecyclerViewItems.get(pos) instanceof Album) ? ""
                : Character.toString(((Album) mRecyclerViewItems.get(pos)).title.charAt(0));
    }

    /**
     * Entering or leaving selection mode always starts an empty selection and sets the title to "0
     * Selected" or back to the app name. Rows already on screen keep their checkbox state until
     * they are bound again.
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
     * Returns the live selection list, so later taps change what the caller holds until the list
     * is replaced.
     */
    public List<Long> selected() throws Exception {
        return new_list;
    }

    /**
     * Drops the selection by swapping in a fresh empty list and returns it; the toolbar title is
     * left as it was.
     */
    public List<Long> selectedFalse() throws Exception {
        new_list = new ArrayList<>();
        return new_list;
    }

    /**
     * Three selected ids give the title "3 Selected"; an empty selection shows the app name
     * instead.
     */
    private void setMenuCheckbox() throws Exception {
        if (new_list.size() > 0) {
            MainFragment.toolbar.setTitle(String.valueOf(new_list.size()) + " Selected");
        } else {
            MainFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));

        }
    }

    // A long press always selects the item; a plain tap toggles its selection.
    public void setSingleCheck(RecyclerView.ViewHolder viewHolder
            , int position, boolean isFromLongPress) throws Exception {
        // The visible checkbox, not new_list, decides which way the toggle goes, so the two must
        // agree; setContent keeps them in step on each bind.
        CheckBox checkBox = (CheckBox) viewHolder.itemView.findViewById(R.id.chk_box);

        // The row at position must hold an Album, or this cast throws.
        Album localItem = (Album) mRecyclerViewItems.get(position);

        if (isFromLongPress) {
            checkBox.setChecked(true);
            if (!new_list.contains(localItem.id))
                new_list.add(localItem.id);
        } else {
            // Example: with ids [4, 9] selected, a tap on ticked album 9 unticks it and leaves
            // [4]; a second tap ticks it again, giving [4, 9] and the title "2 Selected".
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
