/*
 * Lets a pager look up each card view by position, plus its elevation settings.
 */
package com.veldevel.sanlink.app.main.life.robottheader;

import android.support.v7.widget.CardView;

public interface CardAdapter {

	int MAX_ELEVATION_FACTOR = 3;


	float getBaseElevation();   //获取阴影大小

	CardView getCardViewAt(int position);

	int getCount();

}
