/*
 * Public-field holder for a menu entry: logo int, empty flag, name id and reminder flag.
 */
package com.veldevel.sanlink.entity;

public class MenuItem {
	public int menuLogo;
	public boolean isEmpty;
	public int menuNameId;
	public boolean isReminder;
}
