/*
 * Screen that lists users under section titles and lets each be moved between an added group and a
 * candidate group, with the work done by MemberAddPresenter through the IMemberAddView methods.
 * initData builds the row list and an adapter that shares that one list object, then hands the
 * launch intent to the presenter. Local broadcasts with actions 26, 29 and 34 carry a JniResponse
 * that is routed to the matching presenter handler. A floating header TextView over the
 * RecyclerView follows the section of the first visible row and is pushed up as the next section
 * title arrives. Save hands off to the presenter; cancel just finishes.
 */
package com.veldevel.sanlink.app.main.life.safehome.protectstrategy.memberadd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.ReloadMoreListener;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberAddActivity extends BaseActivity implements View.OnClickListener, IMemberAddView
        , MemberAddAdapter.onSwitchAddRemoveListener, ReloadMoreListener{

    /**
     * Rows for the adapter: "title:"-prefixed Strings, UserInfo entries and a "footer" String;
     * mAdapter holds this same object, so it is only changed in place.
     */
    private ArrayList<Object> mDataList;
    private ArrayList<UserInfo> mAddedList;
    private ArrayList<UserInfo> mToAddList;

    private MemberAddAdapter mAdapter;
    private TextView mCancelTv, mSaveTv, mTitleTv;
    private RecyclerView mRecycleView;
    private MemberAddPresenter mPresenter;
    private TextView mTitleView;
    /**
     * Height of the floating header, read on each scroll-state change; it stays 0 until the first
     * one happens.
     */
    private int mTitleHeight;
    private int mDeviceUid;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_member_add);
        mCancelTv = (TextView) findViewById(R.id.header_cancel);
        mTitleTv = (TextView) findViewById(R.id.header_title_tv);
        mSaveTv = (TextView) findViewById(R.id.header_save);
        mRecycleView = (RecyclerView) findViewById(R.id.data_list_recycleview);
        mTitleView = (TextView) findViewById(R.id.title_item);
    }

    @Override
    protected void initListener() {
        mCancelTv.setOnClickListener(this);
        mSaveTv.setOnClickListener(this);
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                mTitleHeight = mTitleView.getHeight();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // The first visible child is the row that decides which section title floats and
                // how far the header is pushed.
                int firstView = ((LinearLayoutManager) mRecycleView.getLayoutManager()).findFirstVisibleItemPosition();
                View childAt = mRecycleView.getLayoutManager().findViewByPosition(firstView);
                int height = childAt.getHeight();
                String titleName;
                //当第一项是title的时候，正常显示title
                if (mAdapter.getItemViewType(firstView) == MemberAddAdapter.TYPE_ITEM_TITLE) {
                    // Strip the six-character "title:" prefix, e.g. "title:Family" gives "Family";
                    // a title row at the top puts the header back at y 0.
                    titleName = ((String)mDataList.get(firstView)).substring(6);
                    mTitleView.setText(titleName);
                    mTitleView.setY(0);
                    // The header is only made visible here, when the list sits at its very first
                    // row.
                    if (firstView == 0 && mTitleView.getVisibility() == View.INVISIBLE) {
                        mTitleView.setVisibility(View.VISIBLE);
                    }
                }
                else if (mAdapter.getItemViewType(firstView) == MemberAddAdapter.TYPE_ITEM_CONTENT) {
                    //当第一项为内容项时，第二项不一定是title，有可能是底部
                    int secondIndex = firstView + 1;
                    if (secondIndex < mDataList.size()) {
                        int type = mAdapter.getItemViewType(secondIndex);
                        if (type == MemberAddAdapter.TYPE_ITEM_TITLE) {
                            int top = childAt.getTop();
                            // Push the header up as the next section title reaches it. Example:
                            // row height 100, header 40, row top -80: -80 <= -60, secondTitleShow
                            // is 20, realMove is -20, so the header slides up 20 pixels.
                            if (top <= -Math.abs(height - mTitleHeight)) {
                                int secondTitleShow = height - Math.abs(top);
                                int realMove = -(mTitleHeight - secondTitleShow);
                                mTitleView.setY(realMove);
                                // While part of the header is still on screen it shows the
                                // presenter's title for the first visible row.
                                if (Math.abs(realMove) < mTitleHeight) {
                                    titleName = mPresenter.getTitleName(firstView).substring(6);
                                    mTitleView.setText(titleName);
                                }
                            }
                        }
                        else {
                            // The next row is content too, so the header rests at the top.
                            mTitleView.setY(0);
                        }
                    }
                }
                // Whichever branch ran, the header text ends as the presenter's title for the
                // first visible position, minus its "title:" prefix.
                titleName = mPresenter.getTitleName(((LinearLayoutManager) mRecycleView.getLayoutManager()).findFirstVisibleItemPosition()).substring(6);
                mTitleView.setText(titleName);
            }
        });
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // These three action codes are the ones mReceiver dispatches on; both places must list the
        // same values.
        filter.addAction(String.valueOf(29));
        filter.addAction(String.valueOf(34));
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mTitleTv.setText(getString(R.string.add_member));
        // Lists are created before the adapter, which keeps the mDataList reference it is given.
        mDataList = new ArrayList<>();
        mAddedList = new ArrayList<>();
        mToAddList = new ArrayList<>();
        mAdapter = new MemberAddAdapter(this, mDataList);
        mAdapter.setOnSwitchAddRemove(this);
        mAdapter.setReLoadMoreListener(this);
        // Cache key the adapter tags on avatar views; onDestroy removes the same key.
        mAdapter.setCacheKey(MemberAddActivity.class.getName());
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mRecycleView.setAdapter(mAdapter);
        // Presenter is built last, after the lists and adapter that the view getters return.
        mPresenter = new MemberAddPresenter(this, this);
        mPresenter.doInit(getIntent());
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_cancel:
                finish();
                break;
            case R.id.header_save:
                mPresenter.saveMemberChange();
                break;
        }
    }

    @Override
    public int getDeviceUid() {
        return mDeviceUid;
    }

    @Override
    public void setDeviceUid(int deviceUid) {
        mDeviceUid = deviceUid;
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public void onDestroy() {
        // Unregister first so no broadcast reaches the presenter after close().
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if (mDataList != null) {
            mDataList.clear();
        }
        mPresenter.close();
        CommonUtil.removeCache(MemberAddActivity.class.getName());
        super.onDestroy();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each registered action expects a JniResponse under "response"; without one the
            // broadcast is dropped.
            JniResponse response = intent.getParcelableExtra("response");
            if (response == null) {
                return;
            }
            if (String.valueOf(26).equals(intent.getAction())) {
                mPresenter.solveMemberChangeResult(response);
            }
            else if (String.valueOf(29).equals(intent.getAction())) {
                mPresenter.solveDeviceFriendId(response);
            }
            else if (String.valueOf(34).equals(intent.getAction())) {
                mPresenter.solveDeviceFriendInfo(response);
            }
        }
    };

    @Override
    public MemberAddAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setDataList(List<Object> dataList) {
        // Null or empty input leaves the current rows and adapter untouched, so this method never
        // clears the list.
        if(dataList == null)
            return;
        if(dataList.size() == 0)
            return;
        // Clear and refill in place because the adapter holds this same list object.
        mDataList.clear();
        mDataList.addAll(dataList);
        LogUtils.e(null, "最后获得的数据大小=" + mDataList.size());
        mAdapter.notifyDataSetChanged();
        // Refresh the floating header for the first visible row once the new rows are in.
        String titleName = mPresenter.getTitleName(((LinearLayoutManager) mRecycleView.getLayoutManager()).findFirstVisibleItemPosition()).substring(6);
        mTitleView.setText(titleName);
    }

    @Override
    public List<Object> getDataList() {
        return mDataList;
    }

    @Override
    public ArrayList<UserInfo> getAddedList() {
        return mAddedList;
    }

    @Override
    public ArrayList<UserInfo> getToAddList() {
        return mToAddList;
    }

    @Override
    public void onReloadMore() {
        mPresenter.onReload();
    }

    @Override
    public void onClickAdd(int position) {
        // Rows above the divide position are current members, so a click removes them; rows at or
        // below it are candidates and a click adds them, matching the remove/add label the adapter
        // draws.
        if (position < mAdapter.getDevidePosition()) {
            mPresenter.removeMember(mDataList.get(position));
        }
        else {
            mPresenter.addMember(mDataList.get(position));
        }
    }

    @Override
    public void setDevidePosition(int position) {
        // The adapter uses this position both for button style and, through onClickAdd, for
        // choosing remove or add.
        mAdapter.setDevidePosition(position);
    }
}
