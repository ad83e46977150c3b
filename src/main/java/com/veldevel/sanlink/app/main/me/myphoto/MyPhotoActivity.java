/*
 * Shows the user's saved photos in a three-column grid, with an empty-state placeholder and a
 * delete bar for multi-select. The activity owns the item list, the adapter and the select-all
 * flag, and exposes them to MyPhotoPresenter through IMyPhotoView. The presenter fills and edits
 * that same list object, while the activity only swaps its contents and refreshes visibility.
 * initView binds the views, initData builds the grid and the presenter, initListener wires clicks
 * and scrolling, and each onResume reloads the photos from disk.
 */
package com.veldevel.sanlink.app.main.me.myphoto;

import com.bumptech.glide.Glide;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.SpacesItemDecoration;
import com.veldevel.sanlink.util.CommonUtil;

import java.util.ArrayList;

public class MyPhotoActivity extends BaseActivity implements View.OnClickListener, IMyPhotoView, MyPhotoRecycleAdapter.onPhotoDeleteModeListener {
    private RecyclerView mListView;
    private TextView mCancelTv;
    private TextView mCheckAllTv;
    private TextView mDeleteTv;
    private RelativeLayout mDeleteBar;
    /**
     * Single list instance shared with the adapter and the presenter. It is assigned only in
     * initData and afterwards cleared and refilled in place, so the adapter always holds the
     * current list.
     */
    private ArrayList<Object> mDataList;
    private MyPhotoRecycleAdapter mAdapter;
    /**
     * Select-all state, toggled by the presenter; the presenter reads it to pick the check or
     * uncheck label and the next check value.
     */
    private boolean mIsCheckedAll = false;
    private MyPhotoPresenter mPresenter;
    private RelativeLayout photoLayout;
    private ImageView imgNull;
    private TextView tvNull;

