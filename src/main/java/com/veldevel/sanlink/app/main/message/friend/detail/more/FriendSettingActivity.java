/*
 * Screen for editing a friend's remark and for deleting the friend; it is opened for a result,
 * with the friend passed as a parcelable. Clicks go to FriendSettingPresenter, which sends the
 * requests. Replies come back as local broadcasts whose action is a number string, and the
 * receiver forwards the result and seq to the matching presenter method. A saved remark sets
 * RESULT_OK and finishes the screen, while a successful delete returns to the main activity
 * through the presenter.
 */
package com.veldevel.sanlink.app.main.message.friend.detail.more;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.dialog.CustomDialogFragment;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

import java.util.Locale;

/**
 * Desc：好友设置页面
 */
public class FriendSettingActivity extends BaseActivity implements View.OnClickListener
        , IFriendSettingView {
    private static final String TAG = "FriendSettingActivity";
    private TextView mSaveTv;
    private ClearEditText mRemarkEt;
    private TextView mDeleteTv;
    private UserInfo mUserInfo;
    private FriendSettingPresenter mPresenter;

    public static void startActivity(Activity activity, UserInfo info, int requestCode) {
        Intent intent = new Intent(activity, FriendSettingActivity.class);
        intent.putExtra("user_info", info);
        // Sets the class loader so the receiving side can unmarshal the UserInfo parcelable from
        // the extras.
        intent.setExtrasClassLoader(UserInfo.class.getClassLoader());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_friend_setting);
        mSaveTv = (TextView) findViewById(R.id.header_right);
        mRemarkEt = (ClearEditText) findViewById(R.id.friend_setting_remark_et);
        mDeleteTv = (TextView) findViewById(R.id.friend_setting_delete_tv);
        //设置输入框限长20
        mRemarkEt.addTextChangedListener(new LengthLimitTextWatcher(mRemarkEt, 20));
        mSaveTv.setText(R.string.qh_save);
        mSaveTv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        mSaveTv.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // In the receiver below, action 18 routes to the remark reply and 9 to the delete reply;
        // without registering both here, those replies never reach the presenter.
        filter.addAction(String.valueOf(18));
        filter.addAction(String.valueOf(9));
        LocalBroadcastManager.getInstance(this).registerReceiver(mFriendSettingReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_setting);
        // mUserInfo must be set before the presenter is built, because the presenter's constructor
        // reads getUserInfo at once to fill the remark field.
        mUserInfo = getIntent().getParcelableExtra("user_info");
        mPresenter = new FriendSettingPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle saveInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right:
                // The dialog opens first; the presenter then validates and sends, and validation
                // failures come back through onFailed.
                showDialog();
                mPresenter.updateRemark();
                break;
            case R.id.friend_setting_delete_tv:
                if (mUserInfo == null) {
                    showMsg(R.string.qh_no_friend);
                    return;
                }
                String nickname = mUserInfo.getNickname();
                String remark = mUserInfo.getRemark();
                // The confirmation text uses the remark, or the nickname when the remark is empty;
                // deletion only starts from onConfirm.
                remark = TextUtils.isEmpty(remark) ? nickname : remark;
                CustomDialogFragment.Builder(String.format(Locale.getDefault(),
                        getString(R.string.qh_delete_friend_tip1), remark), new CustomDialogFragment
                        .DialogListener() {
                    @Override
                    public void onConfirm(View view) {
                        mPresenter.deleteFriend();
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                }).showDialog(getSupportFragmentManager());
                break;
        }
    }

    @Override
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public void setRemark(String remark) {
        mRemarkEt.setText(remark);
    }

    @Override
    public String getRemark() {
        return mRemarkEt.getText().toString();
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        showMsg(R.string.qh_success_update);
        // RESULT_OK tells the opener that used startActivityForResult that the remark changed.
        setResult(RESULT_OK);
        finish();
    }

    private BroadcastReceiver mFriendSettingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(18).equals(action)) {
                // A broadcast with no response extra is ignored.
                if (response != null) {
                    mPresenter.updateRemarkResponse(response.getResult(), response.getSeq());
                }
            } else if (String.valueOf(9).equals(action)) {
                if (response != null) {
                    mPresenter.deleteFriendResponse(response.getResult(), response.getSeq());
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // The presenter is null-checked because only initData creates it.
        if (mPresenter != null) {
            mPresenter.close();
        }
        // Unregistering here stops replies arriving after the presenter is closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendSettingReceiver);
        super.onDestroy();
    }

}
