/*
 * Holds a playlist's id and name; the built-in lists use negative ids.
 */
package com.vallanex.musicplayer.models;

public class Playlist {
    public final long id;
    public final String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
