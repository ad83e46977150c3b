/*
 * Single-method callback that receives a UserInfo through onDeviceChange.
 */
package com.veldevel.sanlink.entity;

public interface ActivityCallBack {
	void onDeviceChange(UserInfo userInfo);
}
