/*
 * Shows the current song's title and artist, a play/pause button and the whole queue.
 * onMetaChanged rebuilds all of these from MusicPlayer's state each time the player reports a
 * change. onCreate calls it once to draw the screen the first time.
 */
package com.vallanex.musicplayer.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.R;
import com.vallanex.musicplayer.adapters.PlayingQueueAdapter;
import com.vallanex.musicplayer.loders.SongLoader;
import com.vallanex.musicplayer.models.Song;

import java.util.List;

/**
 * Now playing: the current song, play/pause and the playing queue.
 */
public class NowPlayingActivity extends BaseActivity {
    private TextView title, artist;
    private Button playPause;
    private RecyclerView queueView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.now_playing);
        title = (TextView) findViewById(R.id.song_title);
        artist = (TextView) findViewById(R.id.song_artist);
        playPause = (Button) findViewById(R.id.play_pause);
        queueView = (RecyclerView) findViewById(R.id.recyclerview);
        queueView.setLayoutManager(new LinearLayoutManager(this));
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.playOrPause();
            }
        });
        // Runs after the views are found, because onMetaChanged writes to all of them; later
        // redraws come through the listener that super.onCreate registered.
        onMetaChanged();
    }

    @Override
    public void onMetaChanged() {
        // Lets the base class pass the change on to any registered fragments.
        super.onMetaChanged();
        List<Song> queue = SongLoader.getSongsForIds(this, MusicPlayer.getQueue());
        // When no song is current the id is -1; an empty result leaves both text lines blank.
        List<Song> current = SongLoader.getSongsForIds(this, new long[]{MusicPlayer.getCurrentAudioId()});
        title.setText(current.isEmpty() ? "" : current.get(0).title);
        artist.setText(current.isEmpty() ? "" : current.get(0).artistName);
        playPause.setText(MusicPlayer.isPlaying() ? R.string.pause : R.string.play);
        // A new adapter is built on every change, so the whole list is rebuilt from the current
        // queue.
        queueView.setAdapter(new PlayingQueueAdapter(this, queue));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
