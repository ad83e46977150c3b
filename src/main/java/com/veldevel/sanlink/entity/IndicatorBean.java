/*
 * Holds a single selected flag for one indicator item, false by default.
 */
package com.veldevel.sanlink.entity;

public class IndicatorBean {
	/**
	 * 是否被选中
	 */
	public boolean isSelected;
}