    @Override
    public void show(String message) {
        // Toast entry point required by ShowToastImpl; forwards to the base activity's message
        // display.
        super.showMsg(message);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_myphoto);
        mListView = (RecyclerView) findViewById(R.id.photo_list_view);
        mDeleteBar = (RelativeLayout) findViewById(R.id.delete_bar);
        photoLayout = (RelativeLayout) findViewById(R.id.photo_null);
        imgNull = (ImageView) findViewById(R.id.no_image);
        tvNull = (TextView) findViewById(R.id.text_null);
        mCancelTv = (TextView) findViewById(R.id.cancel_text);
        mCheckAllTv = (TextView) findViewById(R.id.check_all_text);
        mDeleteTv = (TextView) findViewById(R.id.delete_text);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tvNull.setText(R.string.no_photos);
        // The launching intent may carry the device record. Without extras, object stays null and
        // the placeholder keeps the image its layout defines.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            this.object = bundle.getParcelable("device_info");
            // The parcelable is cast to UserInfo, and its type string chooses the placeholder
            // image through getPhotoIcon.
            imgNull.setImageResource(getPhotoIcon(((UserInfo) object).getType()));
        }
        mDataList = new ArrayList<Object>();
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(mSpanSize);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(layoutManager);
        mListView.addItemDecoration(new SpacesItemDecoration(ScreenUtil.dip2px(2.0f)));
        // The adapter receives the same mDataList instance that setScreenShotList and
        // changeDataList refill.
        mAdapter = new MyPhotoRecycleAdapter(mDataList, this);
        mAdapter.setOnPhotoDeleteMode(this);
        // The cache key is the class name, the same key that onDestroy clears through
        // CommonUtil.removeCache.
        mAdapter.setCacheKey(MyPhotoActivity.class.getName());
        mListView.setAdapter(mAdapter);

        // The presenter is built after the adapter because it reaches the adapter, the list and
        // the title through this view. doInit only sets the title; loading happens in onResume.
        mPresenter = new MyPhotoPresenter(this, this);
        mPresenter.doInit();

    }

    @Override
    protected void initListener() {
        this.mListView.addOnScrollListener(new ScrollListener());
        mCancelTv.setOnClickListener(this);
        mCheckAllTv.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescanning on every resume picks up files that changed on disk while the screen was
        // away.
        mPresenter.initPhotoLibrary();
    }


    // Items of view type 1 (date headers) span the whole row
    private GridLayoutManager.SpanSizeLookup mSpanSize = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(final int position) {
            if (mAdapter.getItemViewType(position) == 1) {
                return 3;
            } else {
                return 1;
            }
        }
    };

    @Override
    public void checkDeleteItem() {
        mPresenter.checkSelectItem();
    }

    @Override
    public void updateDataLayout() {
        // An empty list shows the placeholder and hides the grid; otherwise the reverse. The
        // delete bar is forced hidden only when the list is empty, so a non-empty list leaves the
        // bar as it was.
        photoLayout.setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
        imgNull.setVisibility(mDataList.size() == 0 ?View.VISIBLE: View.GONE);
        tvNull.setVisibility(mDataList.size() == 0 ?View.VISIBLE: View.GONE);
        mListView.setVisibility(mDataList.size() == 0 ? View.GONE : View.VISIBLE);
        if(mDataList.size() == 0){
            mDeleteBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setScreenShotList(ArrayList<Object> list) {
        // A null list is ignored and keeps the current items. Otherwise the contents are replaced
        // in place, the adapter is notified and the empty layout is refreshed.
        if (list == null) return;
        mDataList.clear();
        mDataList.addAll(list);
        mAdapter.notifyDataSetChanged();
        updateDataLayout();
    }

    private Object object;

    private int getPhotoIcon(String name) {
        // Example: a type of "x_de" ends with "_de" and picks b_no_photo, while an empty or null
        // type, or "x_c", picks a_no_photo.
        return !TextUtils.isEmpty(name)
                && (name.endsWith("_b")
                || name.endsWith("_be")
                || name.endsWith("_d")
                || name.endsWith("_de")) ? R.mipmap.b_no_photo : R.mipmap.a_no_photo;
    }

    @Override
    public TextView getTitleTv() {
        return super.getTitleView();
    }

    @Override
    public RelativeLayout getDeleteBar() {
        return mDeleteBar;
    }

    @Override
    public void onClick(View v) {
        // Cancel leaves delete mode, check-all toggles every check, and delete first asks for
        // confirmation.
        switch (v.getId()) {
            case R.id.cancel_text:
                mPresenter.clickcancel();
                break;
            case R.id.check_all_text:
                mPresenter.clickCheckAll();
                break;
            case R.id.delete_text:
                mPresenter.showDeleteDialog();
                break;
        }
    }

    @Override
    public boolean isInDeleteMode() {
        return mAdapter.isInDeleteMode();
    }

    @Override
    public ArrayList<Object> getScreenShotList() {
        return mDataList;
    }

    @Override
    public MyPhotoRecycleAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public boolean isCheckedAll() {
        return mIsCheckedAll;
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void setIsCheckAll(boolean isCheckAll) {
        mIsCheckedAll = isCheckAll;
    }

    @Override
    public TextView getCheckAllTv() {
        return mCheckAllTv;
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
    public void changeDataList(ArrayList<Object> dataList) {
        // Unlike setScreenShotList, this does not notify the adapter. The presenter calls it from
        // a background thread during deletion and notifies later on the main thread.
        if (dataList == null) return;
        mDataList.clear();
        mDataList.addAll(dataList);
    }

    @Override
    public void switchDeleteMode(boolean isDeleteMode) {
        // INVISIBLE keeps the bar's layout space; only updateDataLayout hides it with GONE, when
        // the list is empty.
        mDeleteBar.setVisibility(isDeleteMode ? View.VISIBLE : View.INVISIBLE);
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Image loading is paused while the grid scrolls and resumed when it goes idle. The
            // check skips Glide once the activity is finishing or destroyed.
            if (!isFinishing() && !isDestroyed()) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    Glide.with(MyPhotoActivity.this).resumeRequests();
                else
                    Glide.with(MyPhotoActivity.this).pauseRequests();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the cache entry registered for this screen through the adapter's cache key.
        CommonUtil.removeCache(MyPhotoActivity.class.getName());
    }
}
