package com.veldevel.sanlink.app.main.life.trumpet.util;

public class HornTaskNameListBean {
    public static class HornBean {
    }
}
