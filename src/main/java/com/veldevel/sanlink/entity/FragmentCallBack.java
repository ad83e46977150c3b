/*
 * Contract supplying two UserInfo objects, a company id, a command version and an enabled flag.
 */
package com.veldevel.sanlink.entity;

public interface FragmentCallBack {
	UserInfo getUserInfo();
	UserInfo getDeviceInfo();
	int getCompanyId();
	int getCmdVersion();
	boolean isEnabled();
}
