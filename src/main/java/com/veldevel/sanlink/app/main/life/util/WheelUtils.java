package com.veldevel.sanlink.app.main.life.util;

public class WheelUtils {
}
