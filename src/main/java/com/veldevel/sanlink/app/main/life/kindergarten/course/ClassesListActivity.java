/*
 * Shows a pull-to-refresh list of course chapters and sends each tap to a payment, playback or
 * course-detail screen. The activity is the view side of ClassesListPresenter: tab buttons, search
 * text, refresh and load-more gestures, and local broadcasts are all passed to the presenter,
 * which calls back setListAdapter, stopRefreshAndLoad and the loading-dialog methods. Two static
 * fields carry state between screens. currentClassInfo holds the chosen course type and labels the
 * right button, and currentBuyId marks a course whose purchase has started so onResume can ask for
 * its state. The receiver registered in initReceiver is removed in onDestroy.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

import android.support.v4.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.kindergarten.TeacherHelperActivity;
import com.veldevel.sanlink.app.main.me.wxpay.PayActivity;
import com.veldevel.sanlink.app.main.me.wxpay.RobotItemInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.RecyclerViewDivider;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Package:com.veldevel.sanlink.app.main.life.kindergarten.course
 */

public class ClassesListActivity extends BaseActivity implements View.OnClickListener, IClassesListView {

    /**
     * Read in onResume and onClick and cleared in onDestroy; a null value or a class id of -1
     * means no type is chosen, and the default course-type label is shown.
     */
    public static ClassesInfo currentClassInfo;
    /**
     * Id of the course whose purchase was started from this list; 0 means nothing is pending,
     * because onResume only queries when it is non-zero and onSuccess resets it to 0.
     */
    public static int currentBuyId;
    private TextView mRightBtn;
    private EditText mSearch;
    private XRecyclerView mRecyclerView;
    private PullRefreshLayout mRefreshLayout;//刷新加载
    private ClassesListPresenter mPresenter;
    private ChapterCatalogAdapter mAdapter;
    private LinearLayout emptyTip;
    private TextView mLeftChooseBtn, mRightChooseBtn;
    private RelativeLayout headder_rl;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ClassesListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        // The layout must be set before any findViewById call, or every lookup below returns null.
        setContentView(R.layout.activity_classes_list);
        emptyTip = (LinearLayout) findViewById(R.id.tip_layout);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.notice_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.notice_refresh_rv);
        mRightBtn = (TextView) findViewById(R.id.save_btn);
        mLeftChooseBtn = (TextView) findViewById(R.id.course_purchased);
        mRightChooseBtn = (TextView) findViewById(R.id.course_paid);
        mSearch = (EditText) findViewById(R.id.search_et);
        // The empty tip stays visible until the first list arrives; setListAdapter then hides it
        // if the list has items.
        if (emptyTip != null) {
            emptyTip.setVisibility(View.VISIBLE);
        }
        headder_rl = (RelativeLayout)findViewById(R.id.headder_rl);
        // isHide is set by its initializer when the object is built, so its value is in place
        // before initView runs.
        if(isHide){
            mSearch.setVisibility(View.GONE);
            headder_rl.setVisibility(View.GONE);
            mRightBtn.setVisibility(View.GONE);
        }
        // Same drawable pairing as getMySelfCourse, so the purchased tab starts looking selected;
        // queryAllCourse swaps the two drawables.
        mLeftChooseBtn.setBackgroundResource(R.drawable.class_type2_selector);
        mRightChooseBtn.setBackgroundResource(R.drawable.class_type_selector);
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRefreshLayout.setOnLoadListener(mLoadLisenter);
        mRightBtn.setOnClickListener(this);
        mSearch.addTextChangedListener(textWatcher);
        mLeftChooseBtn.setOnClickListener(this);
        mRightChooseBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // These actions must match the strings compared in mReceiver; the first is the string form
        // of 26.
        filter.addAction(String.valueOf(26));
        filter.addAction("com.veldevel.select.class_type");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.baby_class_manager);
        mPresenter = new ClassesListPresenter(this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, 1));
        mRecyclerView.setLayoutManager(layoutManager);
        // Starting with an empty list builds the adapter and attaches its listeners once, so later
        // presenter results only call setList.
        setListAdapter(new ArrayList<ChapterCatalog>());
        //初始加载数据
        mRefreshLayout.postRefresh(false);
        mRightBtn.setText(R.string.baby_teacher_course_type);
    }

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
    public void setListAdapter(List<ChapterCatalog> infoList) {
        // Called for every result, so the refresh and load-more indicators stop whether the list
        // is full or empty.
        mRefreshLayout.stopRefreshAndLoad();

        // Listeners are attached only when the adapter is first made; replacing it later would
        // drop them.
        if (mAdapter == null) {
            mAdapter = new ChapterCatalogAdapter(infoList);
            mAdapter.setOnItemClickListener(mItemClickListener);
            mAdapter.setOnLongItemClickListener(mLongItemClickListener);
            mAdapter.setOnClickListener(onClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(infoList);
        }
        // Each new list resets the adapter's current id to -1.
        mAdapter.setCurrentId(-1);
        if (emptyTip != null) {
            // A null or empty list shows the tip; any item hides it.
            emptyTip.setVisibility(infoList != null && !infoList.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public ChapterCatalogAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void queryAllCourse() {
        mLeftChooseBtn.setBackgroundResource(R.drawable.class_type_selector);
        mRightChooseBtn.setBackgroundResource(R.drawable.class_type2_selector);
        mPresenter.getNeedPaidCourse();
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, class id -1 shows the default course-type string, and any other id shows
        // that class's title.
        if (currentClassInfo != null)
            mRightBtn.setText(currentClassInfo.getClassId() == -1 ? getString(R.string.baby_teacher_course_type) : currentClassInfo.getClassTitle());
        // When the user comes back from a payment screen with a purchase still pending, the
        // presenter is asked for that course's state.
        if (currentBuyId != 0) {
            mPresenter.queryCourseState(currentBuyId);
        }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Clearing the pending id stops the next onResume from querying the same purchase again.
        currentBuyId = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static type is cleared so the next opening of this screen starts with no type
        // chosen.
        currentClassInfo = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn:
                // Passes -1 when no type has been chosen, matching the -1 check in onResume.
                ClassTypeActivity.startActivity(this, currentClassInfo == null ? -1 : currentClassInfo.getClassId());
                break;
            case R.id.course_purchased:
                getMySelfCourse();
                break;
            case R.id.course_paid:
                queryAllCourse();
                break;
        }
    }

    @Override
    public void getMySelfCourse() {
        mLeftChooseBtn.setBackgroundResource(R.drawable.class_type2_selector);
        mRightChooseBtn.setBackgroundResource(R.drawable.class_type_selector);
        mPresenter.getMySelfCourse();
    }

    /**
     * 课程搜索
     */
    private TextWatcher textWatcher = new TextWatcher() {
        //输入的内容变化的监听
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        //输入前的监听
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        //输入后的监听
        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including clearing the box, and always sends the whole
            // current text as the query.
            String title = s.toString();
            mPresenter.queryCourseList(title);
        }
    };

    /**
     * 加载更多的监听
     */
    private PullRefreshLayout.OnLoadListener mLoadLisenter = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            mPresenter.onLoad();
        }
    };

    /**
     * 刷新的监听
     */
    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onRefresh();
        }
    };

    /**
     * 广播监听
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The response extra is read for both actions but is used only for the first.
            JniResponse jniResponse = (JniResponse) intent.getParcelableExtra("response");
            if(action.equals(String.valueOf(26))){
                mPresenter.handResponse(jniResponse);
            } else if(action.equals("com.veldevel.select.class_type")){
                mPresenter.selectFromType();
            }
        }
    };

    private BaseAdapter.OnClickListener onClickListener = new BaseAdapter.OnClickListener(){

        @Override
        public void onClick(View view) {
            Object obj = view.getTag();
            if (obj instanceof ChapterCatalog) {
                ChapterCatalog catalog = (ChapterCatalog)obj;
                // Example: price 0, current type not 1, not bought calls localBuy; price 30 opens
                // PayActivity; price -1, a bought course or current type 1 goes straight to
                // TeacherHelperActivity.
                if(catalog.getPrice()>=0&&mPresenter.getCurrentType()!=1
                        &&!catalog.isBuy()){ //付款
                    mPresenter.setNeedOpen(true);
                    // The purchase id is recorded before leaving the screen so onResume can check
                    // the outcome later.
                    currentBuyId = catalog.getId();
                    if(catalog.getPrice()==0){ //0元课程
                        mPresenter.localBuy(catalog.getId());
                    } else {
                        // The shared static list is cleared first, so PayActivity receives only
                        // this one entry.
                        PayActivity.robotItemInfoList.clear();
                        RobotItemInfo info = new RobotItemInfo();
                        UserInfoDBManager dbManager = UserInfoDBManager.getInstance(ClassesListActivity.this);
                        //设置主播账号信息
                        UserInfo userInfo = dbManager.queryByUid(LifeConstant.CURRENT_UID);
                        // If no user record exists for the current uid, the entry is still added,
                        // just without device id or user.
                        if (userInfo != null) {
                            info.setDevid(userInfo.getAccount());
                            info.setUserInfo(userInfo);
                        }
                        PayActivity.robotItemInfoList.add(info);
                        PayActivity.startActivity(ClassesListActivity.this, catalog.getGoods_id(), catalog.getPrice());
                    }

                } else { //已付款的课程直接跳转转播
                    TeacherHelperActivity.startActivity(ClassesListActivity.this, catalog.getId(), catalog.getTitle(), catalog.getPrice(), catalog.getGoods_id());
                }
            }
        }
    };

    private BaseAdapter.OnItemClickListener<ChapterCatalog> mItemClickListener = new BaseAdapter.OnItemClickListener<ChapterCatalog>() {

        @Override
        public void onItemClick(View view, int position,
                                ChapterCatalog chapterCatalog) {
            // When isHide is set, a tap goes straight to TeacherHelperActivity; otherwise the
            // detail screen opens.
            if(isHide){
                TeacherHelperActivity.startActivity(ClassesListActivity.this, chapterCatalog.getId(), chapterCatalog.getTitle(), chapterCatalog.getPrice(), chapterCatalog.getGoods_id());
            } else {
                mPresenter.setNeedOpen(false);
                // The chapter is handed over through a static field set before the start call,
                // because only the id goes into the intent.
                CourseDetailActivity.chapterCatalog = chapterCatalog;
                CourseDetailActivity.startActivity(ClassesListActivity.this, chapterCatalog.getId());
            }
        }
    };

    private BaseAdapter.OnLongItemClickListener<ChapterCatalog> mLongItemClickListener = new BaseAdapter.OnLongItemClickListener<ChapterCatalog>() {
        @Override
        public boolean onLongItemClick(View view , int position, ChapterCatalog chapterCatalog) {
            // Returns true for any non-null item and false for null; it does nothing else.
            return chapterCatalog != null;
        }
    };

    /**
     * Read in initView to hide the search box, header and type button, and in the item click to
     * pick the target screen.
     */
    private boolean isHide = false;

}
