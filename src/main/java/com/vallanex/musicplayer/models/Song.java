/*
 * Holds one song as SongLoader.getSongsForCursor builds it from a media-store row; every field is
 * final.
 */
package com.vallanex.musicplayer.models;

/**
 * One track of the media store. duration is in milliseconds.
 */
public class Song {
    public final long id;
    public final long albumId;
    public final long artistId;
    public final String title;
    public final String artistName;
    public final String albumName;
    public final int duration;
    public final int trackNumber;

    /**
     * The argument order puts albumId before artistId, the reverse of SONG_COLUMNS, where artist
     * id is column 6 and album id column 7.
     */
    public Song(long id, long albumId, long artistId, String title, String artistName, String albumName, int duration, int trackNumber) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.trackNumber = trackNumber;
    }
}
