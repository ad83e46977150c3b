/*
 * Keeps one country's name, code, area code and list index in a mutable bean that can pass between
 * Android components as a Parcel. writeToParcel and the Parcel constructor handle the same four
 * fields in the same order: one string, then three ints.
 */
package com.veldevel.sanlink.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country of the sign-in screens: its name, its telephone code (86 for China), the area code sent with it, and its place in the list.
 */
public class Country implements Parcelable {
    private String name;
    private int code;
    private int areaCode;
    private int index;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Country() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Swapping two reads, say code and areaCode,
     * silently gives each the other's value.
     */
    protected Country(Parcel in) {
        name = in.readString();
        code = in.readInt();
        areaCode = in.readInt();
        index = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(code);
        dest.writeInt(areaCode);
        dest.writeInt(index);
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild a Country. newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
