/*
 * Shows one student's details and guardian list, using the company, user and department ids, class
 * name and admin flag taken from the launch intent. StudentDetailPresenter does the work: it fills
 * the header views through the getters, pushes guardian lists back through setAdapter, and shows
 * or hides loading and views. Queries run on every resume and on pull-to-refresh, and responses
 * arrive as local broadcasts that the receiver routes to the matching presenter handler. Views
 * bound in initView must exist before initListener and initData use them, and onDestroy
 * unregisters the receiver and closes the presenter.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.add.MemberAdapter;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;

/**
 * describe 学生详情界面
 */
public class StudentDetailActivity extends BaseActivity implements View.OnClickListener, IStudentDetailView {

    private PullRefreshLayout mRefreshLayout;
    private XRecyclerView mRecyclerView;
    private TextView mName;
    private TextView mName2;
    private TextView mAccount;
    private TextView mClassName;
    private TextView mStudentNo;
    private Button mInviteBtn;    //邀请监护人按钮
    private MemberAdapter mAdapter;
    private LinearLayoutManager mManager;
    private ImageView rightBtnIv;
    private CircleImageView contactLogo;
    /**
     * Filled from the launch intent in initData and read back by the presenter through the
     * getters; a missing id reads as 0.
     */
    private int mCompanyId;
    private String className;
    private int mUid;
    private int mDepartId;
    private StudentDetailPresenter mPresenter;
    private TextView inviteTitle;
    private FrameLayout parentView;
    private LinearLayout studentView;
    /**
     * The admin flag from the intent decides whether the more button is shown and whether the
     * adapter shows delete controls.
     */
    private boolean isAdmin;

