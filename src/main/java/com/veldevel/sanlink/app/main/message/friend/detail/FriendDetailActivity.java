/*
 * Shows one contact's profile and the actions allowed for it. The UserInfo passed in the intent is
 * the starting data. FriendDetailPresenter fills in the name, account, nickname and avatar, and
 * calls setLayout with a confirmed record or null, which decides which buttons are visible. Server
 * replies arrive as local broadcasts and are forwarded to the presenter, and a successful return
 * from the settings screen makes the presenter reload.
 */
package com.veldevel.sanlink.app.main.message.friend.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.common.picture.browse.PictureBrowseActivity;
import com.veldevel.sanlink.app.dialog.CustomDialogFragment;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.app.main.message.friend.detail.more.FriendSettingActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.manager.view.VideoManager;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 联系人详细信息页
 */
public class FriendDetailActivity extends BaseActivity implements View.OnClickListener,
        IFriendDetailView {

    private static final String TAG = "FriendDetailActivity";

    /**
     * Request code for FriendSettingActivity; onActivityResult reloads only for this code combined
     * with RESULT_OK.
     */
    public static final int REQUEST_SETTING = 1;

    /**
     * Starts as the intent extra and may be null; setLayout replaces it with the record the
     * presenter supplies.
     */
    private UserInfo mUserInfo;
    private FriendDetailPresenter mPresenter;
    private VideoManager mVideoManager;

    private ImageView mAvatarIv;
    private TextView mNameTv;
    private TextView mAccountTv;
    private TextView mNickNameTv;
    private TextView mSendTv;
    private TextView mVideoTv;
    private TextView mAddTv;
    private TextView mCleanTv;
    private RelativeLayout mSetRemarkRl;
    private TextView mMoreTv;

    public static void startActivity(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context, FriendDetailActivity.class);
        intent.putExtra("user_info", userInfo);
        // Sets the class loader UserInfo needs to be read back from the extras.
        intent.setExtrasClassLoader(UserInfo.class.getClassLoader());
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_friend_detail);
        mMoreTv = (TextView) findViewById(R.id.header_right);
        mAvatarIv = (ImageView) findViewById(R.id.friend_detail_avatar_iv);
        mNameTv = (TextView) findViewById(R.id.friend_detail_name_tv);
        mAccountTv = (TextView) findViewById(R.id.friend_detail_account_tv);
        mNickNameTv = (TextView) findViewById(R.id.friend_detail_nickname_tv);
        mSendTv = (TextView) findViewById(R.id.friend_detail_send_tv);
        mVideoTv = (TextView) findViewById(R.id.friend_detail_video_tv);
        mAddTv = (TextView) findViewById(R.id.friend_detail_add_tv);
        mCleanTv = (TextView) findViewById(R.id.chat_detail_clear_tv);
        mSetRemarkRl = (RelativeLayout) findViewById(R.id.friend_remark_set_rl);

        mMoreTv.setText(R.string.qh_more);
    }

    @Override
    protected void initListener() {
        mMoreTv.setOnClickListener(this);
        mAvatarIv.setOnClickListener(this);
        mSendTv.setOnClickListener(this);
        mVideoTv.setOnClickListener(this);
        mAddTv.setOnClickListener(this);
        mCleanTv.setOnClickListener(this);
        mSetRemarkRl.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qhcloud.qlink.get.user.info.response");
        intentFilter.addAction("com.qhcloud.qlink.add.be.friend.response");
        // Registered here and unregistered in onDestroy; replies are told apart by the two action
        // strings.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFriendDetailReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        setTitleText(R.string.qh_profile);
        // 数据
        mUserInfo = getIntent().getParcelableExtra("user_info");

        // 打电话
        mPresenter = new FriendDetailPresenter(this, this);
        // With no user in the intent, the call manager gets uid 0.
        mVideoManager = new VideoManager(this, mUserInfo != null ? mUserInfo.getUid() : 0,
                mPresenter.getCompanyId());

        // The clear-chat button stays hidden unless the account equals one fixed name, compared
        // without regard to case.
        if (mUserInfo != null && "zhiyin".equalsIgnoreCase(mUserInfo.getAccount())) {
            mCleanTv.setVisibility(View.VISIBLE);
        }
    }

    private BroadcastReceiver mFriendDetailReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.qhcloud.qlink.add.be.friend.response".equals(action)) {

                // Missing extras default to -1 for both the result and the seq.
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", -1);
                mPresenter.addBeFriendResponse(result, seq);
            } else if ("com.qhcloud.qlink.get.user.info.response".equals(action)) {

                int result = intent.getIntExtra("result", -1);
                ArrayList<UserInfo> list = intent.getParcelableArrayListExtra("list");
                long seq = intent.getLongExtra("seq", -1);

                mPresenter.getFriendResponse(result, list, seq);
            }
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.header_right:
            // The header button and the remark row open the same settings screen, whose result
            // comes back to onActivityResult.
            case R.id.friend_remark_set_rl:

                FriendSettingActivity.startActivity(this, mUserInfo, REQUEST_SETTING);
                break;
            case R.id.friend_detail_send_tv:

                // MainActivity is started first so the chat screen opens on top of it.
                MainActivity.startActivity(this);
                // setLayout shows the send button only in the branch that has just stored a
                // non-null mUserInfo.
                ChatActivity.startActivity(this, mUserInfo.getUid(), 1,
                        mPresenter.getCompanyId());
                break;
            case R.id.chat_detail_clear_tv:

                // Clearing runs only after the user confirms; cancel does nothing.
                CustomDialogFragment.Builder(getString(R.string.qh_clean_chat_),
                        new CustomDialogFragment.DialogListener() {

                    @Override
                    public void onConfirm(View view) {
                        mPresenter.clear();
                    }

                    @Override
                    public void onCancel(View view) {
                    }
                }).showDialog(getSupportFragmentManager());
                break;
            case R.id.friend_detail_video_tv:

                mVideoManager.showPop(mBaseView);
                break;
            case R.id.friend_detail_add_tv:

                mPresenter.addBeFriendRequest();
                break;
            case R.id.friend_detail_avatar_iv:

                // 浏览图片
                String mLetter = mUserInfo.getLetter();
                // A label containing the robot text shows the icon for the robot type, and the
                // other fixed label shows a bundled icon. Any other label, including a null one,
                // shows the stored avatar file with the default avatar as fallback.
                if (mLetter != null) {

                    if (mLetter.contains("机器人")) {

                        PictureBrowseActivity.startActivity(
                                this, MatchUtil.getRobotIcon(mUserInfo.getType()),
                                R.mipmap.icon_default_avatar);
                    } else if (mLetter.contains("知音")) {

                        PictureBrowseActivity.startActivity(
                                this, R.mipmap.icon_zhiyin,
                                R.mipmap.icon_default_avatar);
                    } else {

                        String path = FileUtil.getAvatarPath(this, mUserInfo.getUid());
                        PictureBrowseActivity.startActivity(
                                this, path, R.mipmap.icon_default_avatar);
                    }
                } else {

                    String path = FileUtil.getAvatarPath(this, mUserInfo.getUid());
                    PictureBrowseActivity.startActivity(
                            this, path, R.mipmap.icon_default_avatar);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public void setLayout(UserInfo userInfo) {

        // A null record hides send, video and remark; add is offered only when the intent carried
        // a user with a positive uid.
        if (userInfo == null) {

            mSendTv.setVisibility(View.GONE);
            mVideoTv.setVisibility(View.GONE);
            mAddTv.setVisibility(mUserInfo != null && mUserInfo.getUid() > 0 ?
                    View.VISIBLE : View.GONE);
            mSetRemarkRl.setVisibility(View.GONE);
        } else {

            mUserInfo = userInfo;
            mAddTv.setVisibility(View.GONE);

            // On the user's own profile no actions are shown.
            if (mUserInfo.getUid() == Constant.UID) {

                mSendTv.setVisibility(View.GONE);
                mVideoTv.setVisibility(View.GONE);
                mSetRemarkRl.setVisibility(View.GONE);
            } else {

                mSendTv.setVisibility(View.VISIBLE);
                // Video shows only for account type 0, and the remark row hides only for type 1.
                // For example, type 2 hides video but shows the remark row.
                mVideoTv.setVisibility(mUserInfo.getAccountType() ==
                        0 ? View.VISIBLE : View.GONE);
                mSetRemarkRl.setVisibility(mUserInfo.getAccountType() ==
                        1 ?
                        View.GONE : View.VISIBLE);
            }
        }
        // "More" opens the same settings as the remark row, so it shows where that row shows.
        mMoreTv.setVisibility(mSetRemarkRl.getVisibility());
    }

    @Override
    public void setAvatarId(int resId) {
        // The view is tagged with this class name under the image cache key before the load
        // starts.
        mAvatarIv.setTag(R.id.image_cache_key, FriendDetailActivity.class.getName());
        NewBitmapManager.loadBitmap(this, resId, mAvatarIv);
    }

    @Override
    public void setAvatarId(int resId, long uid) {

        // Loads the avatar for this uid, falling back to the default avatar.
        NewBitmapManager.loadBitmapForAvatar(this, resId, uid,
                R.mipmap.icon_default_avatar, mAvatarIv);
    }

    @Override
    public void setName(String name) {
        mNameTv.setText(name);
    }

    @Override
    public String getName() {
        // Returns the text currently displayed rather than a stored field.
        return mNameTv.getText().toString();
    }

    @Override
    public void setAccount(String account) {
        mAccountTv.setText(String.format(Locale.getDefault(),
                "%s:%s", getString(R.string.qh_account), account));
    }

    @Override
    public void setNickName(String nickName) {
        mNickNameTv.setText(String.format(Locale.getDefault(),
                "%s:%s", getString(R.string.qh_nickname), nickName));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The settings screen reports changes with RESULT_OK; any other result leaves the page as
        // it is.
        if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK) {
            mPresenter.init();
        }
    }

    @Override
    protected void onDestroy() {

        Log.i(TAG, "onDestroy");
        // The presenter is closed if it was created, the call popup is dismissed, and the receiver
        // is unregistered before the base class finishes destruction.
        if (mPresenter != null) {
            mPresenter.close();
        }
        mVideoManager.dismissPop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendDetailReceiver);
        super.onDestroy();
    }
}
