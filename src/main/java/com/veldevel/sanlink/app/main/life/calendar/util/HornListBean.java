package com.veldevel.sanlink.app.main.life.calendar.util;

/** The robot's horn recording list, the same reply as the horn screens read. */
public class HornListBean extends com.veldevel.sanlink.app.main.life.trumpet.util.HornListBean {
}
