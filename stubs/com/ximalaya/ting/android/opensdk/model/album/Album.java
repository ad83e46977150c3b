/*
 * Stand-in for the Ximalaya open SDK (not served by any registry): one album of its audio catalogue.
 */
package com.ximalaya.ting.android.opensdk.model.album;

/**
 * Holds one album's id, title, tags, intro and counts from the constructor; the large cover URL is
 * never set, so it stays null.
 */
public class Album {
    private long id;
    private String albumTitle;
    private String albumIntro;
    private String albumTags;
    private String coverUrlLarge;
    private long includeTrackCount;
    private long playCount;

    public Album(long id, String albumTitle, String albumTags, String albumIntro, long playCount, long includeTrackCount) {
        this.id = id;
        this.albumTitle = albumTitle;
        this.albumTags = albumTags;
        this.albumIntro = albumIntro;
        this.playCount = playCount;
        this.includeTrackCount = includeTrackCount;
    }

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    public String getAlbumTags() {
        return albumTags;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public long getIncludeTrackCount() {
        return includeTrackCount;
    }

    public long getPlayCount() {
        return playCount;
    }
}
