/*
 * Chat entry for a reception event: a text, a file id, face and detect-log ids, a reception type
 * and a skip flag, on top of BaseChat. It can travel as a Parcelable. writeToParcel appends six of
 * its fields after BaseChat's data, and the Parcel constructor reads them back in the same order
 * after BaseChat has read its own. The skip flag is not written, so a copy rebuilt from a parcel
 * starts with skip false.
 */
package com.veldevel.sanlink.entity.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 接待实体类
 */
public class ReceptionChat extends BaseChat implements Parcelable {
    private int recepitonId;
    private String text;
    private long fileId;
    private int faceId;
    private int detectLogId;
    private int receptionType;

    /**
     * Exists only on this instance, because writeToParcel leaves it out.
     */
    private boolean skip;

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public int getReceptionType() {
        return receptionType;
    }

    public void setReceptionType(int receptionType) {
        this.receptionType = receptionType;
    }

    public int getFaceId() {
        return faceId;
    }

    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }

    public int getDetectLogId() {
        return detectLogId;
    }

    public void setDetectLogId(int detectLogId) {
        this.detectLogId = detectLogId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public ReceptionChat(BaseChat chat) {
        super(chat);
    }

    public int getRecepitonId() {
        return recepitonId;
    }

    public void setRecepitonId(int recepitonId) {
        this.recepitonId = recepitonId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseChat's fields must come first, because the Parcel constructor calls super(in) before
        // reading anything of its own.
        super.writeToParcel(dest, flags);
        // The write order is fileId, text, recepitonId, faceId, detectLogId, receptionType, and it
        // must match the reads in the constructor one for one; adding, dropping or swapping a
        // write shifts every later read.
        dest.writeLong(fileId);
        dest.writeString(text);
        dest.writeInt(this.recepitonId);
        dest.writeInt(this.faceId);
        dest.writeInt(this.detectLogId);
        dest.writeInt(this.receptionType);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them: the long fileId first, then the
     * String, then four ints.
     */
    protected ReceptionChat(Parcel in) {
        super(in);
        this.fileId = in.readLong();
        this.text = in.readString();
        this.recepitonId = in.readInt();
        this.faceId = in.readInt();
        this.detectLogId = in.readInt();
        this.receptionType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds parcelled instances through this static field; createFromParcel goes to the
     * protected Parcel constructor, which restores every written field.
     */
    public static final Creator<ReceptionChat> CREATOR = new Creator<ReceptionChat>() {
        @Override
        public ReceptionChat createFromParcel(Parcel source) {
            return new ReceptionChat(source);
        }

        @Override
        public ReceptionChat[] newArray(int size) {
            return new ReceptionChat[size];
        }
    };
}
