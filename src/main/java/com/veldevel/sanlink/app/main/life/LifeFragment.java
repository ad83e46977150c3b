/*
 * Shows the life screen as two child pages, a robots list and a discover page, in a ViewPager
 * whose tabs come from the adapter's page titles. initView looks up the views that initListener
 * and initData then use, so it must run before them. A local broadcast receiver, registered in
 * initReceiver and removed in onDestroyView, debounces user updates into a handler message and
 * hands action 174 responses to LifePresenter. The header add button records a statistics entry
 * and then opens the QR decoder.
 */
package com.veldevel.sanlink.app.main.life;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldevel.lib.view.TabView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.app.common.qrcode.DecoderActivity;
import com.veldevel.sanlink.app.main.life.discover.DiscoverFragment;
import com.veldevel.sanlink.app.main.life.robots.RobotsFragment;
import com.veldevel.sanlink.app.main.life.view.ILifeView;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.util.DataStatisticsUtil;

/**
 * 工作界面
 */
public class LifeFragment extends BaseFragment implements View.OnClickListener,TabView.Callback,ILifeView {

    private static final String TAG = "-->LifeFragment";
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Two fixed slots filled in initData. getCount returns this length, so both must be set before
     * the adapter is queried.
     */
    private Fragment[] mFragments = new Fragment[2];
    /**
     * Index-aligned with mFragments: position 0 is qh_device with RobotsFragment, and position 1
     * is qh_discover with DiscoverFragment.
     */
    private int[] mTitles ={R.string.qh_device,R.string.qh_discover};
    private ImageView mAddView;

    private LifePresenter mPresenter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the caller receives the root and attaches it.
        View rootView = inflater.inflate(R.layout.fragment_life, container, false);
        mAddView = (ImageView) rootView.findViewById(R.id.header_add_iv);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.message_tab);
        mViewPager = (ViewPager) rootView.findViewById(R.id.message_vp);
        return rootView;
    }

    @Override
    protected void initListener() {
        mAddView.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        // Five actions are registered, but onReceive acts only on user.update and "174". Login
        // response and friend update reach it and match no branch.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qhcloud.qlink.login.response");
        filter.addAction("com.qhcloud.user.update");
        filter.addAction("com.qhcloud.qlink.friend.update");
        filter.addAction(String.valueOf(26));
        filter.addAction(String.valueOf(174));
        // LocalBroadcastManager delivers only broadcasts sent in-process through the same manager.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mFriendReceiver,filter);
    }

    @Override
    protected void readData(Bundle bundle) {}

    @Override
    protected void saveData(Bundle outState) {}

    @Override
    protected void initData() {
        // The presenter is created here, and mFriendReceiver's 174 branch calls it.
        mPresenter = new LifePresenter(getContext(), this);
        mFragments[0]=new RobotsFragment();
        mFragments[1]=new DiscoverFragment();
        // The child fragment manager nests the pages under this fragment.
        mViewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        // Tab labels come from PagerAdapter.getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * 标题
     */
    public String setTitle() {
        return getString(R.string.qh_main_tab_life);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering first stops new broadcasts from reaching the UPDATE branch, which uses
        // handler after it is nulled below.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mFriendReceiver);
        // Drops every pending message, including a delayed UPDATE, before the inherited handler is
        // released.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (mPresenter != null){
            mPresenter.close();
        }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
    }

    @Override
    public void onFailed(String msg) {
        super.onFailed(msg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_add_iv) {
            //添加机器人
            DataStatisticsUtil.writeFunctionToDB(3, 775, getContext());
            DecoderActivity.startActivity(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCallback(View tabLayout, int index, String extra) {
        // false switches pages without the smooth-scroll animation.
        mViewPager.setCurrentItem(index,false);
    }

    private class PagerAdapter extends FragmentPagerAdapter{

        private PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(mTitles[position]);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initData. FragmentPagerAdapter calls getItem only when
            // no fragment for that position already exists in the manager.
            return mFragments[position];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }
    }

    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read for every action but used only by the 174 branch. It is null if the intent
            // carries no "response" extra.
            JniResponse response = intent.getParcelableExtra("response");
            if ("com.qhcloud.user.update".equals(action)){
                Message msg = handler.obtainMessage();
                msg.what = LifeConstant.UPDATE;
                // Debounce: any pending UPDATE is removed before a new one is queued 100 ms ahead.
                // Three broadcasts 30 ms apart therefore deliver one message, 100 ms after the
                // last.
                handler.removeMessages(LifeConstant.UPDATE);
                handler.sendMessageDelayed(msg,100);
            }else if (String.valueOf(26).equals(action)){
                // nothing to do for this action
            }else if (String.valueOf(174).equals(action)){
                mPresenter.queryPermissionResponse(response);
            }
        }
    };
}
