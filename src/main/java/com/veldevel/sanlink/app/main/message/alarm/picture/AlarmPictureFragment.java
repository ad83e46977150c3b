/*
 * Shows a device's alarm pictures in a swipeable pager with an "n/total" counter. A caller builds
 * the arguments with getNewBundle. initData reads them back, sizes one ImageView slot per entry
 * and attaches the adapter, or shows a default background when there is nothing to show. The
 * adapter creates image views lazily, keeps them by position for reuse and asks NewBitmapManager
 * to load each picture into its view. Page changes update the counter, and onDestroy clears the
 * cache under the same key the views are tagged with.
 */
package com.veldevel.sanlink.app.main.message.alarm.picture;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.net.AlarmFileInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 安全屋 报警图片预览
 */

public class AlarmPictureFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private static final String TAG = "AlarmPictureFragment";
    private TextView mCountView;
    private int mDevId;
    /**
     * One slot per list entry, filled on first use by instantiateItem and reused when the pager
     * returns to that position; it is sized in initData before the adapter is set.
     */
    private ImageView[] mImageViews;
    private List<AlarmFileInfo> mList;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached here; it stays in mImageViews so a later instantiateItem
            // reuses it.
            container.removeView(mImageViews[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = mImageViews[position];
            if (view == null) {
                view = createImageView();
                mImageViews[position] = view;
            }
            AlarmFileInfo info = mList.get(position);
            if (info != null) {
                // The class name is also the key onDestroy passes to CommonUtil.removeCache, so
                // the two must stay the same.
                view.setTag(R.id.image_cache_key, AlarmPictureFragment.class.getName());
                NewBitmapManager.loadBitmap(AlarmPictureFragment.this, mDevId, info.getFileName(), info.getFileId(), 10, R.mipmap.icon_chat_default_image, view);

            }
            // A reused view may still have a parent, and ViewGroup.addView throws
            // IllegalStateException for a view that already has one, so it is detached first.
            if (view.getParent() == null) {
                container.addView(view, 0);
            } else {
                ((ViewGroup) view.getParent()).removeView(view);
                container.addView(view, 0);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    /**
     * Keys "dev_id" and "list" must match those read in initData; the cast means callers must pass
     * an ArrayList, as any other List type fails with ClassCastException.
     */
    public static Bundle getNewBundle(int devId, List<AlarmFileInfo> list) {
        Bundle bundle = new Bundle();
        bundle.putInt("dev_id", devId);
        bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) list);
        return bundle;
    }

    @Override
    protected void readData(Bundle bundle) {

    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_alarm_picture, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.alarm_picture_vp);
        mCountView = (TextView) view.findViewById(R.id.alarm_picture_count_tv);
        return view;
    }

    @Override
    protected void initListener() {
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDevId = bundle.getInt("dev_id");
            mList = bundle.getParcelableArrayList("list");
        }
        // With no list or an empty one, no adapter is attached and the pager shows the default
        // icon as its background.
        if (mList != null && !mList.isEmpty()) {
            mImageViews = new ImageView[mList.size()];
            mViewPager.setAdapter(mPagerAdapter);
        } else {
            mViewPager.setBackground(getResources().getDrawable(R.mipmap.default_icon));
        }
        if (mList != null) {
            // The counter starts on the first page, e.g. three pictures show "1/3".
            mCountView.setText(String.format(Locale.getDefault(), "%d/%d", 1, mList.size()));
        }

    }

    /**
     * 设置image属性
     */
    private ImageView createImageView() {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtil.removeCache(AlarmPictureFragment.class.getName());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so the third of three pages shows "3/3".
        mCountView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, mList.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
