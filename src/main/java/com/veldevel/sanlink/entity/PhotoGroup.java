package com.veldevel.sanlink.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screenshots taken on one day, under that day's date.
 */
public class PhotoGroup {
    private String date;
    private List<ScreenShot> shotList = new ArrayList<>();

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public List<ScreenShot> getShotList() { return shotList; }
    public void addShot(ScreenShot shot) { shotList.add(shot); }
}
