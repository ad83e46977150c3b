package com.veldevel.sanlink.app.main.life.calendar.util;

public class HornListBean {
}
