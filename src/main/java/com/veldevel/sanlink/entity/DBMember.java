/*
 * Holds one member row plus extra fields (logoResId, position, letter, pinyin) and an optional
 * linked UserInfo, and can pass between Android components as a Parcel. writeToParcel writes all
 * seventeen fields in declaration order, ending with userInfo nested as its own Parcelable. The
 * Parcel constructor reads them back in that same order. CREATOR is what Android uses to rebuild
 * an instance; the public no-argument constructor plus the setters is the other way to build one.
 */
package com.veldevel.sanlink.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a company as the member table holds it.
 */
public class DBMember implements Parcelable {
    private int id;
    private int companyId;
    private int uid;
    private String name;
    private int permission;
    private int version;
    private int departmentId;
    private String studentNo;
    private String title;
    /**
     * type is an int while userType is text. They are separate fields, and nothing here converts
     * one into the other.
     */
    private int type;
    private String userType;
    private int avrId;
    private int logoResId;
    private int position;
    private String letter;
    private String pinyin;
    /**
     * May be null: writeParcelable and readParcelable carry a null through, so a member without
     * UserInfo comes back with null.
     */
    private UserInfo userInfo;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getAvrId() {
        return avrId;
    }

    public void setAvrId(int avrId) {
        this.avrId = avrId;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public void setLogoResId(int logoResId) {
        this.logoResId = logoResId;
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

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public DBMember() {
    }

    /**
     * Each read must match the write at the same position in writeToParcel. A new field has to be
     * added at the same place in both methods, or every later field is read from the wrong slot.
     * For example, reading title before studentNo swaps the two strings.
     */
    protected DBMember(Parcel in) {
        id = in.readInt();
        companyId = in.readInt();
        uid = in.readInt();
        name = in.readString();
        permission = in.readInt();
        version = in.readInt();
        departmentId = in.readInt();
        studentNo = in.readString();
        title = in.readString();
        type = in.readInt();
        userType = in.readString();
        avrId = in.readInt();
        logoResId = in.readInt();
        position = in.readInt();
        letter = in.readString();
        pinyin = in.readString();
        // Passing UserInfo's class loader lets readParcelable find the app class for the nested
        // object. The default loader may not see app classes.
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(companyId);
        dest.writeInt(uid);
        dest.writeString(name);
        dest.writeInt(permission);
        dest.writeInt(version);
        dest.writeInt(departmentId);
        dest.writeString(studentNo);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(userType);
        dest.writeInt(avrId);
        dest.writeInt(logoResId);
        dest.writeInt(position);
        dest.writeString(letter);
        dest.writeString(pinyin);
        // The incoming flags are passed on, so the nested UserInfo is written with the same flags
        // as this member.
        dest.writeParcelable(userInfo, flags);
    }

    /**
     * Android finds this field by the name CREATOR. createFromParcel delegates to the Parcel
     * constructor, and newArray only sizes an empty array.
     */
    public static final Creator<DBMember> CREATOR = new Creator<DBMember>() {
        @Override
        public DBMember createFromParcel(Parcel in) {
            return new DBMember(in);
        }

        @Override
        public DBMember[] newArray(int size) {
            return new DBMember[size];
        }
    };
}
