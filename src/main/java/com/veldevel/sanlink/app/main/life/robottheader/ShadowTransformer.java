package com.veldevel.sanlink.app.main.life.robottheader;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

/**
 * Raises the card in the middle of a card pager and lowers its neighbours as the pager slides:
 * the current card's elevation goes from the adapter's maximum to its base while the next one's
 * rises.
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    private final ViewPager mViewPager;
    private final CardAdapter mAdapter;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        mViewPager = viewPager;
        mAdapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float base = mAdapter.getBaseElevation();
        float extra = base * (CardAdapter.MAX_ELEVATION_FACTOR - 1);
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        CardView current = mAdapter.getCardViewAt(position);
        if (current != null) {
            current.setCardElevation(base + extra * (1 - positionOffset));
        }
        if (position + 1 < mAdapter.getCount()) {
            CardView next = mAdapter.getCardViewAt(position + 1);
            if (next != null) {
                next.setCardElevation(base + extra * positionOffset);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void transformPage(View page, float position) {
    }
}
