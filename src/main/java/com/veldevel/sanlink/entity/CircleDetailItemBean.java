/*
 * Holds one detail row's title text, value text and whether an arrow is shown, and can copy itself
 * through clone. The copy is shallow, so it shares the two String references, but Strings cannot
 * change, so calling a setter on one object never alters the other.
 */
package com.veldevel.sanlink.entity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class CircleDetailItemBean implements Cloneable {
	private String contentTitle;
	private String contentValue;
	private boolean hasArrow;

	public CircleDetailItemBean(String contentTitle, String contentValue, boolean hasArrow) {
		this.contentTitle = contentTitle;
		this.contentValue = contentValue;
		this.hasArrow = hasArrow;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContentValue() {
		return contentValue;
	}

	public void setContentValue(String contentValue) {
		this.contentValue = contentValue;
	}

	public boolean isHasArrow() {
		return hasArrow;
	}

	public void setHasArrow(boolean hasArrow) {
		this.hasArrow = hasArrow;
	}

	@Override
	public Object clone() {
		CircleDetailItemBean obj = null;
		try {
			obj = (CircleDetailItemBean) super.clone();
		} catch (CloneNotSupportedException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return obj;
	}
}
