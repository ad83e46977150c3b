/*
 * Shows one class's students as a letter-grouped, searchable list, with an index bar for jumping
 * between letters and, for admins, a button to add a student. Ids, title and admin flag come from
 * the launching intent. The presenter reads them back through the view methods and delivers lists
 * to setAdapter, which builds the adapter once and later swaps its data. The list reloads on
 * resume, on pull to refresh, on each search edit and when certain local broadcasts arrive; the
 * receiver is registered in initReceiver and unregistered in onDestroy.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldevel.lib.view.IndexView;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student.add.AddStudentActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student.detail.StudentDetailActivity;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.RecyclerViewDivider;

import java.util.List;

public class StudentsActivity extends BaseActivity implements View.OnClickListener, IStudentView {

    private PullRefreshLayout mRefreshLayout;

    private XRecyclerView mRecyclerView;

    private LinearLayoutManager mManager;

    private StudentAdapter mAdapter;

    private IndexView mIndexView;

    private StudentPresenter mPresenter;

    private int mCompanyId;

    private int mDepartId;

    private String className;

    private ImageView rightIv;

    private EditText mSearch;

    private LinearLayout emptyTip;
    private boolean isAdmin;

    /**
     * Every edit runs a fresh database query and filter, one per keystroke, and clearing the box
     * restores the full list through the same path.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mPresenter.queryMember(s.toString());
        }
    };

    /**
     * Launcher for the screen; the extra keys written here must match the ones read in initData,
     * and the title is also passed on to the detail screen as the class name.
     */
    public static void startActivity(Context context, String name, int companyId, int departId, boolean isAdmin) {
        Intent intent = new Intent(context, StudentsActivity.class);
        intent.putExtra("companyId", companyId);
        intent.putExtra("departId", departId);
        intent.putExtra("title", name);
        intent.putExtra("isAdmin", isAdmin);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_students);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.friend_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.friend_refresh_rv);
        mIndexView = (IndexView) findViewById(R.id.friend_letter_v);
        rightIv = (ImageView) findViewById(R.id.header_right_iv);
        rightIv.setImageResource(R.mipmap.tianjiaxuesheng);
        mSearch = (EditText) findViewById(R.id.search_et);
        emptyTip = (LinearLayout) findViewById(R.id.tip_layout);
        // The empty tip starts visible and is hidden only once setAdapter receives a non-empty
        // list.
        emptyTip.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        rightIv.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mIndexView.setOnLetterTouchChangeListener(mLetterListener);
        mSearch.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qhcloud.qlink.get.friend.response");
        intentFilter.addAction("com.qhcloud.qlink.get.user.info.response");
        intentFilter.addAction("com.veldevel.get.company.response");
        // The numeric actions are matched in the receiver by the same String.valueOf calls, so
        // both places must change together.
        intentFilter.addAction(String.valueOf(130));
        intentFilter.addAction(String.valueOf(175));
        intentFilter.addAction(String.valueOf(126));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The response extra is read for every action but is used only for the two numeric
            // actions handed to the presenter.
            final JniResponse response = intent.getParcelableExtra("response");
            if (action.equals(String.valueOf(130)) || action.equals(String.valueOf(126))) {
                mPresenter.handResponse(response);
            } else if ("com.qhcloud.qlink.get.friend.response".equals(action)) {
                //好友数据加载完成
                handler.removeMessages(LifeConstant.PAGE_UPDATE);
                // Friend-list responses are debounced: each one cancels any pending update message
                // and schedules a new one a second later, so a burst collapses into one update.
                handler.sendEmptyMessageDelayed(LifeConstant.PAGE_UPDATE, 1000);
            } else if ("com.veldevel.get.company.response".equals(action)) {
                mPresenter.onRefresh();
            }
        }
    };

    @Override
    public void Refresh() {
        // Refresh hook that delegates to the presenter's database reload.
        mPresenter.onRefresh();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mCompanyId = getIntent().getIntExtra("companyId", 0);
        mDepartId = getIntent().getIntExtra("departId", 0);
        className = getIntent().getStringExtra("title");
        isAdmin = getIntent().getBooleanExtra("isAdmin",false);
        setTitleText(className);
        // The ids are stored before the presenter exists, so any query it runs sees them through
        // getCompanyId and getDepartId.
        mPresenter = new StudentPresenter(this, this);
        mManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
        mRefreshLayout.postRefresh(false);
        // Only admins see the add-student button; for others it is GONE and takes no space.
        rightIv.setVisibility(isAdmin?View.VISIBLE:View.GONE);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before initData has created the presenter; every return
        // to the screen, such as coming back from adding a student, reloads the list.
        if (mPresenter != null) {
            mPresenter.onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_iv:
                AddStudentActivity.startActivity(this, getCompanyId(), getDepartId());
                break;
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

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull to refresh reloads from the database at once and also asks the data manager for
            // company data; a later company response broadcast reloads again.
            mPresenter.onRefresh();
            mPresenter.queryDepartMembers();
        }
    };

    /**
     * Opens the detail screen for the tapped member, passing the member's own company id and uid
     * along with this screen's department, class name and admin flag.
     */
    private BaseAdapter.OnItemClickListener<DBMember> mItemClickListener = new BaseAdapter.OnItemClickListener<DBMember>() {
        @Override
        public void onItemClick(View v, int position, DBMember mItem) {
            //跳转到详情界面
            StudentDetailActivity.startActivity(StudentsActivity.this, mItem.getCompanyId(), mItem.getUid(), getDepartId(), className, isAdmin());
        }
    };

    private IndexView.OnLetterTouchChangeListener mLetterListener = new IndexView.OnLetterTouchChangeListener() {
        @Override
        public void onLetterTouch(String index) {
            // The adapter exists only after the first list arrives, so letter touches before that
            // are ignored.
            if (mAdapter != null && mManager != null) {
                int position = mAdapter.StringToPosition(index);
                // -1 means no row has that letter and the list stays put, while 0 from an empty
                // key or empty letter scrolls to the top. Example: with rows A, A, B, touching "b"
                // returns 2 and puts row 2 at the top with offset 0.
                if (position < 0) {
                    return;
                }
                mManager.scrollToPositionWithOffset(position, 0);
            }
        }
    };

    @Override
    public int getCompanyId() {
        return mCompanyId;
    }

    @Override
    public int getDepartId() {
        return mDepartId;
    }

    /**
     * 显示
     */
    @Override
    public void setAdapter(List<DBMember> list) {
        // Stops the refresh indicator for every delivery, whether it comes from refresh, resume or
        // search.
        mRefreshLayout.stopRefreshAndLoad();
        // The adapter and its click listener are attached once; later lists replace the data, and
        // notifyDataSetChanged rebinds every row, which also recomputes header visibility.
        if (mAdapter == null) {
            mAdapter = new StudentAdapter(list);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(mItemClickListener);
        } else {
            mAdapter.setList(list);
            mAdapter.notifyDataSetChanged();
        }
        if (emptyTip != null) {
            // Shows the empty tip for any empty result, including a search with no matches.
            emptyTip.setVisibility(list.size() <= 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isAdmin() {
        return isAdmin;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver; without it the local broadcast manager
        // would keep a reference to this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }
}
