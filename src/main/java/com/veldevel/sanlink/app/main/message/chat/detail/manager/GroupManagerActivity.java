/*
 * Group management screen. It reads the group id from its launch intent, and when the
 * change-permission row is tapped it opens GroupMemberActivity for a result. It closes itself if
 * that screen returns RESULT_OK.
 */
package com.veldevel.sanlink.app.main.message.chat.detail.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.message.chat.detail.manager.groupmember.GroupMemberActivity;

public class GroupManagerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code passed to GroupMemberActivity and matched again in onActivityResult.
	 */
	public static final int  REQUEST_CHANGE_PERMISSION = 1;
	private static final String TAG = "GroupManagerActivity";
	private RelativeLayout mChangePermissionLayout;

	private int mGroupId;

	public static void startActivity(Context context, int groupId) {
		Intent intent = new Intent(context, GroupManagerActivity.class);
		intent.putExtra("group_id", groupId);
		context.startActivity(intent);
	}

	@Override protected void initView() {
		setContentView(R.layout.activity_group_manager);
		mChangePermissionLayout = (RelativeLayout) findViewById(R.id.group_manager_change_permission_layout);
	}

	@Override protected void initListener() {
		mChangePermissionLayout.setOnClickListener(this);
	}

	@Override protected void initData(Bundle savedInstanceState) {
		setTitleText(R.string.qh_group_manage);
		Intent intent = getIntent();
		// A missing group_id extra reads as 0.
		mGroupId = intent.getIntExtra("group_id", 0);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_manager_change_permission_layout:
			GroupMemberActivity.startActivityForResult(this, mGroupId, 0,
					REQUEST_CHANGE_PERMISSION, 1);
			break;
		default:break;
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the permission request finishes this screen; a cancelled one
		// leaves it open.
		if (requestCode == REQUEST_CHANGE_PERMISSION) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	@Override protected void initReceiver() {

	}

	@Override protected void saveData(Bundle outState) {

	}

}
