/*
 * Shows the current company's classes in a pull-to-refresh list and sends row and header taps to
 * the student and add-class screens. The activity owns the views and hands every data step to
 * SchoolClassesPresenter, which calls back through ISchoolClassesView. Each resume asks the pull
 * layout to refresh, and the refresh listener makes the presenter show cached classes and query
 * the server. A response delivered as a local broadcast is debounced through the handler and then
 * passed to the presenter, which stores it and redraws the list through setAdapter. The receiver
 * is registered in initReceiver and unregistered in onDestroy.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes;

import android.support.v4.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.add.AddClassActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student.StudentsActivity;
import com.veldevel.sanlink.entity.JniResponse;

import java.util.List;

public class SchoolClassesActivity extends BaseActivity implements View.OnClickListener, ISchoolClassesView {
    private LinearLayout emptyTip;
    private XRecyclerView mRecyclerView;
    private PullRefreshLayout mRefreshLayout;
    private SchoolClassesAdapter mAdapter;
    private SchoolClassesPresenter mPresenter;
    private ImageView rightIv;

    /**
     * Takes no extras, because the screen always works on LifeConstant.CURRENT_COMPANY.
     */
    public static void startActivity(Context packageContext) {
        Intent intent = new Intent(packageContext, SchoolClassesActivity.class);
        packageContext.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_school_classes);
        emptyTip = (LinearLayout) findViewById(R.id.tip_layout);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.notice_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.notice_refresh_rv);
        // The empty tip starts visible, so the screen shows it until setAdapter decides from the
        // first result.
        if (emptyTip != null) {
            emptyTip.setVisibility(View.VISIBLE);
        }
        rightIv = (ImageView) findViewById(R.id.header_right_iv);
        rightIv.setImageResource(R.mipmap.icon_add_white);
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        rightIv.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        // Register Local Broadcast
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(26));
        intentFilter.addAction("com.qhcloud.qlink.get.friend.response");
        intentFilter.addAction(String.valueOf(126));
        intentFilter.addAction(String.valueOf(128));
        // Local broadcasts stay inside this app process, and this registration must be matched by
        // the unregister call in onDestroy so the activity is not kept alive by the manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.baby_school_classes_manager);
        mPresenter = new SchoolClassesPresenter(this, this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
    }

    private PullRefreshLayout.OnLoadListener mLoadLisenter = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            mPresenter.onLoad();
        }
    };

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onRefresh();
        }
    };

    /**
     * The no-argument Handler binds to the looper of the creating thread, here the main thread, so
     * handResponse runs on the UI thread and may touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LifeConstant.PAGE_UPDATE) {
                Object object = msg.obj;
                if (object instanceof JniResponse) {
                    JniResponse response = (JniResponse) object;
                    mPresenter.handResponse(response);
                }
            }

        }
    };

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        dismissDialog();
    }

    @Override
    public void stopRefreshAndLoad() {
        mRefreshLayout.stopRefreshAndLoad();
    }

    @Override
    public void setAdapter(List<SchoolClassesItem> objectList) {
        // Ends any running pull animation whenever data arrives, whether it comes from the cache
        // or after a server response.
        mRefreshLayout.stopRefreshAndLoad();
        // The first result creates the adapter and wires the row click listener once; later
        // results reuse it and only swap the list.
        if (mAdapter == null) {
            mAdapter = new SchoolClassesAdapter(objectList);
            mAdapter.setOnClickListener(mClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(objectList);
            mAdapter.notifyDataSetChanged();
        }
        if (emptyTip != null) {
            // The presenter passes a new, possibly empty list each time, so zero classes shows the
            // empty tip and any class hides it.
            emptyTip.setVisibility(objectList.size() <= 0 ? View.VISIBLE : View.GONE);
        }
        Log.i("", "objectList: com-----------");
    }

    @Override
    public ImageView getRightBtn() {
        return rightIv;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            Log.i("", "action:" + action);
            if (action.equals(String.valueOf(126))) {
                // Debounce company info responses
                Message msg = handler.obtainMessage();
                msg.obj = response;
                msg.what = LifeConstant.PAGE_UPDATE;
                // Removing queued updates before posting keeps only the newest response: if two
                // arrive 200 ms apart, the first is cancelled and the second is handled 500 ms
                // after it arrived.
                handler.removeMessages(LifeConstant.PAGE_UPDATE);
                handler.sendMessageDelayed(msg, 500);
            }else if (action.equals(String.valueOf(128))){
                // This action needs no payload and reloads the list from the database before
                // querying the server again.
                mPresenter.onRefresh();
            }
        }
    };

    private BaseAdapter.OnClickListener mClickListener = new BaseAdapter.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The adapter puts the row's SchoolClassesItem into the clicked view's tag just before
            // calling here, and views without that tag are ignored.
            Object object = v.getTag();
            if (object instanceof SchoolClassesItem) {
                SchoolClassesItem item = (SchoolClassesItem) object;
                int vId = v.getId();
                switch (vId) {
                    case R.id.xueyuan_btn:
                        StudentsActivity.startActivity(SchoolClassesActivity.this, item.getClassName(), item.getCompanyId(), item.getDepartId(), item.isAdmin());

                        break;
                    case R.id.teacher_btn:

                        break;
                    case R.id.class_manager_tv:
                        // Unlike the header button, this path also passes the class's department
                        // id, name and company permission to the add screen.
                        AddClassActivity.startActivity(SchoolClassesActivity.this, LifeConstant.CURRENT_COMPANY, item.getDepartId(), item.getClassName(),item.getPermission());
                        break;

                }

            }
        }
    };

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // handResponse hides this button unless the company permission is 1, so only those
            // users reach this path, which passes just the company id.
            case R.id.header_right_iv:
                AddClassActivity.startActivity(SchoolClassesActivity.this, LifeConstant.CURRENT_COMPANY);
                break;


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every return to the screen, so changes made on screens opened from here are
        // reloaded without a manual pull.
        mRefreshLayout.postRefresh(false);
    }
}
