/*
 * Shows the device's images in a three-column grid, lets the user mark one, and returns that
 * file's path to the caller that started it for a result. On setup it builds an adapter over
 * mDataList, a list it owns and later shares with the presenter through getDataList, then asks the
 * presenter to load images, which come back through setPhotoList. Taps on a cell's mark or photo
 * go through onClickCheck, which keeps at most one item checked and tracks it in mCheckPos. The
 * confirm button hands validation to the presenter, which finishes the activity on success. Image
 * loading is paused while the grid scrolls.
 */
package com.veldevel.sanlink.app.main.me.myinfo.choosephoto;

import com.bumptech.glide.Glide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.common.picture.detail.PictureDetailActivity;
import com.veldevel.sanlink.entity.ScreenShot;
import com.veldevel.sanlink.manager.SpacesItemDecoration;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoChooseActivity extends BaseActivity implements View.OnClickListener,
        IPhotoChooseView, PhotoChooseAdapter.ItemClickLitener {

    /**
     * Request code the caller matches in onActivityResult; on success the result intent carries
     * the chosen path under the "filepath" extra.
     */
    public final static int REQUEST_PHOTO_CHOOSE = 9050;
    private ArrayList<ScreenShot> mDataList;
    private RecyclerView mRecycleView;
    private View mNoDataLayout;
    private ImageView mBackImage;
    private TextView mTitleView, mSaveText;
    private PhotoChooseAdapter mAdapter;
    private PhotoChoosePresenter mPresenter;
    /**
     * Index in mDataList of the single checked item, or -1 when nothing is checked; onClickCheck
     * here and doSave in the presenter both read and reset it.
     */
    private int mCheckPos = -1;

    public static void startActivity(Activity activity) {
        activity.startActivityForResult(new Intent(activity,
                PhotoChooseActivity.class), REQUEST_PHOTO_CHOOSE);
    }

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_photochoose);
        mRecycleView = (RecyclerView) findViewById(R.id.photo_list_view);
        mNoDataLayout = findViewById(R.id.photo_null);
        mBackImage = (ImageView) findViewById(R.id.header_back_iv);
        mSaveText = (TextView) findViewById(R.id.save_btn);
        mTitleView = (TextView) findViewById(R.id.header_title_tv);
    }

    @Override
    protected void initListener() {
        mRecycleView.addOnScrollListener(new ScrollListener());
        mBackImage.setOnClickListener(this);
        mSaveText.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mTitleView.setText(R.string.local_photos);
        mTitleView.setVisibility(View.VISIBLE);
        mSaveText.setText(R.string.sure);
        // The list is created once and kept; setPhotoList refills it in place, so the adapter,
        // which holds this same reference, sees every change.
        mDataList = new ArrayList<>();
        mAdapter = new PhotoChooseAdapter(this, mDataList);
        // Every loaded image view is tagged with this key, and onDestroy clears the cache under
        // the same key.
        mAdapter.setCacheKey(PhotoChooseActivity.class.getName());
        mAdapter.setListener(this);
        mRecycleView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecycleView.setAdapter(mAdapter);
        mRecycleView.addItemDecoration(new SpacesItemDecoration(ScreenUtil.dip2px(2.0F)));
        mPresenter = new PhotoChoosePresenter(this, this);
        // Started after the adapter is attached, because the presenter's result arrives in
        // setPhotoList, which uses mDataList, mAdapter and the views.
        mPresenter.doInit();
    }

    @Override
    protected void saveData(Bundle outState) {

    }


    @Override
    public void setPhotoList(ArrayList<ScreenShot> list) {
        // A null list leaves the current items and visibility untouched; an empty list shows the
        // no-data layout instead of the grid.
        if (list==null){
            return;
        }

        mDataList.clear();
        mDataList.addAll(list);
        mAdapter.notifyDataSetChanged();
        mNoDataLayout.setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
        mRecycleView.setVisibility(mDataList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps single selection. Tapping the item that is already checked keeps it checked and
     * returns true; any other tap unchecks the previous item first. If the tapped file no longer
     * exists, it is dropped from the list and the grid, and false is returned with nothing
     * checked. Example: item 2 is checked and the user taps item 5, whose file exists, so 2 is
     * unchecked, 5 becomes checked and mCheckPos is 5.
     */
    @Override
    public boolean onClickCheck(int position) {
        if (mCheckPos == position) {
            return true;
        }
        // The old check is cleared before the existence test, so a missing file leaves nothing
        // checked and no stale index points past the removed item.
        if (mCheckPos != -1) {
            mDataList.get(mCheckPos).setChecked(0);
            mAdapter.notifyItemChanged(mCheckPos);
            mCheckPos = -1;
        }
        if (!new File(mDataList.get(position).getFilePath()).exists()) {
            mDataList.remove(position);
            mAdapter.notifyItemRemoved(position);
            show(getString(R.string.file_not_found));
            return false;
        }
        mCheckPos = position;
        mDataList.get(mCheckPos).setChecked(1);
        mAdapter.notifyItemChanged(mCheckPos);

        LogUtils.e(null, "mDataList.get(position).getFilePath()=" + mDataList.get(position).getFilePath());
        return true;
    }

    /**
     * Selects the photo first and opens the full-screen viewer only when its file still exists;
     * after a removal the position would refer to a different item.
     */
    @Override
    public void onClickPhoto(int position) {
        if (!onClickCheck(position)) {
            return;
        }
        PictureDetailActivity.startActivity(this, mDataList.get(position).getFilePath());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_iv:
                finish();
                break;
            // The presenter validates the checked item and, on success, sets the result and
            // finishes this activity.
            case R.id.save_btn:
                mPresenter.doSave();
                break;
        }
    }

    @Override
    public int getCheckedPosition() {
        return mCheckPos;
    }

    @Override
    public void setCheckedPosition(int position) {
        mCheckPos = position;
    }

    @Override
    public ArrayList<ScreenShot> getDataList() {
        return mDataList;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cache entries stored under the key given to the adapter in initData.
        CommonUtil.removeCache(PhotoChooseActivity.class.getName());
    }

    /**
     * 滚动监听
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Scroll events can still arrive while the activity is being torn down, so Glide is
            // not called with a finishing or destroyed activity.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Requests stay paused for the whole scroll and resume once it stops, so loading
            // happens for the cells that come to rest.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Glide.with(PhotoChooseActivity.this).resumeRequests();
            } else {
                Glide.with(PhotoChooseActivity.this).pauseRequests();
            }
        }
    }
}
