/*
 * Shows pictures full screen, either as one image loaded from a path or as a swipeable ViewPager
 * of ScreenShot items. The static starters choose the mode through intent extras: a "mutilshow"
 * value of 1 selects the pager, and anything else selects the single ZoomImageView. In pager mode
 * PictureDetailPresenter reads the list from the intent and calls back setCurrentIndex, then
 * setPhotoList, which builds the adapter. Both modes load images through loadImage with Glide, and
 * a tap on any zoom view closes the screen.
 */
package com.veldevel.sanlink.app.common.picture.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.veldevel.lib.view.ZoomImageView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.me.myphoto.recordplayback.RecordPlayBackActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.ScreenShot;
import com.veldevel.sanlink.manager.GlideApp;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;

/**
 * 图片显示Activity
 */

public class PictureDetailActivity extends BaseActivity implements ZoomImageView.OnPhotoTapListener,
        ZoomImageView.OnViewTapListener, IPictureDetailView {

    private static final String TAG = "PictureDetailActivity";
    private PictureDetailPresenter mPresenter;
    /**
     * Page to open in pager mode. setCurrentIndex sets it, and it is read only when the adapter is
     * built, so it must be set before setPhotoList.
     */
    private int mCurrentIndex;
    private ZoomImageView mImageView;
    private ProgressBar mProgressBar;
    private ViewPager mViewPager;

    /**
     * Backing list for the pager adapter. It is created only in pager mode, before the presenter
     * can call setPhotoList, and is refilled in place there.
     */
    private ArrayList<ScreenShot> mShotList;
    /**
     * True when the intent carries mutilshow == 1; initData uses it to choose which of the two
     * layouts to show.
     */
    private boolean mIsMutilShow = false;
    /**
     * On a failed load, selects the avatar placeholder instead of the chat image placeholder.
     */
    private boolean mIsAvantar = false;

    /**
     * Image source for single mode; loadImage uses it when it is given no ScreenShot.
     */
    private String mPath;

    /**
     * Single-image mode for any path. There is no mutilshow extra, so initData takes the else
     * branch and reads "path".
     */
    public static void startActivity(Context context, String path) {
        Intent intent = new Intent(context, PictureDetailActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, int avantar) {
        Intent intent = new Intent(context, PictureDetailActivity.class);
        // FileUtil resolves the avatar path here, and isavantar switches the failure placeholder
        // to the avatar icon.
        intent.putExtra("path", FileUtil.getAvatarPath(context, avantar));
        intent.putExtra("isavantar", true);
        context.startActivity(intent);
    }

    /**
     * 启动页面
     * currentindex   当前第几张照片
     * mutilshow      1-- 支持横滑
     *
     * @param context
     * @param list
     * @param currentIndex
     */
    public static void startActivity(Activity context, ArrayList<ScreenShot> list, int currentIndex) {
        Intent intent = new Intent(context, PictureDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("shotlist", list);
        intent.putExtras(bundle);
        intent.putExtra("currentindex", currentIndex);
        // The value 1 is what initData tests to choose pager mode; the list travels as a
        // parcelable array in the extras bundle.
        intent.putExtra("mutilshow", 1);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        //去除标题布局
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去除状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_picture_detail);
        mImageView = (ZoomImageView) findViewById(R.id.picture_detail_iv);
        // Allows zooming up to six times; pager items set the same limit.
        mImageView.setMaxScale(6.0f);
        mProgressBar = (ProgressBar) findViewById(R.id.picture_detail_pb);
        mViewPager = (ViewPager) findViewById(R.id.photo_viewpager);
    }

    @Override
    protected void initListener() {
        mImageView.setOnPhotoTapListener(this);
        mImageView.setOnViewTapListener(this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mIsAvantar = getIntent().getBooleanExtra("isavantar", false);
        mIsMutilShow = getIntent().getIntExtra("mutilshow", 0) == 1;
        // Pager mode hides the single view and its progress bar, and the presenter then fills
        // mShotList through setPhotoList. The views found in initView must already exist here.
        if (mIsMutilShow) {
            mImageView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            mShotList = new ArrayList<>();
            mPresenter = new PictureDetailPresenter(this, this);
            mPresenter.initMutilShow(getIntent());
        } else {
            mImageView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            mPath = getIntent().getStringExtra("path");
            // With a null button and a null ScreenShot, loadImage loads mPath and skips the play
            // button handling.
            loadImage(mProgressBar, mImageView, null, null);
        }
    }

    /**
     * Both tap callbacks close the screen, so a tap on the picture or around it dismisses it.
     */
    @Override
    public void onPhotoTap(View view, float x, float y) {
        finish();
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        finish();
    }

    @Override
    public void setPhotoList(ArrayList<ScreenShot> list) {
        // A null list leaves the pager without an adapter.
        if (list == null) {
            return;
        }
        LogUtils.e(null, "相册列表 size=" + list.size());
        // Copies into the existing list, because the adapter reads mShotList directly.
        mShotList.clear();
        mShotList.addAll(list);
        initViewPager();
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // Each call sets a fresh adapter. Pages are inflated on demand as the pager asks for
        // positions near the current one.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mShotList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object item) {
                // instantiateItem returns the page view itself, so an identity comparison matches
                // a page to its key.
                return view == item;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                //将某position的view加入到container里面
                LogUtils.e(null, "instantiateItem=" + position);
                View photoDetail = getViewPagerItem(position);
                container.addView(photoDetail);
                return photoDetail;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                //将某position的view从container里面移出
                LogUtils.e(null, "destroyItem=" + position);
                // Finds the page by the Integer tag set in getViewPagerItem; for example, position
                // 3 looks for tag 3.
                View view = container.findViewWithTag(position);
                container.removeView(view);
            }
        });
        // Applied after the adapter is set; the pager clamps an index outside 0..count-1.
        mViewPager.setCurrentItem(mCurrentIndex);
    }

    /**
     * 获取ViewPager的一项
     *
     * @param position
     * @return
     */
    private View getViewPagerItem(int position) {
        //初始化item布局
        View photoDetail = LayoutInflater.from(this).inflate(R.layout.activity_photo_detail_item, null);
        // The tag lets destroyItem find this view again by its position.
        photoDetail.setTag(position);
        //放大控件
        ZoomImageView photoview = (ZoomImageView) photoDetail.findViewById(R.id.zoomiamge_id);
        //初始化放大倍数
        photoview.setMaxScale(6.0f);
        photoview.setOnPhotoTapListener(this);
        photoview.setOnViewTapListener(this);
        ProgressBar progressBar = (ProgressBar) photoDetail.findViewById(R.id.progressbar_id);
        ImageButton playBtn = (ImageButton) photoDetail.findViewById(R.id.play_btn);
        // Each button keeps its own position, which selects the ScreenShot handed to playback.
        playBtn.setOnClickListener(new OnPlayBtnClickListener(position));
        loadImage(progressBar, photoview, playBtn, mShotList.get(position));
        return photoDetail;
    }

    /**
     * Loads either mPath (when screenShot is null) or the shot's file path into imageView, and
     * shows the progress bar until Glide reports success or failure. In pager mode the play button
     * appears only after loading ends. It is visible when getHasRecord() is 1 and INVISIBLE
     * otherwise, so it keeps its space in the layout.
     */
    private void loadImage(final ProgressBar progressBar, final ImageView imageView, final ImageButton playBtn, final ScreenShot screenShot) {
        progressBar.setVisibility(View.VISIBLE);
        NewBitmapManager.checkModifyTime();
        // The cache key includes Constant.BITMAP_MODIFY_TIME, so a different modify time gives a
        // new key and Glide does not reuse an earlier cached result. checkModifyTime runs just
        // before the key is built.
        GlideApp.with(PictureDetailActivity.this)
                .load(screenShot == null ? mPath : screenShot.getFilePath())
                .signature(new MediaStoreSignature("mime_type", Constant.BITMAP_MODIFY_TIME, 0))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView.setImageResource(mIsAvantar ? R.mipmap.avatar_default_icon : R.mipmap.icon_chat_default_image);
                        progressBar.setVisibility(View.GONE);
                        if (playBtn != null && screenShot != null) {
                            playBtn.setVisibility(screenShot.getHasRecord() == 1 ? View.VISIBLE : View.INVISIBLE);
                        }
                        // Returning false lets Glide still apply the error drawable to the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        if (playBtn != null && screenShot != null) {
                            playBtn.setVisibility(screenShot.getHasRecord() == 1 ? View.VISIBLE : View.INVISIBLE);
                        }
                        // Returning false lets Glide set the loaded drawable on the target.
                        return false;
                    }
                })
                .error(mIsAvantar ? R.mipmap.avatar_default_icon : R.mipmap.icon_chat_default_image)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    private class OnPlayBtnClickListener implements View.OnClickListener {

        /**
         * The constructor argument replaces this value.
         */
        private int mPosition = -1;

        public OnPlayBtnClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            LogUtils.e("devlog", "position=" + mPosition);
            Intent intent = new Intent(PictureDetailActivity.this, RecordPlayBackActivity.class);
            Bundle bundle = new Bundle();
            // Hands the shot for this page to RecordPlayBackActivity under "video_record".
            bundle.putParcelable("video_record", mShotList.get(mPosition));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * The presenter calls this before setPhotoList, which is where the index is used.
     */
    @Override
    public void setCurrentIndex(int index) {
        mCurrentIndex = index;
    }
}
