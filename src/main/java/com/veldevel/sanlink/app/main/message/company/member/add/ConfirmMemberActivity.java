/*
 * Lets the user confirm or edit the display names of chosen people before they are added to a
 * company department, or returned to the previous screen. The launch extras decide which presenter
 * query fills the list, and the presenter reports back through setFriendList, setMemberList or
 * setUserList. Network and lookup replies arrive as local broadcasts and are handed to the
 * presenter, which then calls onSuccess or the other view callbacks. The Complete button checks
 * names first, then adds the members or sends the chosen ids back, depending on the type.
 */
package com.veldevel.sanlink.app.main.message.company.member.add;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.RemindDialogClickSureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认添加至群的成员名称
 */
public class ConfirmMemberActivity extends BaseActivity implements View.OnClickListener, IConfirmMemberView {
    private ImageView backIv;
    private TextView completeTv;
    private ListView mListView;

    /**
     * Created in initData; while it is null the receiver drops every broadcast.
     */
    private ConfirmMemberPresenter mPresenter;
    /**
     * Each list kind gets its own adapter, and whichever one is created most recently is the one
     * attached to mListView.
     */
    private TeamListAdapter<UserInfo> mAdapter;//从好友、用户列表获取
    private TeamListAdapter<DBMember> mMemberAdapter;//从公司成员获取
    private TeamListAdapter<UserInfo> mUserAdapter;
    //type=1:从好友内获取，type=3，从用户列表获取，type=4，从公司获取，type=5,从数据库获取
    private int companyId = -1;
    private int type = -1;

    /**
     * Defaults match those read in initData: -1 for type and company, 0 for department, false for
     * admin.
     */
    private int deptId = 0;
    private boolean addAdmin = false;
    /**
     * Ids picked on the previous screen; they drive the query and are echoed back unchanged by
     * setGoBack.
     */
    private ArrayList<Integer> uidList;


