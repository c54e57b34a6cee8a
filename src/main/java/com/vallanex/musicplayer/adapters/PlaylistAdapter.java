/*
 * Shows playlists as grid cards, each with a cover taken from the album of its first song, a song
 * count and a checkbox for choosing several at once. Binding a row calls getAlbumArtUri, which
 * loads that playlist's songs and leaves their count in the shared songCountInt field, and the
 * bind step reads that field right after. The two calls must therefore run in that order for the
 * same row. The selection is held as playlist ids in new_list. setChkBoxVisible starts a fresh
 * selection and setSingleCheck toggles one row, and both write to the static toolbar of
 * MainFragment.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.fragments.MainFragment;
import com.vallanex.musicplayer.loders.LastAddedLoader;
import com.vallanex.musicplayer.loders.PlaylistSongLoader;
import com.vallanex.musicplayer.loders.SongLoader;
import com.vallanex.musicplayer.loders.TopTracksLoader;
import com.vallanex.musicplayer.models.Playlist;
import com.vallanex.musicplayer.models.Song;
import com.vallanex.musicplayer.utils.MyUtil;
import com.vallanex.musicplayer.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemHolder>{

    private Activity mContext;
    private  List<Playlist> arraylist;
    /**
     * Reset to -1 at the start of each getAlbumArtUri call, then set to the album id of the first
     * song whenever the loaded list is not empty.
     */
    private long firstAlbumID = -1;
    /**
     * Read from preferences once, in the constructor, so a later change to the setting does not
     * reach an adapter that already exists.
     */
    private boolean showAuto;
    private boolean isVisible=false;
    /**
     * Song count of the playlist most recently passed to getAlbumArtUri. It is only meaningful
     * right after that call, because every bound row overwrites it.
     */
    private  int songCountInt;
    /**
     * Ids of the checked playlists. setChkBoxVisible and selectedFalse replace this list rather
     * than clear it, so a list returned earlier by selected() stops tracking the selection after
     * either call.
     */
    private List<Long> new_list=new ArrayList<>();

    /*Playlist Item Holder*/
    public  class ItemHolder extends RecyclerView.ViewHolder {

        protected ImageView albumArt;
        protected TextView title;
        protected TextView artist;
        protected ImageView img_thumbnail;
        CheckBox chk_box;
        FrameLayout linear_main;

        public ItemHolder(View view) {
            super(view);
            this.img_thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
            this.title = (TextView) view.findViewById(R.id.album_title);
            this.artist = (TextView) view.findViewById(R.id.album_artist);
            this.albumArt = (ImageView) view.findViewById(R.id.album_art);
            this.chk_box = (CheckBox) view.findViewById(R.id.chk_box);
            this.linear_main = (FrameLayout) view.findViewById(R.id.linear_main);
        }
    }
    /*Constructor*/
    public PlaylistAdapter(Activity context, List<Playlist> arraylist) {
        this.arraylist = arraylist;
        this.mContext = context;
        showAuto = PreferencesUtility.getInstance(mContext).showAutoPlaylist();
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int i) {
        try {
            // Any exception thrown while filling the row is printed and swallowed here, so the row
            // keeps whatever was set before the failure.
            Playlist localItem=arraylist.get(i);
            itemHolder.title.setText(localItem.name);
            String albumArtUri = getAlbumArtUri(i,localItem.id);
            Glide.with(mContext)
                    .load(albumArtUri)
                    .placeholder(R.drawable.default_ic_2)
                    .into(itemHolder.albumArt);
            // Uses the count that getAlbumArtUri stored on the line above. For a playlist of 12
            // songs the text is a space, then 12, then a space and the songs string resource.
            itemHolder.artist.setText(" "+String.valueOf(songCountInt)+" "+mContext.getString(R.string.songs));
            setPlaylistThumbnail(itemHolder,localItem);
            // setVisibilityOfItems unchecks every visible box, and the check below re-checks rows
            // whose id is selected, so the checked state survives rebinding.
            setVisibilityOfItems(itemHolder,localItem);

            if (new_list.contains(localItem.id)){
                itemHolder.chk_box.setChecked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView only ever reuses a holder for the
        // same position.
        return position;
    }

    private void setVisibilityOfItems(ItemHolder itemHolder,Playlist localItem) throws Exception {
        if(getChkBoxVisible()) {
            itemHolder.chk_box.setVisibility(View.VISIBLE);
            itemHolder.chk_box.setChecked(false);
        }else {
            itemHolder.chk_box.setVisibility(View.GONE);
        }
    }

    private void setPlaylistThumbnail(ItemHolder itemHolder,Playlist localItem) throws Exception {
        // Exact, case-sensitive name matches pick the icon. Any other name, including a
        // differently spelled automatic list, gets the generic icon.
        if (localItem.name.equals("Recently Added")){
            itemHolder.img_thumbnail.setImageResource(R.drawable.ic_recently_added);
        }else if (localItem.name.equals("Recently Played")){
            itemHolder.img_thumbnail.setImageResource(R.drawable.recently_played);
        }else if (localItem.name.equals("Most Played")){
            itemHolder.img_thumbnail.setImageResource(R.drawable.ic_mst_played);
        }else if (localItem.name.equals("Favourites")){
            itemHolder.img_thumbnail.setImageResource(R.drawable.ic_fav);
        }else {
            itemHolder.img_thumbnail.setImageResource(R.drawable.like_white);
        }
    }

    private void setMenuCheckbox() throws Exception{

        // With 3 ids the title reads "3 Selected". An empty selection restores the app name.
        if (new_list.size() > 0){
            MainFragment.toolbar.setTitle(String.valueOf(new_list.size())+" Selected");
        }else {
            MainFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
        }
    }

    private String getAlbumArtUri(int position,long playlistId) throws Exception {
        String albumArtUri;
        // With no activity there is nothing to query, so the caller gets null as the URI.
        if (mContext != null) {
            firstAlbumID = -1;
            List<Song> songList=null;
            // When showAuto is on, positions 0, 1 and 2 load recently added, recently played and
            // most played songs and ignore playlistId, so the list must hold those entries first.
            // Every later position, and every position when the setting is off, loads the
            // playlist's own songs by id.
            if(showAuto) {
                switch (position) {
                    case 0: {
                        try {
                            songList = LastAddedLoader.getLastAddedSongs(mContext);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // If the loader threw, the failure is printed above and songList stays
                        // null, so this line throws and the catch in onBindViewHolder abandons the
                        // rest of that row.
                        songCountInt=songList.size();
                        if(songCountInt!=0) {
                            firstAlbumID = songList.get(0).albumId;
                            // The cover is the art of the first song's album. An empty list
                            // returns the string "nosongs" in place of a URI.
                            albumArtUri = MyUtil.getAlbumArtUri(firstAlbumID).toString();
                            break;
                        }else{
                            albumArtUri = "nosongs";
                            break;
                        }
                    }
                    case 1: {
                        List<Song> recentsongs=null;
                        try {
                            recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getRecentCursor());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        songCountInt=recentsongs.size();
                        if(songCountInt!=0) {
                            firstAlbumID = recentsongs.get(0).albumId;
                            albumArtUri = MyUtil.getAlbumArtUri(firstAlbumID).toString();
                            break;
                        }else{
                            albumArtUri = "nosongs";
                            break;
                        }
                    }
                    case 2: {
                        List<Song> topsongs=null;
                        try {
                            topsongs=SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        songCountInt=topsongs.size();
                        if(songCountInt!=0) {
                            firstAlbumID = topsongs.get( 0 ).albumId;
                            albumArtUri = MyUtil.getAlbumArtUri( firstAlbumID ).toString();
                            break;
                        }else{
                            albumArtUri = "nosongs";
                            break;
                        }
                    }
                    default: {
                        List<Song> playlistsongs=null;
                        try {
                            playlistsongs=PlaylistSongLoader.getSongsInPlaylist(mContext,playlistId);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        songCountInt=playlistsongs.size();
                        if(songCountInt!=0) {
                            firstAlbumID = playlistsongs.get( 0 ).albumId;
                            albumArtUri = MyUtil.getAlbumArtUri( firstAlbumID ).toString();
                            break;
                        }else{
                            albumArtUri = "nosongs";
                            break;
                        }
                    }
                }
            }else {

                List<Song> playlistsongs=null;
                try {
                    playlistsongs=PlaylistSongLoader.getSongsInPlaylist(mContext,playlistId);
                }catch (Exception e){
                    e.printStackTrace();
                }
                songCountInt=playlistsongs.size();
                if(songCountInt!=0) {
                    firstAlbumID = playlistsongs.get( 0 ).albumId;
                    albumArtUri = MyUtil.getAlbumArtUri( firstAlbumID ).toString();
                }else{
                    albumArtUri = "nosongs";
                }

                }
        } else {
            albumArtUri = null;
        }

        return  albumArtUri;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (null != arraylist ? arraylist.size() : 0);
    }

    public void updateDataSet(List<Playlist> arraylist) throws Exception {
        // The held list is cleared and then refilled in place. The argument must be a different
        // list object, or clearing empties it before it is copied, and the caller's original list
        // passed to the constructor changes as well.
        this.arraylist.clear();
        this.arraylist.addAll(arraylist);
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_grid, null);
        return new ItemHolder(view);
    }

    public void setChkBoxVisible(boolean visible) throws Exception {
        // Entering or leaving selection mode always drops the previous selection, and the title
        // shows "0 Selected" or the app name to match.
        new_list=new ArrayList<>();
        isVisible = visible;
        if (isVisible){
            MainFragment.toolbar.setTitle("0 Selected");
        }else {
            MainFragment.toolbar.setTitle(mContext.getResources().getString(R.string.app_name));
        }
    }

    public boolean getChkBoxVisible() throws Exception {
        return isVisible;
    }

    public List<Long> selected() throws Exception {
        return new_list;
    }

    public List<Long> selectedFalse() throws Exception {
        // Drops the selection without updating the toolbar or the boxes already on screen.
        return new_list=new ArrayList<>();
    }

    public void setSingleCheck(RecyclerView.ViewHolder viewHolder,int i) throws Exception {
        // The checkbox is looked up in the row's view, so this works with any holder whose layout
        // has chk_box.
        CheckBox chk_box = (CheckBox) viewHolder.itemView.findViewById(R.id.chk_box);
        Playlist localItem = arraylist.get(i);
        // Toggles from the box's current state and keeps new_list in step. An id is added at most
        // once and removed only if present.
        if (chk_box.isChecked()){
            chk_box.setChecked(false);
            if (new_list.contains(localItem.id)){
                new_list.remove(localItem.id);
            }
        }else {
            chk_box.setChecked(true);
            if (!new_list.contains(localItem.id)){
                new_list.add(localItem.id);
            }
        }
        // Refreshes the toolbar count after every toggle.
        setMenuCheckbox();
    }
}
