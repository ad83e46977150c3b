/*
 * View-based pager of robot cards. mData holds the items and mViews a CardView slot for each one.
 * A slot is null until instantiateItem inflates that page and becomes null again after
 * destroyItem, so getCardViewAt can return null for off-screen pages. bind fills a page from its
 * CardItem: name, picture, company, type, battery text and icon, and a control button enabled only
 * while the robot is online.
 */
package com.veldevel.sanlink.app.main.life.robottheader;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter implements CardAdapter {

	private List<CardView> mViews;
	private List<CardItem> mData;
	private float mBaseElevation;

	private View.OnClickListener onClickListener;

	public CardPagerAdapter(Context context) {
		mData = new ArrayList<>();
		mViews = new ArrayList<>();
	}

	/**
	 * Appends a null view slot with the item so both lists keep the same length.
	 */
	public void addCardItem(CardItem item) {
		mViews.add(null);
		mData.add(item);
	}

	/**
	 * Replaces all items and resets every view slot to null. Pages still on screen keep their old
	 * views until the pager rebuilds them after notifyDataSetChanged.
	 */
	public void addCardItems(List<CardItem> items) {
		for (int i=0;i<mViews.size();i++)
			mViews.set(i, null);
		mViews.clear();
		mData.clear();

		for (CardItem item : items) {
			mViews.add(null);
		}
		mData.addAll( items);
	}

	public CardItem getCardItem(int position){return mData.get(position);}

	/**
	 * The listener is attached to each control button when its page is bound, so one set later
	 * reaches only pages instantiated afterwards.
	 */
	public void OnClickListener(View.OnClickListener listener) {this.onClickListener = listener;}

	@Override
	public float getBaseElevation() {
		return mBaseElevation;
	}

	@Override
	public CardView getCardViewAt(int position) {
		return mViews.get(position);
	}

	@Override
	public int getCount() { return mData.size(); }

	@Override
	public boolean isViewFromObject(View view, Object object) {return view == object;}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(container.getContext())
				.inflate(R.layout.adapter, container, false);

		container.addView(view);
		bind(getCardItem(position), view);

		CardView cardView = (CardView) view.findViewById(R.id.cardView);
		cardView.setRadius(15f);

		// When no elevation has been recorded, the first inflated card's elevation becomes the
		// base for every later page.
		if (mBaseElevation == 0) {
			mBaseElevation = cardView.getCardElevation();
		}
		//设置背景阴影
		cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
		if (position < mViews.size()) {
			mViews.set(position, cardView);
		}
		return view;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		if (position < mViews.size()) {
			mViews.set(position, null);
		}
	}

	private void bind(CardItem item, View adapterView) {
		adapterView.setTag(item);
		TextView robotNameView = (TextView) adapterView.findViewById(R.id.robot_name_tv);
		ImageView robotPhoto = (ImageView) adapterView.findViewById(R.id.photo_id);
		robotPhoto.setImageResource(item.getmImageResource());
		robotNameView.setText(item.getTitle());


		TextView companyName = (TextView) adapterView.findViewById(R.id.company_name_tv);
		TextView robotStatus = (TextView) adapterView.findViewById(R.id.robot_status_tv);


		TextView textView = (TextView) adapterView.findViewById(R.id.power_text);
		Button button = (Button) adapterView.findViewById(R.id.robot_control_btn);
		ImageView imgView= (ImageView) adapterView.findViewById(R.id.power_view);

		int txtColor = adapterView.getResources().getColor(R.color.dialog_orange);//text color
		textView.setText(String.format("%s%s", item.getPowerPercent(), "%"));

		companyName.setText(item.getCompanyName());
		robotStatus.setText(item.getRobotType());


		button.setTag(item);
		button.setOnClickListener(onClickListener);

		int btnChangebackground;//btn background
		// A null object skips the type-based button background and text colors, and the button
		// keeps its layout background.
		UserInfo info = (UserInfo) item.getObject();
		if (info != null) {
			if (MatchUtil.isEducation(info.getType()) || MatchUtil.isChildEducation(info.getType())) {
				btnChangebackground = R.mipmap.rectangle_edu_life;
				txtColor = adapterView.getResources().getColor(R.color.blueText);
			} else if (MatchUtil.isMedical(info.getType())) {
				btnChangebackground = R.mipmap.rectangle_med_life;
				txtColor = adapterView.getResources().getColor(R.color.text1);
			} else {
				btnChangebackground = R.mipmap.rectangle_reception_life;
			}
			// Offline robots get the gray background whatever their type.
			button.setBackgroundResource(item.isOnline()? btnChangebackground:R.drawable.bg_btn_gray);
			robotStatus.setTextColor(txtColor);
			textView.setTextColor(txtColor);
		}

		int value = item.getPowerPercent();

		int blue=Color.parseColor("#6EB9F4");
		// Below 30 gives the first color, 30 to 59 the second, and 60 and up blue. For example, 45
		// gives the second color and, through getBatteryStatusImage, battery02_icon. This color
		// replaces the one set on the power text above.
		int powerColor = (value < 60) ? (value < 30 ? Color.parseColor("#FF0000") : Color.parseColor("#FF7F50")) : blue;
		imgView.setImageResource(getBatteryStatusImage(value));
		textView.setTextColor(powerColor);
		button.setEnabled(item.isOnline());//如果不在线，控制按钮不可以点击
	}

	/**
	 * Maps a percent to one of five icons: 0-20, 21-45, 46-70, 71-93, and everything else,
	 * including negative values and values above 93.
	 */
	public int getBatteryStatusImage(int status) {
		int image;
		if (status <= 20 && status >= 0) {
			image = R.mipmap.battery01_icon;
		} else if (status > 20 && status <= 45) {
			image = R.mipmap.battery02_icon;
		} else if (status > 45 && status <= 70) {
			image = R.mipmap.battery03_icon;
		} else if (status > 70 && status <= 93) {
			image = R.mipmap.battery04_icon;
		}else {
			image = R.mipmap.battery05_icon;
		}

		return  image;
	}


	@Override
	public int getItemPosition(Object object) {
		// Answering POSITION_NONE for every object makes the pager destroy and recreate each page
		// on notifyDataSetChanged, which is how updated items get rebound.
		return POSITION_NONE;
	}
}
