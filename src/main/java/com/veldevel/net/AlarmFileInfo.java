/*
 * Describes one alarm file (id, name, size, alarm type, start time) and can travel between Android
 * components inside a Parcel. Only getters exist, so outside the Parcel path the fields keep their
 * defaults unless set from within this package.
 */
package com.veldevel.net;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmFileInfo implements Parcelable {
    long fileId;
    String fileName;
    long fileSize;
    int alarmType;
    long startTime;

    public AlarmFileInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing either order alone
     * misreads every later field.
     */
    protected AlarmFileInfo(Parcel in) {
        fileId = in.readLong();
        fileName = in.readString();
        fileSize = in.readLong();
        alarmType = in.readInt();
        startTime = in.readLong();
    }

    public long getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fileId);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeInt(alarmType);
        dest.writeLong(startTime);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances; newArray supplies typed arrays.
     */
    public static final Creator<AlarmFileInfo> CREATOR = new Creator<AlarmFileInfo>() {
        @Override
        public AlarmFileInfo createFromParcel(Parcel in) {
            return new AlarmFileInfo(in);
        }

        @Override
        public AlarmFileInfo[] newArray(int size) {
            return new AlarmFileInfo[size];
        }
    };
}
