/*
 * Shows the playing queue in a RecyclerView, one song row per entry of the list given to the
 * constructor. Each row gets the title, artist and cover art. The row whose song id matches the
 * player's current audio id shows a visualizer while playing and the static image while paused. As
 * a BubbleTextGetter, the adapter supplies the first character of a row's title for a fast-scroll
 * bubble, with # standing for any digit. The queue position is read from MusicPlayer once, at
 * construction.
 */
package com.vallanex.musicplayer.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.models.Song;
import com.vallanex.musicplayer.utils.MyUtil;
import com.vallanex.musicplayer.widgets.BubbleTextGetter;
import com.vallanex.musicplayer.widgets.MusicVisualizer;

import java.util.List;

public class PlayingQueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BubbleTextGetter {
    private List<Song> arraylist;
    private Activity mContext;
    /**
     * Queue position read once in the constructor; nothing here updates it later.
     */
    public int currentlyPlayingPosition;
    private static final int AD_TYPE = 0;
    private static final int CONTENT_TYPE = 1;

    private static final int ITEMS_PER_AD = 10;
    private View nativeExpressLayoutView;

    /**
     * Requests a banner for the holder's AdView, showing it once loaded and setting it GONE on
     * failure so the slot takes no space.
     */
    private void setAdd(RecyclerView.ViewHolder holder) throws Exception {


        AdRequest adRequest = new AdRequest.Builder().build();
        ((AdViewHolder) holder).adView.loadAd(adRequest);
        ((AdViewHolder) holder).adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ((AdViewHolder) holder).adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                ((AdViewHolder) holder).adView.setVisibility(View.GONE);
            }
        });
    }

    public PlayingQueueAdapter(Activity context, List<Song> arraylist) {
        // The song list is kept by reference, so its size at any time is the item count.
        this.arraylist = arraylist;
        mContext = context;
        currentlyPlayingPosition = MusicPlayer.getQueuePosition();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Every position inflates the same song row, whatever its view type.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, and RecyclerView pools holders by view type.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Exceptions are printed and swallowed, so a failing row stays as it was rather than
        // crashing the list.
        try {
            setContent(holder, i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setContent(RecyclerView.ViewHolder holder, int i) {
        try {
            Song localItem = arraylist.get(i);
            ((ViewHolder) holder).title.setText(localItem.title);
            ((ViewHolder) holder).artist.setText(localItem.artistName);
            Glide.with(mContext)
                    .load(MyUtil.getAlbumArtUri(localItem.albumId).toString())
                    .placeholder(R.drawable.default_ic_1)
                    .into(((ViewHolder) holder).albumArt);
            // The current song is matched by id, not by queue position, so every queue entry with
            // that id is marked.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arraylist != null ? arraylist.size() : 0;
    }

    @Override
    public String getTextToShowInBubble(final int pos) {

        String title = "";


        if (arraylist != null && arraylist.size() != 0) {
            char c = arraylist.get(pos).title.charAt(0);
            if (Character.isDigit(c))
                title = "#";
            else
                title = Character.toString(c);

        }

        return title;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView artist;
        protected ImageView reorder;
        protected ImageView menu;
        protected ImageView albumArt;
        protected ImageView img;
        private MusicVisualizer visualizer;
        CheckBox chk_box;
        LinearLayout linear_main;
        LinearLayout linear_img;
        /**
         * Each field comes from a lookup by id in the inflated row; an id missing from the layout
         * leaves its field null.
         */
        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);
            img = (ImageView) view.findViewById(R.id.img);
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
            chk_box = (CheckBox) view.findViewById(R.id.chk_box);
            linear_main = (LinearLayout) view.findViewById(R.id.linear_main);
            linear_img = (LinearLayout) view.findViewById(R.id.linear_img);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        AdView adView;
        LinearLayout linear_main;

        /**
         * Expects a layout holding an AdView with id adView, which setAdd loads.
         */
        public AdViewHolder(View itemView) {
            super(itemView);
            adView = (AdView) itemView.findViewById(R.id.adView);
            linear_main = (LinearLayout) itemView.findViewById(R.id.linear_main);
        }
    }
}
