/*
 * Holds one screenshot record and lets it travel between Android components as a Parcelable. The
 * record covers the file path, name, description and id, the capture time, an optional recording
 * path and total time, video start and end times, a group time, and grouping and selection values.
 * writeToParcel flattens all thirteen fields in a fixed order. CREATOR.createFromParcel reads them
 * back in that same order through the setters, so the two lists must always be changed together.
 * hasRecord, isGrouped and isChecked are held as ints rather than booleans.
 */
package com.veldevel.sanlink.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenShot implements Parcelable {
    private String filePath;
    private String describe;
    private String fileName;
    private String recordPath;
    private String recordTotalTime;
    private long videoStartTime;
    private long videoEndTime;
    private String groupTime;
    private int hasRecord;
    private long fileId;
    private long captureTime;
    private int isGrouped;
    private int isChecked;

    /**
     * Returns an int, not a boolean, despite the is- prefix, so the result cannot be used directly
     * as an if condition.
     */
    public int isChecked() {
        return isChecked;
    }

    public void setChecked(int isChecked) {
        this.isChecked = isChecked;
    }

    public int getIsGrouped() {
        return isGrouped;
    }

    public void setIsGrouped(int isGrouped) {
        this.isGrouped = isGrouped;
    }

    public long getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(long captureTime) {
        this.captureTime = captureTime;
    }

    public long getVideoStartTime() {
        return videoStartTime;
    }

    public void setVideoStartTime(long videoStartTime) {
        this.videoStartTime = videoStartTime;
    }

    public long getVideoEndTime() {
        return videoEndTime;
    }

    public void setVideoEndTime(long videoEndTime) {
        this.videoEndTime = videoEndTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getGroupTime() {
        return groupTime;
    }

    public void setGroupTime(String groupTime) {
        this.groupTime = groupTime;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public String getRecordTotalTime() {
        return recordTotalTime;
    }

    public void setRecordTotalTime(String recordTotalTime) {
        this.recordTotalTime = recordTotalTime;
    }

    public int getHasRecord() {
        return hasRecord;
    }

    public void setHasRecord(int hasRecord) {
        this.hasRecord = hasRecord;
    }

    /**
     * Returns 0 because none of the values written to the parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the wire format: string, string, long, string, int, then three strings,
        // three longs and two ints. Adding, removing or reordering a write without the matching
        // read in createFromParcel shifts every later field and corrupts it. The flags argument i
        // is not used.
        parcel.writeString(filePath);
        parcel.writeString(describe);
        parcel.writeLong(fileId);
        parcel.writeString(fileName);
        parcel.writeInt(hasRecord);
        parcel.writeString(groupTime);
        parcel.writeString(recordPath);
        parcel.writeString(recordTotalTime);
        parcel.writeLong(videoStartTime);
        parcel.writeLong(videoEndTime);
        parcel.writeLong(captureTime);
        parcel.writeInt(isGrouped);
        parcel.writeInt(isChecked);

    }

    /**
     * Rebuilds a ScreenShot through the no-argument constructor and then calls each setter in
     * write order. For example, the third read is readLong into setFileId, matching the third
     * write, writeLong(fileId).
     */
    public static final Parcelable.Creator<ScreenShot> CREATOR = new Parcelable.Creator<ScreenShot>() {
        public ScreenShot createFromParcel(Parcel in) {
            ScreenShot screenShot = new ScreenShot();
            screenShot.setFilePath(in.readString());
            screenShot.setDescribe(in.readString());
            screenShot.setFileId(in.readLong());
            screenShot.setFileName(in.readString());
            screenShot.setHasRecord(in.readInt());
            screenShot.setGroupTime(in.readString());
            screenShot.setRecordPath(in.readString());
            screenShot.setRecordTotalTime(in.readString());
            screenShot.setVideoStartTime(in.readLong());
            screenShot.setVideoEndTime(in.readLong());
            screenShot.setCaptureTime(in.readLong());
            screenShot.setIsGrouped(in.readInt());
            screenShot.setChecked(in.readInt());
            return screenShot;
        }

        // Allocates the array that the Parcelable contract asks for when a list of these is
        // unparcelled; its elements start as null.
        public ScreenShot[] newArray(int size) {
            return new ScreenShot[size];
        }
    };

    /**
     * Sets only filePath; every other string stays null and every number stays 0 until its setter
     * is called.
     */
    public ScreenShot(String file) {
        filePath = file;
    }

    /**
     * Needed by CREATOR, which builds an empty instance and fills it through the setters.
     */
    public ScreenShot() {

    }
}
