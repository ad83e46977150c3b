/*
 * Holds one group chat row with a list of member UserInfo objects, and can pass between Android
 * components as a Parcel. writeToParcel writes the thirteen fields in declaration order, ending
 * with the member list, and the Parcel constructor reads them back in that same order. The getters
 * and setters only store and return values. setUserInfoList keeps the caller's list object, so
 * later changes to that list show through getUserInfoList.
 */
package com.veldevel.sanlink.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A group chat as the group_chat_info table holds it, with its members.
 */
public class GroupChatInfo implements Parcelable {
    /**
     * id is a long while groupId is an int. The Parcel code uses writeLong and readLong for id, so
     * changing its type means changing both calls.
     */
    private long id;
    private int groupId;
    private int adminId;
    private String name;
    private String tempName;
    private String announcement;
    private String avatar;
    /**
     * baseVersion and memberVersion are two separate ints; nothing here compares or increments
     * them.
     */
    private int baseVersion;
    private int memberVersion;
    /**
     * The accessors getDistub and setDistub follow this spelling, so a rename must cover them too.
     */
    private int distub;
    private int status;
    private String pinyin;
    /**
     * Null until set, and parcelled as null when unset.
     */
    private List<UserInfo> userInfoList;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getAdminId() {
        return adminId;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getBaseVersion() {
        return baseVersion;
    }

    public void setBaseVersion(int baseVersion) {
        this.baseVersion = baseVersion;
    }

    public int getMemberVersion() {
        return memberVersion;
    }

    public void setMemberVersion(int memberVersion) {
        this.memberVersion = memberVersion;
    }

    public int getDistub() {
        return distub;
    }

    public void setDistub(int distub) {
        this.distub = distub;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public List<UserInfo> getUserInfoList() {
        return userInfoList;
    }

    public void setUserInfoList(List<UserInfo> userInfoList) {
        // Stores the given list by reference; no copy is made.
        this.userInfoList = userInfoList;
    }

    public GroupChatInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes. Reading groupId before id, for example, would
     * take four of id's eight bytes and misalign every later field.
     */
    protected GroupChatInfo(Parcel in) {
        id = in.readLong();
        groupId = in.readInt();
        adminId = in.readInt();
        name = in.readString();
        tempName = in.readString();
        announcement = in.readString();
        avatar = in.readString();
        baseVersion = in.readInt();
        memberVersion = in.readInt();
        distub = in.readInt();
        status = in.readInt();
        pinyin = in.readString();
        // createTypedArrayList builds a new ArrayList through UserInfo.CREATOR. A list written as
        // null comes back as null, not as an empty list.
        userInfoList = in.createTypedArrayList(UserInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(groupId);
        dest.writeInt(adminId);
        dest.writeString(name);
        dest.writeString(tempName);
        dest.writeString(announcement);
        dest.writeString(avatar);
        dest.writeInt(baseVersion);
        dest.writeInt(memberVersion);
        dest.writeInt(distub);
        dest.writeInt(status);
        dest.writeString(pinyin);
        // writeTypedList writes the size, then each UserInfo through its own writeToParcel. A null
        // list and null elements are marked so the reader restores them as null.
        dest.writeTypedList(userInfoList);
    }

    /**
     * Android finds this field by the name CREATOR. createFromParcel delegates to the Parcel
     * constructor, and newArray only sizes an empty array.
     */
    public static final Creator<GroupChatInfo> CREATOR = new Creator<GroupChatInfo>() {
        @Override
        public GroupChatInfo createFromParcel(Parcel in) {
            return new GroupChatInfo(in);
        }

        @Override
        public GroupChatInfo[] newArray(int size) {
            return new GroupChatInfo[size];
        }
    };
}
