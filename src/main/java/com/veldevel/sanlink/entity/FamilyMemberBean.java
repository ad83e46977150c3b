/*
 * Holds one family member as uid text, username and permission. An instance is built either by the
 * three-argument constructor or from a Parcel. writeToParcel and the Parcel constructor handle the
 * fields in the same order: uid, username, permission.
 */
package com.veldevel.sanlink.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A family member of the safe-home strategy: uid (as text), name and permission.
 */
public class FamilyMemberBean implements Parcelable {
    private String uid;
    private String username;
    private int permission;

    /**
     * The only public constructor, and there is no no-argument one. Every instance starts with all
     * three values supplied, though the strings may still be null.
     */
    public FamilyMemberBean(String uid, String username, int permission) {
        this.uid = uid;
        this.username = username;
        this.permission = permission;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    /**
     * Used by CREATOR. The read order must match writeToParcel, or uid and username swap and
     * permission reads from the wrong slot.
     */
    protected FamilyMemberBean(Parcel in) {
        uid = in.readString();
        username = in.readString();
        permission = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeInt(permission);
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild instances. newArray only
     * allocates an empty array.
     */
    public static final Creator<FamilyMemberBean> CREATOR = new Creator<FamilyMemberBean>() {
        @Override
        public FamilyMemberBean createFromParcel(Parcel in) {
            return new FamilyMemberBean(in);
        }

        @Override
        public FamilyMemberBean[] newArray(int size) {
            return new FamilyMemberBean[size];
        }
    };
}
