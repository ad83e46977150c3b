/*
 * Three no-argument hooks for when a menu starts opening, finishes opening and closes.
 */
package com.veldevel.sanlink.entity;

public interface OnMenuStatusChangeListener {
	void onMenuOpenedStart();
	void onMenuOpenedEnd();
	void onMenuClosed();
}
