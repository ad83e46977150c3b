/*
 * Lists a company's members and departments in a pull-to-refresh RecyclerView.
 * TeamManagerPresenter drives it and pushes rows back through setList and company details through
 * setCompanyInfo. Each edit of the search box re-queries members, tapping a department drills into
 * it, and the back button climbs to the source department before leaving. Local broadcasts about
 * member, friend and user info updates re-run the member and company queries, and the leave reply
 * is handed to the presenter. The presenter is created in initData and closed in onDestroy, where
 * the receiver is also unregistered.
 */
package com.veldevel.sanlink.app.main.message.company.member;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.DBDepart;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.RecyclerViewDivider;

import java.util.List;

public class TeamManagerActivity extends BaseActivity implements View.OnClickListener, ITeamManagerView {
    private XRecyclerView mRecyclerView;
    private LinearLayoutManager mManager;
    private ImageView leftBtn;
    private ImageView rightIv;
    private EditText mSearch;

    private PullRefreshLayout mRefreshLayout;

    private TeamManagerAdapter mAdapter;
    private TeamManagerPresenter mPresenter;

    /**
     * Stays -1 until initData reads the "company_id" extra, which also falls back to -1 when it is
     * missing.
     */
    private int companyId = -1;
    /**
     * True when the company's permission is 1, as set in setCompanyInfo.
     */
    boolean isAdmin = false;

    public static void startActivity(Context context, int companyId, String title) {
        Intent intent = new Intent(context, TeamManagerActivity.class);
        intent.putExtra("company_id", companyId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onRefresh();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            // Every edit re-runs the member query with the full current text, so clearing the box
            // queries with an empty string.
            mPresenter.queryMember(companyId, text);
        }
    };

    private TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean consumed = false;
            // Returning true consumes the search action; the search itself already runs in
            // afterTextChanged.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                consumed = true;
            }
            return consumed;
        }
    };

    //广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver can fire while the presenter is still null, before initData has created
            // it; such broadcasts are dropped.
            if (mPresenter == null) {
                return;
            }
            String action = intent.getAction();
            Log.i("TeamManager : ", action);
            JniResponse response = intent.getParcelableExtra("response");
            // Action "135" carries the leave reply as a JniResponse extra. The four update actions
            // ignore the extra and reload the unfiltered member list and the company info.
            if (String.valueOf(135).equals(action)) {
                mPresenter.leaveResponse(response);
            } else if ("com.qhcloud.dabao.get.company.member.update".equals(action) ||
                    "com.qhcloud.dabao.company.member.update".equals(action) ||
                    "com.qhcloud.qlink.get.friend.response".equals(action) ||
                    "com.qhcloud.qlink.get.user.info.response".equals(action)) {
                mPresenter.queryMember(companyId, null);
                mPresenter.getCompanyInfo(companyId);
            }
        }
    };

    /**
     * RecyclerView Item点击事件
     */
    private BaseAdapter.OnItemClickListener<Object> onItemClickListener = new BaseAdapter.OnItemClickListener<Object>() {
        @Override
        public void onItemClick(View view, int position, Object object) {
            if (object instanceof DBMember) {
                DBMember member = (DBMember) object;
                if (member != null) {
                    // Opens the member's detail screen with the member's own company, uid and
                    // department, and false as the last flag.
                    MemberDetailActivity.startActivity(TeamManagerActivity.this, member.getCompanyId(), member.getUid(), member.getDepartmentId(), false);
                }
            } else if (object instanceof DBDepart) {
                DBDepart depart = (DBDepart) object;
                // The department is stored in the presenter before the query, so the back button
                // can later return to its source department.
                mPresenter.setDepartId(depart);
                mPresenter.queryMember(depart.getCompanyId(), null);
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.team_manager_activity);
        mRefreshLayout = findViewById(R.id.group_refresh_layout);
        mRecyclerView = findViewById(R.id.group_refresh_rv);
        rightIv = findViewById(R.id.header_right_iv);
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setImageResource(R.mipmap.more);

        mSearch = findViewById(R.id.search_et);
        leftBtn = findViewById(R.id.header_back);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The adapter's isIdle flag is true only while scrolling has stopped, and each
                // stop redraws the whole list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mAdapter.isIdle = true;
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.isIdle = false;
                }
            }
        });
    }

    @Override
    protected void initListener() {
        leftBtn.setOnClickListener(this);
        rightIv.setOnClickListener(this);
        mSearch.addTextChangedListener(textWatcher);
        mSearch.setOnEditorActionListener(mEditorListener);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(126));
        filter.addAction(String.valueOf(135));
        filter.addAction("com.qhcloud.dabao.get.company.member.update");
        filter.addAction("com.qhcloud.qlink.get.friend.response");
        filter.addAction("com.qhcloud.qlink.get.user.info.response");
        filter.addAction("com.qhcloud.dabao.company.member.update");
        filter.addAction(String.valueOf(135));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without an intent, nothing is set up and mPresenter stays null.
        if (getIntent() == null) {
            return;
        }
        setTitleText(R.string.qh_company_member);
        mManager = new LinearLayoutManager(this);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.setLoad(false);

        companyId = getIntent().getIntExtra("company_id", -1);
        String title = getIntent().getStringExtra("title");
        // The fixed member title is replaced by the "title" extra when that extra is not empty.
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }

        mPresenter = new TeamManagerPresenter(this, this);
        // The company id is set on the presenter before the first queries run.
        mPresenter.setCompanyId(companyId);
        mPresenter.queryMember(companyId, null);
        mPresenter.getCompanyInfo(companyId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                // Back climbs one level. A department with a positive source id opens that parent;
                // no department, or a source id of 0 or less, closes the activity.
                DBDepart dbDepart = mPresenter.getDepartId();
                if (dbDepart == null) {
                    finish();
                } else if (dbDepart.getSourceDepartId() > 0) {
                    mPresenter.openDepart(dbDepart.getSourceDepartId());
                } else {
                    finish();
                }
                break;
            case R.id.header_right_iv:
                mPresenter.showPopWindow(view);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess() {
        // A local broadcast is sent before the activity finishes, so registered receivers can
        // react to the completed change.
        Intent intent = new Intent("com.qhcloud.dabao.get.company");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
        super.onSuccess();
    }

    @Override
    public void setList(List<Object> list) {
        // Stops any refresh or load spinner. The first list creates the adapter, and later calls
        // only replace its data.
        mRefreshLayout.stopRefreshAndLoad();
        if (mAdapter == null) {
            mAdapter = new TeamManagerAdapter(list);
            mAdapter.setOnItemClickListener(onItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
    }

    @Override
    public void setCompanyInfo(DBCompanyInfo info) {
        if (info != null) {
            // Permission 1 shows the add icon, and any other value shows the more icon; a null
            // info leaves both the icon and isAdmin unchanged.
            rightIv.setImageResource(info.getPermission() == 1 ? R.mipmap.icon_add_white : R.mipmap.more);
            isAdmin = info.getPermission() == 1;
        }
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
    protected void onDestroy() {
        super.onDestroy();
        // The presenter can be null here when initData returned early.
        if (mPresenter != null) {
            mPresenter.close();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
