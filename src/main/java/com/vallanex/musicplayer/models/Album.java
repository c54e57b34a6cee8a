/*
 * Holds one album row as AlbumLoader reads it: media-store id, album title and artist name.
 */
package com.vallanex.musicplayer.models;

public class Album {
    public final long id;
    public final String title;
    public final String artistName;

    public Album(long id, String title, String artistName) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
    }
}
