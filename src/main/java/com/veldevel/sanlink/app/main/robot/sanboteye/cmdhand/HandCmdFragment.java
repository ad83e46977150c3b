/*
 * Hosts two vertical hand sliders and a pager of preset hand-action pages, and forwards slider
 * gestures to a HandCmdPresenter that sends the robot commands. initData sets up the sliders and
 * creates the presenter. The presenter then calls setHandFragment to build the pager and
 * checkRobot to choose between the pager and the sliders. A local robot-change broadcast repeats
 * that choice, and hiding or pausing the fragment ends any repeating send.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdhand;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.util.LogUtils;

public class HandCmdFragment extends BaseFragment implements HandControlView.HandGestureListener, IHandCmdView {

    private HandControlView mLeftHandContrlView, mRightHandContrlView;
    private LinearLayout leftLinearLayout, rightLinearLayout;
    /**
     * The presenter reads device info and command version from this callback, so setCallBack must
     * run before initData.
     */
    private FragmentCallBack mCallBack;
    private ViewPager mViewPager;

    private HandCmdPresenter mPresenter;
    private  Fragment[] mHandPages;

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    public void setCallBack(FragmentCallBack callBack) {
        this.mCallBack = callBack;
    }


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {

        View view=inflater.inflate(R.layout.fragment_hand_cmd, null);
        mLeftHandContrlView = (HandControlView) view.findViewById(R.id.control_view_left);
        mRightHandContrlView = (HandControlView) view.findViewById(R.id.control_view_right);
        leftLinearLayout = (LinearLayout) view.findViewById(R.id.robot_left_hand_rb);
        rightLinearLayout = (LinearLayout) view.findViewById(R.id.robot_right_hand_rb);
        mViewPager = (ViewPager) view.findViewById(R.id.hand_viewpager_id);
        return view;

    }

    @Override
    protected void initListener() {
        // One listener serves both sliders because each slider reports which hand it drives.
        mLeftHandContrlView.setHandGesture(this);
        mRightHandContrlView.setHandGesture(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qhcloud.robot.change");
        // The receiver calls mPresenter, which is assigned only in initData.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData() {
        // Bar width is set before pole scale because setPoleScale derives the padding from the
        // current bar width.
        mLeftHandContrlView.setBarWidth(ScreenUtil.dip2px(30));
        mLeftHandContrlView.setPoleScale(1f);
        mLeftHandContrlView.setHandDirection(HandControlView.LEFT_HAND);

        mRightHandContrlView.setBarWidth(ScreenUtil.dip2px(30));
        mRightHandContrlView.setPoleScale(1f);
        mRightHandContrlView.setHandDirection(HandControlView.RIGHT_HAND);

        // The presenter calls setHandFragment and getCallBack on this fragment straight away, so
        // the views and the callback must already exist.
        mPresenter = new HandCmdPresenter(getActivity(), this);
        mPresenter.doInit();

    }

    @Override
    public FragmentCallBack getCallBack() {
        return mCallBack;
    }

    @Override
    public void setHandFragment(Fragment[] mHandPages) {
        this.mHandPages=mHandPages;
        initViewPager();


    }

    @Override
    public ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    public LinearLayout getLeftLayout() {
        return leftLinearLayout;
    }

    @Override
    public LinearLayout getRightLayout() {
        return rightLinearLayout;
    }


    private void initViewPager() {
        LogUtils.e(null, "mHandPages size=" + mHandPages.length);
        mViewPager.setCurrentItem(0);
        // Keeps two pages on each side alive so swiping between preset pages does not recreate
        // them.
        mViewPager.setOffscreenPageLimit(2);
        // The pages live inside this fragment, hence the child fragment manager; getCount is 0
        // while no pages are stored.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                LogUtils.e(null, "mHandPages=" + mHandPages + "，mHandPages[position]=" + mHandPages[position]);
                if (mHandPages != null) {
                    return mHandPages[position];
                }
                return null;
            }

            @Override
            public int getCount() {
                if (mHandPages == null) {
                    return 0;
                }
                return mHandPages.length;
            }
        };
        mViewPager.setAdapter(adapter);
    }

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.qhcloud.robot.change".equalsIgnoreCase(intent.getAction())) {
                // A missing extra yields uid 0, and a uid with no stored user leaves the layout
                // unchanged.
                int number = intent.getIntExtra("number", 0);
                mPresenter.checkRobot(number);
            }
        }
    };


    @Override
    public void handUp(boolean leftHand) {
        LogUtils.e(null, "handup");
        mPresenter.solveHandUp(leftHand);
    }

    @Override
    public void handDown(boolean leftHand) {
        LogUtils.e(null, "handDown");
        mPresenter.solveHandDown(leftHand);

    }

    @Override
    public void handStop(boolean leftHand) {
        LogUtils.e(null, "handStop");
        mPresenter.stopHand(leftHand);
    }


    @Override
    protected void readData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Ends both send loops so the hand stops receiving commands while the fragment is
            // hidden; pausing does the same.
            mPresenter.stopCmdRunning();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.stopCmdRunning();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters through the same activity-scoped manager used at registration, then recycles
        // the slider bitmaps.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        mLeftHandContrlView.clearBitmap();
        mRightHandContrlView.clearBitmap();
    }
}
