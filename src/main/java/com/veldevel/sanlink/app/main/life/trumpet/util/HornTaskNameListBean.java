package com.veldevel.sanlink.app.main.life.trumpet.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the horns that a task plays (gson maps the reply onto the fields by name).
 */
public class HornTaskNameListBean {
    int result;
    List<HornBean> list = new ArrayList<>();

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<HornBean> getList() {
        return list;
    }

    public void setList(List<HornBean> list) {
        this.list = list;
    }

    public static class HornBean {
        int id;
        String name;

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
    }
}
