/*
 * Watches the activity's content view height on every global layout and reports the keyboard being
 * shown or hidden, with its height, to a registered KeyBoardListener. The constructor registers
 * the observer, onGlobalLayout compares each new height with the first non-zero height it saw, and
 * destroy unregisters it. A null activity or a missing content view leaves it unregistered, so
 * nothing is ever reported.
 */
package com.veldevel.sanlink.entity;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 描述: 键盘动作监听
 */

public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private View               mContentView;//内容布局
	private int                mPreHeight; //上一次布局变化时的可视区域高度
	private int                mOriginHeight; //初始可视区域高度
	private KeyBoardListener mKeyBoardListen;

	public void setKeyBoardListener(KeyBoardListener keyBoardListen) {
		mKeyBoardListen = keyBoardListen;
	}

	public KeyboardChangeListener(Activity activity) {
		if (null == activity) {
			return;
		}
		mContentView = findContentView(activity);
		if (null != mContentView) {
			addContentTreeObserver();
		}
	}

	//找到View布局
	private View findContentView(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	private void addContentTreeObserver() {
		mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		//根视图矩形区域像素
		int currHeight = mContentView.getHeight();
		// Zero means the view is not laid out yet; skipping it keeps 0 free as the not-yet-set
		// marker for mPreHeight.
		if (currHeight == 0) {
			return;
		}
		boolean hasChange = false;
		if (mPreHeight == 0) {
			mPreHeight = currHeight;
			mOriginHeight = currHeight;
		} else {
			if (mPreHeight != currHeight) {
				hasChange = true;
				mPreHeight = currHeight;
			}
		}
		if (hasChange) {
			boolean isShow;
			int keyHeight = 0;
			// Example: with an origin of 1800 and a current height of 1100, it reports shown with
			// 700; going back to 1800 reports hidden with 0. A height above the origin reports
			// shown with a negative value.
			if (mOriginHeight == currHeight) {
				isShow = false;
			} else {
				isShow = true;
				keyHeight = mOriginHeight - currHeight;
			}
			// With no listener set, heights are still tracked but no change is reported.
			if (null != mKeyBoardListen) {
				mKeyBoardListen.onKeyboardChange(isShow, keyHeight);
			}
		}
	}

	public void destroy() {
		// removeOnGlobalLayoutListener exists from API 16 onward, so on older devices the listener
		// stays registered.
		if (null != mContentView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
	}

	public interface KeyBoardListener {
		//软件盘弹起后所占高度，boolean:键盘显示或隐藏
		void onKeyboardChange(boolean isShow, int keyboardHeight);
	}
}
