package com.veldevel.sanlink.app.main.me.wxpay;

public class RobotItemInfo {
}
