/*
 * Single-method callback that receives the int position of the chosen menu item.
 */
package com.veldevel.sanlink.entity;

/**
 * 菜单选中监听
 */
public interface OnMenuSelectedListener {
	void onMenuSelected(int position);
}
