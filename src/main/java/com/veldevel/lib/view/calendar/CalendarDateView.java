/*
 * A ViewPager of 1200 month pages with the current month at page 600. Each page is a CalendarView,
 * built when the pager instantiates it and filled with that month's 42 days with mChosen marked. A
 * tap on any page goes through mPick. It stores the tapped day as mChosen, refreshes every live
 * page so only that day is marked, and then forwards the tap to the outside listener.
 */
package com.veldevel.lib.view.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

/**
 * Month pages that page left and right around the current month, each a {@link CalendarView}.
 */
public class CalendarDateView extends ViewPager {

    private static final int PAGES = 1200;
    /**
     * Starting in the middle leaves 600 months to page back and 599 to page forward.
     */
    private static final int START = PAGES / 2;

    private CaledarAdapter mAdapter;
    private CalendarView.OnItemClickListener mOnItemClickListener;
    private final int mYear;
    /**
     * Year and month (1-12) at creation. Page offsets are counted from them.
     */
    private final int mMonth;
    /** The chosen day, {year, month, day}, that every page marks: today until a pick. */
    private int[] mChosen = CalendarUtil.getYMD(new java.util.Date());
    private final CalendarView.OnItemClickListener mPick = new CalendarView.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, CalendarBean bean, boolean isSelected) {
            mChosen = new int[]{bean.year, bean.moth, bean.day};
            refresh();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, position, bean, isSelected);
            }
        }
    };

    public CalendarDateView(Context context) {
        this(context, null);
    }

    public CalendarDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar now = Calendar.getInstance();
        mYear = now.get(Calendar.YEAR);
        mMonth = now.get(Calendar.MONTH) + 1;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                CalendarView view = new CalendarView(container.getContext());
                view.setAdapter(mAdapter);
                view.setOnItemClickListener(mPick);
                // Counts months from year 0, so dividing by 12 gives the year and the remainder
                // gives the month. Example: created in March 2024, page 601 gives 2024 * 12 + 2 +
                // 1 = 24291, which is year 2024, month 24291 % 12 + 1 = 4, April.
                int months = mYear * 12 + (mMonth - 1) + (position - START);
                view.setData(CalendarUtil.getMonthOfDayList(months / 12, months % 12 + 1), mChosen);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setCurrentItem(START, false);
    }

    /**
     * Overloads ViewPager.setAdapter with a different parameter type. Pages created later get the
     * cell adapter in instantiateItem, and refresh pushes it to existing ones.
     */
    public void setAdapter(CaledarAdapter adapter) {
        mAdapter = adapter;
        refresh();
    }

    public void setOnItemClickListener(CalendarView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Only pages the pager currently holds as children are refreshed. Others read mChosen when
     * they are created.
     */
    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            CalendarView view = (CalendarView) getChildAt(i);
            view.setAdapter(mAdapter);
            // A copy is passed because setData clears its own list before adding the new one, and
            // getData returns that same list.
            view.setData(new java.util.ArrayList<>(view.getData()), mChosen);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is six rows of seventh-width cells, matching CalendarView. Example: a width
        // of 700 gives 600.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width / 7 * 6, MeasureSpec.EXACTLY));
    }
}
