/*
 * Holds the child views of one market app row, so AppListAdapter can reuse them without new
 * lookups.
 */
package com.veldevel.sanlink.app.main.life.Market.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class Holder {
	ImageView appLogo;
	TextView appName;
	TextView appVersion;
	TextView appSize;
}
