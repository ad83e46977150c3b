/*
 * Carries one robot, its push state and a local checked flag between Android components as a
 * Parcelable. writeToParcel flattens the eleven fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, with booleans sent as
 * single bytes. A new field has to go at the same position in both methods.
 */
package com.veldevel.sanlink.app.main.me.mps.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A robot as the media push server lists it, with its push state. Handed to the device detail
 * page as a Parcelable.
 */
public class Device implements Parcelable {
    private String name;
    private int online;
    private String devId;
    private int did;
    private String owner;
    private String remark;
    private String role;
    private String devType;
    private int pushStatus;
    private boolean authority;
    private boolean checked;

    /**
     * No-argument constructor for building a Device through the setters; every field starts at
     * null, 0 or false.
     */
    public Device() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A Parcel stores no field
     * names, so a mismatch would shift every later value, for example putting the owner string
     * into remark.
     */
    protected Device(Parcel in) {
        name = in.readString();
        online = in.readInt();
        devId = in.readString();
        did = in.readInt();
        owner = in.readString();
        remark = in.readString();
        role = in.readString();
        devType = in.readString();
        pushStatus = in.readInt();
        // Each boolean arrives as one byte, and any nonzero byte reads back as true, matching the
        // 1 or 0 that writeToParcel writes.
        authority = in.readByte() != 0;
        checked = in.readByte() != 0;
    }

    /**
     * Factory the framework calls to rebuild a Device, or an array of them, from a Parcel.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; the flags argument is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(online);
        dest.writeString(devId);
        dest.writeInt(did);
        dest.writeString(owner);
        dest.writeString(remark);
        dest.writeString(role);
        dest.writeString(devType);
        dest.writeInt(pushStatus);
        dest.writeByte((byte) (authority ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getOnline() { return online; }
    public void setOnline(int online) { this.online = online; }
    public String getDevId() { return devId; }
    public void setDevId(String devId) { this.devId = devId; }
    public int getDid() { return did; }
    public void setDid(int did) { this.did = did; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }
    public String getDevType() { return devType; }
    public void setDevType(String devType) { this.devType = devType; }
    public int getPushStatus() { return pushStatus; }
    public void setPushStatus(int pushStatus) { this.pushStatus = pushStatus; }
    public boolean isAuthority() { return authority; }
    public void setAuthority(boolean authority) { this.authority = authority; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
