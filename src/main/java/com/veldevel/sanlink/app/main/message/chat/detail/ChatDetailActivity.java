/*
 * Shows and edits the settings of one chat room. These are the member grid, mute switch,
 * clear-history and quit actions, and for group rooms the name, QR code, announcement, nickname
 * and manager entries. The activity is the view half of a presenter pair: it hands itself to
 * ChatDetailPresenter, which calls back through the IChatDetailView setters and reads the room id,
 * type, company and cached group texts through the getters. The room fields come from the
 * launching intent built by startActivity. Refreshes start in onResume, and results arrive as
 * local broadcasts that the receiver forwards to the presenter. The presenter is closed and the
 * receiver unregistered in onDestroy.
 */
package com.veldevel.sanlink.app.main.message.chat.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.NoScrollGridView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.dialog.CustomDialogFragment;
import com.veldevel.sanlink.app.main.message.chat.detail.manager.GroupManagerActivity;
import com.veldevel.sanlink.app.main.message.chat.detail.member.MemberActivity;
import com.veldevel.sanlink.app.main.message.friend.detail.FriendDetailActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.List;
import java.util.Locale;

public class ChatDetailActivity extends BaseActivity implements View.OnClickListener, IChatDetailView {
    private static final String TAG = "ChatDetailActivity";
    /**
     * setCount compares the member count with this to decide on the "more members" link. For
     * example, 29 members shows it and 28 hides it.
     */
    public static final int MAX_SHOW_MEMBER = 28;
    private NoScrollGridView mGridView;
    private TextView mMemberMoreView;// 更多的同事

    private RelativeLayout mMuteNotificationLayout; // 免打扰开关
    private SwitchCompat mMuteNotificationSwitch; // 免打扰开关
    private TextView mClearTv;
    private TextView mQuitTv;
    //群聊相关设置
    private RelativeLayout mGroupNameLayout; // 群聊名称
    private TextView mGroupNameTv;
    private RelativeLayout mGroupQRCodeLayout; // 群聊二维码
    private RelativeLayout mGroupAnnouncementLayout; //群公告
    private TextView mGroupAnnouncementTv;
    private RelativeLayout mGroupNicknameLayout; // 群聊昵称
    private TextView mGroupNicknameTv;
    private RelativeLayout mGroupManagerLayout; // 群聊管理
    /**
     * Read once from the launching intent in initData, falling back to 0 when an extra is missing.
     * The branches below treat room type 1 as a single chat and 2 as a group chat.
     */
    private int mRoomId;
    private int mRoomType;
    private int mCompanyId;
    private ChatDetailFriendAdapter mAdapter;
    private ChatDetailPresenter mPresenter;
    /**
     * These hold the raw texts handed in by the presenter, which may be null or empty. The edit
     * actions therefore receive the real value, not the "not set" text shown on screen.
     */
    private String mGroupName;
    private String mGroupNickname;
    private String mGroupAnnouncement;

