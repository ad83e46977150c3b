/*
 * Full-screen pager screen for browsing a list of pictures. Callers go through the static
 * startActivity, which stores the list in the static mList and passes the start index and default
 * resource as extras. initData reads these back, or takes the list from saved state, and builds a
 * PictureAdapter. The page listener keeps mCurrentPosition and the "n/total" counter in step. The
 * save button calls the presenter, which reads the current item and the pager through getObject
 * and getImageView. onDestroy closes the presenter and clears the static mList and isBig.
 */
package com.veldevel.sanlink.app.common.picture.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.view.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 描述：相册
 */
public class PictureBrowseActivity extends BaseActivity implements View.OnClickListener, IPictureBrowseView {
    private static final String TAG = "PictureBrowseActivity";

    private ViewPagerFixed mViewPager;
    private TextView mTextView;
    private TextView mSaveView;
    private PictureBrowsePresenter mPresenter;

    private int mCurrentPosition;
    /**
     * This list is handed over outside the Intent: startActivity sets it and onDestroy clears it;
     * saveData keeps it in the saved state, so a rebuilt screen reads it back.
     */
    public static List<Object> mList;

    /**
     * Read by PictureAdapter when choosing the load option; this class only resets it to false.
     */
    public static boolean isBig;

    public static void startActivity(Context context, Object object, int defaultRes) {
        // A null item opens nothing.
        if (object == null) {
            return;
        }

        List<Object> list = new ArrayList<Object>();
        list.add(object);

        startActivity(context, list, defaultRes);
    }

    public static void startActivity(Context context, List<Object> list, int defaultRes) {
        startActivity(context, list, 0, defaultRes);
    }

    public static void startActivity(Context context, List<Object> list, int current, int defaultRes) {
        // A null list opens nothing, but an empty list still opens the screen.
        if (list == null) {
            return;
        }

        // The caller's list object itself is kept, not a copy, and must be set before the screen
        // starts because initData reads it.
        mList = list;

        //get 相册的Intent
        Intent intent = new Intent(context, PictureBrowseActivity.class);
        intent.putExtra("current", current);
        intent.putExtra("default_res", defaultRes);

        //开启相册
        context.startActivity(intent);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initView() {
        // The window feature has to be requested before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_picture_browse);

        mViewPager = (ViewPagerFixed) findViewById(R.id.picture_browse_viewpager);
        mTextView = (TextView) findViewById(R.id.picture_browse_count_tv);
        mSaveView = (TextView) findViewById(R.id.picture_browse_save_tv);
    }

    @Override
    protected void initListener() {
        mViewPager.addOnPageChangeListener(mPagerChangeListener);
        mSaveView.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The start index defaults to the first page.
        mCurrentPosition = intent.getIntExtra("current", 0);
        int defaultRes = intent.getIntExtra("default_res", R.mipmap.icon_chat_default_image);
        // A rebuilt screen takes the list that saveData copied into the bundle.
        if (savedInstanceState != null) {
            mList = (List<Object>) savedInstanceState.getSerializable("list");
        }

        // If mList is null, the adapter shows zero pages.
        PictureAdapter adapter = new PictureAdapter(this, mList, defaultRes);
        mViewPager.setAdapter(adapter);
        mViewPager.setPageMargin(ScreenUtil.dip2px(16.0f));
        // The item is selected after setAdapter so the index applies to the new pages.
        mViewPager.setCurrentItem(mCurrentPosition);

        // Example: a start index of 2 in a list of 5 shows "3/5".
        mTextView.setText(String.format(Locale.getDefault(), "%d/%d", mCurrentPosition + 1, getSize()));
        mPresenter = new PictureBrowsePresenter(this, this);
    }

    @Override
    protected void saveData(Bundle outState) {
        // The list is copied into an ArrayList so the bundle value is Serializable, and each item
        // in it must be serializable too.
        outState.putSerializable("list", mList == null ? null : new ArrayList<Object>(mList));
    }

    /**
     * Returns the whole pager rather than the current page, so a bitmap made from it captures what
     * the pager draws.
     */
    @Override
    public View getImageView() {
        //返回显示的ViewPager
        return mViewPager;
    }

    @Override
    public Object getObject() {
        // Assumes mList is non-null and mCurrentPosition is in range.
        return mList.get(mCurrentPosition);
    }

    private ViewPager.OnPageChangeListener mPagerChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Kept in step so that getObject returns the page on screen when save is pressed.
            mCurrentPosition = position;
            mTextView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, getSize()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private int getSize() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picture_browse_save_tv:
                //保存按钮
                mPresenter.saveImage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is closed first, then the static state is reset so the next screen starts
        // clean.
        mPresenter.close();
        mList = null;
        isBig = false;
        super.onDestroy();
    }
}
