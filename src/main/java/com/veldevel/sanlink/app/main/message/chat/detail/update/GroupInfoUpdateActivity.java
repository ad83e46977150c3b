/*
 * Edits one text field of a group, chosen by the type extra: the group's name, its announcement,
 * or the user's own nickname in it. initData sets the title, byte limit, starting text and
 * editability from the intent extras, then builds the presenter. Tapping finish shows a dialog and
 * asks the presenter to send the update. The server's reply arrives as a local broadcast handed to
 * the presenter, which either calls onSuccess to return RESULT_OK and close the screen, or calls
 * onFailed.
 */
package com.veldevel.sanlink.app.main.message.chat.detail.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

public class GroupInfoUpdateActivity extends BaseActivity implements View.OnClickListener, IGroupInfoUpdateView {

    private static final String TAG = "GroupInfoUpdateActivity";

    /**
     * Type codes shared with the presenter, which branches on them for both the request and the
     * reply.
     */
    public static final int TYPE_NAME = 1;
    public static final int TYPE_ANNOUNCEMENT = 2;
    public static final int TYPE_NICKNAME = 3;

    /**
     * Upper limit on the entered text, one less than the field's nominal size: 63 for name and
     * nickname, 255 for announcement.
     */
    private int mMaxSize;
    private TextView mFinishView;
    private TextView mNameTv;
    private EditText mNameEt;
    private TextView mGroupInfoTip;

    private int mGroupId;
    private int mType;

    private GroupInfoUpdatePresenter mPresenter;

    /**
     * Remembers where the last edit inserted text and how much, so afterTextChanged can undo just
     * that insertion.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        int start;
        int count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.start = start;
            this.count = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Measures bytes in the platform default charset, not characters. With a limit of 63,
            // text of 60 bytes plus five pasted ASCII letters gives 65 bytes, so those five are
            // deleted, a message is shown, and the caret moves to the end.
            if (s.toString().getBytes().length > mMaxSize) {
                s.delete(start, start + count);
                showMsg(R.string.qh_input_error);
                mNameEt.setText(s.toString());
                mNameEt.setSelection(s.length());
            }
        }
    };

    /**
     * Both action strings are handled identically. A broadcast without a response parcel is
     * dropped, and the presenter itself discards replies whose seq it did not send.
     */
    private BroadcastReceiver mGroupInfoUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(67).equals(action)) {
                if (response == null) {
                    return;
                }
                mPresenter.updateResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf(77).equals(action)) {
                if (response == null) {
                    return;
                }
                mPresenter.updateResponse(response.getResult(), response.getObj(), response.getSeq());
            }
        }
    };

    /**
     * Keys must match those read in initData; passing enable as false opens the screen read-only.
     */
    public static void startActivity(Context context, int groupId, String name, int type, boolean enable) {
        Intent intent = new Intent(context, GroupInfoUpdateActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("default_text", name);
        intent.putExtra("type", type);
        intent.putExtra("enable", enable);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_groupinfo_update);
        mFinishView = (TextView) findViewById(R.id.groupinfo_update_finish_tv);
        mNameTv = (TextView) findViewById(R.id.groupinfo_update_name_tv);
        mNameEt = (EditText) findViewById(R.id.groupinfo_update_name_et);
        mGroupInfoTip = (TextView) findViewById(R.id.groupinfo_update_name_tip);
    }

    @Override
    protected void initListener() {
        mFinishView.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(67));
        filter.addAction(String.valueOf(77));
        // Registered here and unregistered in onDestroy, so replies are only processed while the
        // screen exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mGroupInfoUpdateReceiver, filter);
    }

    @Override
    protected void initData(Bundle bundle) {
        int nameId = 0;
        Intent intent = getIntent();
        mGroupId = intent.getIntExtra("group_id", 0);
        mType = intent.getIntExtra("type", 0);

        if (mType == TYPE_NAME) {// 群名称
            nameId = R.string.qh_group_name;
            mGroupInfoTip.setVisibility(View.VISIBLE);
            mMaxSize = 64;
        } else if (mType == TYPE_ANNOUNCEMENT) {// 群公告
            nameId = R.string.qh_group_announcement;
            mGroupInfoTip.setVisibility(View.VISIBLE);
            mMaxSize = 256;
        } else if (mType == TYPE_NICKNAME) {// 群名片
            nameId = R.string.qh_group_nickname;
            mGroupInfoTip.setVisibility(View.GONE);
            mMaxSize = 64;
        }
        // The decrement applies after every branch; for an unrecognized type, nameId stays 0 and
        // the limit ends at -1.
        mMaxSize--;
        setTitleText(nameId);
        mNameTv.setText(nameId);
        String defaultText = intent.getStringExtra("default_text");
        mNameEt.setText(defaultText);
        mNameEt.setSelection(mNameEt.getText().length());
        LogUtils.e(null, "maxSize=" + mMaxSize);
        // Length enforcement is delegated to LengthLimitTextWatcher with the reduced limit.
        mNameEt.addTextChangedListener(new LengthLimitTextWatcher(mNameEt, mMaxSize, true));
        // Defaults to true when the extra is missing; false disables both editing and the finish
        // button.
        boolean enable = intent.getBooleanExtra("enable", true);
        mNameEt.setEnabled(enable);
        mFinishView.setEnabled(enable);
        mPresenter = new GroupInfoUpdatePresenter(this, this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.groupinfo_update_finish_tv) {
            // The dialog goes up before the request is made; the presenter can report a failure
            // synchronously through onFailed, or later when the broadcast reply comes in.
            showDialog();
            mPresenter.updateRequest();
        }
    }

    @Override
    public int getGroupId() {
        return mGroupId;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public String getName() {
        return mNameEt.getText().toString();
    }

    @Override
    public void onSuccess() {
        // Returns RESULT_OK to the caller and closes the screen after the success message.
        super.onSuccess();
        showMsg(R.string.qh_success_update);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.close();
        }
        // Pairs with the registration in initReceiver; the presenter is closed first.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGroupInfoUpdateReceiver);
        super.onDestroy();
    }
}
