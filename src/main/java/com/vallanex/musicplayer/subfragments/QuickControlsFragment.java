/*
 * Keeps a small playback bar in step with the player. onCreateView finds the views, wires
 * play/pause to MusicPlayer.playOrPause and the title to the now-playing screen, registers with
 * BaseActivity, and fills the bar at once. Each later onMetaChanged looks the current audio id up
 * through SongLoader and rewrites the title, the artist and the button label.
 */
package com.vallanex.musicplayer.subfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.activities.BaseActivity;
import com.vallanex.musicplayer.listeners.MusicStateListener;
import com.vallanex.musicplayer.loders.SongLoader;
import com.vallanex.musicplayer.models.Song;
import com.vallanex.musicplayer.utils.NavigationUtils;

import java.util.List;

/**
 * The bar under the tabs: the current song and play/pause; a tap on the song opens now playing.
 * The lists hide topContainer in selection mode.
 */
public class QuickControlsFragment extends Fragment implements MusicStateListener {
    /**
     * Static, so it holds the container of whichever instance made its view last; each
     * onCreateView replaces it.
     */
    public static View topContainer;
    private TextView title, artist;
    private Button playPause;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quick_controls, container, false);
        topContainer = rootView.findViewById(R.id.topContainer);
        title = (TextView) rootView.findViewById(R.id.song_title);
        artist = (TextView) rootView.findViewById(R.id.song_artist);
        playPause = (Button) rootView.findViewById(R.id.play_pause);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.playOrPause();
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.navigateToNowplaying(getActivity(), false);
            }
        });
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        // Run once here so the bar shows the current state before any change is reported.
        onMetaChanged();
        return rootView;
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onMetaChanged() {
        // Calls that come before onCreateView (title still null) or while detached (no activity
        // for the query and getString) do nothing.
        if (title == null || getActivity() == null) {
            return;
        }
        // A one-id lookup gives an empty list when that id is not titled music in the media store,
        // which shows the nothing-playing text and a blank artist.
        List<Song> current = SongLoader.getSongsForIds(getActivity(), new long[]{MusicPlayer.getCurrentAudioId()});
        title.setText(current.isEmpty() ? getString(R.string.nothing_playing) : current.get(0).title);
        artist.setText(current.isEmpty() ? "" : current.get(0).artistName);
        playPause.setText(MusicPlayer.isPlaying() ? R.string.pause : R.string.play);
    }
}