    /**
     * The extra keys written here must match the ones initData reads, or the defaults take over.
     */
    public static void startActivity(Context context, int companyId, int deptId, int type, boolean addAdmin, ArrayList<Integer> uidList) {
        Intent intent = new Intent(context, ConfirmMemberActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("dept_id", deptId);
        intent.putExtra("add_admin", addAdmin);
        intent.putExtra("company_id", companyId);
        intent.putIntegerArrayListExtra("uid", uidList);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.team_member_list);

        backIv = (ImageView) findViewById(R.id.header_back);
        TextView titleTv = (TextView) findViewById(R.id.header_title_tv);
        completeTv = (TextView) findViewById(R.id.header_right);
        mListView = (ListView) findViewById(R.id.member_select_listview);

        titleTv.setText(R.string.please_confirm_member_name);
        completeTv.setText(getString(R.string.complete));
        completeTv.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initListener() {
        backIv.setOnClickListener(this);
        completeTv.setOnClickListener(this);

    }

    @Override
    protected void initReceiver() {
        // These actions are only received between registration here and onDestroy, which
        // unregisters the same receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(129));
        filter.addAction(String.valueOf(131));//添加群成员返回
        filter.addAction(String.valueOf(173));
        filter.addAction("com.qhcloud.qlink.get.user.info.response");

        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mPresenter == null) {
                return;
            }
            String action = intent.getAction();

            // Read for every action but used only by the 129, 131 and 173 branches, so it may be
            // null on the user-info branch.
            JniResponse jniResponse = intent.getParcelableExtra("response");
            // Actions 129 and 131 both lead to the same add-member handler.
            if (action.equals(String.valueOf(129)) || action.equals(String.valueOf(131))) {
                mPresenter.handAddMember(jniResponse);
            } else if (action.equals("com.qhcloud.qlink.get.user.info.response")) {
                // Missing extras arrive as result -1, seq 0 and a null list; the presenter
                // receives them unchanged.
                int result = intent.getIntExtra("result", -1);
                long handle = intent.getLongExtra("seq", 0);
                ArrayList<UserInfo> userList = intent.getParcelableArrayListExtra("list");
                mPresenter.handUserInfo(result, handle, userList);
            } else if (action.equals(String.valueOf(173))) {
                mPresenter.setPermissionResponse(jniResponse);

            }
        }
    };

    /**
     * Any type other than 1, 3, 4 or 5 runs no query, so the list stays empty.
     */
    @Override
    protected void initData(Bundle bundle) {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        type = intent.getIntExtra("type", -1);
        companyId = intent.getIntExtra("company_id", -1);
        deptId = intent.getIntExtra("dept_id", 0);
        addAdmin = intent.getBooleanExtra("add_admin", false);
        uidList = intent.getIntegerArrayListExtra("uid");


        // The view callbacks and the broadcast branches depend on this presenter existing.
        mPresenter = new ConfirmMemberPresenter(this, this);
        if (type == 1 || type == 3) {
            mPresenter.queryFriend(uidList);
        } else if (type == 4) {
            mPresenter.queryMember(companyId, deptId, addAdmin, uidList);
        } else if (type == 5) {
            mPresenter.queryDbUser(uidList);
        }
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:

                finish();
                break;
            case R.id.header_right:
                // checkName returns 0 for a missing name and 1 for a name that breaks the
                // four-character limit; any other value lets the add go ahead.
                if (mPresenter.checkName() == 0) {
                    showMsg(R.string.please_input_chinese_name);
                    return;
                } else if (mPresenter.checkName() == 1) {
                    showMsg(R.string.member_name_limit_four);
                    return;
                }

                // For type 1 nothing is sent to the server: the ids are broadcast back and the
                // screen closes.
                if (type == 1) {
                    setGoBack();

                    finish();
                    return;
                }
                // Both add paths show the progress dialog first; the add-member reply broadcast
                // later reaches the presenter, which ends the flow. A type outside 3, 4 and 5 does
                // nothing here.
                if (type == 4) {
                    showDialog();
                    mPresenter.addCompanyMemberFromCompany(companyId, deptId, addAdmin);
                } else if (type == 3 || type == 5) {
                    showDialog();
                    mPresenter.addCompanyMember(companyId, deptId, type, addAdmin);
                }

            default:
                break;
        }
    }


    /**
     * Shared by all three adapters, so the presenter must accept both UserInfo and DBMember items.
     */
    private TeamListAdapter.OnEditClickListener mOnEditListener = new TeamListAdapter.OnEditClickListener() {
        @Override
        public void onEditClick(final View view, final int groupPosition, final Object item) {
            if (item == null) {
                return;
            }
            // The dialog opens with the name the presenter currently holds for this item.
            String confirmName = mPresenter.getConfirmName(item);
            CommonUtil.showConfirmNameDialog(ConfirmMemberActivity.this, confirmName, new RemindDialogClickSureListener() {
                @Override
                public void onClickSure(String content) {
                    // The edited text is only stored through the presenter when the user confirms;
                    // cancelling leaves the name unchanged.
                    mPresenter.handConfirmName(item, content);
                }
            });

        }
    };


    @Override
    public void setFriendList(List<UserInfo> friendList) {
        if (friendList == null || friendList.isEmpty()) {
            return;
        }
        // A null or empty list returns early above, so any earlier rows stay visible. Only the
        // first call builds and attaches the adapter; later calls just replace its data.
        if (mAdapter == null) {
            mAdapter = new TeamListAdapter<>(this, -7);
            mAdapter.setDataList(friendList);
            mAdapter.setOnEditClickListener(mOnEditListener);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setDataList(friendList);
        }

    }

    /**
     * Same create-once pattern as setFriendList, for company members.
     */
    @Override
    public void setMemberList(List<DBMember> memberList) {
        if (memberList == null || memberList.isEmpty()) {
            return;
        }
        if (mMemberAdapter == null) {
            mMemberAdapter = new TeamListAdapter<>(this, -7);
            mMemberAdapter.setDataList(memberList);
            mMemberAdapter.setOnEditClickListener(mOnEditListener);
            mListView.setAdapter(mMemberAdapter);
        } else {
            mMemberAdapter.setDataList(memberList);
        }
    }

    /**
     * Same create-once pattern, for user records.
     */
    @Override
    public void setUserList(List<UserInfo> userList) {
        if (userList == null || userList.isEmpty()) {
            return;
        }
        if (mUserAdapter == null) {
            mUserAdapter = new TeamListAdapter<>(this, -7);
            mUserAdapter.setDataList(userList);
            mUserAdapter.setOnEditClickListener(mOnEditListener);
            mListView.setAdapter(mUserAdapter);
        } else {
            mUserAdapter.setDataList(userList);
        }
    }

    @Override
    public int getCompanyId() {
        return companyId;
    }

    /**
     * Sends the department and the original uid list, not any edited names.
     */
    @Override
    public void setGoBack() {
        Intent intent = new Intent("com.qhcloud.dabao.company.member.update");
        intent.putExtra("dept_id", deptId);
        intent.putIntegerArrayListExtra("create_add", uidList);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Closes this screen before the base class handles success.
     */
    @Override
    public void onSuccess() {
        finish();
        super.onSuccess();
    }

    /**
     * Undoes the registration made in initReceiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }
}
