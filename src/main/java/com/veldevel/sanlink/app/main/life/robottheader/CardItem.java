/*
 * Plain data holder for one robot card in the pager: name, picture, id, online state, battery
 * percent, company, robot type, and an attached object that CardPagerAdapter reads as a UserInfo
 * to pick colors.
 */
package com.veldevel.sanlink.app.main.life.robottheader;

import com.veldevel.sanlink.app.main.circle.detail.PowerArc;

public class CardItem {
	private int mImageResource;
	/**
	 * Holds the title text, not a resource id. getTitle and getmTitleResource both return it, and
	 * only the constructor and setmTitleResource set it.
	 */
	private String mTitleResource;
	private int cardId;
	private int index;

	private boolean isOnline;
	/**
	 * CardPagerAdapter shows it with a percent sign and uses it for battery color and icon
	 * thresholds. Nothing here limits its range.
	 */
	private int powerPercent;


	private String mCompanyName;


	/**
	 * Public, so it can be set directly as well as through setPowerArc.
	 */
	public PowerArc powerArc;

	/**
	 * CardPagerAdapter casts this to UserInfo when binding, so it must hold a UserInfo or null.
	 */
	private Object object;

	private String robotType;
	private boolean showPlay = true; //是否显示播放按钮


	public CardItem(String title, int imageResource, int cardId){
		mTitleResource = title;
		mImageResource = imageResource;
		this.cardId = cardId;
	}
	public boolean isShowPlay() {
		return showPlay;
	}

	public void setShowPlay(boolean showPlay) {
		this.showPlay = showPlay;
	}
	public PowerArc getPowerArc() {
		return powerArc;
	}

	public void setPowerArc(PowerArc powerArc) {
		this.powerArc = powerArc;
	}

	public String getCompanyName() {
		return mCompanyName;
	}

	public void setCompanyName(String companyName) {
		this.mCompanyName = companyName;
	}

	public int getPowerPercent() {
		return powerPercent;
	}

	public void setPowerPercent(int powerPercent) {
		this.powerPercent = powerPercent;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean online) {
		isOnline = online;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTitle(){
		return mTitleResource;
	}

	public int getCardId(){
		return cardId;
	}

	public void setCardId(int cardId){
		this.cardId=cardId;
	}

	public int getmImageResource() {
		return mImageResource;
	}

	public void setmImageResource(int mImageResource) {
		this.mImageResource = mImageResource;
	}

	public String getmTitleResource() {
		return mTitleResource;
	}

	public void setmTitleResource(String mTitleResource) {
		this.mTitleResource = mTitleResource;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}


	public void setRobotType(String roboType) {
		robotType = roboType;
	}

	public String getRobotType() {
		return robotType;
	}
}
