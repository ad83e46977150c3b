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
     * Pages of the current array that scroll out of range stay attached instead of being removed
     * and saved; a page replaced through onChangeData is removed, so its new fragment shows.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position >= fragments.length || fragments[position] != object) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page rebuild on notifyDataSetChanged, so an array passed to
        // onChangeData shows after that call.
        return POSITION_NONE;
    }
}
