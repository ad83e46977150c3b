/*
 * Fragment-based pager adapter that starts with five empty CardFragment pages and exposes each
 * page's CardView through CardAdapter.
 */
package com.veldevel.sanlink.app.main.life.robottheader;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CardFragmentPagerAdapter extends FragmentStatePagerAdapter implements CardAdapter {

	private List<CardFragment> mFragments;
	/**
	 * Given by the caller and only returned, never read from the cards.
	 */
	private float mBaseElevation;

	public CardFragmentPagerAdapter(FragmentManager fm, float baseElevation) {
		super(fm);
		mFragments = new ArrayList<>();
		mBaseElevation = baseElevation;
		for (int i = 0; i < 5; i++) {
			addCardFragment(new CardFragment());
		}

	}


	@Override
	public float getBaseElevation() {return mBaseElevation;}

	@Override
	public CardView getCardViewAt(int position) {return mFragments.get(position).getCardView();}

	@Override
	public int getCount() { return mFragments.size(); }


	@Override
	public Fragment getItem(int position) { 		return mFragments.get(position); }

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object fragment = super.instantiateItem(container, position);
		// The manager may hand back a restored fragment instead of the one getItem created.
		// Replacing the list entry keeps getCardViewAt pointing at the page actually shown.
		mFragments.set(position, (CardFragment) fragment);
		return fragment;
	}

	public void addCardFragment(CardFragment fragment) {mFragments.add(fragment);}

}