    /**
     * 下拉刷新监听事件
     */
    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {


        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads only the guardian list; setAdapter stops the refresh
            // indicator once a list is pushed back.
            mPresenter.queryParent();
        }
    };


    /**
     * These extra keys must match the ones initData reads; a missing int extra reads back as 0 and
     * a missing admin flag as false.
     */
    public static void startActivity(Context context, int companyId, int uId, int departId, String className, boolean isAdmin) {
        Intent intent = new Intent(context, StudentDetailActivity.class);
        intent.putExtra("companyId", companyId);
        intent.putExtra("uid", uId);
        intent.putExtra("departId", departId);
        intent.putExtra("className", className);
        intent.putExtra("isAdmin", isAdmin);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_student_detail);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.notice_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.notice_refresh_rv);
        rightBtnIv = (ImageView) findViewById(R.id.header_right_iv);

        contactLogo = (CircleImageView) findViewById(R.id.contactLogo);
        mName = (TextView) findViewById(R.id.name);
        mAccount = (TextView) findViewById(R.id.qlink_number);
        mName2 = (TextView) findViewById(R.id.student_name);
        mClassName = (TextView) findViewById(R.id.class_name);
        mStudentNo = (TextView) findViewById(R.id.student_no);
        mInviteBtn = (Button) findViewById(R.id.add_btn);//邀请监护人按钮
        inviteTitle = (TextView) findViewById(R.id.invite_title_tv);
        parentView = (FrameLayout) findViewById(R.id.parent_view);
        studentView = (LinearLayout) findViewById(R.id.choose_group);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initListener() {
        mInviteBtn.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        rightBtnIv.setOnClickListener(this);
        rightBtnIv.setImageResource(R.mipmap.more);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // Actions are numeric codes turned into strings, so senders must broadcast the same
        // String.valueOf form; mReceiver dispatches each one.
        filter.addAction(String.valueOf(155));
        filter.addAction(String.valueOf(135));
        filter.addAction(String.valueOf(134));
        filter.addAction(String.valueOf(177));
        filter.addAction(String.valueOf(176));
        filter.addAction(String.valueOf(178));
        filter.addAction(String.valueOf(129));

        filter.addAction("com.qhcloud.qlink.get.user.info.response");
        filter.addAction("com.qhcloud.qlink.get.friend.response");
        // It is registered with the local manager, so only in-process broadcasts arrive; onDestroy
        // must unregister it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The response extra is read for every action, but only the numeric-code branches pass
            // it on.
            JniResponse response = intent.getParcelableExtra("response");
            if (action.equals(String.valueOf(176))) {
                mPresenter.handResponse(response);
            } else if (action.equals(String.valueOf(178))) {
                mPresenter.handParentResponse(response);
            } else if (action.equals(String.valueOf(177))) {
                mPresenter.handunBindParentResponse(response);
            } else if (action.equals(String.valueOf(129))) {
                mPresenter.addMemberResponse(response);
            } else if (String.valueOf(135).equals(action)
                    || String.valueOf(155).equals(action)
                    || String.valueOf(134).equals(action)) {
                // Three different codes share the one leave handler.
                mPresenter.leaveResponse(response);
            } else if ("com.qhcloud.qlink.get.user.info.response".equals(action)) {
                // Absent extras give an error of -1 and a seq of 0, which are passed to the
                // presenter unchanged.
                int error = intent.getIntExtra("result", -1);
                ArrayList<UserInfo> list = intent.getParcelableArrayListExtra("list");
                long seq = intent.getLongExtra("seq", 0);
                mPresenter.updateUserInfo(error, list, seq);
            } else if ("com.qhcloud.qlink.get.friend.response".equals(action)) {
                // A friend response carries no payload here; it only triggers a fresh student
                // query.
                mPresenter.query();
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.team_member_title);
        mCompanyId = getIntent().getIntExtra("companyId", 0);
        className = getIntent().getStringExtra("className");
        mUid = getIntent().getIntExtra("uid", 0);
        mDepartId = getIntent().getIntExtra("departId", 0);
        isAdmin = getIntent().getBooleanExtra("isAdmin", false);
        mPresenter = new StudentDetailPresenter(this, this);
        mManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
        mRecyclerView.setLoad(false);
        // Only admins see the more button, which opens the popup menu in onClick.
        rightBtnIv.setVisibility(isAdmin == true ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Both queries rerun on every resume, so returning from another screen reloads the data;
        // the null check skips them if the presenter has not been created yet.
        if (mPresenter != null) {
            mPresenter.query();
            mPresenter.queryParent();
        }
    }


    /**
     * 隐藏监护人列表及邀请相关视图
     */
    @Override
    public void hideView() {
        parentView.setVisibility(View.GONE);
        mInviteBtn.setVisibility(View.GONE);
        inviteTitle.setVisibility(View.GONE);
        studentView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.add_btn:
                // This calls the presenter's showDialog, not the loading dialog that BaseActivity
                // provides.
                mPresenter.showDialog();
                break;
            case R.id.header_right_iv:
                //显示popmenu
                mPresenter.showPopWindow(v);

                break;
        }
    }

    @Override
    public boolean isAdmin() {
        return isAdmin;
    }

    /**
     * 显示加载框
     * @see BaseActivity#showDialog()
     */
    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        dismissDialog();
    }

    @Override
    public int getCompanyId() {
        return mCompanyId;
    }

    @Override
    public int getUId() {
        return mUid;
    }

    @Override
    public int getDepartId() {
        return mDepartId;
    }

    @Override
    public String getClassesName() {
        return className;
    }

    @Override
    public TextView getMainName() {
        return mName;
    }

    @Override
    public TextView getAccount() {
        return mAccount;
    }

    @Override
    public TextView getStudentName() {
        return mName2;
    }

    @Override
    public TextView getClassName() {
        return mClassName;
    }

    @Override
    public TextView getStudentNo() {
        return mStudentNo;
    }

    @Override
    public CircleImageView getLogo() {
        return contactLogo;
    }

    @Override
    public void setAdapter(List<DBMember> list) {
        // The pull-refresh indicator is stopped first, so it ends whether this is the first list
        // or an update.
        mRefreshLayout.stopRefreshAndLoad();
        if (mAdapter == null) {
            // The adapter is built only once; delete visibility and the click listener are set
            // only here, so later calls just swap the list.
            mAdapter = new MemberAdapter(list);
            mAdapter.setDeleteShow(isAdmin());
            mAdapter.setOnClickListener(mOnClickLisener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
    }

    @Override
    public ImageView getRightBtn() {
        return rightBtnIv;
    }

    @Override
    public Button getInviteBtn() {
        return mInviteBtn;
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // After the base success handling, the screen closes and returns to the previous activity.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with initReceiver; without it the receiver would keep holding this destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if (mPresenter != null) {
            // The null check covers an activity destroyed before initData created the presenter.
            mPresenter.close();
        }
    }

    /**
     * 点击成员项时解除该监护人的绑定
     */
    private BaseAdapter.OnClickListener mOnClickLisener = new BaseAdapter.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only views tagged with a DBMember trigger an unbind, using that member's uid; any
            // other tag is ignored.
            Object obj = v.getTag();
            if (obj instanceof DBMember) {
                DBMember member = (DBMember) obj;
                mPresenter.unbindParent(member.getUid());
            }
        }
    };

}
