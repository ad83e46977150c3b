/*
 * Stand-in for the Ximalaya open SDK (not served by any registry): one track (episode) of an album.
 */
package com.ximalaya.ting.android.opensdk.model.track;

public class Track {
    private long radioId;
    private String trackTitle;
    private int duration;
    private long playCount;

    public Track(String trackTitle, int duration, long playCount) {
        this.trackTitle = trackTitle;
        this.duration = duration;
        this.playCount = playCount;
    }

    public long getRadioId() {
        return radioId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public int getDuration() {
        return duration;
    }

    public long getPlayCount() {
        return playCount;
    }
}
