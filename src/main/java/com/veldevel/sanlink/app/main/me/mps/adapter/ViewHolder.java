/*
 * Holds the views of one upload row, kept as the row's tag by UploadingAdapter.
 */
package com.veldevel.sanlink.app.main.me.mps.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ViewHolder {
		ImageView mLogo;
		TextView mTitle;
		TextView mTime;
		ProgressBar mProgressBar;
		TextView mTvProgress;
		TextView mTvUploadStatus;
	}
