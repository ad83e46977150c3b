/*
 * Callback told true when the new orientation is landscape, otherwise false.
 */
package com.veldevel.sanlink.entity;

public interface OnOritationChangeListener {
	void onOritationChange(boolean isLandScape);
}
