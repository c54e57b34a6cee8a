/*
 * Lists songs with checkboxes for picking several at once, keeping the chosen song ids in
 * selected. A tap anywhere on a row toggles its box and its id. Every selection change writes "N
 * Selected" to the static toolbar title of SelectSongFragment and syncs that fragment's select-all
 * box. Song titles also supply the letters for the fast-scroll bubble.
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
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.fragments.SelectSongFragment;
import com.vallanex.musicplayer.models.Song;
import com.vallanex.musicplayer.utils.MyUtil;
import com.vallanex.musicplayer.widgets.BubbleTextGetter;

import java.util.ArrayList;
import java.util.List;

public class SelectSongAdapter extends RecyclerView.Adapter<SelectSongAdapter.ItemHolder> implements BubbleTextGetter {

    private Activity mContext;
    private List<Song> arraylist;
    /**
     * Ids of the chosen songs. Binding reads it to restore each row's box, and setChecked replaces
     * it wholesale.
     */
    private ArrayList<Long> selected=new ArrayList<>();
    private boolean chk;
    public   class ItemHolder extends RecyclerView.ViewHolder {

        ImageView albumArt;
        protected TextView title;
        protected TextView artist;
        public CheckBox chk_box_select_song;
        LinearLayout linear_main;

        public ItemHolder(View view) {
            super(view);
            albumArt = (ImageView)view.findViewById(R.id.albumArt);
            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            chk_box_select_song = (CheckBox) view.findViewById(R.id.chk_box_select_song);
            linear_main = (LinearLayout)view.findViewById(R.id.linear_main);
        }
    }

    public SelectSongAdapter(Activity context, List<Song> arraylist, boolean isPlaylistSong, boolean animate) {
        this.arraylist = arraylist;
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int i) {
        try {
            Song localItem = arraylist.get(i);
            itemHolder.title.setText(localItem.title);
            itemHolder.artist.setText(localItem.artistName);
            Glide.with(mContext)
                    .load(MyUtil.getAlbumArtUri(localItem.albumId).toString())
                    .placeholder(R.drawable.default_ic_1)
                    .into(itemHolder.albumArt);
            // The row's position is stored as a tag so the click listener reads it back at tap
            // time.
            itemHolder.chk_box_select_song.setTag(i);
            setVisibilityOfItems(itemHolder,localItem);
            itemHolder.linear_main.setTag(i);
            itemHolder.linear_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Reads the position tag set at bind time and looks up the song at that
                        // index.
                        int position=(int)v.getTag();
                        Song localitem = arraylist.get(position);
                        CheckBox checkBox=itemHolder.chk_box_select_song;
                        // Toggles from the box's current state. An id is added at most once and
                        // removed only if present.
                        if (checkBox.isChecked()){
                            checkBox.setChecked(false);
                            if(selected.contains(localitem.id)) {
                                selected.remove(localitem.id);
                            }
                        }else {
                            checkBox.setChecked(true);
                            if (!selected.contains(localitem.id)){
                                selected.add(localitem.id);
                            }
                        }
                        setMenuCheckbox();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are only reused for the same position.
        return position;
    }

    private void setVisibilityOfItems(ItemHolder itemHolder,Song localItem) throws Exception {
        // Sets the box from the selection on every bind, so a rebound row shows the current state.
        if(selected.contains(localItem.id)) {
            itemHolder.chk_box_select_song.setChecked(true);
        }else {
            itemHolder.chk_box_select_song.setChecked(false);
            if(selected.contains(localItem.id)) {
                selected.remove(localItem.id);
            }
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_song, null);
        return new ItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return (null != arraylist ? arraylist.size() : 0);
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        String bubbleString;
        // An empty or null list gives an empty bubble.
        if (arraylist == null || arraylist.size() == 0) {
            return "";
        }
        else {
            // The bubble is the first character of the title, with any digit shown as "#". For
            // example "99 Luftballons" gives "#" and "abc" gives "a".
            Character c = arraylist.get(pos).title.charAt(0);
            if (Character.isDigit(c))
                bubbleString = "#";
            else
                bubbleString = Character.toString(c);
            return bubbleString;
        }
    }

    public ArrayList<Long> getCheckedList() throws Exception {
        // Returns the live selection list, not a copy.
        return selected;
    }

    /**
     * true selects every song and false clears the selection. allSongIds() sets the header before
     * the assignment, so the call that follows here sets it from the new list. Returns the
     * argument.
     */
    public boolean setChecked(boolean chk) throws Exception {
        this.chk=chk;
        if(chk){
            selected=allSongIds();
        }else{
            selected=new ArrayList<>();
        }
        setMenuCheckbox();
        return chk;
    }

    public ArrayList<Long> allSongIds() throws Exception {
        ArrayList<Long> ret=new ArrayList<>();
        // Ids are collected in the order the songs are listed.
        for(int i=0;i<arraylist.size();i++){
            ret.add(arraylist.get(i).id);
        }
        setMenuCheckbox();
        return ret;
    }

    private void setMenuCheckbox() throws Exception{
        SelectSongFragment.txt_toolbar_title.setText(String.valueOf(selected.size())+" "+"Selected");
        // Only the counts are compared. With an empty song list and no selection, 0 equals 0 and
        // the select-all box is checked. In every other case isCalledFromFragment is cleared
        // before the box is unchecked.
        if (selected.size()==arraylist.size()){
            SelectSongFragment.chk_box_select_all.setChecked(true);
        }else {
            SelectSongFragment.isCalledFromFragment=false;
            SelectSongFragment.chk_box_select_all.setChecked(false);
        }
    }

}
