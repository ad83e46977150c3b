/*
 * Receives a page of horn tasks. result and total_count describe the reply, and list holds the
 * tasks of this page. Each TaskBean can be written to a Parcel and rebuilt by CREATOR, which reads
 * the fields back in the order they were written. hornTaskNameListBean is outside that parcel, so
 * a rebuilt task always has it null.
 */
package com.veldevel.sanlink.app.main.life.trumpet.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of horn tasks as the robot sends it (gson maps the reply onto the fields by name).
 */
public class HornTaskListBean {
    int result;
    /**
     * Count across all pages, while list holds only this page's tasks.
     */
    int total_count;
    /**
     * Starts empty, so a new bean has a list to read before one is set; setList can replace it
     * with any list, null included.
     */
    List<TaskBean> list = new ArrayList<>();

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getTotal_count() {
        return total_count;
    }

    public List<TaskBean> getList() {
        return list;
    }

    public void setList(List<TaskBean> list) {
        this.list = list;
    }

    /**
     * One task; it travels to the detail screen as a Parcelable (the horn names are fetched again there).
     */
    public static class TaskBean implements Parcelable {
        int id;
        String name;
        long start_time;
        long end_time;
        String content;
        int repeat;
        int touch;
        int type;
        int offset;
        int state;
        /**
         * Kept only in memory: neither writeToParcel nor the Parcel constructor touches it.
         */
        HornTaskNameListBean hornTaskNameListBean;

        /**
         * No-argument constructor for building a task in code or through reflection.
         */
        public TaskBean() {
        }

        /**
         * Reads in exactly the order writeToParcel writes. Adding or moving a field in one method
         * without the other shifts every later value.
         */
        protected TaskBean(Parcel in) {
            id = in.readInt();
            name = in.readString();
            start_time = in.readLong();
            end_time = in.readLong();
            content = in.readString();
            repeat = in.readInt();
            touch = in.readInt();
            type = in.readInt();
            offset = in.readInt();
            state = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The two longs must stay writeLong/readLong on both sides; using writeInt for one
            // would misalign the rest of the parcel.
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeLong(start_time);
            dest.writeLong(end_time);
            dest.writeString(content);
            dest.writeInt(repeat);
            dest.writeInt(touch);
            dest.writeInt(type);
            dest.writeInt(offset);
            dest.writeInt(state);
        }

        @Override
        public int describeContents() {
            // The parcel holds no file descriptors, so no special content flags are reported.
            return 0;
        }

        /**
         * Parcel and Bundle find this field by name to rebuild TaskBean objects and arrays of
         * them.
         */
        public static final Creator<TaskBean> CREATOR = new Creator<TaskBean>() {
            @Override
            public TaskBean createFromParcel(Parcel in) {
                return new TaskBean(in);
            }

            @Override
            public TaskBean[] newArray(int size) {
                // Returns an array of nulls for the framework to fill.
                return new TaskBean[size];
            }
        };

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getStart_time() {
            return start_time;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getRepeat() {
            return repeat;
        }

        public void setRepeat(int repeat) {
            this.repeat = repeat;
        }

        public int getTouch() {
            return touch;
        }

        public void setTouch(int touch) {
            this.touch = touch;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public HornTaskNameListBean getHornTaskNameListBean() {
            return hornTaskNameListBean;
        }

        public void setHornTaskNameListBean(HornTaskNameListBean hornTaskNameListBean) {
            this.hornTaskNameListBean = hornTaskNameListBean;
        }
    }
}
