/*
 * Holds one app entry's title, icon resource id, launch Intent, page URL string and enabled and
 * shown flags, and can be carried in a Bundle or Intent through Parcelable. writeToParcel and the
 * Parcel constructor must list the six fields in the same order, since a Parcel stores no field
 * names.
 */
package com.veldevel.sanlink.app.main.life.util;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 *     应用基本信息类
 */

public class BasicAppParcel implements Parcelable {
    //应用名称
    private String mTitle;
    //应用图标资源
    private int mDrawableName;
    //启动意图
    private Intent mIntent;
    //是否可点击
    private boolean mEnable;
    //是否显示
    private boolean mIsShow;
    //页面地址
    private String mIntentUrl;

    /**
     * Arguments come in a different order from the fields: intentUrl sits between intent and the
     * two flags.
     */
    public BasicAppParcel(String title, int drawableName, Intent intent, String intentUrl, boolean enable, boolean isShow) {
        mTitle = title;
        mDrawableName = drawableName;
        mIntent = intent;
        mIntentUrl = intentUrl;
        mEnable = enable;
        mIsShow = isShow;
    }


    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmIntentUrl() {
        return mIntentUrl;
    }

    public void setmIntentUrl(String mIntentUrl) {
        this.mIntentUrl = mIntentUrl;
    }

    public Intent getmIntent() {
        return mIntent;
    }

    public void setmIntent(Intent mIntent) {
        this.mIntent = mIntent;
    }

    public int getmDrawableName() {
        return mDrawableName;
    }

    public void setmDrawableName(int mDrawableName) {
        this.mDrawableName = mDrawableName;
    }

    public boolean ismEnable() {
        return mEnable;
    }

    public void setmEnable(boolean mEnable) {
        this.mEnable = mEnable;
    }

    public boolean ismIsShow() {
        return mIsShow;
    }

    public void setmIsShow(boolean mIsShow) {
        this.mIsShow = mIsShow;
    }

    public static Creator<BasicAppParcel> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances; newArray only allocates and
     * fills nothing.
     */
    public static final Creator<BasicAppParcel> CREATOR = new Creator<BasicAppParcel>() {
        @Override
        public BasicAppParcel createFromParcel(Parcel in) {
            return new BasicAppParcel(in);
        }

        @Override
        public BasicAppParcel[] newArray(int size) {
            return new BasicAppParcel[size];
        }
    };

    @Override
    public String toString() {
        return "LifeAppParcel{" +
                "title='" + mTitle + '\'' +
                ", drawableName='" + mDrawableName +
                ", intent=" + mIntent +
                ", enable=" + mEnable +
                ", isShow=" + mIsShow +
                ", inetentUrl=" + mIntentUrl +
                '\'' +
                '}';
    }

    /**
     * Reads in exactly the order writeToParcel writes: title, icon id, intent, URL, enabled,
     * shown. Moving one read without its write shifts every later field.
     */
    protected BasicAppParcel(Parcel in) {
        mTitle = in.readString();
        mDrawableName = in.readInt();
        // A null Intent written by writeParcelable comes back as null.
        mIntent = in.readParcelable(Intent.class.getClassLoader());
        mIntentUrl = in.readString();
        // Flags travel as bytes, written as 1 or 0; any nonzero byte reads as true.
        mEnable = in.readByte() != 0;
        mIsShow = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeInt(mDrawableName);
        dest.writeParcelable(mIntent, flags);
        dest.writeString(mIntentUrl);
        dest.writeByte((byte) (mEnable ? 1 : 0));
        dest.writeByte((byte) (mIsShow ? 1 : 0));
    }
}
