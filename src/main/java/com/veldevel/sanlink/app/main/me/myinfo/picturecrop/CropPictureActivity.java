/*
 * Screen for cropping the picture given by the launching intent's data Uri. The activity wires the
 * back button, the save button and the back key to CropPicturePresenter, which configures and
 * drives the CropImageView. When saving finishes, the activity's SaveCallback onSuccess returns
 * the output Uri as RESULT_OK and closes the screen.
 */
package com.veldevel.sanlink.app.main.me.myinfo.picturecrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.view.CropImageView;
import com.veldevel.sanlink.view.viewcallback.SaveCallback;

public class CropPictureActivity extends BaseActivity implements
		View.OnClickListener, ICropPictureView, SaveCallback {

	private CropImageView mCropImageView;

	/**
	 * Output size in pixels, 640 by 640 unless a launch passes positive width and height extras;
	 * because these fields are static, a size set by one launch stays for later launches.
	 */
	public static int CROP_WIDTH = 640;
	public static int CROP_HEIGHT = 640;

	private CropPicturePresenter mPresenter;

	@Override
	public void show(String msg) {
		super.showMsg(msg);
	}

	@Override
	protected void initView() {

		setContentView(R.layout.activity_croppicture);
		mCropImageView = (CropImageView) findViewById(R.id.crop_imageview);
		View headerview = findViewById(R.id.header_bar);
		ImageView backIv = (ImageView) headerview
				.findViewById(R.id.header_back_iv);
		backIv.setOnClickListener(this);

		TextView saveIv = (TextView) findViewById(R.id.save_btn);
		saveIv.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		mPresenter = new CropPicturePresenter(this, this);
		mPresenter.doInit(getIntent());
	}

	@Override
	protected void initReceiver() {

	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void saveData(Bundle savedInstanceState) {

	}

	@Override
	public TextView getTitleView() {

		return super.getTitleView();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.header_back_iv:

			mPresenter.onBack();
			break;

		case R.id.save_btn:

			mPresenter.onSave();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first down event of a back press reaches onBack, so holding the key does not
		// repeat it.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			mPresenter.onBack();
		}
		return false;
	}

	@Override
	public CropImageView getCropImageView() {

		return mCropImageView;
	}

	/**
	 * Reached through getSaveBack once the crop view saves; hands the Uri back to the caller as
	 * the activity result.
	 */
	@Override
	public void onSuccess(Uri uri) {

		Intent intent = new Intent();
		intent.setData(uri);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onError(String msg) {
		show(msg);
	}

	@Override
	public void showDialog() {
		super.showDialog();
	}

	@Override
	public void dismissDialog() {
		super.dismissDialog();
	}

	@Override
	public SaveCallback getSaveBack() {

		return this;
	}

}
