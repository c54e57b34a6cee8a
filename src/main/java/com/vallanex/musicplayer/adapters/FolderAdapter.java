/*
 * Lists folder names in a RecyclerView, each row showing a name and how many MediaStore audio
 * files lie under that folder at the top of either storage root, subfolders included. The count
 * comes from a fresh MediaStore query each time a row is bound. A selection mode, switched by
 * setChkBoxVisible, shows checkboxes and records the checked rows by their position in the list.
 * The selection count is written to the static toolbar of MainFragment. Replacing the selection
 * list through setChkBoxVisible or selectedFalse detaches any list handed out earlier by
 * selected().
 */
package com.vallanex.musicplayer.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.fragments.MainFragment;
import com.vallanex.musicplayer.fragments.FolderFragment;
import com.vallanex.musicplayer.models.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public File file;
    private FragmentActivity activity;
    /**
     * myList holds the folder names, one row per entry, and its size is the item count.
     */
    private List<String> myList, mycountList;
    /**
     * Positions of checked rows; each add checks contains first, so a position appears at most
     * once.
     */
    private List<Integer> new_list = new ArrayList<Integer>();
    private boolean isVisible = false;
    private Context context;
    private static final int AD_TYPE = 0;
    private static final int CONTENT_TYPE = 1;

    private static final int ITEMS_PER_AD = 10;
    private View nativeExpressLayoutView;

    /**
     * Requests a banner for the holder's AdView and makes it visible once a load succeeds; on
     * failure the view is set GONE, so the slot takes no space.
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

    /**
     * context is used both for resources and for the MediaStore queries that count songs.
     */
    public FolderAdapter(FragmentActivity activity, List<String> list, List<String> countList, Context con) {
        this.context = con;
        this.myList = list;
        this.mycountList = countList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every position inflates the same folder row, whatever its view type.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_folders, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Exceptions are printed and swallowed, so a failing row is left as it was rather than
        // crashing the list.
        try {
            setContent(holder, i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setContent(RecyclerView.ViewHolder holder, int i) throws Exception {
        try {
            // Order matters: setUpCheckbox unchecks the box in selection mode, and the check below
            // re-ticks it when this position is selected, so a reused row shows no stale tick. The
            // checkbox is tagged with its position.
            setDataInTextView(i, ((ViewHolder) holder));
            ((ViewHolder) holder).chk_box.setTag(i);
            setUpCheckbox(((ViewHolder) holder));
            if (new_list.contains(i))
                ((ViewHolder) holder).chk_box.setChecked(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, and RecyclerView pools holders by view type.
        return position;
    }

    @Override
    public int getItemCount() {
        return myList != null ? myList.size() : 0;
    }

    private void setUpCheckbox(FolderAdapter.ViewHolder itemHolder) throws Exception {
        if (getChkBoxVisible()) {
            itemHolder.chk_box.setVisibility(View.VISIBLE);
            itemHolder.chk_box.setChecked(false);
        } else {
            itemHolder.chk_box.setVisibility(View.GONE);
        }
    }

    public boolean getChkBoxVisible() throws Exception {
        return isVisible;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView txt_name, txt_count;
        CheckBox chk_box;
        LinearLayout linear_main;

        public ViewHolder(View rowView) {
            super(rowView);
            txt_name = (TextView) rowView.findViewById(R.id.txt_name);
            txt_count = (TextView) rowView.findViewById(R.id.txt_count);
            chk_box = (CheckBox) rowView.findViewById(R.id.chk_box);
            linear_main = (LinearLayout) rowView.findViewById(R.id.linear_main);
        }
    }

    /**
     * Runs a full MediaStore query for the folder on every bind, on the main thread where
     * RecyclerView binds. The plural is used only above one: 0 gives 0 Song, 1 gives 1 Song, 2
     * gives 2 Songs.
     */
    private void setDataInTextView(int i, FolderAdapter.ViewHolder itemHolder) throws Exception {
        itemHolder.txt_name.setText(myList.get(i));
        ArrayList<Song> allSongs = listOfSongs(context, myList.get(i));
        if (allSongs.size() > 1)
            itemHolder.txt_count.setText(String.valueOf(allSongs.size()) + " Songs");
        else
            itemHolder.txt_count.setText(String.valueOf(allSongs.size()) + " Song");
    }

    /**
     * Matches the songs in the folder called name at the top of the primary or the secondary
     * storage, as FolderFragment lists it. For example, "Music" matches ".../0/Music/a.mp3" but
     * not ".../MyMusic/a.mp3". Any % or _ in name act as LIKE wildcards. A null cursor yields an
     * empty list.
     */
    public ArrayList<Song> listOfSongs(Context context, String name) throws Exception {
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.COMPOSER

        };
        // For the name Music this is /Music/%, appended to each storage root below; % in LIKE also
        // matches later slashes, so files in deeper folders match too.
        String searchpath = "/" + name + "/%";

        // The two patterns are ORed, one built on Environment's external storage directory and one
        // on FolderFragment's root storage directory, for which a FolderFragment is constructed.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.DATA + " like ? or " + MediaStore.Audio.Media.DATA + " like ? ",
                new String[]{Environment.getExternalStorageDirectory().getAbsolutePath() + searchpath,
                        new FolderFragment().getRootStorageDirectory().getAbsolutePath() + searchpath}, null);
        ArrayList<Song> listOfSongs = new ArrayList<>();
        if (c != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs and an empty list is returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                long id = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
                String title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                long artist_id = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                String album = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));

                int duration = c.getInt(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String path = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
                long albumId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String composer = c.getString(c.getColumnIndex(MediaStore.Audio.Media.COMPOSER));
                int track_num = c.getInt(c.getColumnIndex(MediaStore.Audio.Media.TRACK));

                listOfSongs.add(new Song(id, albumId, artist_id, title, artist, album, duration, track_num));
                c.moveToNext();

            }
            c.close();
        }
        return listOfSongs;
    }

    /**
     * Returns the live list, so later toggles show up in it until the field is replaced.
     */
    public List<Integer> selected() throws Exception {
        return new_list;
    }

    /**
     * Swaps in a new empty selection without touching the toolbar title; lists returned earlier
     * keep their contents.
     */
    public List<Integer> selectedFalse() throws Exception {
        return new_list = new ArrayList<Integer>();
    }

    /**
     * Entering or leaving selection mode discards earlier selections, and the toolbar shows 0
     * Selected or the app name. MainFragment.toolbar must already be set.
     */
    public void setChkBoxVisible(boolean isVisible) throws Exception {
        new_list = new ArrayList<Integer>();
        this.isVisible = isVisible;
        if (isVisible)
            MainFragment.toolbar.setTitle("0 Selected");
        else {
            MainFragment.toolbar.setTitle(context.getResources().getString(R.string.app_name));
        }
    }

    /**
     * A long press always checks the row and records its position, while a tap toggles it, using
     * the checkbox's own state. The checkbox is found in itemHolder's view, so the holder must be
     * the one bound at position.
     */
    public void setSingleCheck(RecyclerView.ViewHolder itemHolder, int position, boolean longclick) throws Exception {
        CheckBox chk_box = (CheckBox) itemHolder.itemView.findViewById(R.id.chk_box);

        if (longclick) {
            chk_box.setChecked(true);
            if (!new_list.contains(position))
                new_list.add(position);
        } else {
            if (chk_box.isChecked()) {
                chk_box.setChecked(false);
                if (new_list.contains(position)) {


                    // Finds the entry equal to position and removes it by index; calling
                    // remove(position) directly would treat the number as an index, not a value.
                    for (int i = 0; i < new_list.size(); i++) {
                        if (new_list.get(i).equals(position))
                            new_list.remove(i);
                    }
                }
            } else {
                chk_box.setChecked(true);
                if (!new_list.contains(position))
                    new_list.add(position);
            }
        }

        setMenuCheckbox();
    }

    /**
     * The title shows the count, for example 2 Selected, or the app name when nothing is selected,
     * and each call writes a log line.
     */
    private void setMenuCheckbox() throws Exception {
        if (new_list.size() > 0) {
            MainFragment.toolbar.setTitle(String.valueOf(new_list.size()) + " Selected");
        } else {
            MainFragment.toolbar.setTitle(context.getResources().getString(R.string.app_name));
        }
        Log.i("toolbarTitle", "true");
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        AdView adView;
        LinearLayout linear_main;

        /**
         * Expects a layout holding an AdView with id adView, which setAdd loads.
         */
        public AdViewHolder(View itemView) {
            super(itemView);
            adView= (AdView) itemView.findViewById(R.id.adView);
            linear_main=(LinearLayout) itemView.findViewById(R.id.linear_main);
        }
    }
}
