/*
 * Screen fragment for driving the robot's foot movement; it acts as the view for FootCmdPresenter,
 * which holds the logic and reaches back into the widgets through the getters here. Touches on the
 * control area are forwarded to the presenter, and the container size is handed over once, on the
 * first touch. A local broadcast receiver sends robot-change and map-result intents to the
 * presenter. Map position lists are copied into the shared CacheUtil list before the presenter
 * builds the pager pages, which come back through setFootFragment. Hiding or pausing the fragment
 * stops any running command.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdfoot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.CacheUtil;
import com.veldevel.net.RobotPositionBean;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.entity.IGetPositionMapListener;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.util.LogUtils;

import java.util.List;

public class FootCmdFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        IFootCmdView,IGetPositionMapListener {
    private ImageView mFootUp = null;
    private ImageView mFootLeft = null;
    private ImageView mFootRight = null;
    private View mControlView = null;
    private FragmentCallBack mCallBack = null;
    private LinearLayout mContainer = null;
    private Fragment[] mFootPages = null;
    private ViewPager mViewPager = null;
    private ProgressBar mProgressBar = null;
    private RelativeLayout mRefreshLayout = null;
    private RelativeLayout mNoMapLayout = null;
    private TextView mErrorText = null;
    private ImageView mRefreshBtn = null;
    private FootCmdPresenter mPresenter = null;
    /**
     * Guards the single caculatePoint call. Container width and height are read on the first
     * touch, when layout has already measured them; the flag is never reset, so a later size
     * change is not recomputed.
     */
    private boolean mFirstCreate = true;

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    public void setCallBack(FragmentCallBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_foot_cmd, null);
        mFootUp = (ImageView) view.findViewById(R.id.foot_up);
        mFootLeft = (ImageView) view.findViewById(R.id.foot_left);
        mFootRight = (ImageView) view.findViewById(R.id.foot_right);
        mControlView = view.findViewById(R.id.foot_cmd_control);
        mContainer = (LinearLayout) view.findViewById(R.id.container_id);
        mViewPager = (ViewPager) view.findViewById(R.id.foot_viewpager_id);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        mNoMapLayout = (RelativeLayout) view.findViewById(R.id.no_footposition);
        mRefreshLayout = (RelativeLayout) view.findViewById(R.id.refresh_layout);
        mErrorText = (TextView) view.findViewById(R.id.error_text);
        mRefreshBtn = (ImageView) view.findViewById(R.id.refresh_btn);

        return view;
    }

    @Override
    protected void initListener() {
        mControlView.setOnTouchListener(this);
        // Only the refresh button is null-checked here; the control view is assumed present in the
        // layout.
        if (mRefreshBtn != null) {
            mRefreshBtn.setOnClickListener(this);
        }
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The action is the decimal string of 26; onReceive compares against the same string to
        // route map results.
        filter.addAction(String.valueOf(26));
        filter.addAction("com.qhcloud.robot.change");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(
                        mReceiver,
                        filter);
        LogUtils.e(null, "注册广播");
    }


    @Override
    protected void initData() {
        // The presenter exists only after this runs, and every touch, click, lifecycle and
        // broadcast handler below calls it.
        mPresenter = new FootCmdPresenter(this, getActivity());
    }


    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void readData(Bundle bundle) {

    }

    /**
     * Always returns true, even for other views. Consuming every event keeps the control view
     * receiving the full down, move and up sequence the presenter needs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.foot_cmd_control) {
            if (mFirstCreate) {
                mPresenter.caculatePoint(mContainer.getWidth(), mContainer.getHeight());
                mFirstCreate = false;
            }
            mPresenter.onContrlTouch(event);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refresh_btn) { //刷新按钮
            // Requests the map list, then hides the refresh layout right away.
            mPresenter.getMapList();
            mRefreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public ImageView getFootUp() {
        return mFootUp;
    }

    @Override
    public ImageView getFootLeft() {
        return mFootLeft;
    }

    @Override
    public ImageView getFootRight() {
        return mFootRight;
    }

    @Override
    public FragmentCallBack getCallBack() {
        return mCallBack;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, running commands are stopped and the control images are made invisible.
        // When shown again, only the hidden flag is updated.
        if (hidden) {
            mPresenter.stopCmdRunning();
            mPresenter.setControlImageView(View.INVISIBLE);
        }
        mPresenter.setHidden(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing does the same cleanup as hiding, but does not change the presenter's hidden
        // flag.
        mPresenter.stopCmdRunning();
        mPresenter.setControlImageView(View.INVISIBLE);
    }

    @Override
    public void setFootFragment(Fragment[] pFootPages) {
        this.mFootPages = pFootPages;
        initViewPager();
    }

    private void initViewPager() {
        LogUtils.e(null, "mFootPages size=" + mFootPages.length);
        mViewPager.setCurrentItem(0);
        // Keeps up to two pages on each side of the current one alive, so swiping between nearby
        // pages does not recreate their views.
        mViewPager.setOffscreenPageLimit(2);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                LogUtils.e(null, "mFootPages=" + mFootPages + "，mFootPages[position]=" + mFootPages[position]);
                return mFootPages != null ? mFootPages[position] : null;
            }

            @Override
            public int getCount() {
                // With no pages set, the adapter reports zero items and getItem is not asked for
                // any.
                return mFootPages == null ? 0 : mFootPages.length;
            }
        };
        mViewPager.setAdapter(adapter);
    }

    @Override
    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public RelativeLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    @Override
    public RelativeLayout getNoPositionText() {
        return mNoMapLayout;
    }

    @Override
    public TextView getErrorText() {
        return mErrorText;
    }

    @Override
    public ViewPager getFragmentViewPager() {
        return mViewPager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initReceiver, so the receiver stops calling the presenter
        // after destruction; the presenter's handler is then released.
        LocalBroadcastManager
                .getInstance(
                        getActivity())
                .unregisterReceiver(mReceiver);
        mPresenter.removeHandler();
    }



    @Override
    public void setMapdataList(List<RobotPositionBean> pList) {
        // Replaces the shared cache contents rather than appending, so repeated map results do not
        // pile up duplicates. A null list would make addAll throw.
        CacheUtil.getInstance().positionList.clear();
        CacheUtil.getInstance().positionList.addAll(pList);
        // The presenter is expected to read the refreshed cache and eventually pass the built
        // pages to setFootFragment.
        mPresenter.initFootFragment();
    }

    @Override
    public LinearLayout getContainer() {
        return mContainer;
    }

    @Override
    public void onChangeRobot(boolean show) {
        // One flag switches all six views together; for example, false hides the pager, progress
        // bar, refresh layout, no-map layout, refresh button and error text at once.
        mViewPager.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mRefreshLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        mNoMapLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        mRefreshBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        mErrorText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getCompanyId() {
        // Always 0 here.
        return 0;
    }
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A robot-change broadcast with no "number" extra passes 0 to doInit. The intent then
            // still goes through the response check below.
            if ("com.qhcloud.robot.change".equalsIgnoreCase(intent.getAction())) {
                int num = intent.getIntExtra("number", 0);
                mPresenter.doInit(num);
            }

            // Any broadcast without a "response" parcelable stops here, including robot-change
            // intents that lack one.
            JniResponse respons = intent.getParcelableExtra("response");
            if (respons == null) {
                return;
            }

            if (String.valueOf(26).equals(intent.getAction())) {
                mPresenter.solveMapResult(respons);
            }
        }
    };

    /**
     * Exposes this fragment as the map listener, so a caller can trigger notifyGetMap, which
     * re-requests the map list through the presenter.
     */
    public IGetPositionMapListener getPositionListener(){
        return this;
    }

    @Override
    public void notifyGetMap() {
        mPresenter.getMapList();
    }
}
