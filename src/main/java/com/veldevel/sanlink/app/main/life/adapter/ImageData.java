/*
 * Carries one app entry: its package, display name, thumbnail and logo links, size, version,
 * description, download count, rating and an int type. It implements DataAdapter.AdapterData, so
 * DataAdapter can show its name and thumbnail. It can be passed between Android components as a
 * Parcelable, where writeToParcel and the private Parcel constructor must keep the same field
 * order and CREATOR is what rebuilds instances. All text values, including size, download count
 * and rating, are held as strings.
 */
package com.veldevel.sanlink.app.main.life.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageData implements Parcelable, DataAdapter.AdapterData {
    private String packageName;     //唯一业务packageName
    private String appName;       //名字
    private String thumbnailUrl;    //封面地址
    private String appLogoUrl;      //logo地址

    private String size;            //应用大小
    private String name;
    private String version;         //版本
    private String brief;           //描述
    private String downloadCount; //下载量
    private String average;         //星级

    private int type;
    /**
     * Short form for list display; the detail fields stay null until they are set.
     */
    public ImageData(String packageName, String appName, String thumbnailUrl, int type) {
        this.packageName = packageName;
        this.appName = appName;
        this.thumbnailUrl = thumbnailUrl;
        this.type = type;
    }

    /**
     * Full form; appLogoUrl is not a parameter here either and can only be set through
     * setAppLogoUrl.
     */
    public ImageData(String packageName, String appName, String thumbnailUrl, String size, String name,
                     String version, String brief, String downloadCount, String average,int type) {
        this.packageName = packageName;
        this.appName = appName;
        this.thumbnailUrl = thumbnailUrl;
        this.size = size;
        this.name = name;
        this.version = version;
        this.brief = brief;
        this.downloadCount = downloadCount;
        this.average = average;
        this.type=type;
    }

    /**
     * getAppName and getThumbnailUrl satisfy DataAdapter.AdapterData.
     */
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public void setAppLogoUrl(String appLogoUrl) {
        this.appLogoUrl = appLogoUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes ten strings and then the type. A new field has to be added at the same place here
        // and in the Parcel constructor, otherwise every later value is read into the wrong field.
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(thumbnailUrl);
        dest.writeString(size);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeString(brief);
        dest.writeString(downloadCount);
        dest.writeString(average);
        dest.writeString(appLogoUrl);
        dest.writeInt(type);
    }

    /**
     * Reads in write order: ten strings, then type as an int.
     */
    private ImageData(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        thumbnailUrl = in.readString();
        size = in.readString();
        name = in.readString();
        version = in.readString();
        brief = in.readString();
        downloadCount = in.readString();
        average = in.readString();
        appLogoUrl = in.readString();
        type=in.readInt();
    }

    /**
     * Parcelable requires this exact name: the platform calls createFromParcel to rebuild an
     * ImageData and newArray when it needs a typed array.
     */
    public static final Parcelable.Creator<ImageData> CREATOR = new Creator<ImageData>() {

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }

        @Override
        public ImageData createFromParcel(Parcel source) {
            return new ImageData(source);
        }
    };
}
