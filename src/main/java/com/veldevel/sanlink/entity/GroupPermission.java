/*
 * Holds one permission entry with an id, package, name and checked flag, all set by the single
 * constructor.
 */
package com.veldevel.sanlink.entity;

public class GroupPermission {
	public int mId;
	public String mPackage;
	public String mName;
	public boolean isChecked;
	public GroupPermission(int id, String pagkage, String name, boolean checked) {
		mId = id;

		mPackage = pagkage;
		mName = name;
		isChecked = checked;
	}
}
