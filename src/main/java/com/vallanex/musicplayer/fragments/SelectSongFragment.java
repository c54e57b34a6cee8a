/*
 * Shows every song from SongLoader.getAllSongs with a checkbox, for adding to the playlist named
 * in the newInstance arguments. The select-all box drives SelectSongAdapter.setChecked, while the
 * adapter writes back to the static title and box. isCalledFromFragment tells the box's listener
 * whether an uncheck came from the user or from the adapter. The add button collects the checked
 * ids, writes them with MusicPlayer.addToPlaylist, reports the count and leaves the screen.
 */
package com.vallanex.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.adapters.SelectSongAdapter;
import com.vallanex.musicplayer.loders.SongLoader;
import com.vallanex.musicplayer.utils.MyUtil;

import java.util.List;

/**
 * Picks songs to add to a playlist: every song with its checkbox, a select-all box and the
 * "N Selected" title, which SelectSongAdapter keeps up to date through the static fields.
 */
public class SelectSongFragment extends Fragment {
    public static TextView txt_toolbar_title;
    public static CheckBox chk_box_select_all;
    /**
     * False while SelectSongAdapter unchecks the select-all box itself because a row was
     * unchecked; then the box must not clear the whole selection.
     */
    public static boolean isCalledFromFragment = true;
    private SelectSongAdapter mAdapter;

    public static SelectSongFragment newInstance(long playlistID, String playlistName) {
        SelectSongFragment fragment = new SelectSongFragment();
        Bundle args = new Bundle();
        args.putLong("playlist_id", playlistID);
        args.putString("playlist_name", playlistName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_song, container, false);
        txt_toolbar_title = (TextView) rootView.findViewById(R.id.txt_toolbar_title);
        chk_box_select_all = (CheckBox) rootView.findViewById(R.id.chk_box_select_all);
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new SelectSongAdapter(getActivity(), SongLoader.getAllSongs(getActivity()), false, false);
        recyclerView.setAdapter(mAdapter);
        // Starts at zero because no row is checked yet.
        txt_toolbar_title.setText("0 Selected");
        // Reset in case an earlier view left the flag false.
        isCalledFromFragment = true;
        chk_box_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Checking the box selects every row, and a user's uncheck clears every row.
                    // An uncheck made by the adapter leaves the rows alone. Example: with 10 of 10
                    // rows checked, unchecking one row makes the adapter uncheck the box with the
                    // flag false, and 9 rows stay checked.
                    if (isChecked) {
                        mAdapter.setChecked(true);
                    } else if (isCalledFromFragment) {
                        mAdapter.setChecked(false);
                    }
                    // Reset after every event, so the next uncheck is treated as the user's.
                    isCalledFromFragment = true;
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rootView.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    addSelectedSongs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

    private void addSelectedSongs() throws Exception {
        List<Long> checked = mAdapter.getCheckedList();
        // With nothing checked a toast shows and the screen stays open.
        if (checked.isEmpty()) {
            Toast.makeText(getActivity(), "Please select atleast one item", Toast.LENGTH_LONG).show();
            return;
        }
        long[] ids = new long[checked.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = checked.get(i);
        }
        // The reported count is the number of inserts that returned a URI, which can be fewer than
        // the number checked.
        int added = MusicPlayer.addToPlaylist(getActivity(), ids, getArguments().getLong("playlist_id"));
        Toast.makeText(getActivity(), added + " songs added to " + getArguments().getString("playlist_name"), Toast.LENGTH_SHORT).show();
        // The screen closes only after the songs have been written.
        MyUtil.exitFromFragment((AppCompatActivity) getActivity());
    }
}
