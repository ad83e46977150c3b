/*
 * Carries one profile between server replies, local tables and parcels. Most members are bare
 * getters and setters, but the account type and the robot type each have two setters, and one of
 * each pair converts between text and number. writeToParcel writes all 26 fields in one fixed
 * order, and the protected Parcel constructor reads them back in that same order. CREATOR joins
 * the two, so a UserInfo can be put into a Parcel on its own or nested inside a BaseChat parcel.
 */
package com.veldevel.sanlink.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user, friend or robot as the server and the friend tables (friend, user_info, group_chat_member) hold it.
 */
public class UserInfo implements Parcelable {
    /**
     * Any field added here must also be written in writeToParcel and read in the Parcel
     * constructor at the same position, or every later field reads shifted.
     */
    private int id;
    private int uid;
    private String account;
    private String tel;
    private String nickname;
    private String remark;
    private int sex;
    private String birthday;
    private int height;
    private int weight;
    private String email;
    /**
     * A long, written with writeLong and read with readLong; reading it as an int would shift
     * every field after it.
     */
    private long avatarId;
    /**
     * Kept as text; setType(int) turns a number into its decimal string, so 7 is stored as "7".
     */
    private String type;
    private int accountType;
    private int permission;
    private int remarkVersion;
    private int baseVersion;
    private int groupId;
    private int state;
    private int compareState;
    private int devState;
    private int position;
    private String letter;
    private String pinyin;
    private String searchMatch;

    /**
     * Parceled with writeInt as the last of the 26 values.
     */
    private int needUpdateAvatar;

    /** The server sends the account type as text; a value that is not a number reads as 0. */
    public void setAccountType(String accountType) {
        // Integer.parseInt throws NumberFormatException for null, for text with spaces or letters,
        // and for numbers outside the int range, so "3" gives 3 while null, " 3" and "99999999999"
        // all give 0.
        try {
            this.accountType = Integer.parseInt(accountType);
        } catch (NumberFormatException e) {
            this.accountType = 0;
        }
    }

    /** Robot types are kept as text (the type column is text). */
    public void setType(int type) {
        // String.valueOf gives the decimal form, so 12 is stored as "12" and -1 as "-1"; getType
        // returns text whichever overload set it.
        this.type = String.valueOf(type);
    }

    /** 1 when the avatar has to be fetched again, else 0. */
    public int isNeedUpdateAvatar() {
        return needUpdateAvatar;
    }

    /**
     * Stores any int without checking it against 1 or 0.
     */
    public void setNeedUpdateAvatar(int needUpdateAvatar) {
        this.needUpdateAvatar = needUpdateAvatar;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(long avatarId) {
        this.avatarId = avatarId;
    }

    public String getType() {
        return type;
    }

    /**
     * The text overload stores the value as given, null included, with no check that it is
     * numeric.
     */
    public void setType(String type) {
        this.type = type;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getRemarkVersion() {
        return remarkVersion;
    }

    public void setRemarkVersion(int remarkVersion) {
        this.remarkVersion = remarkVersion;
    }

    public int getBaseVersion() {
        return baseVersion;
    }

    public void setBaseVersion(int baseVersion) {
        this.baseVersion = baseVersion;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCompareState() {
        return compareState;
    }

    public void setCompareState(int compareState) {
        this.compareState = compareState;
    }

    public int getDevState() {
        return devState;
    }

    public void setDevState(int devState) {
        this.devState = devState;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSearchMatch() {
        return searchMatch;
    }

    public void setSearchMatch(String searchMatch) {
        this.searchMatch = searchMatch;
    }

    /**
     * Leaves every field at its default: numbers at 0 and texts at null, so type is null rather
     * than "0".
     */
    public UserInfo() {
    }

    /**
     * Reads the 26 values in exactly the order writeToParcel wrote them; the setters above play no
     * part, so no parsing happens here.
     */
    protected UserInfo(Parcel in) {
        id = in.readInt();
        uid = in.readInt();
        account = in.readString();
        tel = in.readString();
        nickname = in.readString();
        remark = in.readString();
        sex = in.readInt();
        birthday = in.readString();
        height = in.readInt();
        weight = in.readInt();
        email = in.readString();
        avatarId = in.readLong();
        type = in.readString();
        accountType = in.readInt();
        permission = in.readInt();
        remarkVersion = in.readInt();
        baseVersion = in.readInt();
        groupId = in.readInt();
        state = in.readInt();
        compareState = in.readInt();
        devState = in.readInt();
        position = in.readInt();
        letter = in.readString();
        pinyin = in.readString();
        searchMatch = in.readString();
        needUpdateAvatar = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors, which is true here because every field is
        // a number or a string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel's layout: strings may be null and come back null, and
        // avatarId is the single long among ints and strings.
        dest.writeInt(id);
        dest.writeInt(uid);
        dest.writeString(account);
        dest.writeString(tel);
        dest.writeString(nickname);
        dest.writeString(remark);
        dest.writeInt(sex);
        dest.writeString(birthday);
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeString(email);
        dest.writeLong(avatarId);
        dest.writeString(type);
        dest.writeInt(accountType);
        dest.writeInt(permission);
        dest.writeInt(remarkVersion);
        dest.writeInt(baseVersion);
        dest.writeInt(groupId);
        dest.writeInt(state);
        dest.writeInt(compareState);
        dest.writeInt(devState);
        dest.writeInt(position);
        dest.writeString(letter);
        dest.writeString(pinyin);
        dest.writeString(searchMatch);
        dest.writeInt(needUpdateAvatar);
    }

    /**
     * Parcel finds this field by its name, so it must stay public, static and named CREATOR;
     * newArray only allocates the array and leaves each slot null.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
