/*
 * Holds one local file picked for upload together with its upload state, and crosses component
 * boundaries as a Parcelable. writeToParcel writes the thirteen fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in the same order, with the two
 * booleans as bytes. progress, uploaded, uploadedSize and flag are independent fields: no setter
 * updates one from another, so whoever changes the upload state must keep them consistent.
 */
package com.veldevel.sanlink.app.main.me.mps.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture or video chosen for upload to the media push server, with its upload state
 * (flag 0 uploading, 1 uploaded, 2 failed). Handed to the upload queue as a Parcelable.
 */
public class Material implements Parcelable {
    private long fileId;
    private int fileType;
    private String title;
    private String time;
    private String filePath;
    private String logo;
    private long fileSize;
    private long uploadedSize;
    private boolean uploaded;
    private String timeStamps;
    private int progress;
    private int flag;
    private boolean checked;

    /**
     * Empty constructor for filling a Material through the setters. Numbers start at 0 and
     * booleans at false, so a fresh Material has flag 0.
     */
    public Material() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A Parcel stores no names, so reordering one
     * method without the other would hand every later field the wrong data.
     */
    protected Material(Parcel in) {
        fileId = in.readLong();
        fileType = in.readInt();
        title = in.readString();
        time = in.readString();
        filePath = in.readString();
        logo = in.readString();
        fileSize = in.readLong();
        uploadedSize = in.readLong();
        // The byte written for uploaded turns back into a boolean, with any nonzero value reading
        // as true.
        uploaded = in.readByte() != 0;
        timeStamps = in.readString();
        progress = in.readInt();
        flag = in.readInt();
        checked = in.readByte() != 0;
    }

    /**
     * Factory the framework calls to rebuild a Material, or an array of them, from a Parcel.
     */
    public static final Creator<Material> CREATOR = new Creator<Material>() {
        @Override
        public Material createFromParcel(Parcel in) {
            return new Material(in);
        }

        @Override
        public Material[] newArray(int size) {
            return new Material[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirror of the Parcel constructor: same field order, with booleans written as 1 or 0 bytes;
     * flags are not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fileId);
        dest.writeInt(fileType);
        dest.writeString(title);
        dest.writeString(time);
        dest.writeString(filePath);
        dest.writeString(logo);
        dest.writeLong(fileSize);
        dest.writeLong(uploadedSize);
        dest.writeByte((byte) (uploaded ? 1 : 0));
        dest.writeString(timeStamps);
        dest.writeInt(progress);
        dest.writeInt(flag);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    public long getFileId() { return fileId; }
    public void setFileId(long fileId) { this.fileId = fileId; }
    public int getFileType() { return fileType; }
    public void setFileType(int fileType) { this.fileType = fileType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public long getUploadedSize() { return uploadedSize; }
    public void setUploadedSize(long uploadedSize) { this.uploadedSize = uploadedSize; }
    public boolean isUploaded() { return uploaded; }
    public void setUploaded(boolean uploaded) { this.uploaded = uploaded; }
    public String getTimeStamps() { return timeStamps; }
    public void setTimeStamps(String timeStamps) { this.timeStamps = timeStamps; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }

    /**
     * Debug text with only the identifying and progress fields; time, logo, uploadedSize,
     * uploaded, timeStamps, flag and checked are left out.
     */
    @Override
    public String toString() {
        return "Material{fileId=" + fileId + ", fileType=" + fileType + ", title=" + title
                + ", filePath=" + filePath + ", fileSize=" + fileSize + ", progress=" + progress + "}";
    }
}
