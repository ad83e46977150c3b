/*
 * Shows one company member's details and lets the user chat, add them as a friend, open friend
 * settings or toggle a permission. The activity reads company, member and department ids and a
 * from-chat flag from its launching intent, creates a MemberDetailPresenter, and asks it to load
 * data on every resume. The IMemberDetailView methods it implements fill the name, nickname,
 * account, avatar and button visibility, and show or hide a loading dialog. Clicks either go to
 * the presenter or open ChatActivity or FriendSettingActivity. A local broadcast receiver,
 * registered in initReceiver and removed in onDestroy, passes responses to presenter callbacks by
 * action string.
 */
package com.veldevel.sanlink.app.main.message.company.member;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.app.main.message.friend.detail.more.FriendSettingActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.CommonUtil;

import java.util.ArrayList;

/**
 * 企业联系人详情
 */
public class MemberDetailActivity extends BaseActivity implements View.OnClickListener, IMemberDetailView {
    //公司id
    private int mCompanyId;
    /**
     * Department id from the "departId" extra, 0 when absent; read back only through getDepartId.
     */
    private int mDepartId;
    //联系人id
    private int mUid;
    private boolean adminMode = false;
    public static final int REQUEST_EDIT_MEMBER = 206;
    public static final int REQUEST_SETTING = 1;
    private TextView nameTv;
    private TextView accountTv;
    private ImageView avatarIv;
    private Button msgBtn;
    private Button saveBtn;
    private Button addBtn;
    private ImageView rightBtnIv;
    private TextView nicknameTv;
    private boolean isEdit = false;
    private boolean chatMode = false;
    private RelativeLayout mRemarkRL;
    private DBMember memberInfo;
    private UserInfo mUserInfo;
    private boolean isFromChat = false;
    private ImageButton mEnabledPermission;
    private RelativeLayout mPermissionBar;
    private MemberDetailPresenter mPresenter;
    /**
     * Sends each local broadcast to a presenter callback or a toast according to its action
     * string. Most actions carry their payload in the "response" parcelable extra. Broadcasts that
     * arrive while mPresenter is null are dropped.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mPresenter == null) {
                return;
            }
            String action = intent.getAction();
            JniResponse resp = intent.getParcelableExtra("response");
            if (action.equals(String.valueOf(174))) {
                mPresenter.queryPermissionResponse(resp);

            } else if (action.equals(String.valueOf(173))) {
                mPresenter.setPermissionResponse(resp);

            } else if (String.valueOf(5).equals(action)) {//添加朋友
                // A null response is ignored. Result 0 shows the request-sent toast, and any other
                // result code is turned into a message by ErrorMsgManager.
                if (resp != null) {
                    if (resp.getResult() == 0) {
                        showToast(getString(R.string.friend_add_request_send));
                    } else {
                        showToast(ErrorMsgManager.getString(MemberDetailActivity.this, resp.getResult()));
                    }
                }
            } else if ("com.qhcloud.qlink.get.user.info.response".equals(action)) {//自动获取好友头像、昵称
                // Missing extras fall back to -1 for both result and seq, and the presenter
                // receives these values unchanged.
                int result = intent.getIntExtra("result", -1);
                ArrayList<UserInfo> users = intent.getParcelableArrayListExtra("list");
                long seq = intent.getLongExtra("seq", -1);
                mPresenter.getUserInfoResponse(result, users, seq);

            } else if (String.valueOf(135).equals(action) ||
                    String.valueOf(134).equals(action)) {
                mPresenter.leaveResponse(resp);
            }
        }
    };

    /**
     * Launches this screen. The extra keys must match those read in initData; note that the
     * account id travels under "memberId".
     */
    public static void startActivity(Context context, int companyId,
                                     int accountId,
                                     int departId,
                                     boolean isFromChat) {
        Intent intent = new Intent(context, MemberDetailActivity.class);
        intent.putExtra("companyId", companyId);
        intent.putExtra("memberId", accountId);
        intent.putExtra("departId", departId);
        intent.putExtra("isFromChat", isFromChat);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_member_detail);
        nameTv = (TextView) findViewById(R.id.member_name_tv);
        accountTv = (TextView) findViewById(R.id.member_account_tv);
        avatarIv = (ImageView) findViewById(R.id.member_avatar_icon);
        msgBtn = (Button) findViewById(R.id.member_send_msg_btn);
        saveBtn = (Button) findViewById(R.id.member_save_btn);
        addBtn = (Button) findViewById(R.id.member_add_friend_btn);
        rightBtnIv = (ImageView) findViewById(R.id.header_right_iv);
        nicknameTv = (TextView) findViewById(R.id.member_nick_name_tv);
        rightBtnIv.setImageResource(R.mipmap.more);
        rightBtnIv.setVisibility(View.VISIBLE);
        mRemarkRL = (RelativeLayout) findViewById(R.id.friend_remark_set_rl);
        mEnabledPermission = (ImageButton) findViewById(R.id.checkRecommandBtn);
        mPermissionBar = (RelativeLayout) findViewById(R.id.permission_bar);
    }

    @Override
    protected void initListener() {
        msgBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        rightBtnIv.setOnClickListener(this);
        mRemarkRL.setOnClickListener(this);
        mEnabledPermission.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        // Only actions added here reach onReceive. The receiver is app-local and is unregistered
        // in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(131));
        filter.addAction(String.valueOf(135));
        filter.addAction(String.valueOf(5));
        filter.addAction("com.qhcloud.qlink.get.user.info.response");
        filter.addAction(String.valueOf(134));

        filter.addAction(String.valueOf(174));
        filter.addAction(String.valueOf(173));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing member and company ids default to -1 and the department to 0. The presenter is
        // created after the ids are set, so onResume can pass them on.
        mUid = getIntent().getIntExtra("memberId", -1);
        mCompanyId = getIntent().getIntExtra("companyId", -1);
        mDepartId = getIntent().getIntExtra("departId", 0);
        isFromChat = getIntent().getBooleanExtra("isFromChat", false);
        setTitleText(R.string.team_member_title);
        mPresenter = new MemberDetailPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onResume() {
        // This runs on every resume, not only the first, so returning from FriendSettingActivity
        // reloads the member data.
        if (mPresenter != null) {
            mPresenter.initData(mCompanyId, mUid);
        }
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * @param flag is friend
     */
    @Override
    public void setFriendButtonVisible(boolean flag) {
        // Example: flag true hides the add-friend button and shows the send-message button; false
        // does the reverse. The null checks allow calls before the views are bound.
        if (addBtn != null) {
            addBtn.setVisibility(flag ? View.GONE : View.VISIBLE);
        }
        if (msgBtn != null) {
            msgBtn.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void initView(DBMember memberInfo, UserInfo userInfo) {
        // memberInfo is replaced even with null, but mUserInfo keeps its old value when userInfo
        // is null. onClick later reads memberInfo's uid.
        this.memberInfo = memberInfo;
        if (memberInfo != null && nameTv != null) {
            nameTv.setText(memberInfo.getName());
        }
        if (userInfo != null) {
            this.mUserInfo = userInfo;
            String nickName = userInfo.getNickname();
            if (nicknameTv != null) {
                nicknameTv.setText(nickName);
            }
            if (accountTv != null) {
                accountTv.setText(userInfo.getAccount());
            }
            CommonUtil.showAvatar(this, avatarIv, userInfo);
        }
        // The 32-character account check runs after the texts are filled and can still hide the
        // add button and the permission bar. isRobot accepts null.
        isRobot(userInfo);
        // A user whose uid equals Constant.UID never sees the permission bar.
        if (userInfo != null && userInfo.getUid() == Constant.UID) {
            mPermissionBar.setVisibility(View.GONE);
        }
    }

    public void isRobot(UserInfo mUserInfo) {
        // Matches only a non-null account of exactly 32 characters. In that case send-message is
        // forced visible and add-friend and the permission bar are hidden, overriding any earlier
        // setFriendButtonVisible choice.
        if (mUserInfo != null && mUserInfo.getAccount()!=null && mUserInfo.getAccount().length() == 32) {
            if (addBtn != null) addBtn.setVisibility(View.GONE);
            if (msgBtn != null) msgBtn.setVisibility(View.VISIBLE);
            mPermissionBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView(UserInfo userInfo) {
        // This is a lighter refresh: only mUserInfo, the avatar and the 32-character check change,
        // while the name, nickname and account texts stay as they were.
        if (userInfo != null) {
            this.mUserInfo = userInfo;
            isRobot(userInfo);
            CommonUtil.showAvatar(this, avatarIv, userInfo);
        }
    }

    @Override
    public int getDepartId() {
        return mDepartId;
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    @Override
    public ImageView getRightBtn() {
        return rightBtnIv;
    }

    @Override
    public ImageButton getCheckBox() {
        return mEnabledPermission;
    }

    @Override
    public RelativeLayout getPermissionBar() {
        return mPermissionBar;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkRecommandBtn:
                mPresenter.clickCheckBox();
                break;
            case R.id.member_send_msg_btn://发送消息
                int companyId = mCompanyId;
                // The company id reaches the chat only when no user info is loaded or the account
                // is exactly 32 characters. For example, a 5-character account sends companyId 0.
                // This screen then finishes.
                if (mUserInfo != null && (mUserInfo.getAccount() == null || mUserInfo.getAccount().length() != 32)) {
                    companyId = 0;
                }
                ChatActivity.startActivity(this, memberInfo.getUid(), 1, companyId);
                finish();
                break;
            case R.id.member_save_btn:
                showDialog();
                break;
            case R.id.member_add_friend_btn://添加联系人
                // Uses memberInfo's uid, not mUserInfo's.
                mPresenter.addFriend(memberInfo.getUid());
                break;
            case R.id.header_right_iv:
                mPresenter.showPopWindow(v);
                break;
            case R.id.friend_remark_set_rl:
                // Opens friend settings with mUserInfo and the value 1. The data is reloaded by
                // onResume on return.
                FriendSettingActivity.startActivity(MemberDetailActivity.this, mUserInfo, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess() {
        // Tells listeners of the member-update action to refresh, then closes. When the screen was
        // opened from chat, it also opens MainActivity before the base class handles the success.
        Intent intent = new Intent("com.qhcloud.dabao.get.company.member.update");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
        if (isFromChat) {
            MainActivity.startActivity(this);
        }
        super.onSuccess();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter, then unregisters the receiver that initReceiver registered.
        if (mPresenter != null) {
            mPresenter.close();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

}
