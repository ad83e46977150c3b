/*
 * Shows a paged picker of face expressions: a ViewPager of ImojiPageFragment pages above a row of
 * indicator dots held in a GridView. initData creates an empty indicator list and its adapter,
 * then hands control to FaceCmdPresenter, which calls back through IFaceCmdView to set the pages,
 * fill the indicator list and redraw the dots. The indicator list is a single list object shared
 * with the adapter, and setIndicatorList refills it in place. Swiping pages updates each dot's
 * selected flag so the dot for the current page is highlighted. setCallBack has to come before
 * initData, because the presenter reads the callback during doInit.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdface;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.entity.IndicatorBean;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;

public class FaceCmdFragment extends BaseFragment implements ViewPager.OnPageChangeListener, IFaceCmdView {
    private ViewPager mViewPager;
    private Fragment[] mImojiPages;
    private FragmentPagerAdapter mFragmentPagerAdapter;
    private FaceImojiIndicatorAdapter mIndicatorAdapter;
    private GridView mIndicatorGridView;
    private ArrayList<IndicatorBean> mIndicatorList;
    /**
     * Callback that the presenter hands to every page fragment. The pages use it to reach the
     * device they send commands to.
     */
    private FragmentCallBack mCallBack;

    private FaceCmdPresenter mPresenter;

    public FaceCmdFragment() {
    }

    @Override
    public void show(String text) {
        super.showMsg(text);
    }

    public void setCallBack(FragmentCallBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_face_cmd, null);
        mViewPager = (ViewPager) view.findViewById(R.id.imoji_viewpager_id);
        mIndicatorGridView= (GridView) view.findViewById(R.id.indicator_gridview);
        return view;
    }

    @Override
    protected void initListener() {
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        mIndicatorList=new ArrayList<>();
        mIndicatorAdapter=new FaceImojiIndicatorAdapter(mIndicatorList,getActivity());
        mIndicatorGridView.setAdapter(mIndicatorAdapter);

        // The presenter is created after the indicator adapter exists because doInit at once calls
        // setIndicatorList and notifyData, and both need mIndicatorList and mIndicatorAdapter.
        mPresenter=new FaceCmdPresenter(this,getActivity());
        mPresenter.doInit();
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void readData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    /**
     * Called from setImojiFragment once the pages exist. The pages go through the child fragment
     * manager, so they belong to this fragment rather than to the activity.
     */
    private void initViewPager() {
        LogUtils.e(null, "mImojiPages size=" + mImojiPages.length);
        mViewPager.setCurrentItem(0);
        // Keeps up to two pages on each side of the current one alive, so with three pages all of
        // them stay loaded.
        mViewPager.setOffscreenPageLimit(2);
        mFragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                LogUtils.e(null, "mImojiPages=" + mImojiPages + "，mImojiPages[position]=" + mImojiPages[position]);
                // Returns the prebuilt fragment for this position instead of creating a new one.
                return mImojiPages != null ? mImojiPages[position] : null;
            }

            @Override
            public int getCount() {
                return mImojiPages == null ? 0 : mImojiPages.length;
            }
        };
        mViewPager.setAdapter(mFragmentPagerAdapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.e(null,"position="+position);
        for (int i = 0; i < mIndicatorList.size(); i++) {
            mIndicatorList.get(i).isSelected =(i==position);
        }
        mIndicatorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public FragmentCallBack getCallBack() {
        return mCallBack;
    }

    @Override
    public void setImojiFragment(Fragment[] fragments) {
        // The array is stored before initViewPager because the adapter's getItem and getCount read
        // this field.
        mImojiPages =fragments;
        initViewPager();
    }

    @Override
    public void notifyData() {
        mIndicatorAdapter.notifyDataSetChanged();
    }

    @Override
    public void setIndicatorList(ArrayList<IndicatorBean> dataList) {
        // A null list leaves the current dots as they are.
        if(dataList==null){
            return;
        }
        // Copies into the existing list rather than swapping the reference, since the indicator
        // adapter holds this same object. The caller still has to call notifyData to redraw.
        mIndicatorList.clear();
        mIndicatorList.addAll(dataList);
    }

    @Override
    public GridView getIndicatorGridView() {
        return mIndicatorGridView;
    }
}
