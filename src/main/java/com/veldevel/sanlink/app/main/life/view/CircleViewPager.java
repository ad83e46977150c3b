/*
 * Horizontal pager that shows one card per robot user, with an icon and a name. setAdapter copies
 * the non-null users, builds one ImageView per user and finds the user whose uid matches the
 * stored "choosen_robot_uid". It then attaches the adapter and selects that page. The adapter
 * wraps the shared ImageViews in new frames, and the page listener moves the selected state
 * between them.
 */
package com.veldevel.sanlink.app.main.life.view;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * describe：展示机器人列表的viewpager
 */
public class CircleViewPager extends FrameLayout {
    public static final int MAX_VALUE = 1000;
    private ViewPager mViewPager;
    private Context mContext;
    private List<UserInfo> mList;//数据
    private List<ImageView> mIndicatorList;//指示器集合
    private int mSize;//轮播图的个数
    private int mDefaultPosition;//默认选中位置，选中上次设置的机器人
    private SharedPreferencesUtil preferences;

    public CircleViewPager(Context context) {
        this(context, null);
    }

    public CircleViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs after the field initializers, so the page listener and adapter already exist when
     * initView uses them.
     */
    public CircleViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        preferences = SharedPreferencesUtil.getInstance();
        initView();
    }

    private List<ImageView> mImageViewList;//机器人图片集合

    private void initView() {
        // Inflates with attachToRoot true, so the returned view is this FrameLayout and the
        // ViewPager is found inside it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.circle_viewpager, this, true);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            //设置高亮
            for (int i = 0; i < mImageViewList.size(); i++) {
                mImageViewList.get(i).setSelected(false);
            }
            // Clears every card first so only one stays selected; the index is taken modulo the
            // user count, so with 3 users position 4 would pick card 1.
            mImageViewList.get(position % mSize).setSelected(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // One page per copied user, so positions run from 0 to size-1.
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            FrameLayout pagerFrameLayout = new FrameLayout(mContext);//viewpage孩子 FrameLayout,包含ImageView和TextView
            /**--ImageView--*/
            ImageView imageView = mImageViewList.get(position % mList.size());
            //先从原父布局中移除
            ViewGroup parent = (ViewGroup) imageView.getParent();
            if (parent != null) {
                parent.removeView(imageView);
            }
            pagerFrameLayout.addView(imageView);
            /**--TextView--*/
            TextView textView = new TextView(mContext);
            // Guards the name lookup; if the position is out of range the text stays empty.
            if (mList != null && position < mList.size()) {
                textView.setText(LifeUtil.checkName(mList.get(position)));
            }
            FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            textLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            textLayoutParams.topMargin = ScreenUtil.dip2px(10);
            textView.setTextColor(getResources().getColor(R.color.text_color));
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            pagerFrameLayout.addView(textView, textLayoutParams);

            // Returning the frame itself lets isViewFromObject match by identity.
            collection.addView(pagerFrameLayout, 0);
            return pagerFrameLayout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes only the wrapper frame; the ImageView stays in mImageViewList for reuse.
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    //循环取数据，赋值
    public void setAdapter(List<UserInfo> list) {
        // Clears the previous copy, then builds a new one so later changes to the caller's list do
        // not affect the pager; list must not be null, and null entries are dropped.
        if (mList != null) {
            mList.clear();
        }
        mList = new ArrayList<>();
        //复制数据
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                mList.add(list.get(i));
            }
        }

        // Must run before addImageView: it resets mDefaultPosition to 0 and empties the image list
        // that addImageView appends to.
        resetData();
        //开始添加数据源
        for (int i = 0; i < mList.size(); i++) {
            addImageView(i);
        }
        // The adapter is attached only after every ImageView exists, because instantiateItem
        // indexes mImageViewList.
        mViewPager.setAdapter(mPagerAdapter);
        //专用于viewpage进入、退出视图的动画效果
        mViewPager.setPageTransformer(true, new RotationPageTransformer(true));
        mViewPager.setOffscreenPageLimit(3);//缓存左右三页
        // Uses the current width, so an 800 px pager gets a 100 px gap; before layout the width is
        // 0, giving no gap.
        mViewPager.setPageMargin(mViewPager.getWidth() / 8);
        mPagerAdapter.notifyDataSetChanged();
        // Selected after the data change so the pager already knows the page count.
        mViewPager.setCurrentItem(mDefaultPosition);//刷新完成之后默认选子项,选中上次选中项
    }


    /**
     * 机器人类型
     * @param type 机器人类型
     * @return 图标类型
     */
    public int getLifeRobotIcon(String type) {
        // The suffix picks the icon: "x_be" gives the b icon and "x_d" the d icon; null, empty or
        // any other type falls back to the a icon.
        if (!TextUtils.isEmpty(type)) {
            if (type.endsWith("_b") || type.endsWith("_be")) {
                return R.mipmap.b_life_robot_icon;
            }
            if (type.endsWith("_d") || type.endsWith("_de")) {
                return R.mipmap.d_life_robot_icon;
            }
        }
        return R.mipmap.a_life_robot_icon;
    }

    /**
     * 设置当前选中页
     * @param currentPage
     */
    public void setCurrentPage(int currentPage) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(currentPage);
        }
    }


    //将轮播图片添加到list
    private void addImageView(int position) {
        UserInfo userInfo = mList.get(position);
        if (userInfo != null) {
            ImageView imageView = new ImageView(getContext());
            //加载机器人图标
            Glide.with(mContext)
                    .load(getLifeRobotIcon(userInfo.getType()))
                    .into(imageView);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setPadding(ScreenUtil.dip2px(37), ScreenUtil.dip2px(40), ScreenUtil.dip2px(37), ScreenUtil.dip2px(16));
            //设置背景
            imageView.setBackgroundResource(R.drawable.bg_life_robot_white);
            mImageViewList.add(imageView);
            //获取上次选择的uid
            preferences.readSharedPreferences(mContext);
            // -9999 is returned when nothing is stored. If several users share the stored uid, the
            // last one's position wins.
            int choose_uid = preferences.getValue("choosen_robot_uid", -9999);
            if (choose_uid == userInfo.getUid())
                mDefaultPosition = position;
        }
    }

    /**
     * 重置数据
     */
    private void resetData() {
        mSize = mList.size();//轮播图的个数
        mDefaultPosition = 0;
        //初始化点的集合
        if (mIndicatorList == null) {//指示器集合
            mIndicatorList = new ArrayList<>();
        }
        mIndicatorList.clear();
        //存放ImageView的集合
        if (mImageViewList == null) {
            mImageViewList = new ArrayList<>();
        }
        mImageViewList.clear();
    }
}
