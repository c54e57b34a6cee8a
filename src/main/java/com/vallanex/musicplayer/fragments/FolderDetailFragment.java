package com.vallanex.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.activities.BaseActivity;
import com.vallanex.musicplayer.adapters.SongsListAdapter;
import com.vallanex.musicplayer.listeners.MusicStateListener;
import com.vallanex.musicplayer.models.Song;
import com.vallanex.musicplayer.utils.ClickListener;
import com.vallanex.musicplayer.utils.MyUtil;
import com.vallanex.musicplayer.utils.RecyclerTouchListener;
import com.vallanex.musicplayer.widgets.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of one folder of the Folders tab; a tap plays the folder from that song.
 */
public class FolderDetailFragment extends Fragment implements MusicStateListener {
    public static Toolbar toolbar;
    private SongsListAdapter mAdapter;
    private List<Song> songs = new ArrayList<>();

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
        String folderName = getArguments().getString("folder_name");
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(folderName);
        setHasOptionsMenu(true);
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.item_divider_white));
        try {
            songs = new FolderFragment().listOfSongs(getActivity(), folderName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<Object> items = new ArrayList<Object>(songs);
        mAdapter = new SongsListAdapter(getActivity(), songs, false, false, "FolderDetailFragment", songs, items);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public boolean onClick(View view, int position) {
                long[] ids = new long[songs.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = songs.get(i).id;
                }
                MusicPlayer.playAll(getActivity(), ids, position, -1, MyUtil.IdType.NA, false);
                return true;
            }

            @Override
            public boolean onLongClick(View view, int position, MotionEvent e) {
                return false;
            }
        }));
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            MyUtil.exitFromFragment((AppCompatActivity) getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onMetaChanged() {
        mAdapter.notifyDataSetChanged();
    }
}
