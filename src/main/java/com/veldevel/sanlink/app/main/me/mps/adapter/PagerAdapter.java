/*
 * Serves a fixed array of fragments to a ViewPager, with titles matched by index. Null arrays give
 * zero pages and an empty title. A non-null titles array needs at least as many entries as there
 * are fragments.
 */
package com.veldevel.sanlink.app.main.me.mps.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PagerAdapter extends FragmentPagerAdapter {
    private Fragment[] mFragments;
    private String[] mTitles;

    public PagerAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles != null ? mTitles[position] : "";
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments != null ? mFragments[position] : null;
    }

    @Override
    public int getCount() {
        return mFragments != null ? mFragments.length : 0;
    }

}
