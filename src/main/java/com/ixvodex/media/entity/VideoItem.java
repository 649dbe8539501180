package com.ixvodex.media.entity;

import java.io.Serializable;

/** A video from MediaStore, handed to the converter as an Intent extra. */
public class VideoItem implements Serializable {
    private final long id;
    private final String data;
    private final String album;
    private final String artist;
    private final String displayName;
    private final long duration;
    private final long size;

    public VideoItem(long id, String data, String album, String artist, String displayName, long duration, long size) {
        this.id = id;
        this.data = data;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.duration = duration;
        this.size = size;
    }

    public long getId() {
        return id;
    }

    /** Path of the video file. */
    public String getData() {
        return data;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Duration in ms. */
    public long getDuration() {
        return duration;
    }

    /** Size in bytes. */
    public long getSize() {
        return size;
    }
}
