/*
 * Lists the songs of one folder, named by the "folder_name" argument, and plays or acts on them.
 * setUpSongs loads the list through FolderFragment and builds a SongsListAdapter. A touch listener
 * sends each tap either to checking a row or to MusicPlayer.playAll, depending on isSelect.
 * setCheckbox is the single switch for selection mode: it updates the adapter, the footer and the
 * shared quick-controls views of MainActivity and QuickControlsFragment. The footer's onClick
 * reads the checked ids from the adapter, and the fragment registers with its BaseActivity so its
 * rows are redrawn when the player changes.
 */
package com.vallanex.musicplayer.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.activities.BaseActivity;
import com.vallanex.musicplayer.activities.MainActivity;
import com.vallanex.musicplayer.adapters.SongsListAdapter;
import com.vallanex.musicplayer.listeners.MusicStateListener;
import com.vallanex.musicplayer.models.Song;
import com.vallanex.musicplayer.subfragments.QuickControlsFragment;
import com.vallanex.musicplayer.utils.ClickListener;
import com.vallanex.musicplayer.utils.MyUtil;
import com.vallanex.musicplayer.utils.RecyclerTouchListener;
import com.vallanex.musicplayer.widgets.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of one folder of the Folders tab; a tap plays the folder from that song. A long press
 * starts selection, whose footer plays, shares or deletes the checked songs.
 */
public class FolderDetailFragment extends Fragment implements MusicStateListener, View.OnClickListener {
    /**
     * Static, so it always points at the toolbar of the most recently created view.
     */
    public static Toolbar toolbar;
    private SongsListAdapter mAdapter;
    /**
     * Starts empty, so the adapter still gets a list if loading fails.
     */
    private List<Song> songs = new ArrayList<>();
    private String folderName;
    private RecyclerView recyclerView;
    private LinearLayout linear_footer;
    /**
     * True while the checkboxes and footer show; only setCheckbox flips it.
     */
    private boolean isSelect = false;

