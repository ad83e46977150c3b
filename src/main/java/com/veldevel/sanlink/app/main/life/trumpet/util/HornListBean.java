package com.veldevel.sanlink.app.main.life.trumpet.util;

import java.util.List;

/**
 * The robot's reply listing its horn recordings, read by Gson: one page of them and how many
 * there are in all.
 */
public class HornListBean {
    int result;
    int total_count;
    List<HornBean> list;

    public int getResult() {
        return result;
    }

    public int getTotal_count() {
        return total_count;
    }

    public List<HornBean> getList() {
        return list;
    }

    /** One horn recording. */
    public static class HornBean {
        int id;
        String name;
        int type;
        int mode;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public int getMode() {
            return mode;
        }
    }
}
