/*
 * Stand-in for the Ximalaya open SDK (not served by any registry): one track (episode) of an album.
 */
package com.ximalaya.ting.android.opensdk.model.track;

public class Track {
    private long radioId;
    private String trackTitle;
    private int duration;
    private long playCount;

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
