package com.veldevel.sanlink.manager;

public class StatusBarUtil {
}
