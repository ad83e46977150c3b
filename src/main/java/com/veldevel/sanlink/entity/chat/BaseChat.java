/*
 * Holds one chat message's stored fields plus the sender's UserInfo and the group's GroupChatInfo,
 * and serves as the common base for the typed chats of this package. A typed chat is made by
 * passing a BaseChat to its copy constructor, which takes over all sixteen fields. clone makes a
 * field-by-field copy that keeps the runtime class. Both kinds of copy share the UserInfo and
 * GroupChatInfo objects instead of duplicating them. The Parcel constructor and writeToParcel move
 * the same sixteen fields in one fixed order, nesting the two objects as parcelables.
 */
package com.veldevel.sanlink.entity.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.entity.UserInfo;

/**
 * One chat message as the chat table holds it; the typed chats (TextChat, ImageChat ...) add what ChatManager parses out of data.
 */
public class BaseChat implements Parcelable, Cloneable {
    private long id;
    private int roomId;
    private int roomType;
    private int companyId;
    private int fromId;
    private int toId;
    private String data;
    /**
     * Kept next to dateText, and nothing here keeps the two in step: setDate does not update
     * dateText.
     */
    private long date;
    private String dateText;
    private int type;
    private int seq;
    private int state;
    /**
     * Parceled as one byte, 1 for true and 0 for false.
     */
    private boolean read;
    private int position;
    /**
     * May be null; writeParcelable and readParcelable carry a null through as null.
     */
    private UserInfo userInfo;
    private GroupChatInfo groupChatInfo;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public GroupChatInfo getGroupChatInfo() {
        return groupChatInfo;
    }

    public void setGroupChatInfo(GroupChatInfo groupChatInfo) {
        this.groupChatInfo = groupChatInfo;
    }

    public BaseChat() {
    }

    /** Copies every field of the given chat, so that a typed chat starts from it. */
    public BaseChat(BaseChat chat) {
        // Each field is a plain assignment, so userInfo and groupChatInfo end up as the same
        // objects in both chats, and a change to one chat's UserInfo shows in the other.
        this.id = chat.id;
        this.roomId = chat.roomId;
        this.roomType = chat.roomType;
        this.companyId = chat.companyId;
        this.fromId = chat.fromId;
        this.toId = chat.toId;
        this.data = chat.data;
        this.date = chat.date;
        this.dateText = chat.dateText;
        this.type = chat.type;
        this.seq = chat.seq;
        this.state = chat.state;
        this.read = chat.read;
        this.position = chat.position;
        this.userInfo = chat.userInfo;
        this.groupChatInfo = chat.groupChatInfo;
    }

    /** A shallow copy of the same class (one per recipient of a relayed message); null if it fails. */
    @Override
    public BaseChat clone() {
        try {
            // Object.clone copies every field shallowly and returns an object of the same class,
            // so cloning an ImageChat yields an ImageChat that keeps its image fields, and the
            // cast to BaseChat always holds.
            return (BaseChat) super.clone();
        } catch (CloneNotSupportedException e) {
            // BaseChat, and so every subclass, implements Cloneable, so Object.clone does not
            // throw for the classes shown and this branch is not reached by them.
            return null;
        }
    }

    protected BaseChat(Parcel in) {
        id = in.readLong();
        roomId = in.readInt();
        roomType = in.readInt();
        companyId = in.readInt();
        fromId = in.readInt();
        toId = in.readInt();
        data = in.readString();
        date = in.readLong();
        dateText = in.readString();
        type = in.readInt();
        seq = in.readInt();
        state = in.readInt();
        // Any byte other than 0 reads as true, which matches the 1 or 0 that writeToParcel writes.
        read = in.readByte() != 0;
        position = in.readInt();
        // The class loader lets the parcel build the UserInfo from the class name it stored.
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        groupChatInfo = in.readParcelable(GroupChatInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the sixteen fields declared here; the typed chats shown add no parcel code
        // of their own, so their extra fields are not written.
        dest.writeLong(id);
        dest.writeInt(roomId);
        dest.writeInt(roomType);
        dest.writeInt(companyId);
        dest.writeInt(fromId);
        dest.writeInt(toId);
        dest.writeString(data);
        dest.writeLong(date);
        dest.writeString(dateText);
        dest.writeInt(type);
        dest.writeInt(seq);
        dest.writeInt(state);
        dest.writeByte(read ? (byte) 1 : (byte) 0);
        dest.writeInt(position);
        dest.writeParcelable(userInfo, flags);
        dest.writeParcelable(groupChatInfo, flags);
    }

    /**
     * Always builds a plain BaseChat from the parcel.
     */
    public static final Creator<BaseChat> CREATOR = new Creator<BaseChat>() {
        @Override
        public BaseChat createFromParcel(Parcel in) {
            return new BaseChat(in);
        }

        @Override
        public BaseChat[] newArray(int size) {
            return new BaseChat[size];
        }
    };
}
