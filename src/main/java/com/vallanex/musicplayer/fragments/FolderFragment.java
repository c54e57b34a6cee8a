/*
 * Shows the top-level folders of the primary storage and of one secondary storage root that hold
 * MediaStore audio, each with its song count, and acts on the songs inside the selected folders.
 * The folder list is built in three steps: the roots are listed through AudioFilter, the
 * MediaStore rows under each entry are counted, and the entries with a nonzero count go into two
 * static parallel lists that later instances of the fragment reuse. A long press turns on
 * selection mode, which shows checkboxes and a footer for play, share and delete, and changes
 * static views owned by MainFragment, MainActivity and QuickControlsFragment; the exit paths put
 * those views back. A SearchView in the options menu starts a SearchTask on each text change, on
 * one shared background thread, and its results replace the folder list until the text is cleared.
 * In onCreateView, init must run before the other setup calls, and the menu items that
 * setMenuItemVisibility uses are looked up in onPrepareOptionsMenu.
 */
package com.vallanex.musicplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.activities.MainActivity;
import com.vallanex.musicplayer.adapters.FolderAdapter;
import com.vallanex.musicplayer.adapters.SearchAdapter;
import com.vallanex.musicplayer.loders.AlbumLoader;
import com.vallanex.musicplayer.loders.ArtistLoader;
import com.vallanex.musicplayer.loders.SongLoader;
import com.vallanex.musicplayer.models.Album;
import com.vallanex.musicplayer.models.Artist;
import com.vallanex.musicplayer.models.Song;
import com.vallanex.musicplayer.subfragments.QuickControlsFragment;
import com.vallanex.musicplayer.utils.ClickListener;
import com.vallanex.musicplayer.utils.MyUtil;
import com.vallanex.musicplayer.utils.NavigationUtils;
import com.vallanex.musicplayer.utils.RecyclerTouchListener;
import com.vallanex.musicplayer.utils.Utility;
import com.vallanex.musicplayer.widgets.DividerItemDecoration;

import java.io.File;
import java.io.FileFilter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Tab fragment for the folder list; it is also the click listener for the three footer buttons,
 * which setListeners registers.
 */
