/*
 * Keeps a list of picture addresses that a ViewPager shows, one page each; the pager's adapter
 * reads that list directly. setViewUrls replaces the list, rebuilds every page and restarts a
 * timer on the main thread. The timer moves one page on, wrapping to the first, every INTERVAL ms
 * while there are at least two pictures. Detaching from the window stops the timer, and a height
 * is taken from the width when the layout does not fix one.
 */
package com.veldevel.sanlink.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pictures that turns to the next one every few seconds; a tap on a picture tells
 * the listener its position. The pictures are drawn by the {@link ImageLoader} set.
 */
public class BannerLayout extends RelativeLayout {

    public interface ImageLoader {
        void displayImage(Context context, String path, ImageView imageView);
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long INTERVAL = 4000;

    private final ViewPager mPager;
    private final List<String> mUrls = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ImageLoader mImageLoader;
    private OnBannerItemClickListener mListener;

    /**
     * Turns one page, then reposts itself; with zero or one picture it neither turns nor reposts,
     * so the timer stops by itself.
     */
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (mUrls.size() > 1) {
                // With 3 pictures on page 2, (2 + 1) % 3 = 0, so the banner goes back to the first
                // picture with an animation.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mUrls.size(), true);
                mHandler.postDelayed(this, INTERVAL);
            }
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A page built while no loader is set keeps an empty image view.
                if (mImageLoader != null) {
                    mImageLoader.displayImage(getContext(), mUrls.get(position), image);
                }
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // position is captured when the page is built, so each tap reports the
                            // index of the picture that page shows.
                            mListener.onItemClick(position);
                        }
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager drop and rebuild every page on
                // notifyDataSetChanged, so a new list fully replaces the old pictures.
                return POSITION_NONE;
            }
        });
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        mListener = listener;
    }

    /** Shows these pictures from the first one on. */
    public void setViewUrls(List<String> urls) {
        // Removing the pending turn first keeps repeated calls from stacking two self-reposting
        // timers, which would turn pages twice as often.
        mHandler.removeCallbacks(mTurn);
        mUrls.clear();
        if (urls != null) {
            mUrls.addAll(urls);
        }
        mPager.getAdapter().notifyDataSetChanged();
        mPager.setCurrentItem(0, false);
        // Posted even for fewer than two pictures; mTurn then does nothing and does not repost.
        mHandler.postDelayed(mTurn, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nothing restarts the timer on reattach; turning resumes with the next setViewUrls.
        mHandler.removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Without a given height the banner is half as tall as it is wide.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 1080 px gives a height of 540 px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
