package com.veldevel.sanlink.util.statusbar;

public class StatusBarHelper {
}
