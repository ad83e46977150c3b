/*
 * Carries one schedule entry across Android component boundaries as a Parcelable. The Parcel
 * constructor reads its fields in exactly the order writeToParcel writes them, so both methods
 * must change together whenever a field is added, removed or reordered.
 */
package com.veldevel.sanlink.app.main.life.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.TimeZone;

/**
 * 日程提示语实体类
 *
 */
public class ScheduleDetailBean implements Parcelable {
    /**
     * 提示语
     */
    int content;
    /**
     * 日程id
     */
    int id;
    /**
     * 时区
     */
    String time_zone = TimeZone.getDefault().getID();

    /**
     * 日程描述
     */
    String des;
    /**
     * 结束时间
     */
    long end_time;
    /**
     * 开始时间
     */
    long start_time;
    /**
     * 提示值
     */
    int value;
    /**
     * 提示方式
     */
    int mode;

    /**
     * 重复方式
     */
    int repeat;

    /**
     * 是否有冲突
     */
    int isConflict;

    /**
     * Sets every field except time_zone, which keeps the default zone of the device that built the
     * object.
     */
    public ScheduleDetailBean(int content, int id, String des, long end_time, long start_time, int value, int mode, int repeat, int isConflict) {
        this.content = content;
        this.id = id;
        this.des = des;
        this.end_time = end_time;
        this.start_time = start_time;
        this.value = value;
        this.mode = mode;
        this.repeat = repeat;
        this.isConflict = isConflict;
    }

    /**
     * Lists all ten fields, including time_zone, which the public constructor leaves at its
     * default.
     */
    @Override
    public String toString() {
        return "ScheduleDetailBean{" +
                "content=" + content +
                ", id=" + id +
                ", time_zone='" + time_zone + '\'' +
                ", des='" + des + '\'' +
                ", end_time=" + end_time +
                ", start_time=" + start_time +
                ", value=" + value +
                ", mode=" + mode +
                ", repeat=" + repeat +
                ", isConflict=" + isConflict +
                '}';
    }

    /**
     * Used only by CREATOR. Reading in any order other than writeToParcel's would shift values
     * between fields of the same type, for example swapping content and id.
     */
    protected ScheduleDetailBean(Parcel in) {
        content = in.readInt();
        id = in.readInt();
        time_zone = in.readString();
        des = in.readString();
        end_time = in.readLong();
        start_time = in.readLong();
        value = in.readInt();
        mode = in.readInt();
        repeat = in.readInt();
        isConflict = in.readInt();
    }

    /**
     * Android requires this static CREATOR to rebuild the object from a Parcel and to allocate
     * typed arrays.
     */
    public static final Creator<ScheduleDetailBean> CREATOR = new Creator<ScheduleDetailBean>() {
        @Override
        public ScheduleDetailBean createFromParcel(Parcel in) {
            return new ScheduleDetailBean(in);
        }

        @Override
        public ScheduleDetailBean[] newArray(int size) {
            return new ScheduleDetailBean[size];
        }
    };

    public int getContent() {
        return content;
    }

    public void setContent(int content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getIsConflict() {
        return isConflict;
    }

    public void setIsConflict(int isConflict) {
        this.isConflict = isConflict;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two ints, two strings, two longs and four ints, in the same order the Parcel
     * constructor reads them back; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(content);
        dest.writeInt(id);
        dest.writeString(time_zone);
        dest.writeString(des);
        dest.writeLong(end_time);
        dest.writeLong(start_time);
        dest.writeInt(value);
        dest.writeInt(mode);
        dest.writeInt(repeat);
        dest.writeInt(isConflict);
    }
}
