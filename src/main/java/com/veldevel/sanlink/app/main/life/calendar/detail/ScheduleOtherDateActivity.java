/*
 * Lists a device's schedules on other dates, with the device taken from the "deviceinfo" extra.
 * Loading, paging, refresh and creation are all handed to ScheduleOtherPresenter, which reaches
 * the widgets through IScheduleOtherView. Local broadcasts on action "26" carry a JniResponse. A
 * matching sequence number is passed to the presenter on success, or turned into an error toast,
 * and the progress dialog is closed in both cases. onResume and the pull gestures both call the
 * presenter, so they rely on the presenter that initData creates.
 */
package com.veldevel.sanlink.app.main.life.calendar.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;

/**
 * 其他定时日程
 */
public class ScheduleOtherDateActivity extends BaseActivity implements View.OnClickListener,IScheduleOtherView{

    private PullRefreshLayout pullRefreshLayout;
    private XRecyclerView xRecyclerView;
    private RelativeLayout layoutNull;
    private ImageView imgNull;
    private TextView tvNull;
    private Button addBtn;
    private TextView tvName;
    private TextView tvTime;
    private ImageButton imgLeft;

    /**
     * This is the activity itself, set in initView. It must be set before initListener uses it to
     * register the receiver.
     */
    private Context context;
    /**
     * Holds the "deviceinfo" parcelable, which is read as UserInfo. While it is null,
     * setBackground does nothing.
     */
    private Object obj;

    private ScheduleOtherPresenter mPresenter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_schedule_other);

        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.refresh_other_list);
        xRecyclerView = (XRecyclerView) findViewById(R.id.recycler_other);
        layoutNull = (RelativeLayout) findViewById(R.id.null_schedule);
        imgNull = (ImageView) findViewById(R.id.no_image);
        tvNull = (TextView) findViewById(R.id.text_null);
        addBtn = (Button) findViewById(R.id.create_btn);
        tvName = (TextView) findViewById(R.id.actionbar_title);
        tvTime = (TextView) findViewById(R.id.tv_title_robot);
        imgLeft = (ImageButton) findViewById(R.id.left_imbt);
        imgLeft.setImageResource(R.mipmap.actionbar_back);
        context = this;
    }

    @Override
    protected void initListener() {
        IntentFilter filter = new IntentFilter();
        // The action string is "26". Only broadcasts with this action reach mBroadcastReceiver.
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void initReceiver() {
        pullRefreshLayout.setOnLoadListener(mLoadListener);
        pullRefreshLayout.setOnRefreshListener(mRefreshListener);
        addBtn.setOnClickListener(this);
        imgLeft.setOnClickListener(this);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // Only responses with seq 9002 under action "26", or seq 9005, are handled. Any other
            // response is ignored and leaves the dialog open.
            if ((String.valueOf(26).equals(action) && response.getSeq() == 9002L) ||
                    ((response.getSeq() == 9005L))) {
                // Result 0 means success and goes to the presenter. Any other code is mapped to a
                // message by ErrorMsgManager.
                if (response.getResult() == 0) {
                    dismissDialog();
                    mPresenter.doAction(response);
                } else {
                    dismissDialog();
                    showToast(ErrorMsgManager.getString(context,response.getResult()));
                }
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The extra is cast to UserInfo to build the title, so it must hold a UserInfo.
        obj = getIntent().getExtras().getParcelable("deviceinfo");
        tvName.setText(LifeUtil.checkName((UserInfo) obj));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        // The empty state is shown until the presenter reports data. This runs before mPresenter
        // exists.
        setBackground(false);
        mPresenter = new ScheduleOtherPresenter(context,this);
        // The dialog stays up until a matching broadcast dismisses it.
        showDialog();
        mPresenter.doInit(getIntent());
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after initData and the return from the
        // create screen.
        mPresenter.doRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if initData got as far as creating the presenter.
        if (mPresenter != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * 加载下来的监听
     */
    private PullRefreshLayout.OnLoadListener mLoadListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            mPresenter.doLoad();
        }
    };

    /**
     * 刷新监听
     */
    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.doRefresh();
        }
    };

    @Override
    public XRecyclerView getRecycleView() {
        return xRecyclerView;
    }

    @Override
    public PullRefreshLayout getRefreshView() {
        return pullRefreshLayout;
    }

    @Override
    public TextView getTvTime() {
        return tvTime;
    }

    @Override
    public Button getBtnCreate() {
        return addBtn;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_imbt:
                finish();
                break;
            case R.id.create_btn:
                // Creation needs the network. When offline, only a toast is shown.
                if (!LifeUtil.getNetworkStatus(this)) {
                    ToastUtil.show(this, getString(R.string.network_error));
                    return;
                }
                mPresenter.doCreateSchedule();
                break;
            default:
                break;
        }
    }

    @Override
    public void setBackground(boolean isNotNull) {
        if (obj == null) {
            return;
        }
        if (!isNotNull) {
            UserInfo userInfo = (UserInfo) obj;
            layoutNull.setVisibility(View.VISIBLE);
            imgNull.setImageResource(getScheduleIcon(userInfo.getType()));
            tvNull.setText(R.string.no_schedule);
        } else {
            layoutNull.setVisibility(View.GONE);
        }
        pullRefreshLayout.stopRefreshAndLoad();
    }

    /**
     * A type ending in "_b", "_be", "_d" or "_de" gets the b icon, and every other type, including
     * an empty one, gets the a icon. For example, "x_de" gives b and "x_e" gives a.
     */
    private int getScheduleIcon(String typeId) {
        if (TextUtils.isEmpty(typeId) || (!typeId.endsWith("_b") && !typeId.endsWith("_be")
                && !typeId.endsWith("_d") && !typeId.endsWith("_de"))) {
            return R.mipmap.a_no_schedule;
        } else {
            return R.mipmap.b_no_schedule;
        }
    }
}
