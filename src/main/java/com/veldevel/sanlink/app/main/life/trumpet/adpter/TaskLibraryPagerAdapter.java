package com.veldevel.sanlink.app.main.life.trumpet.adpter;

import android.support.v4.b.q;
import android.support.v4.b.v;
import android.support.v4.b.z;

/**
 * Pages and titles are matched by index. getCount uses only the fragments array, so titles must be
 * at least as long.
 */
public class TaskLibraryPagerAdapter extends z {

    private q[] mFragments;
    private String[] mTitles;

    public TaskLibraryPagerAdapter(v fm, q[] fragments, String[] titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public q getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
