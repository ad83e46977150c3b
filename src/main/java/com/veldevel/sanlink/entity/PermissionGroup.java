/*
 * Public-field holder for a group's icon, two names, name colour and two child counts.
 */
package com.veldevel.sanlink.entity;

public class PermissionGroup {
	public int    mIcon;
	public String mGroupName;
	public String mGroupEnName;
	public int    mGroupNameTextColor;
	public int    mChildNum; //孩子数量
	public int    mChildNumVisable; //显示数量
}