    public static FolderDetailFragment newInstance(String folderName) {
        FolderDetailFragment fragment = new FolderDetailFragment();
        Bundle args = new Bundle();
        args.putString("folder_name", folderName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_folder_detail, container, false);
        // Relies on the arguments set by newInstance.
        folderName = getArguments().getString("folder_name");
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(folderName);
        setHasOptionsMenu(true);
        linear_footer = (LinearLayout) rootView.findViewById(R.id.linear_footer);
        rootView.findViewById(R.id.linear_play).setOnClickListener(this);
        rootView.findViewById(R.id.linear_share).setOnClickListener(this);
        rootView.findViewById(R.id.linear_delete).setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
        // Loaded before the touch listener is added, because taps read both songs and mAdapter.
        setUpSongs();
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public boolean onClick(View view, int position) {
                if (isSelect) {
                    try {
                        // In selection mode a tap only toggles that row's check. The long press
                        // passes true here, and a tap passes false.
                        mAdapter.setSingleCheck(recyclerView.findContainingViewHolder(view), position, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // The ids follow display order, so position points to the tapped song. Tapping the
                // third row plays ids[2], and the rest of the folder plays after it.
                long[] ids = new long[songs.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = songs.get(i).id;
                }
                MusicPlayer.playAll(getActivity(), ids, position, -1, MyUtil.IdType.NA, false);
                return true;
            }

            @Override
            public boolean onLongClick(View view, int position, MotionEvent e) {
                // As on the album screen, a long press toggles selection and checks the row when
                // that turns it on.
                try {
                    // Selection is toggled first, and the row is checked only when this press
                    // turned selection on; a long press during selection leaves selection mode.
                    setCheckbox();
                    if (isSelect) {
                        mAdapter.setSingleCheck(recyclerView.findContainingViewHolder(view), position, true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        }));
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        return rootView;
    }

    /** Reads the folder's songs again and shows them in a new adapter. */
    private void setUpSongs() {
        try {
            // A FolderFragment instance is created only to call its loader; if loading fails, the
            // previous songs list is kept.
            songs = new FolderFragment().listOfSongs(getActivity(), folderName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<Object> items = new ArrayList<Object>(songs);
        mAdapter = new SongsListAdapter(getActivity(), songs, false, false, "FolderDetailFragment", songs, items);
        recyclerView.setAdapter(mAdapter);
    }

    /** Back, like Up, leaves selection first and then the screen. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable in touch mode and hold focus, or its key listener never
        // sees the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on ACTION_UP, so one press goes back once instead of once for the
                // press and again for the release.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    goBack();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void goBack() {
        try {
            if (isSelect) {
                setCheckbox();
            } else {
                MyUtil.exitFromFragment((AppCompatActivity) getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles selection mode: the checkboxes and footer show in place of the quick controls, and
     * leaving puts the folder's name back in the title.
     */
    private void setCheckbox() throws Exception {
        // Every caller wraps this call in a try block, so a failure in it, for example if one of
        // the static views below is not set, is caught and printed instead of crashing.
        isSelect = !isSelect;
        // This also clears the checks, whichever way it turns.
        mAdapter.setChkBoxVisible(isSelect);
        mAdapter.notifyDataSetChanged();
        linear_footer.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        // Static views owned by other screens are hidden while the footer shows and shown again
        // when selection ends.
        MainActivity.quickcontrols_container.setVisibility(isSelect ? View.GONE : View.VISIBLE);
        QuickControlsFragment.topContainer.setVisibility(isSelect ? View.GONE : View.VISIBLE);
        if (!isSelect) {
            toolbar.setTitle(folderName);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Read once before the switch, so each button works on the same set of checked ids.
            long[] ids = getSelectedSongs();
            switch (v.getId()) {
                case R.id.linear_play:
                    if (ids.length > 0) {
                        // Clearing, adding and then playing from index 0 replaces the queue with
                        // just the checked songs, in the order the adapter returns them.
                        MusicPlayer.clearQueue();
                        MusicPlayer.addToQueue(getContext(), ids, -1, MyUtil.IdType.NA);
                        MusicPlayer.playSongs();
                    } else {
                        Toast.makeText(getContext(), "0 songs added to the queue", Toast.LENGTH_SHORT).show();
                    }
                    // Selection ends whether or not anything was checked.
                    setCheckbox();
                    break;
                case R.id.linear_share:
                    // Sharing accepts 1 to 20 ids. With 0 or, for example, 21 checked, a toast
                    // shows and selection stays on so the checks can be changed.
                    if (ids.length == 0) {
                        Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
                    } else if (ids.length > 20) {
                        Toast.makeText(getContext(), "You can select upto 20 songs", Toast.LENGTH_LONG).show();
                    } else {
                        setCheckbox();
                        MyUtil.shareTracks(getContext(), ids);
                    }
                    break;
                case R.id.linear_delete:
                    if (ids.length > 0) {
                        // Selection stays on until the user confirms; Cancel only dismisses the
                        // dialog and keeps the checks.
                        showDeleteDialog(getContext(), ids);
                    } else {
                        Toast.makeText(getContext(), "Please select atleast one item", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The album screen's confirm dialog; on Delete the folder's list is read again. */
    private void showDeleteDialog(final Context context, final long[] list) {
        new MaterialDialog.Builder(context)
                .title("Delete song?")
                .content("Are you sure you want to delete " + list.length + " songs?")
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
                        try {
                            MyUtil.deleteTracks(context, list);
                            // The list is reloaded into a new adapter before selection is turned
                            // off, so setCheckbox hides the checkboxes on the new adapter.
                            setUpSongs();
                            setCheckbox();
                        } catch (Exception e) {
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

    private long[] getSelectedSongs() throws Exception {
        // Each boxed Long is unboxed into the array, keeping the adapter's order.
        List<Long> selected = mAdapter.selected();
        long[] ids = new long[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selected.get(i);
        }
        return ids;
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onMetaChanged() {
        // A player change only redraws the existing rows; the folder is not read again.
        mAdapter.notifyDataSetChanged();
    }
}
