package com.veldevel.sanlink.app.main.me.mps.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The constructor always replaces this two-slot array with the one passed in.
     */
    private Fragment[] fragments = new Fragment[2];

    public MyFragmentPagerAdapter(FragmentManager fm,Fragment[] fragments) {
        super(fm);
        this.fragments=fragments;
    }

    public void onChangeData(Fragment[] fragments){
        this.fragments=fragments;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    /**
     * Not calling super keeps pages that scroll out of range attached instead of removing them and
     * saving their state.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page rebuild on notifyDataSetChanged, so an array passed to
        // onChangeData shows after that call.
        return POSITION_NONE;
    }
}
