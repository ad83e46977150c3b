/*
 * Shows a group's join QR code. startActivity passes the group id, avatar and name as extras, and
 * initData fills the header from them and builds a GroupQRCodePresenter, whose constructor sends
 * the QR request at once. The reply arrives as a local broadcast, which this activity forwards to
 * the presenter; the presenter then draws the bitmap and tip back through the IGroupQRCodeView
 * methods. The save button opens a SavePictureManager popup, and choosing save asks the presenter
 * to write the QR layout to a file.
 */
package com.veldevel.sanlink.app.main.message.chat.detail.groupqrcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.view.SavePictureManager;
import com.veldevel.sanlink.view.NineImageView;

/**
 * 类功能描述:二维码
 */
public class GroupQRCodeActivity extends BaseActivity
		implements View.OnClickListener, IGroupQRCodeView {
	private static final String TAG = "GroupQRCodeActivity";
	private TextView mSaveTv, mNameTv, mTipTv;
	private NineImageView mAvatarIv;
	private ImageView mQrcodeIv;
	private RelativeLayout mQRCodeLayout;

	private int mGroupId;

	private SavePictureManager mSavePictureManager;

	private GroupQRCodePresenter mPresenter;

	/**
	 * @param groupId 群ID
	 * @param avatar  群头像
	 * @param name    群名称
	 */
	public static void startActivity(Context context, int groupId, String avatar, String name) {
		Intent intent = new Intent(context, GroupQRCodeActivity.class);
		intent.putExtra("group_id", groupId);
		intent.putExtra("avatar", avatar);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	@Override protected void initView() {
		setContentView(R.layout.activity_group_qrcode);
		mSaveTv = (TextView) findViewById(R.id.group_qrcode_save_tv);
		mQRCodeLayout = (RelativeLayout) findViewById(R.id.group_qrcode_layout);
		mAvatarIv = (NineImageView) findViewById(R.id.group_qrcode_avatar_iv);
		mNameTv = (TextView) findViewById(R.id.group_qrcode_name_tv);
		mQrcodeIv = (ImageView) findViewById(R.id.group_qrcode_iv);
		mTipTv = (TextView) findViewById(R.id.group_qrcode_tip_tv);
	}

	@Override protected void initListener() {
		mSaveTv.setOnClickListener(this);
	}

	/**
	 * Listens for the same action string that mGroupQRCodeReceiver checks, through
	 * LocalBroadcastManager, so only broadcasts sent within this app's process reach it.
	 */
	@Override protected void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(String.valueOf(69));
		LocalBroadcastManager.getInstance(this).registerReceiver(mGroupQRCodeReceiver, intentFilter);
	}

	@Override protected void initData(Bundle savedInstanceState) {
		setTitleText(R.string.qh_group_qrcode);

		Intent intent = getIntent();
		// Must be set before the presenter is built below, because its constructor sends the
		// request using getGroupId().
		mGroupId = intent.getIntExtra("group_id", 0);
		String avatar = intent.getStringExtra("avatar");
		String name = intent.getStringExtra("name");

		mAvatarIv.setList(this, avatar);
		mNameTv.setText(name);

		mSavePictureManager = new SavePictureManager(this);
		// Registering this activity as the listener is why the popup's cancel and save ids are
		// handled in onClick.
		mSavePictureManager.setListener(this);

		mPresenter = new GroupQRCodePresenter(this, this);

	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_qrcode_save_tv:
			mSavePictureManager.showPop(mBaseView);
			break;
		case R.id.pop_save_cancel_tv:
			mSavePictureManager.dismissPop();
			break;
		case R.id.pop_save_picture_tv:
			mSavePictureManager.dismissPop();
			mPresenter.saveBitmap();
			break;
		default:break;
		}
	}

	/**
	 * Passes the reply's result, payload and sequence number to the presenter, which drops replies
	 * whose sequence it does not hold; a broadcast without a response extra is ignored.
	 */
	private BroadcastReceiver mGroupQRCodeReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			JniResponse response = (JniResponse) intent.getParcelableExtra("response");
			if (String.valueOf(69).equals(action)) {
				if (response != null) {
					mPresenter.createQRCodeResponse(response.getResult(), response.getObj(),
							response.getSeq());
				}
			}
		}
	};

	@Override protected void saveData(Bundle outState) {

	}

	@Override public int getGroupId() {
		return mGroupId;
	}

	/**
	 * Null or recycled bitmaps are skipped, because drawing a recycled bitmap throws.
	 */
	@Override public void setQRCodeView(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		mQrcodeIv.setImageBitmap(bitmap);
	}

	@Override public void setTip(String tip) {
		mTipTv.setText(tip);
	}

	/**
	 * Supplies the layout that saveBitmap draws into the image written to storage.
	 */
	@Override public View getView() {
		return mQRCodeLayout;
	}

	/**
	 * The presenter is closed and the receiver unregistered here, so later replies are no longer
	 * delivered to this finished screen.
	 */
	@Override protected void onDestroy() {
		if (mPresenter != null) {
			mPresenter.close();
		}
		mSavePictureManager.dismissPop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mGroupQRCodeReceiver);
		super.onDestroy();
	}
}