    /**
     * The extra keys written here must match those read in initData, or the room fields fall back
     * to 0.
     */
    public static void startActivity(Context context, int roomId, int type, int companyId) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_type", type);
        intent.putExtra("companyId", companyId);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_chat_detail);
        mGridView = (NoScrollGridView) findViewById(R.id.chat_detail_friend_gv);
        mMemberMoreView = (TextView) findViewById(R.id.chat_detail_friend_tv);
        mMuteNotificationLayout = (RelativeLayout) findViewById(R.id.chat_detail_mute_notification_layout);
        mMuteNotificationSwitch = (SwitchCompat) findViewById(R.id.chat_detail_mute_notification_switch);
        mClearTv = (TextView) findViewById(R.id.chat_detail_clear_tv);
        mQuitTv = (TextView) findViewById(R.id.chat_detail_quit_tv);
        mGroupNameLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_name_layout);
        mGroupNameTv = (TextView) findViewById(R.id.chat_detail_group_name_tv);
        mGroupQRCodeLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_qrcode_layout);
        mGroupAnnouncementLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_announcement_layout);
        mGroupAnnouncementTv = (TextView) findViewById(R.id.chat_detail_group_announcement_tv);
        mGroupNicknameLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_nickname_layout);
        mGroupNicknameTv = (TextView) findViewById(R.id.chat_detail_group_nickname_tv);
        mGroupManagerLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_manager_layout);
    }

    @Override
    protected void initListener() {
        mGridView.setOnItemClickListener(mItemListener);
        mMemberMoreView.setOnClickListener(this);
        mClearTv.setOnClickListener(this);
        mMuteNotificationSwitch.setOnClickListener(mMuteNotificationListener);
        mQuitTv.setOnClickListener(this);
        mGroupNameLayout.setOnClickListener(this);
        mGroupQRCodeLayout.setOnClickListener(this);
        mGroupAnnouncementLayout.setOnClickListener(this);
        mGroupNicknameLayout.setOnClickListener(this);
        mGroupManagerLayout.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Every action added here needs a matching branch in mChatDetailReceiver. The local
        // broadcast manager delivers only broadcasts sent through it within this process.
        intentFilter.addAction(String.valueOf(75));
        intentFilter.addAction("com.qhcloud.qlink.get.group.info.response");
        intentFilter.addAction("com.qhcloud.qlink.chat.info.update");
        intentFilter.addAction("com.qhcloud.qlink.friend.update");
        intentFilter.addAction(String.valueOf(102));
        LocalBroadcastManager.getInstance(this).registerReceiver(mChatDetailReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_details);
        Intent intent = getIntent();
        mRoomId = intent.getIntExtra("room_id", 0);
        mRoomType = intent.getIntExtra("room_type", 0);
        mCompanyId = intent.getIntExtra("companyId", 0);
        // Type 1 hides the quit and mute entries and type 2 shows them. Any other type leaves the
        // layout's defaults unchanged.
        if (mRoomType == 1) {
            mQuitTv.setVisibility(View.GONE);//单聊无退出群聊按钮
            mMuteNotificationLayout.setVisibility(View.GONE);//单聊无消息免打扰
        } else if (mRoomType == 2) {
            mQuitTv.setVisibility(View.VISIBLE);
            mMuteNotificationLayout.setVisibility(View.VISIBLE);
        }
        // onResume, the click handlers and the receiver all call mPresenter without a null check,
        // so it has to be set here.
        mPresenter = new ChatDetailPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle bundle) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A refresh runs on every return to this screen, so changes made in the member, manager or
        // friend screens show when those screens close.
        mPresenter.onRefresh();
    }

    @Override
    public void onClick(View v) {
        int roomType = mRoomType;
        switch (v.getId()) {
            case R.id.chat_detail_friend_tv:
                MemberActivity.startActivity(this, mRoomId);
                break;
            case R.id.chat_detail_clear_tv:
                // 删除聊天记录
                CustomDialogFragment.Builder(getString(R.string.qh_clean_chat_),
                        new CustomDialogFragment.DialogListener() {
                            @Override
                            public void onConfirm(View v) {
                                mPresenter.clear();
                            }

                            @Override
                            public void onCancel(View v) {
                            }
                        }).showDialog(getSupportFragmentManager());
                break;
            case R.id.chat_detail_quit_tv:
                // 退出聊天群
                CustomDialogFragment.Builder(getString(R.string.qh_quit_group_chat_),
                        new CustomDialogFragment.DialogListener() {
                            @Override
                            public void onConfirm(View v) {
                                mPresenter.quitRequest();
                            }

                            @Override
                            public void onCancel(View v) {
                            }
                        }).showDialog(getSupportFragmentManager());
                break;
            case R.id.chat_detail_group_name_layout:// 修改群组名称
                // The second argument selects the field: 1 for name, 2 for announcement, 3 for
                // nickname. Each is paired with its current raw value, which may be null.
                mPresenter.updateGroupInfo(getGroupName(), 1);
                break;
            case R.id.chat_detail_group_qrcode_layout: // 打开群组二维码
                mPresenter.openGroupQRCode();
                break;
            case R.id.chat_detail_group_announcement_layout: // 更新群公告
                mPresenter.updateGroupInfo(getGroupAnnouncement(), 2);
                break;
            case R.id.chat_detail_group_nickname_layout:// 修改群组昵称
                mPresenter.updateGroupInfo(getGroupNickname(), 3);
                break;
            case R.id.chat_detail_group_manager_layout:// 群组管理
                GroupManagerActivity.startActivity(this, mRoomId);
                break;
            default:
                break;
        }
    }

    @Override
    public void showLayout(int uid) {
        // Single chats hide every group entry. Other types show them all, but the manager entry
        // appears only when the given uid equals Constant.UID.
        if (mRoomType == 1) {
            mGroupNameLayout.setVisibility(View.GONE);
            mGroupQRCodeLayout.setVisibility(View.GONE);
            mGroupAnnouncementLayout.setVisibility(View.GONE);
            mGroupNicknameLayout.setVisibility(View.GONE);
            mGroupManagerLayout.setVisibility(View.GONE);
        } else {
            mGroupNameLayout.setVisibility(View.VISIBLE);
            mGroupQRCodeLayout.setVisibility(View.VISIBLE);
            mGroupAnnouncementLayout.setVisibility(View.VISIBLE);
            mGroupNicknameLayout.setVisibility(View.VISIBLE);
            mGroupManagerLayout.setVisibility(uid == Constant.UID ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public String getGroupName() {
        return mGroupName;
    }

    @Override
    public void setGroupName(String groupName) {
        mGroupName = groupName;
        String shown;
        // The field keeps the raw value while the label shows the "not set" string for null or
        // empty text. The announcement and nickname setters below follow the same pattern.
        if (TextUtils.isEmpty(groupName)) {
            shown = getString(R.string.qh_not_set);
        } else {
            shown = groupName;
        }
        mGroupNameTv.setText(shown);
    }

    @Override
    public String getGroupAnnouncement() {
        return mGroupAnnouncement;
    }

    @Override
    public void setGroupAnnouncement(String groupAnnouncement) {
        mGroupAnnouncement = groupAnnouncement;
        String shown;
        if (TextUtils.isEmpty(groupAnnouncement)) {
            shown = getString(R.string.qh_not_set);
        } else {
            shown = groupAnnouncement;
        }
        mGroupAnnouncementTv.setText(shown);
    }

    @Override
    public String getGroupNickname() {
        return mGroupNickname;
    }

    @Override
    public void setGroupNickname(String groupNickname) {
        mGroupNickname = groupNickname;
        String shown;
        if (TextUtils.isEmpty(groupNickname)) {
            shown = getString(R.string.qh_not_set);
        } else {
            shown = groupNickname;
        }
        mGroupNicknameTv.setText(shown);
    }

    /**
     * 在标题中显示成员数量
     */
    @Override
    public void setCount(int count) {
        // The title becomes the details string followed by the count in parentheses, so a count of
        // 5 appends "(5)".
        setTitleText(String.format(Locale.getDefault(),
                "%s(%d)", getString(R.string.qh_details), count));
        // 最大显示28个同事
        if (count > MAX_SHOW_MEMBER) {
            mMemberMoreView.setVisibility(View.VISIBLE);
        } else {
            mMemberMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMuteNotification(boolean checked) {
        mMuteNotificationSwitch.setChecked(checked);
    }

    @Override
    public boolean getMuteNotification() {
        // This reads the switch itself, so it reflects the state the user's latest tap left it in.
        return mMuteNotificationSwitch.isChecked();
    }

    @Override
    public int getRoomId() {
        return mRoomId;
    }

    @Override
    public int getRoomType() {
        return mRoomType;
    }

    @Override
    public void setAdapter(List<Object> list) {
        // The adapter is built on the first call, and later calls only swap its list. The grid
        // therefore keeps the same adapter instance across refreshes.
        if (mAdapter == null) {
            mAdapter = new ChatDetailFriendAdapter(this, list);
            mGridView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
    }

    @Override
    public int getCompanyId() {
        return mCompanyId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The presenter is null-checked because it is only created in initData. The receiver is
        // unregistered here to match its registration in initReceiver.
        if (mPresenter != null) {
            mPresenter.close();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mChatDetailReceiver);
        super.onDestroy();
    }

    /**
     * 点击成员进入联系人详情,点击加号/减号选择成员
     */
    private final AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Grid entries are either UserInfo members or the marker strings "add" and "del", the
            // same list that ChatDetailFriendAdapter draws.
            Object obj = mAdapter.getItem(position);
            if (obj instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) obj;
                FriendDetailActivity.startActivity(ChatDetailActivity.this, userInfo);//进入联系人详情
            } else if (obj instanceof String) {
                String marker = (String) obj;
                if ("add".equals(marker)) {
                    // Adding from a single chat uses operation 1, which turns the chat into a
                    // group. Adding from any other room uses 2, and removing uses 3.
                    if (mRoomType == 1) {//单聊加人时,单变群
                        mPresenter.joinSelectFriend(1);//添加操作类型
                    } else {
                        mPresenter.joinSelectFriend(2);
                    }
                } else if ("del".equals(marker)) {
                    mPresenter.joinSelectFriend(3);
                }
            }
        }
    };

    private final View.OnClickListener mMuteNotificationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A click on a SwitchCompat toggles it before onClick runs, so this sends the new
            // state.
            mPresenter.setDisturbRequest(mMuteNotificationSwitch.isChecked());
        }
    };

    private final BroadcastReceiver mChatDetailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The response parcel is read for every action. Only the quit and mute branches use
            // it, and both are skipped when it is missing.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(75).equals(action)// 退出房间
                    && response != null) {
                mPresenter.quitResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if ("com.qhcloud.qlink.get.group.info.response".equals(action)) {// 获取群信息
                // Group-info results come as plain extras rather than a response parcel. The
                // result defaults to -1 and seq to 0 when absent.
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", 0);
                mPresenter.onRefreshResponse(result, seq);
            } else if (String.valueOf(102).equals(action)// 设置群消息免打扰
                    && response != null) {
                mPresenter.setDisturbResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if ("com.qhcloud.qlink.chat.info.update".equals(action)
                    || "com.qhcloud.qlink.friend.update".equals(action)) {
                // Chat or friend updates rerun the presenter's init instead of the onResume
                // refresh.
                mPresenter.init();
            }
        }
    };


}
