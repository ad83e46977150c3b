/*
 * Hosts the material upload screen: a two-page pager with the album tab at index 0 and the video
 * tab at 1, a tab strip kept in step with it, and a bottom bar that shows the checked count and
 * enables the complete button. currentType is 1 for album and 2 for video; tab taps and page
 * swipes set it and clear both tabs' selections. Fragments report selections through
 * updateCompleteBtnStatus, which recounts from the active tab's adapter. Leaving the screen opens
 * MPSPushActivity.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.view.TabView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.me.mps.adapter.MyFragmentPagerAdapter;
import com.veldevel.sanlink.app.main.me.mps.businesslib.push.MPSPushActivity;
import com.veldevel.sanlink.app.main.me.mps.entity.Material;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.entity.DACode;

import java.util.ArrayList;
import java.util.List;

public class MaterialUploadActivity extends BaseActivity implements TabView.Callback, Callback, IMaterialUploadView {
    private static final String TAG = "MaterialUploadActivity";

    @Bind(R.id.header_back_iv)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title_tv)
    TextView mHeaderTitleTv;
    @Bind(R.id.right_imbt)
    ImageButton mRightImbt;
    @Bind(R.id.header_layout)
    RelativeLayout mHeaderLayout;
    @Bind(R.id.mps_material_tab)
    TabView mMpsMaterialTab;
    @Bind(R.id.divider_vertical)
    View mDividerVertical;
    @Bind(R.id.mps_material_vp)
    ViewPager mMpsMaterialVp;
    @Bind(R.id.tv_all_choose)
    TextView mTvAllChoose;
    @Bind(R.id.ll_all_choose)
    LinearLayout mLlAllChoose;
    @Bind(R.id.btn_complete)
    Button mBtnComplete;

    /**
     * Index 0 holds the album fragment and index 1 the video fragment; initBottomLayoutStatus and
     * resetData cast by these positions.
     */
    private Fragment[] mFragments = new Fragment[2];
    /**
     * Last selection reported by a tab, sent on when complete is pressed.
     */
    private List<Material> chosedList = new ArrayList<>();
    /**
     * 1 means album and 2 means video, as set by the tab and page listeners.
     */
    private int currentType = 0;
    private MaterialUploadPresenter mPresenter;
    /**
     * Count from the last recount, read by onResume to reset the bottom bar when nothing is
     * selected.
     */
    int chosedCount = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_material_upload);
        ButterKnife.bind(this);
        // Stays disabled until some item is checked.
        mBtnComplete.setEnabled(false);
    }

    @Override
    protected void initListener() {
        mMpsMaterialVp.addOnPageChangeListener(mPagerChangeListener);
        mMpsMaterialTab.setCallback(this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.mps_material_upload_title));
        mFragments[0] = new AlbumFragment();
        mFragments[1] = new VideoFragment();
        mMpsMaterialVp.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragments));
        mMpsMaterialTab.addText(new String[]{getString(R.string.mps_material_album), getString(R.string.mps_material_video)});
        mMpsMaterialVp.setCurrentItem(0);
        mPresenter = new MaterialUploadPresenter(this, this);
        // The screen opens on the album page, so the type starts at 1 and is saved through the
        // presenter.
        currentType = 1;
        //默认相册是第一次进入此页面状态
        mPresenter.saveSucaiType(currentType);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.btn_complete, R.id.right_imbt})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_imbt:
                mPresenter.toUploadinPage(0, null);
                break;
            case R.id.btn_complete:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_MPS, DACode.FUNCTION_MPS_SHANGCHUANSUCAI, this);
                mPresenter.saveSucaiType(currentType);

                // Analytics and the type are written before the connectivity check, so both happen
                // even when offline.
                if (!NetworkUtil.isConnected(this)) {
                    showMsg(getString(R.string.network_error));
                    return;
                }
                //点击发布按钮进行上传
                if (mBtnComplete.isEnabled() && chosedList.size() > 0) {
                    mPresenter.toUploadinPage(currentType, chosedList);
                    finish();

                }
                break;
        }
    }

    @Override
    public void updateCompleteBtnStatus(int currentType, List<Material> chosedList) {
        this.currentType = currentType;
        this.chosedList = chosedList;
        // The count shown comes from the adapter of the tab matching currentType, not from the
        // passed list.
        initBottomLayoutStatus(currentType);
    }

    /**
     * 顶部切换监听
     */
    @Override
    public void onCallback(View view, int position, String content) {
        mMpsMaterialVp.setCurrentItem(position, false);
        // Tab 0 maps to type 1, any other tab to type 2.
        if (position == 0) {
            currentType = 1;
        } else {
            currentType = 2;
        }

        //每次切换显示的时候，列表点击状态改变
        resetData();
    }

    private ViewPager.OnPageChangeListener mPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mMpsMaterialTab.setSelect(position);
            if (position == 0) {
                currentType = 1;
            } else {
                currentType = 2;
            }

            // ViewPager的常规事件，滑动改变Tab 和 下方布局状态
            resetData();
            Log.i(TAG, "onPageSelected: " + position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 上传页面的"已选择X个"和"完成"的状态
     */
    private void initBottomLayoutStatus(int type) {
        // Starts empty so the count stays 0 if the fragment array is not the expected size.
        List<Material> mList = new ArrayList<>();
        if (mFragments != null && mFragments.length == 2) {
            if (type == 1) {
                // getAdapter creates the adapter if needed, so this works before the fragment has
                // initialised.
                mList = ((AlbumFragment) mFragments[0]).getAdapter().getList();
            } else {
                mList = ((VideoFragment) mFragments[1]).getAdapter().getList();
            }
        }

        int chosedCount = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isChecked()) {
                chosedCount++;
            }
        }
        // E.g., two checked items give the info string followed by 2 and a closing parenthesis.
        mTvAllChoose.setText(getString(R.string.mps_material_chose_info1) + chosedCount + ")");
        mBtnComplete.setEnabled(chosedCount == 0 ? false : true);
        setChosedCount(chosedCount);
    }

    private void setChosedCount(int count) {
        this.chosedCount = count;
    }

    @Override
    public void resetBtnStatus() {

        // Recounts both tabs in turn, leaving currentType at 2 and chosedList null.
        updateCompleteBtnStatus(1, null);
        updateCompleteBtnStatus(2, null);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // With nothing selected, returning to the screen redraws the bar as zero with complete
        // disabled.
        if (mTvAllChoose != null && chosedCount == 0) {
            mTvAllChoose.setText(getString(R.string.mps_material_chose_info1) + "0)");
        }
        if (mBtnComplete != null && chosedCount == 0) {
            mBtnComplete.setEnabled(false);
        }
    }

    /**
     * 每次切换显示的时候，列表点击状态改变
     */
    private void resetData() {
        // Clears checked flags in both tabs, not only the one being left, then resets the bar to
        // zero.
        if (mFragments != null && mFragments.length == 2) {
            ((AlbumFragment) mFragments[0]).getPresenter().resetList();
            ((VideoFragment) mFragments[1]).getPresenter().resetList();
        }

        if (mTvAllChoose != null) {
            mTvAllChoose.setText(getString(R.string.mps_material_chose_info1) + "0)");
        }
        if (mBtnComplete != null) {
            mBtnComplete.setEnabled(false);
        }
    }

    @Override
    public void onBack(View view) {
        super.onBack(view);
        // Back navigation opens MPSPushActivity instead of only closing this screen.
        finishActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through finishActivity; every key returns false without calling the
            // superclass handler.
            finishActivity();
        }
        return false;
    }

    public void finishActivity() {
        Intent intent = new Intent(this, MPSPushActivity.class);
        startActivity(intent);
        finish();
    }

}
