/*
 * Lists the members of one company for a list type read from the launching intent, and for the
 * admin type shows a bottom button to add more. TeamManagerListPresenter loads the list and pushes
 * it back through setList; local broadcasts either reload the list or hand a JniResponse to the
 * presenter. A result string returned to onActivityResult for the two add requests goes to
 * queryQrCodeInfo. The receiver is registered in initReceiver, and in onDestroy it is unregistered
 * and the presenter closed.
 */
package com.veldevel.sanlink.app.main.message.company;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.RecyclerViewDivider;

import java.util.List;

public class TeamManagerListActivity extends BaseActivity implements View.OnClickListener, IServerListView  {
    private XRecyclerView mRecycleView;
    private ServerListAdapter mAdapter;
    private TeamManagerListPresenter mPresenter;
    private TextView rightTv;
    private int listType = -1;
    private int companyId = -1;
    private RelativeLayout bottomLayout;
    private Button addAdminBtn;

    /**
     * Values for the list_type extra; only REQUEST_ADMIN_TYPE changes behaviour here, by showing
     * the bottom layout and capping the add button at 10 items.
     */
    public static final int REQUEST_SERVER_TYPE = 1;
    public static final int REQUEST_ROBOT_TYPE = 2;
    public static final int REQUEST_ADMIN_TYPE = 3;

    /**
     * Request codes matched in onActivityResult; both lead to queryQrCodeInfo, with the code
     * passed along.
     */
    public static final int REQUEST_ADD_FACE_SERVER = 250;
    public static final int REQUEST_ADD_ROBOT = 255;
    /**
     * The extras written here are read back in initData, which defaults both to -1 when absent.
     */
    public static void startActivity(Activity activity, int companyId, int listType) {
        Intent intent = new Intent(activity, TeamManagerListActivity.class);
        intent.putExtra("company_id", companyId);
        intent.putExtra("list_type", listType);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_team_manager_list);

        rightTv = (TextView) findViewById(R.id.save_btn);
        mRecycleView = (XRecyclerView) findViewById(R.id.server_robot_admin_list);
        bottomLayout = (RelativeLayout) findViewById(R.id.manager_admin_bottom_layout);
        addAdminBtn = (Button) findViewById(R.id.manager_add_admin_btn);
        if (rightTv != null) {
            rightTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        addAdminBtn.setOnClickListener(this);

        rightTv.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        // Each action added here has its own branch in onReceive, which compares numeric actions
        // by their string form, so an action must be in both places to be handled.
        // LocalBroadcastManager delivers only broadcasts sent within this process.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qhcloud.dabao.company.delete_face_server");
        intentFilter.addAction("com.qhcloud.dabao.company.delete_robot");
        intentFilter.addAction("com.qhcloud.dabao.company.member.update");
        intentFilter.addAction("com.qhcloud.dabao.get.company.response");
        intentFilter.addAction(String.valueOf(16));
        intentFilter.addAction(String.valueOf(157));
        intentFilter.addAction(String.valueOf(133));
        intentFilter.addAction(String.valueOf(149));
        intentFilter.addAction(String.valueOf(150));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // If the intent is null, companyId and listType stay -1, the bottom layout keeps its
            // layout-defined visibility, and getList is called with -1 for both.
            companyId = getIntent().getIntExtra("company_id", -1);
            listType = getIntent().getIntExtra("list_type", -1);
            bottomLayout.setVisibility(listType == REQUEST_ADMIN_TYPE ? View.VISIBLE:View.GONE);
        }
        initTitle(listType);
        setTitleText(R.string.team_permission_admin);
        // Until the presenter exists, onReceive ignores every broadcast through its null check.
        mPresenter = new TeamManagerListPresenter(this, this);
        mPresenter.getList(companyId, listType);
    }

    private void initTitle(int listType) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }


    @Override
    public void setList(List<DBMember> members) {
        // Null or empty input clears any adapter and shows the tip layout instead of the list;
        // e.g. after a list of 3 members, a reload returning 0 hides the list.
        if (members == null || members.isEmpty()) {
            if (mAdapter != null) {
                mAdapter.setList(null);
            }
            mRecycleView.setVisibility(View.GONE);
            mTipLayout.setVisibility(View.VISIBLE);
        } else {
            mRecycleView.setVisibility(View.VISIBLE);
            mTipLayout.setVisibility(View.GONE);
            // The adapter, layout manager and divider are set up only for the first non-empty
            // list; later lists reuse the adapter, so the divider is not added twice.
            if (mAdapter == null) {
                mAdapter = new ServerListAdapter(this, members);
                LinearLayoutManager manager = new LinearLayoutManager(this);
                mRecycleView.setLayoutManager(manager);
                mRecycleView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
                mAdapter.setOnItemClickListener(onItemClickListener);
                mRecycleView.setAdapter(mAdapter);
            } else {
                mAdapter.setList(members);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manager_add_admin_btn:
                // When the admin list holds 10 or more items, e.g. 10, the limit message shows
                // instead of the popup; with no adapter yet the popup opens.
                if (listType == REQUEST_ADMIN_TYPE && mAdapter != null && mAdapter.getCount() >= 10) {
                    showMsg(R.string.team_admin_size_limit);
                } else {
                    mPresenter.showPopWindow(mBaseView);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; cancelled or other result codes do nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_ADD_FACE_SERVER:
                    case REQUEST_ADD_ROBOT:
                        // An empty or missing result string is ignored, and the fall-through into
                        // default only breaks.
                        if (data != null && !TextUtils.isEmpty(data.getStringExtra("result"))) {
                            mPresenter.queryQrCodeInfo(data.getStringExtra("result"), requestCode);
                        }
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void justNotifyData() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    private BaseAdapter.OnItemClickListener<DBMember> onItemClickListener = new BaseAdapter.OnItemClickListener<DBMember>() {
        @Override
        public void onItemClick(View view, int position, DBMember dbMember) {
            if (dbMember == null) {
                return;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.close();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mPresenter == null) {
                return;
            }
            String action = intent.getAction();
            // The response is read for every action, so it can be null for actions that carry
            // none; only the numeric branches pass it on.
            JniResponse response = (JniResponse) intent.getParcelableExtra("response");
            if (action.equals("com.qhcloud.dabao.company.delete_face_server") ||
                    action.equals("com.qhcloud.dabao.company.delete_robot")) {
                mPresenter.getList(companyId, listType);
            } else if(action.equals(String.valueOf(16))) {
                mPresenter.handBaseInfo(response);
            } else if (action.equals("com.qhcloud.dabao.company.member.update")) {
                mPresenter.getList(companyId, listType);
            } else if ("com.qhcloud.dabao.get.company.response".equals(action)) {
                // result and seq default to -1 when the extras are absent, and the reply is
                // dropped while isVisible() is false.
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", -1);
                if (!isVisible()) {
                    return;
                }
                mPresenter.getCompanyInfoResponse(result, seq, companyId, listType);
            } else if (action.equals(String.valueOf(157)) ||
            action.equals(String.valueOf(133))) {
                mPresenter.handAddServerOrRobot(response);
            } else if (action.equals(String.valueOf(150)) ||
                    action.equals(String.valueOf(149))) {
                mPresenter.handCheckResult(response);
            }
        }
    };
}
