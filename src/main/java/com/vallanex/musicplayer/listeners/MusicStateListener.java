package com.vallanex.musicplayer.listeners;

/**
 * Screens that follow playback register through BaseActivity.setMusicStateListenerListener.
 */
public interface MusicStateListener {

    void restartLoader();

    void onPlaylistChanged();

    /** Called whenever the playing song or the play state changes. */
    void onMetaChanged();
}
