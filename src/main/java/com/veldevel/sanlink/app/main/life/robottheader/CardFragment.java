/*
 * Fragment page holding one CardView, for use with CardFragmentPagerAdapter.
 */
package com.veldevel.sanlink.app.main.life.robottheader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldevel.sanlink.R;

public class CardFragment extends Fragment {



	private CardView mCardView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_adapter, container, false);
		mCardView = (CardView) view.findViewById(R.id.cardView);
		// Lets the card rise to three times its layout elevation, the factor CardAdapter declares.
		// getCardView returns null until this has run.
		mCardView.setMaxCardElevation(mCardView.getCardElevation() * CardAdapter.MAX_ELEVATION_FACTOR);
		return view;
	}


	public CardView getCardView() {
		return mCardView;
	}
}
