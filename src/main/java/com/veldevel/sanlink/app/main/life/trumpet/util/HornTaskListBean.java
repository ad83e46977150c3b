package com.veldevel.sanlink.app.main.life.trumpet.util;

public class HornTaskListBean {
    public static class TaskBean {
    }
}
