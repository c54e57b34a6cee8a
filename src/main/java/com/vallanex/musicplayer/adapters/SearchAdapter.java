/*
 * Shows one search result list that mixes songs, albums, artists and section-header strings,
 * choosing a view type from the class of each element. Binding fills a title and album art per
 * type, with a headers-only layout for strings. A tap on a song plays it, and a tap on an album or
 * artist reopens MainActivity on that item. updateSearchResults swaps in a whole new result list.
 */
package com.vallanex.musicplayer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.activities.MainActivity;
import com.vallanex.musicplayer.loders.ArtistSongLoader;
import com.vallanex.musicplayer.models.Album;
import com.vallanex.musicplayer.models.Artist;
import com.vallanex.musicplayer.models.Song;
import com.vallanex.musicplayer.utils.MyUtil;
import com.vallanex.musicplayer.utils.NavigationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchAdapter extends  RecyclerView.Adapter<SearchAdapter.ItemHolder> {

    /**
     * Raw list of mixed types. It starts as an immutable empty list, so the count is 0 until
     * results arrive. Elements of any other class get view type 3, which bind leaves unfilled and
     * a click ignores.
     */
    private List searchResults = Collections.emptyList();
    private Activity mContext;

    public  class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title;
        protected TextView sectionHeader;
        protected ImageView menu;
        protected ImageView albumArt;

        public ItemHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.txt_title);
            this.sectionHeader = (TextView)view.findViewById(R.id.section_header);
            this.albumArt = (ImageView)view.findViewById(R.id.albumArt);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Switches on the same type codes that getItemViewType returns, so each position is
            // cast to its matching model class.
            switch (getItemViewType()) {
                case 0:
                    try {
                        // Playback starts after 100 ms on the thread that handled the click. The
                        // song is read at click time, so the tapped song plays even if the results
                        // change in between.
                        final Song song = (Song) searchResults.get(getAdapterPosition());
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                long[] ret = {song.id};
                                MusicPlayer.playAll(mContext, ret, 0, -1, MyUtil.IdType.NA, false);
                                try {
                                    NavigationUtils.navigateToNowplaying(mContext,false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 1:
                    // For an album, MainActivity receives the navigate_album action with the album
                    // id as an extra, and the current activity is finished.
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.setAction("navigate_album");
                    intent.putExtra("album_id",((Album)searchResults.get(getAdapterPosition())).id);
                    mContext.startActivity(intent);
                    mContext.finish();
                    break;

                case 2:
                    // Same flow for an artist, with the navigate_artist action and the artist_id
                    // extra.
                    Intent intent1 = new Intent(mContext, MainActivity.class);
                    intent1.setAction("navigate_artist");
                    intent1.putExtra("artist_id",((Artist)searchResults.get(getAdapterPosition())).id);
                    mContext.startActivity(intent1);
                    mContext.finish();
                    break;
            }

        }
    }

    public SearchAdapter(Activity context) {
        this.mContext = context;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = null;
        // Only section headers, type 10, get a different layout. Songs, albums, artists and
        // unknown types all share item_search.
        switch (type) {
            case 0:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search, null);
                break;
            case 1:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search, null);
                break;
            case 2:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search, null);
                break;
            case 10:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_section_header, null);
                break;
            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search, null);
        }
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, int i) {
        switch (getItemViewType(i)) {
            case 0:
                try {
                    // Each case casts the element to the class that getItemViewType matched, and
                    // any failure is printed and the row skipped.
                    Song song = (Song) searchResults.get(i);
                    itemHolder.title.setText(song.title);
                    Glide.with(mContext)
                            .load(MyUtil.getAlbumArtUri(song.albumId).toString())
                            .placeholder(R.drawable.default_ic_1)
                            .into(itemHolder.albumArt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                try {
                    Album album = (Album) searchResults.get(i);
                    itemHolder.title.setText(album.title);
                    Glide.with(mContext)
                            .load(MyUtil.getAlbumArtUri(album.id).toString())
                            .placeholder(R.drawable.default_ic_1)
                            .into(itemHolder.albumArt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    Artist artist = (Artist) searchResults.get(i);
                    itemHolder.title.setText(artist.name);
                    // Artist art is the album of the artist's first song. An artist with no songs
                    // gets the placeholder, not the art that a reused row showed before. This
                    // query runs on every bind.
                    ArrayList<Song> songList = ArtistSongLoader.getSongsForArtist(mContext, artist.id);
                    Glide.with(mContext)
                            .load(songList.isEmpty() ? null : MyUtil.getAlbumArtUri(songList.get(0).albumId).toString())
                            .placeholder(R.drawable.default_ic_1)
                            .into(itemHolder.albumArt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 10:
                try {
                    // For a header the element itself is the text to show.
                    String text = (String) searchResults.get(i);
                    itemHolder.sectionHeader.setText(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void onViewRecycled(ItemHolder holder) {
    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order Song, Album, Artist, String. For example an Album gives 1, a String
        // such as a header title gives 10, and an Integer falls through to 3.
        return searchResults.get(position) instanceof Song?0:
                searchResults.get(position) instanceof Album?1:
                        searchResults.get(position) instanceof Artist?2:
                                searchResults.get(position) instanceof String?10:3;
    }

    public void updateSearchResults(List searchResults) throws Exception {
        // Keeps the caller's list itself, so later changes to it show in the adapter directly.
        this.searchResults = searchResults;
    }
}
