/*
 * Stores a rectangle's top-left corner and size and works out its centre once, at construction
 * time, as corner plus half the size.
 */
package com.veldevel.sanlink.entity;

public class PointPosition {
	public float mRawX;
	public float mRawY;
	public float mCenterX;
	public float mCenterY;
	public float mWidth;
	public float mHeight;

	public PointPosition(float rawX, float rawY, float width, float height) {
		mRawX = rawX;
		mRawY = rawY;
		mWidth = width;
		mHeight = height;
		// Example: rawX 100 and width 50 give mCenterX 125. Changing the fields later does not
		// recompute the centre.
		mCenterX = rawX + width / 2.0F;
		mCenterY = rawY + height / 2.0F;
	}
}
