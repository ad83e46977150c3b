/*
 * Holds one menu entry: an image int, a name and a checked flag.
 */
package com.veldevel.sanlink.entity;

public class EyeMenuBean {
	
	public int menuImage;
	/**
	 * 菜单名称
	 */
	public String menuName;
	/**
	 * 菜单是否选中
	 */
	public boolean isChecked;
	
}