public class FolderFragment extends Fragment implements View.OnClickListener{
    /**
     * Folder names as shown in the list. The field is static, so it outlives this view and this
     * instance; onCreateView rescans only while it is empty.
     */
    private static List<String> myList = new ArrayList<>();
    private RecyclerView listView;
    public File file;
    private FolderAdapter mAdapter;
    /**
     * Holds the cursor from the most recent getAudioFileCount call, closed once it is counted.
     */
    static Cursor countCursor;
    /**
     * Song counts as strings, kept index for index with myList; setUpFolderList rebuilds both
     * lists together.
     */
    private static List<String> mycountList;
    /**
     * The container's context from onCreateView, cast to Activity when opening a folder.
     */
    private Context context;
    private AdView adView;
    /**
     * True while selection mode is on. setCheckbox flips it; disSelectData, refresh, the home
     * action and setUserVisibleHint clear it.
     */
    private boolean isSelect;
    private MenuItem action_search, menu_overflow;
    private LinearLayout linear_footer;
    private LinearLayout linear_play, linear_share, linear_delete;
    private LinearLayoutManager linearLayoutManager;
    /**
     * First visible row, saved before the delete dialog opens and scrolled back to after the
     * rescan.
     */
    private int scrollPosition;
    private RecyclerView recyclerview_search;
    private SearchAdapter adapter;
    /**
     * Text of the last search; onQueryTextChange compares each new text against it.
     */
    private String queryString;
    /**
     * The running search, or null when none is running; a text change cancels it and onPostExecute
     * clears it.
     */
    private AsyncTask mSearchTask = null;
    /**
     * Static and single-threaded, so searches from every instance run one at a time in the order
     * they were started.
     */
    private static final Executor mSearchExecutor = Executors.newSingleThreadExecutor();
    private SearchView searchView;
    private List<Object> searchResults = Collections.emptyList();
    /**
     * SQL LIKE filter on the file path column; getAudioFileCount fills in the ? with a folder
     * prefix pattern.
     */
    static String selection = MediaStore.Audio.Media.DATA + " like ?";
    /**
     * getAudioFileCount reads only the row count of the query, not these columns.
     */
    private String[] countProjection = { MediaStore.Audio.Media._ID, MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Audio.AudioColumns.ALBUM_ID, MediaStore.Audio.AudioColumns.COMPOSER };


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // init runs first because setAdd, setUpRecyclerviewSearch, setUpFolderList and
        // setListeners all use the views it looks up. If any step throws, the exception is printed
        // and the view is still returned, with the steps after it skipped.
        final View rootView = inflater.inflate(R.layout.activity_sdcrad_song, container, false);
        try {
            context = container.getContext();
            init(rootView);
            setAdd();
            setUpRecyclerviewSearch();
            // Because myList is static and not empty here, folders added since the last scan
            // appear only after a refresh or a delete.
            if(myList.size() == 0)
            {
                setUpFolderList();
            }
            else
            {
                mAdapter = new FolderAdapter(getActivity(), myList, mycountList,context);
                listView.setAdapter(mAdapter);
            }
            setListeners();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void init(final View rootView)throws Exception {
        // The main list's LinearLayoutManager is kept in a field so deleteSelectedSongs can read
        // the first visible row.
        adView = (AdView)rootView.findViewById(R.id.adView);
        listView = (RecyclerView) rootView.findViewById(R.id.pathlist);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(linearLayoutManager);
        listView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
        recyclerview_search = (RecyclerView) rootView.findViewById(R.id.recyclerview_search);
        linear_footer = (LinearLayout)rootView.findViewById(R.id.linear_footer);
        linear_play = (LinearLayout)rootView.findViewById(R.id.linear_play);
        linear_share = (LinearLayout)rootView.findViewById(R.id.linear_share);
        linear_delete = (LinearLayout)rootView.findViewById(R.id.linear_delete);
    }

    /**
     * Requests a banner ad; the listener shows the view once an ad loads and hides it when loading
     * fails.
     */
    private void setAdd() throws Exception {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Hashes the bytes of s in the platform default charset. Each of the 16 digest bytes is masked
     * with 0xFF and written as two lowercase hex digits, so a byte of -1 gives "ff" and not a
     * sign-extended value, and the result is 32 characters long; if MD5 is unavailable, the empty
     * string is returned.
     */
    public String md5(String s) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] messageDigest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(
                        String.format("%02x", 0xFF & messageDigest[i]));
            digest = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /*Accepts visible files and folders; anything else only with an audio extension*/
    public static class AudioFilter implements FileFilter {
        /**
         * Extensions are compared with the lowercased name, so "SONG.MP3" matches ".mp3".
         */
        private String[] extension = { ".aac", ".mp3", ".wav", ".ogg", ".midi" };
        @Override
        public boolean accept(final File pathname) {
            if ((pathname.isDirectory() || pathname.isFile()) && !pathname.isHidden()) {
                return true;
            }
            // Only hidden entries reach this loop: a hidden ".intro.mp3" is accepted by its
            // extension, while a hidden ".cache" folder is rejected.
            for (final String ext : extension) {
                if (pathname.getName().toLowerCase().endsWith(ext)) {
                    return true;
                }
            }
            return false;
        }
    }

    private void setUpRecyclerviewSearch()  throws Exception{
        // The search list gets its own layout manager and divider; SearchTask.onPostExecute fills
        // the adapter kept in the field.
        recyclerview_search.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview_search.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
        adapter = new SearchAdapter(getActivity());
        recyclerview_search.setAdapter(adapter);
    }

    private void setUpFolderList() throws Exception{
        // New lists replace the static ones, so the adapter built at the end holds lists made by
        // this scan.
        myList = new ArrayList<>();
        mycountList = new ArrayList<>();
        String root_sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        file = new File(root_sd);
        File[] list = file.listFiles(new AudioFilter());
        // A storage that can't be listed, e.g. before the storage permission is granted, has no
        // folders.
        if (list == null) {
            // With an empty array, the loop below checks only the entries of the secondary root.
            list = new File[0];
        }
        // The secondary root's entries are added after the primary ones only when that root exists
        // and can be listed. Only names are stored, so a folder called "Music" on both storages
        // shows up as two rows with the same name.
        File[] both = list;
        File secondaryRoot = getRootStorageDirectory();
        if (secondaryRoot != null) {
            File[] secondaryList = secondaryRoot.listFiles(new AudioFilter());
            if (secondaryList != null) {
                both = concat(list, secondaryList);
            }
        }
        // Each entry costs one MediaStore query, run on the calling thread.
        for(int i = 0; i<both.length; i++)
        {
            String name  = both[i].getName();
            final int count = getAudioFileCount(both[i].getAbsolutePath());
            // A plain file drops out here, because for example "/storage/emulated/0/a.mp3/%"
            // matches no path, so its count is 0.
            if(count != 0)
            {
                myList.add(name);
                mycountList.add("" + count);
            }
        }
        // Each scan builds a new adapter, which drops the checked state of the old one.
        mAdapter = new FolderAdapter(getActivity(), myList,mycountList,context);
        listView.setAdapter(mAdapter);
    }

    /**
     * Picks a secondary storage root. SECONDARY_STORAGE is used when it is set and not empty;
     * otherwise EXTERNAL_SDCARD_STORAGE is tried. A value from either is wrapped in a File without
     * checking that the path exists.
     */
    public File getRootStorageDirectory() throws Exception
    {
        String secStore = System.getenv("SECONDARY_STORAGE");
        if (secStore == null || secStore.length() == 0) {
            secStore = System.getenv("EXTERNAL_SDCARD_STORAGE");
        }
        File f_secs = null;
        if(secStore != null)
        {
            f_secs = new File(secStore);
        }
        // With neither variable set, the first entry under /storage is used, or under /mnt when
        // /storage is missing.
        if(f_secs == null){
            File mnt = new File("/storage");
            if(!mnt.exists())
            {
                mnt = new File("/mnt");
            }
            File[] files = mnt.listFiles();
            File file = files[0];
            // If that first entry is the data directory, the second entry is taken.
            if (file.getAbsolutePath().equals(Environment.getDataDirectory().getAbsolutePath())) {
                f_secs = files[1];
            } else {
                f_secs = files[0];
            }

        }
        return f_secs;
    }

    /**
     * Returns a new array with a's elements followed by b's; lengths 3 and 2 give length 5, with b
     * at indices 3 and 4.
     */
    public File[] concat(File[] a, File[] b) throws Exception
    {
        int aLen = a.length;
        int bLen = b.length;
        File[] c= new File[aLen+bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    public int getAudioFileCount(final String dirPath)  throws Exception{
        // For example, "/storage/emulated/0/Music" becomes "/storage/emulated/0/Music/%". That
        // matches every file in the folder, including files in subfolders, and none in a sibling
        // folder whose name starts the same, such as "Music Extra".
        String[] selectionArgs = new String[]{
                dirPath + "/%"
        };
        // Counts the MediaStore rows whose path lies under dirPath; a null cursor counts as 0.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                countProjection,
                selection,
                selectionArgs,
                null);
        countCursor = cursor;
        int count = (cursor != null) ? cursor.getCount() : 0;
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /*Perform click and long click action on folders*/
    private void setListeners() throws Exception {
        linear_play.setOnClickListener(this);
        linear_share.setOnClickListener(this);
        linear_delete.setOnClickListener(this);
        // A tap in selection mode toggles that row's check; otherwise it opens the folder. A long
        // press calls setCheckbox first. When selection mode was off, that turns it on and the
        // pressed row is checked; when it was on, that turns it off and no row is checked.
        listView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), listView, new ClickListener() {
            @Override
            public boolean onClick(View view, int position) {
                try
                {
                    if(isSelect)
                    {
                        final RecyclerView.ViewHolder viewHolder = listView.getChildViewHolder(view);
                        // A tap passes false to setSingleCheck, where a long press passes true.
                        mAdapter.setSingleCheck(viewHolder, position, false);
                    }
                    else
                    {
                        // Only the folder name is passed, not its path.
                        NavigationUtils.navigateToFolder((Activity)context,myList.get(position));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            public boolean onLongClick(View view, int position, MotionEvent e) {
                try
                {
                    setCheckbox();
                    if(isSelect)
                    {
                        final RecyclerView.ViewHolder viewHolder = listView.getChildViewHolder(view);
                        mAdapter.setSingleCheck(viewHolder, position,true);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                return true;
            }
        }));
    }

    /*Actions on selected song*/
    @Override
    public void onClick(View view) {
        // Sends each footer button to its action; any exception from an action is printed and the
        // fragment stays as it was.
        switch (view.getId())
        {
            case R.id.linear_delete:
                try
                {
                    deleteSelectedSongs();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_play:
                try
                {
                    playSelectedSongs();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_share:
                try
                {
                    shareSelectedSongs();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /*Delete selected songs*/
    private void deleteSelectedSongs() throws Exception
    {
        // Collects the song ids of all selected folders. An empty result shows a toast and opens
        // no dialog.
        final long[] deleteIds = getSelectedFolderSongs();
        if(deleteIds.length > 0)
        {
            scrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
            // The count in the dialog is the number of songs, not of folders.
            showDeleteDialog(getContext(),String.valueOf(deleteIds.length),deleteIds,getActivity());
        }
        else
        {
            Toast.makeText(getContext(),"Please select atleast one item" , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Confirming deletes the tracks, rescans the folders, leaves selection mode and scrolls back.
     * Cancelling only closes the dialog, so selection mode and the checks stay.
     */
    public void showDeleteDialog(final Context context,String count, final long[] list,final Activity activity) {
        new MaterialDialog.Builder(context)
                .title("Delete song?")
                .content("Are you sure you want to delete " + count + " songs?")
                .positiveText("Delete")
                .negativeText("Cancel")
                .backgroundColor(Color.parseColor("#FFFFFF"))
                .titleColor(Color.parseColor("#380B0E"))
                .contentColor(Color.parseColor("#380B0E"))
                .positiveColor(Color.parseColor("#380B0E"))
                .negativeColor(Color.parseColor("#380B0E"))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try
                        {
                            MyUtil.deleteTracks(context, list);
                            // The folders are scanned again, so one left without songs goes.
                            // setCheckbox runs while isSelect is true, so it leaves selection
                            // mode.
                            setUpFolderList();
                            setCheckbox();
                            // The saved row index is applied to the list the rescan just built.
                            listView.scrollToPosition(scrollPosition);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /*Share selected songs*/
    private void shareSelectedSongs() throws Exception
    {
        // At most 20 song ids can be shared: two folders with 12 and 9 songs give 21, so a toast
        // appears and selection mode stays on so the user can uncheck a folder.
        final long[] id = getSelectedFolderSongs();
        if(id.length > 0)
        {
            if(id.length > 20)
            {
                Toast.makeText(getContext(),"You can select upto 20 songs" , Toast.LENGTH_LONG).show();
            }
            else
            {
                // Selection mode is left before the share is started.
                setCheckbox();
                MyUtil.shareTracks(getContext(), id);
            }
        }
        else
        {
            Toast.makeText(getContext(),"Please select atleast one item" , Toast.LENGTH_LONG).show();
        }

    }

    /*Play selected songs*/
    private void playSelectedSongs() throws Exception
    {
        final long[] id = getSelectedFolderSongs();
        if(id != null)
        {
            if(id.length > 0)
            {
                // The queue is emptied first, so it ends up holding only the selected songs, in
                // folder order and then in MediaStore order.
                MusicPlayer.clearQueue();
                MusicPlayer.addToQueue(getContext(), id, -1, MyUtil.IdType.NA);
                MusicPlayer.playSongs();
            }
            else
            {
                Toast.makeText(getContext(),"0 songs added to the queue" , Toast.LENGTH_SHORT).show();
            }
            // Selection mode is on while the footer is in use, so setCheckbox turns it off here,
            // whether or not any songs were queued.
            setCheckbox();
        }
    }

    private long[] getSelectedFolderSongs() throws  Exception
    {
        // Each selected position indexes myList. Each folder name is queried again through
        // listOfSongs, and its ids are appended in order. If the same name is selected on both
        // storages, each query matches both roots, so the same ids appear twice.
        final List<Integer> positions = mAdapter.selected();
        final ArrayList<Long> list = new ArrayList<>();
        final long[] idList;
        List<Song> temp;
        for(int i = 0; i < positions.size(); i++)
        {
            temp = listOfSongs(getContext(), myList.get(positions.get(i)));
            if(temp.size() > 0)
            {
                for(int j = 0; j < temp.size(); j++)
                {
                    list.add(temp.get(j).id);
                }
            }
        }
        // Copies the ids into a long[]; no selection gives an array of length 0.
        idList = new long[list.size()];
        for(int k = 0; k < list.size();k++)
        {
            idList[k] = list.get(k);
        }
        return idList;
    }

    private void setCheckbox()  throws Exception{
        // Turning on: the pager moves to the Folders tab, found by its title in MainFragment's tab
        // names. Earlier checks are cleared and the checkboxes and footer are shown. Quick
        // controls are hidden, the search and overflow items are hidden, tab scrolling is locked
        // and the tabs are dimmed.
        if(!isSelect)
        {
            MainFragment.viewPager.setCurrentItem(MainFragment.arrayListFragmentName.indexOf(getString(R.string.folders)));
            mAdapter.selectedFalse();
            mAdapter.setChkBoxVisible(true);
            mAdapter.notifyDataSetChanged();
            isSelect = true;
            linear_footer.setVisibility(View.VISIBLE);
            // Moves the footer above its sibling views so the list doesn't cover it.
            linear_footer.bringToFront();
            MainActivity.quickcontrols_container.setVisibility(View.GONE);
            QuickControlsFragment.topContainer.setVisibility(View.GONE);
            setMenuItemVisibility(true);
            MainFragment.isScrolllingAllowed = false;
            MainFragment.tabLayout.setAlpha(0.5f);
        }
        else
        {
            // Turning off undoes each change above and resets the toolbar title. The checked
            // positions are not cleared here; that happens the next time selection mode is turned
            // on.
            mAdapter.setChkBoxVisible(false);
            mAdapter.notifyDataSetChanged();
            isSelect = false;
            linear_footer.setVisibility(View.GONE);
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            setMenuItemVisibility(false);
            MainFragment.isScrolllingAllowed = true;
            MainFragment.tabLayout.setAlpha(1.0f);
            MainFragment.toolbar.setTitle(getResources().getString(R.string.app_name));
        }
    }

    /**
     * Finds every MediaStore song in the folder named folderName at the top of the primary or the
     * secondary storage, as the folder list shows it. For example, "Music" matches
     * "/storage/emulated/0/Music/a.mp3" but not ".../Podcasts/Music Talk.mp3".
     */
    public ArrayList<Song> listOfSongs(final Context context, String folderName) throws  Exception{
        final String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ARTIST_ID,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.COMPOSER
        };
        // For folderName "Music" this gives "/Music/%", which is placed after the primary root and
        // after the secondary root in the two patterns below.
        String searchpath = '/' + folderName + "/%";
        String selection = MediaStore.Audio.Media.DATA + " like ? or " + MediaStore.Audio.Media.DATA + " like ? ";
        final String[] selectionArgs = new String[]{Environment.getExternalStorageDirectory().getAbsolutePath() + searchpath,
                getRootStorageDirectory().getAbsolutePath() + searchpath};
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,projection,selection,selectionArgs,null);
        ArrayList<Song> listOfSongs = new ArrayList<>();
        if ( c != null )
        {
            // For an empty cursor, moveToFirst leaves it after the last row, so the loop body
            // never runs.
            c.moveToFirst();
            while(!c.isAfterLast())
            {
                long id = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
                String title = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                String artist = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                long artistId = c.getLong(c.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID));
                String album = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                int duration=c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                String path = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                long albumId = c.getLong(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                String composer = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.COMPOSER));
                int track_num=c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns.TRACK));
                // A Song is built from the id, album id, artist id, title, artist, album, duration
                // and track number, in that order.
                listOfSongs.add(new Song(id,albumId,artistId,title,artist,album,duration,track_num));
                c.moveToNext();
            }
            c.close();
        }

        return listOfSongs;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, the menu callbacks of this fragment are not made.
        setHasOptionsMenu(true);
        try {
            // The root view must be focusable and focused to receive the back key in its key
            // listener.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener( new View.OnKeyListener() {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event )
                {
                    // Only the key-up event of back is handled. In selection mode it leaves that
                    // mode; otherwise MyUtil exits the app. Returning true consumes the event, and
                    // other keys fall through.
                    if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                    {
                        try
                        {
                            if(isSelect)
                            {
                                disSelectData();
                            }
                            else
                            {
                              MyUtil.exitFromApp((AppCompatActivity)getContext());
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return false;
                }
            } );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            // The item references are refreshed each time the menu is prepared, so
            // setMenuItemVisibility uses the current menu.
            initMenuItems(menu);
            Log.i("onPrepareOptionsMenu", "true");
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void initMenuItems(Menu menu) throws Exception
    {
        action_search = menu.findItem(R.id.action_search);
        menu_overflow = menu.findItem(R.id.menu_overflow);
    }

    /**
     * Same steps as turning selection mode off in setCheckbox, except the menu items are hidden
     * inside its own try. If they aren't found yet and that call throws, the toolbar title is
     * still reset.
     */
    private void disSelectData() throws Exception {
        mAdapter.setChkBoxVisible(false);
        mAdapter.notifyDataSetChanged();
        isSelect = false;
        linear_footer.setVisibility(View.GONE);
        MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
        QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
        MainFragment.isScrolllingAllowed = true;
        MainFragment.tabLayout.setAlpha(1.0f);
        try {
            setMenuItemVisibility(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MainFragment.toolbar.setTitle(getResources().getString(R.string.app_name));
    }

    /**
     * True means selection mode is on, so the search and overflow items are hidden.
     */
    public void setMenuItemVisibility(Boolean isSelecting) throws Exception {
        if(isSelecting)
        {
            action_search.setVisible(false);
            menu_overflow.setVisible(false);
        }
        else
        {
            action_search.setVisible(true);
            menu_overflow.setVisible(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager calls this when the tab is shown or hidden. When the tab is shown, any
        // selection mode is undone, including the static quick controls, tab scrolling, tab alpha
        // and checkboxes.
        if ( isVisibleToUser )
        {
            try {
                // Hidden quick controls mean a selection mode was left on, so the normal views are
                // restored.
                if(MainActivity.quickcontrols_container.getVisibility() == View.GONE)
                {
                    MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
                    QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
                    linear_footer.setVisibility(View.GONE);
                    isSelect = false;
                    mAdapter.setChkBoxVisible(false);
                    // menu_overflow stays null until the menu has been prepared once, so this
                    // check skips the menu update before then.
                    if (menu_overflow != null) {
                        setMenuItemVisibility(false);
                    }
                    MainFragment.toolbar.setTitle(getResources().getString(R.string.app_name));
                }

                if (menu_overflow != null) {
                    setMenuItemVisibility(false);
                }
                if (context != null) {
                    MainFragment.toolbar.setTitle(context.getResources().getString(R.string.app_name));
                }

                if (!MainFragment.isScrolllingAllowed) {
                    MainFragment.isScrolllingAllowed = true;
                    MainFragment.tabLayout.setAlpha(1.0f);
                    mAdapter.setChkBoxVisible(false);
                    mAdapter.notifyDataSetChanged();
                }
                // mAdapter is null until the folder list has been built once.
                if (mAdapter != null) {
                    if (mAdapter.getChkBoxVisible()) {
                        mAdapter.setChkBoxVisible(false);
                        mAdapter.notifyDataSetChanged();
                        MainFragment.isScrolllingAllowed = true;
                        MainFragment.tabLayout.setAlpha(1.0f);
                    }
                }
                if (isSelect) {
                    mAdapter.setChkBoxVisible(false);
                    mAdapter.notifyDataSetChanged();
                    isSelect = false;
                    linear_footer.setVisibility(View.GONE);
                    MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
                    QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
                    MainFragment.isScrolllingAllowed = true;
                    MainFragment.tabLayout.setAlpha(1.0f);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            // When the tab is hidden, an open selection mode is closed so it doesn't carry over.
            try {
                if (isSelect) {
                    disSelectData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The base class is told the new value only after the views are updated.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Rescans the folders and their counts. The toast and scroll unlock apply only when
     * isRefreshed is true.
     */
    private void refresh(final Boolean isRefreshed) throws Exception {
        if (isSelect) {
            mAdapter.setChkBoxVisible(false);
            mAdapter.notifyDataSetChanged();
            isSelect = false;
            linear_footer.setVisibility(View.GONE);
            MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
            QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
            MainFragment.isScrolllingAllowed = true;
            MainFragment.tabLayout.setAlpha(1.0f);
        }
        // The scan needs the activity's content resolver, so it is skipped while the fragment is
        // detached.
        if (getActivity() != null) {
            setUpFolderList();
        }
        if (isRefreshed) {
            Toast.makeText(getContext(), "Folders data updated", Toast.LENGTH_LONG).show();
            MainFragment.isScrolllingAllowed = true;
        }

    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {
            inflater.inflate(R.menu.menu_home,menu);
            // setOptionalIconsVisible is a restricted support-library API, hence the SuppressLint;
            // it makes icons show in the overflow menu.
            if (menu instanceof MenuBuilder) {
                MenuBuilder m = (MenuBuilder) menu;
                m.setOptionalIconsVisible(true);
            }
            performSearchAction(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void performSearchAction(Menu menu) throws Exception {
        final MenuItem item = menu.findItem(R.id.action_search);
        // The SearchView uses the action bar's themed context, which requires the host to be
        // MainActivity.
        searchView = new SearchView(((MainActivity) getContext()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.search_library));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setBackgroundResource(R.drawable.searchview_border);
        // The item collapses to an icon and expands into the SearchView.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String s) {
                // Typing has already searched for the text, so submitting leaves its results.
                return true;
            }
            @Override
            public boolean onQueryTextChange(final String s) {
                try {
                    // When the text equals the last search text, the folder list and tabs are
                    // shown again and no new search starts.
                    if (s.equals(queryString)) {
                        recyclerview_search.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        MainFragment.tabLayout.setVisibility(View.VISIBLE);
                        return true;
                    }

                    // cancel(false) doesn't interrupt the thread; doInBackground stops at its next
                    // isCancelled check, and a cancelled AsyncTask calls onCancelled instead of
                    // onPostExecute, so its results are never shown.
                    if (mSearchTask != null) {
                        recyclerview_search.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        MainFragment.tabLayout.setVisibility(View.VISIBLE);
                        mSearchTask.cancel(false);
                        mSearchTask = null;

                    }
                    queryString = s;

                    // Blank or whitespace-only text clears the results and shows the folder list
                    // instead of searching.
                    if (queryString.trim().equals("")) {
                        recyclerview_search.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        MainFragment.tabLayout.setVisibility(View.VISIBLE);
                        searchResults.clear();
                        adapter.updateSearchResults(searchResults);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The raw text, not the trimmed one, is passed to the search.
                        mSearchTask = new SearchTask().executeOnExecutor(mSearchExecutor, queryString);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // Up leaves selection mode when it is on; otherwise it pops the fragment back stack.
            case android.R.id.home:
                try
                {
                    if(isSelect)
                    {
                        mAdapter.setChkBoxVisible(false);
                        mAdapter.notifyDataSetChanged();
                        isSelect = false;
                        linear_footer.setVisibility(View.GONE);
                        MainActivity.quickcontrols_container.setVisibility(View.VISIBLE);
                        QuickControlsFragment.topContainer.setVisibility(View.VISIBLE);
                        setMenuItemVisibility(false);
                        MainFragment.isScrolllingAllowed = true;
                        MainFragment.tabLayout.setAlpha(1.0f);
                        MainFragment.toolbar.setTitle(getResources().getString(R.string.app_name));
                    }
                    else
                    {
                        getFragmentManager().popBackStack();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.action_settings:
                try {
                    NavigationUtils.navigateToSettings(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // refresh(true) rescans the folders and shows the update toast.
            case R.id.action_refresh:
                try {
                    refresh(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_like_us:

                // Opens the URL from Utility in any app that handles ACTION_VIEW; if there is
                // none, the exception is only printed.
                Uri uri = Uri.parse(Utility.getFacebookPageURL(getContext()));
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_select:
                try {
                    setCheckbox();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_rate_us:

                // The market link is built from this app's package name; with no app to handle it,
                // a toast is shown.
                uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.action_about:
                try {
                    NavigationUtils.navigateToAbout(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Unhandled items go to the base class; the handled cases return true.
                return super.onOptionsItemSelected(item);

        }

        return true;
    }

    /**
     * Looks up songs, albums and artists for one query on the search executor and shows them in
     * place of the folder list.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<Object>> {

        @Override
        protected ArrayList<Object> doInBackground(String... params) {
            // 27 equals the three headings plus the 10, 7 and 7 passed to the loaders.
            ArrayList<Object> results = new ArrayList<Object>(27);
            try {
                List<Song> songList, uniqueSongs;
                songList = SongLoader.searchSongs(getActivity(), params[0], 10);
                uniqueSongs = Utility.removeDuplicates(songList);
                // The heading is added when songList has items, but the items added are
                // uniqueSongs, the list after Utility.removeDuplicates.
                if (!songList.isEmpty()) {
                    results.add("Tracks");
                    results.addAll(uniqueSongs);
                }

                // Cancellation is checked between the loaders; a cancelled run returns null.
                if (isCancelled()) {
                    return null;
                }

                List<Album> albumList = AlbumLoader.getAlbums(getActivity(), params[0], 7);
                if (!albumList.isEmpty()) {
                    results.add("Album");
                    results.addAll(albumList);
                }
                if (isCancelled()) {
                    return null;
                }

                List<Artist> artistList = ArtistLoader.getArtists(getActivity(), params[0], 7);
                if (!artistList.isEmpty()) {
                    results.add("Artist");
                    results.addAll(artistList);
                }
                // When all three groups are empty, the list holds only the "nothing found" string,
                // so it doesn't show up blank.
                if (results.size() == 0) {
                    results.add(getString(R.string.nothing_found));
                }
            } catch (Exception e) {
                // If a loader throws, whatever was collected before it is still returned.
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> results) {
            try {
                super.onPostExecute(results);
                // Clearing the field means the next text change doesn't try to cancel a task that
                // has already finished.
                mSearchTask = null;
                if (results != null) {
                    adapter.updateSearchResults(results);
                    adapter.notifyDataSetChanged();
                    // The results replace the folder list, and the tabs stay hidden until the text
                    // is cleared or matches the last search again.
                    recyclerview_search.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    MainFragment.tabLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
