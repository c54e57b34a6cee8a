/*
 * Base for screens that listen to the player: onCreate sets the player's context and registers the
 * activity with MusicPlayer, and onDestroy undoes both. Each callback it receives is passed on to
 * the listeners added through setMusicStateListenerListener, so fragments hear the player without
 * registering with MusicPlayer themselves.
 */
package com.vallanex.musicplayer.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vallanex.musicplayer.MusicPlayer;
import com.vallanex.musicplayer.listeners.MusicStateListener;

import java.util.ArrayList;

/**
 * Hears the player for its screens: every listener registered through
 * setMusicStateListenerListener is told of each change.
 */
public class BaseActivity extends AppCompatActivity implements MusicStateListener {
    private final ArrayList<MusicStateListener> mMusicStateListener = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicPlayer.init(this);
        MusicPlayer.addListener(this);
    }

    @Override
    protected void onDestroy() {
        MusicPlayer.removeListener(this);
        mMusicStateListener.clear();
        super.onDestroy();
    }

    public void setMusicStateListenerListener(final MusicStateListener status) {
        // Null, the activity itself (which would call itself without end) and duplicates are
        // refused.
        if (status != null && status != this && !mMusicStateListener.contains(status)) {
            mMusicStateListener.add(status);
        }
    }

    @Override
    public void restartLoader() {
        // Copies are iterated, so a listener can add or remove listeners while it is being called.
        for (MusicStateListener listener : new ArrayList<>(mMusicStateListener)) {
            listener.restartLoader();
        }
    }

    @Override
    public void onPlaylistChanged() {
        for (MusicStateListener listener : new ArrayList<>(mMusicStateListener)) {
            listener.onPlaylistChanged();
        }
    }

    @Override
    public void onMetaChanged() {
        for (MusicStateListener listener : new ArrayList<>(mMusicStateListener)) {
            listener.onMetaChanged();
        }
    }
}
