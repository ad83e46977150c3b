/*
 * Colours an activity's status bar according to API level and ROM. Before Android M, MIUI, Flyme
 * and EMUI get StatusBarHelper's light mode with their own codes and keep the requested colour,
 * while any other pre-M ROM has the colour replaced with colorTextBlack. Lollipop and later set
 * the window's status bar colour directly. KitKat inserts a coloured view of status bar height at
 * the top of the content, and lower levels get nothing drawn.
 */
package com.veldevel.sanlink.manager;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.util.AndroidRomUtil;
import com.veldevel.sanlink.util.statusbar.StatusBarHelper;

public class StatusBarCompat {

	public static void compat(Activity activity,int statusColor) {
		boolean isSpecial = false;
		// On M and later the light-mode calls are skipped and the requested colour is always kept.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (AndroidRomUtil.isMIUI()) {
				StatusBarHelper.statusBarLightMode(activity, 1);
				isSpecial = true;
			} else if (AndroidRomUtil.isFlyme()){
				StatusBarHelper.statusBarLightMode(activity, 2);
				isSpecial = true;
			}else if (AndroidRomUtil.isEMUI()){
				StatusBarHelper.statusBarLightMode(activity, -1);
				isSpecial = true;
			}
		} else {
			isSpecial = true;
		}
		if (!isSpecial) {
			statusColor = activity.getResources().getColor(R.color.colorTextBlack);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setStatusBarColor(statusColor);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup contentView = (ViewGroup) activity
					.findViewById(android.R.id.content);
			if (contentView.getChildCount() > 0) {
				contentView.getChildAt(0).setFitsSystemWindows(true);
			}

			int statusBarHeight = ScreenUtil.getStatusHeight(activity);

			View view =contentView.findViewById(R.id.status_bar_view);

			// The bar view is found by id and reused, so repeated calls only recolour it instead
			// of stacking new views.
			if (view == null) {
				view = new View(activity);
				view.setId(R.id.status_bar_view);
				contentView.addView(
						view,
						0,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								statusBarHeight));
			}
			view.setBackgroundColor(statusColor);
		}
	}

	public static void compat(Activity activity) {
		int statusColor = activity.getResources().getColor(R.color.white);
		compat(activity,statusColor);
	}
}
