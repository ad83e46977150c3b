/*
 * Drives the crop screen. doInit sets the title, takes an optional output size from the intent and
 * loads the source image with a square 1:1 frame. onSave crops into a cache-dir file named after
 * the source and shows a progress dialog until the crop callback reports back.
 */
package com.veldevel.sanlink.app.main.me.myinfo.picturecrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.CropImageView;
import com.veldevel.sanlink.view.viewcallback.CropCallback;
import com.veldevel.sanlink.view.viewcallback.LoadCallback;

import java.io.File;

public class CropPicturePresenter extends BasePresenter {

	private ICropPictureView mCropView;
	/**
	 * Source image Uri taken from the intent; onSave does nothing while it is null.
	 */
	private Uri uri = null;

	public CropPicturePresenter(Context context, ICropPictureView iCropView) {
		super(context);

		mCropView = iCropView;
	}

	public void doInit(Intent intent) {

		initTitle();

		int width = intent.getIntExtra("width", 0);
		int height = intent.getIntExtra("height", 0);
		// Both extras must be positive; a missing or zero value keeps the current static size.
		if (width > 0 && height > 0) {

			CropPictureActivity.CROP_WIDTH = width;
			CropPictureActivity.CROP_HEIGHT = height;
		}

		initCropImage(intent);
	}

	private void initCropImage(Intent intent) {
		uri = intent.getData();

		mCropView.getCropImageView().setOutputMaxSize(
				CropPictureActivity.CROP_WIDTH,
				CropPictureActivity.CROP_HEIGHT);
		mCropView.getCropImageView().setOutputWidth(
				CropPictureActivity.CROP_WIDTH);
		mCropView.getCropImageView().setOutputHeight(
				CropPictureActivity.CROP_HEIGHT);
		// The frame starts at half the image, stays square and cannot shrink below 100 dp.
		mCropView.getCropImageView().setInitialFrameScale(0.5f);
		mCropView.getCropImageView().setCustomRatio(1, 1);
		mCropView.getCropImageView().setMinFrameSizeInDp(100);

		mCropView.getCropImageView().setCropMode(
				CropImageView.CropMode.CUSTOM);
		mCropView.getCropImageView().setGuideShowMode(
				CropImageView.ShowMode.SHOW_ON_TOUCH);

		mCropView.getCropImageView().startLoad(uri, new LoadCallback() {
			@Override
			public void onSuccess() {
				LogUtils.e(null, "load Success");
			}

			@Override
			public void onError(String msg) {

				mCropView.show(msg);
				LogUtils.e(null, "load onError");
			}
		});
	}

	/**
	 * Cancels the crop and closes the screen; mContext must be the hosting Activity.
	 */
	public void onBack() {

		((Activity) mContext).setResult(Activity.RESULT_CANCELED);
		((Activity) mContext).finish();
	}

	public void onSave() {

		if (uri == null) {

			return;
		}

		String lastName = uri.getPath();
		// Keeps the text from the last slash onward, so /sdcard/DCIM/a.jpg gives /a.jpg and the
		// output becomes a.jpg inside the cache dir.
		lastName = lastName.substring(lastName.lastIndexOf("/"));

		mCropView.showDialog();
		File file = new File(mContext.getCacheDir(), lastName);
		// Output Uri; within this method it shadows the source Uri field.
		Uri uri = Uri.fromFile(file);
		LogUtils.e(null, "uri=" + uri);
		mCropView.getCropImageView().startCrop(uri, new CropCallback() {
			@Override
			public void onSuccess(Bitmap cropped) {
				mCropView.dismissDialog();

			}

			@Override
			public void onError(String msg) {

				mCropView.dismissDialog();
				mCropView.show(msg);
			}
		}, mCropView.getSaveBack());
	}

	private void initTitle() {

		mCropView.getTitleView().setText(mContext.getString(R.string.photo_crop));
		mCropView.getTitleView().setVisibility(View.VISIBLE);
	}

}
