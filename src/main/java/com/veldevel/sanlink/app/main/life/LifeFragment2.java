/*
 * A fragment that renders a robot-centred home screen: a pager of robot cards, an app list, a
 * "zhiyin" list, health and reminder entries, and shortcut panels shown or hidden by role and
 * mode. It is the view side of LifePresenter2. initView binds the widgets, initListener routes
 * their clicks to onClick, initReceiver subscribes to local broadcasts, and initData creates the
 * presenter and starts loading. The presenter then calls back into the set* and hide* methods.
 * Broadcasts and battery updates are queued on a Handler that collapses bursts of repeated
 * requests, and every method that dereferences mPresenter depends on initData having created it.
 */
package com.veldevel.sanlink.app.main.life;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.app.common.qrcode.DecoderActivity;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.life.device.DeviceAddActivity;
import com.veldevel.sanlink.app.main.life.health.HealthMonitorActivity;
import com.veldevel.sanlink.app.main.life.health.MedicationReminderActivity;
import com.veldevel.sanlink.app.main.life.health.ReminderActivity;
import com.veldevel.sanlink.app.main.life.inventory.DailyInventoryActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.MorningCheckActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.course.ClassesListActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.SchoolClassesActivity;
import com.veldevel.sanlink.app.main.life.moreinstalled.InstalledMoreActivity;
import com.veldevel.sanlink.app.main.life.protect.RecommandActivity;
import com.veldevel.sanlink.app.main.life.protect.RemindActivity;
import com.veldevel.sanlink.app.main.life.robottheader.CardFragmentPagerAdapter;
import com.veldevel.sanlink.app.main.life.robottheader.CardItem;
import com.veldevel.sanlink.app.main.life.robottheader.CardPagerAdapter;
import com.veldevel.sanlink.app.main.life.robottheader.ShadowTransformer;
import com.veldevel.sanlink.app.main.life.view.RefreshScrollView;
import com.veldevel.sanlink.app.main.life.welcome.WelcomeSettingActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.ZhiyinItem;
import com.veldevel.sanlink.app.main.life.zhiyin.config.ConfigActivity;
import com.veldevel.sanlink.app.main.me.mydevices.DeviceListAdapter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.RecyclerViewDivider;
import com.veldevel.sanlink.manager.StatusBarUtil;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.view.DeviceListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for page changes, view clicks and device-dialog item clicks,
 * and it hands itself out through getOnclickListener and getDeviceItemClickListener so
 * presenter-built views report back here.
 */
public class LifeFragment2 extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, ILifeView2, DeviceListAdapter.OnDeviceItemclickListener {

	private LinearLayout welcomeGuestLayout, life_main;
	private RelativeLayout welcome_guest_bar,retail_welcome_bar,inventory_bar,retail_zhiyin_bar,babyKoqingLayout,babyTecherHelperLayout,babySchoolClassesLayout;
	private GridView mHomeList, mLockList;
	private DataAdapter mHomeAdapter, mLockAdapter;
	private TextView mAllBtnTv, mZhiyinAll, mHealthAll, mDoctorOnline, mQuickDoctor, mHealthKnolege;
	private LinearLayout emptyLayout, protectEmpty, zhiyinLayout, healthEmpty, reminderLayout,receptionVersion;
	private LinearLayout protectLayout, appListLayout, appListEmpty, healthLayout, retailBarLayout, medical_layout,educational_version;
	private ImageView chage_robot;
	private TextView mRobotEmptyTv;
	private RelativeLayout liveLayout, restLayout, motionLayout, medicationLayout, kouqingLayout, visitorLayout;
	private RefreshScrollView mRefreshLayout;
	private RecyclerView mDeviceListView;
	private ViewPager mViewPager;
	private LifeAdapter mAppLockAdapter;
	private XRecyclerView mAppLockList;
	private LifeAdapter mZhiyinAdapter;
	private LifeAdapter mHealthAdapter;
	private XRecyclerView mZhiyinList, mHealthList;

	/**
	 * Only stored and returned here for the presenter; onClickDeviceItem reads the chosen entry
	 * back from it.
	 */
	private DeviceListDialog mDeviceDialog;

	/**
	 * Built lazily in setRobotList; only mCardAdapter and mCardShadowTransformer are attached to
	 * mViewPager, the fragment-based pair is only held.
	 */
	private CardPagerAdapter mCardAdapter;
	private ShadowTransformer mCardShadowTransformer;

	private CardFragmentPagerAdapter mFragmentCardAdapter;
	private ShadowTransformer mFragmentCardShadowTransformer;

	private LifeAdapter mProtectAdapter;
	/**
	 * Stays null until setParent is called; changeParentBackground does nothing while it is null.
	 */
	private MainActivity mainActivity;
	private LifePresenter2 mPresenter;
	private RelativeLayout recommandAppLayout;
	private RelativeLayout protectEyeLayout;
	private View teacher_helper_line;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the inflated view is returned for the base fragment to
		// attach.
		View view = inflater.inflate(R.layout.fragment_life2, container, false);
		mRefreshLayout = (RefreshScrollView) view.findViewById(R.id.life_scroll);
		mLockList = (GridView) view.findViewById(R.id.lv_lock_list);
		mHomeList = (GridView) view.findViewById(R.id.lv_home_list);
		mRobotEmptyTv = (TextView) view.findViewById(R.id.robot_empty_tip);
		welcomeGuestLayout= (LinearLayout) view.findViewById(R.id.welcome_guest);
		welcome_guest_bar = (RelativeLayout) view.findViewById(R.id.welcome_guest_bar);
		retail_welcome_bar = (RelativeLayout) view.findViewById(R.id.retail_welcome_bar);
		inventory_bar= (RelativeLayout) view.findViewById(R.id.inventory_bar);
		retail_zhiyin_bar = (RelativeLayout) view.findViewById(R.id.retail_zhiyin_bar);
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		mZhiyinAll = (TextView) view.findViewById(R.id.zhiyin_all_tv);
		mHealthAll = (TextView) view.findViewById(R.id.health_all_tv);
		zhiyinLayout = (LinearLayout) view.findViewById(R.id.ll_zhiyin);
		kouqingLayout = (RelativeLayout) view.findViewById(R.id.ll_kouqing);
		visitorLayout= (RelativeLayout) view.findViewById(R.id.ll_visitor);
		receptionVersion= (LinearLayout) view.findViewById(R.id.reception_version);
		educational_version= (LinearLayout) view.findViewById(R.id.educational_version);
		retailBarLayout = (LinearLayout) view.findViewById(R.id.retail_bar);
		protectEmpty = (LinearLayout) view.findViewById(R.id.ll_protect_empty);
		protectLayout = (LinearLayout) view.findViewById(R.id.ll_protect);
		appListLayout = (LinearLayout) view.findViewById(R.id.ll_app_lock);
		appListEmpty = (LinearLayout) view.findViewById(R.id.ll_app_lock_empty);
		healthLayout = (LinearLayout) view.findViewById(R.id.ll_health);
		healthEmpty = (LinearLayout) view.findViewById(R.id.ll_health_empty);
		reminderLayout = (LinearLayout) view.findViewById(R.id.ll_health_remind);
		medical_layout = (LinearLayout) view.findViewById(R.id.ll_medical_care);
		mQuickDoctor = (TextView) view.findViewById(R.id.quick_doctor);
		mDoctorOnline = (TextView) view.findViewById(R.id.doctor_online);
		mHealthKnolege = (TextView) view.findViewById(R.id.health_knowledge);
		medicationLayout = (RelativeLayout) view.findViewById(R.id.ll_reminder_medication);
		liveLayout = (RelativeLayout) view.findViewById(R.id.ll_reminder_live);
		restLayout = (RelativeLayout) view.findViewById(R.id.ll_reminder_rest);
		motionLayout = (RelativeLayout) view.findViewById(R.id.ll_reminder_motion);

		mZhiyinList = (XRecyclerView) view.findViewById(R.id.robotZhiyinList);
		mAppLockList = (XRecyclerView) view.findViewById(R.id.robotAppLockList);
		mHealthList = (XRecyclerView) view.findViewById(R.id.robotHealthList);
		mAllBtnTv = (TextView) view.findViewById(R.id.app_all_tv);

		emptyLayout = (LinearLayout) view.findViewById(R.id.tip_layout);
		chage_robot = (ImageView) view.findViewById(R.id.header_right_iv);


		// setFlags replaces every paint flag, including anti-aliasing, so anti-aliasing is
		// switched back on right after the underline is applied; the underlined tip is clickable
		// and opens the QR decoder.
		mRobotEmptyTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mRobotEmptyTv.getPaint().setAntiAlias(true);

		life_main = (LinearLayout) view.findViewById(R.id.life_main);

		babyKoqingLayout = (RelativeLayout) view.findViewById(R.id.ll_baby_kouqing);
		babySchoolClassesLayout = (RelativeLayout) view.findViewById(R.id.ll_baby_classes);
		babyTecherHelperLayout = (RelativeLayout) view.findViewById(R.id.ll_teacher_helper);
		teacher_helper_line=  view.findViewById(R.id.ll_teacher_helper_line);

		recommandAppLayout = (RelativeLayout) view.findViewById(R.id.recommand_app);
		protectEyeLayout = (RelativeLayout) view.findViewById(R.id.protect_eye);




		return view;
	}


	/**
	 * Scales dp by the display density, e.g. 2 dp at density 3.0 gives 6.0 px; setRobotList passes
	 * the result to CardFragmentPagerAdapter.
	 */
	public static float dpToPixels(int dp, Context context) {
		return dp * (context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void initListener() {
		welcome_guest_bar.setOnClickListener(this);
		retail_welcome_bar.setOnClickListener(this);
		inventory_bar.setOnClickListener(this);
		retail_zhiyin_bar.setOnClickListener(this);
		protectEyeLayout.setOnClickListener(this);
		recommandAppLayout.setOnClickListener(this);
		babySchoolClassesLayout.setOnClickListener(this);
		mRobotEmptyTv.setOnClickListener(this);
		chage_robot.setOnClickListener(this);
		mAllBtnTv.setOnClickListener(this);
		mZhiyinAll.setOnClickListener(this);
		mHealthAll.setOnClickListener(this);
		medicationLayout.setOnClickListener(this);
		liveLayout.setOnClickListener(this);
		restLayout.setOnClickListener(this);
		motionLayout.setOnClickListener(this);
		mDoctorOnline.setOnClickListener(this);
		mQuickDoctor.setOnClickListener(this);
		mHealthKnolege.setOnClickListener(this);
		kouqingLayout.setOnClickListener(this);
		visitorLayout.setOnClickListener(this);
		mRefreshLayout.setOnRefreshScrollViewListener(mRefreshListener);
		babyKoqingLayout.setOnClickListener(this);
		babyTecherHelperLayout.setOnClickListener(this);
	}

	@Override
	protected void initReceiver() {
		// The numeric actions are numbers turned into strings; mFriendReceiver compares actions
		// with the same String.valueOf form, so both sides must stay in step.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.qhcloud.qlink.login.response");
		mFilter.addAction("com.qhcloud.user.update");
		mFilter.addAction("com.qhcloud.qlink.friend.update");
		mFilter.addAction("com.veldevel.relogin_update");
		mFilter.addAction("com.veldevel.life.protet.info");
		mFilter.addAction("com.veldevel.life.company.info");
		mFilter.addAction("com.veldevel.sanlink.zhiyin_item_update");
		mFilter.addAction(String.valueOf(163));
		mFilter.addAction(String.valueOf(26));
		mFilter.addAction(String.valueOf(52));
		mFilter.addAction(String.valueOf(182));
		mFilter.addAction("com.qhcloud.qlink.get.friend.response");
		mFilter.addAction("com.qhcloud.dabao.get.company");
		mFilter.addAction(String.valueOf(174));

		// LocalBroadcastManager keeps a new record for each registration, so unregistering first
		// stops a repeated initReceiver from delivering each broadcast twice; unregistering a
		// receiver that was never registered is harmless.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mFriendReceiver);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mFriendReceiver, mFilter);
	}

	@Override
	protected void initData() {
		setTitleText(getString(R.string.qh_main_tab_life));

		// The presenter is created here and drives the screen: onLoad and onLoadZhiyinInfo start
		// the loads, and results come back through the set* and hide* callbacks.
		mPresenter = new LifePresenter2(getContext(), this);
		mPresenter.onLoad();
		mPresenter.onLoadZhiyinInfo();
	}


	@Override
	public void hideZhiyinLayout(boolean isShow) {
		if (zhiyinLayout != null) {
			zhiyinLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
		}
	}




	@Override
	public void hideProtectLayout(boolean isShow) {
		if (protectEmpty != null) {
			protectEmpty.setVisibility(isShow ? View.GONE : View.VISIBLE);
		}
		if (protectLayout != null) {
			protectLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void hideApplistLayout(boolean isShow) {
		if (appListLayout != null) {
			appListLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
		}
		if (appListEmpty != null) {
			appListEmpty.setVisibility(isShow ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void hideHealthlistLayout(boolean isShow) {
		if (healthEmpty != null) {
			healthEmpty.setVisibility(isShow ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void hideReminderLayout(boolean isShow) {
		if (reminderLayout != null) {
			reminderLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void hideServiceLayout(boolean isShow) {
		if(welcomeGuestLayout!=null){
			welcomeGuestLayout.setVisibility(isShow? View.GONE:View.VISIBLE);
		}
	}

	@Override
	public void hideRetlLayout(boolean isShow) {
		// With Constant.openLog on, the retail bar and inventory bar are always shown.
		// retailBarLayout has no null check, so this call needs initView to have run.
		if(Constant.openLog){isShow = false;}
		retailBarLayout.setVisibility(isShow? View.GONE:View.VISIBLE);
		if (inventory_bar != null) {
			inventory_bar.setVisibility(isShow ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void setHealthList(List<Object> healthList) {
		if (healthList.isEmpty()) {
			mPresenter.emptyHealthData();
			return;
		}
		if (mHealthAdapter == null) {
			mHealthAdapter = new LifeAdapter(getContext(), healthList);
			mHealthList.setAdapter(mHealthAdapter);
			// Default child params are overridden so each row fills the list's width and wraps its
			// content height.
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
				@Override
				public RecyclerView.LayoutParams generateDefaultLayoutParams() {
					return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
				}

			};
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			mHealthList.setLayoutManager(layoutManager);
		}
		mHealthAdapter.setList(healthList);
		mHealthAdapter.notifyDataSetChanged();
	}



	@Override
	public void showLoadding() {
		super.showDialog();
	}

	@Override
	public void hideLoadding() {
		super.dismissDialog();
	}

	@Override
	public void hideReceptionLayout(boolean isShow) {
		// The reception panel and the kouqing entry follow isShow, but the visitor entry is set to
		// GONE in every case.
		if (receptionVersion != null) {
			receptionVersion.setVisibility(isShow ? View.GONE : View.VISIBLE);
		}
		if(kouqingLayout!=null){
			kouqingLayout.setVisibility(isShow? View.GONE:View.VISIBLE);
		}
		if (visitorLayout != null) {
			visitorLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void hideTeachAssistant(boolean isShow) {
		educational_version.setVisibility(isShow ? View.GONE : View.VISIBLE);
		babyTecherHelperLayout.setVisibility(isShow || !mPresenter.isTeacher() ? View.GONE : View.VISIBLE);
		teacher_helper_line.setVisibility(isShow || !mPresenter.isTeacher() ? View.GONE : View.VISIBLE);
		babyKoqingLayout.setVisibility(isShow|| !mPresenter.isAdmin() ? View.GONE : View.VISIBLE);
	}

	@Override
	public LinearLayout getMainLayout() {
		return life_main;
	}

	@Override
	public void setRobotList(List<CardItem> items) {
		if (mCardAdapter == null) {
			mCardAdapter = new CardPagerAdapter(getContext());
			mFragmentCardAdapter = new CardFragmentPagerAdapter(getActivity().getSupportFragmentManager(), dpToPixels(2, getActivity()));
			mCardShadowTransformer = new ShadowTransformer(mViewPager, mCardAdapter);
			mFragmentCardShadowTransformer = new ShadowTransformer(mViewPager, mFragmentCardAdapter);
			mViewPager.setAdapter(mCardAdapter);
			mViewPager.setPageTransformer(false, mCardShadowTransformer);
			// Keeps up to three pages on each side of the current one alive, so nearby cards are
			// not rebuilt while swiping.
			mViewPager.setOffscreenPageLimit(3);

			mCardAdapter.OnClickListener(onRobotClickListener);
			// Registered once, so each page selection reaches onPageSelected, which forwards the
			// position to the presenter.
			mViewPager.addOnPageChangeListener(this);
		}
		mCardAdapter.addCardItems(items);
		mCardAdapter.notifyDataSetChanged();
		// An empty list shows the scan tip and hides the pager, then collapses every
		// robot-dependent panel by passing true to each hide* method and false to isAdmin.
		boolean isEmpty = items.isEmpty();
		mRobotEmptyTv.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		mViewPager.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

		if(isEmpty){
			hideProtectLayout(isEmpty);
			hideApplistLayout(isEmpty);
			hideHealthlistLayout(isEmpty);
			hideReminderLayout(isEmpty);
			hideReceptionLayout(isEmpty);
			isAdmin(false);
			hideReceptionLayout(isEmpty);
			hideTeachAssistant(isEmpty);
		}

	}

	@Override
	public void setProtectList(List<Object> itemList) {
	}

	@Override
	public CardPagerAdapter getCardAdapter() {
		return mCardAdapter;
	}

	@Override
	public void setCurrentRobotSelected(int uid, int position) {
		mViewPager.setCurrentItem(position);
	}

	@Override
	public void setZhiyinList(List<Object> items) {
		if (items == null || items.isEmpty()) {
			mPresenter.onLoadZhiyinInfo();
			return;
		}
		if (mZhiyinAdapter == null) {
			// If setup throws a NullPointerException, mZhiyinAdapter stays null, the update below
			// is skipped, and the next call tries setup again.
			try {
				LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
				mZhiyinList.setLayoutManager(layoutManager);
				// The divider is added only when the adapter is first created, because each
				// addItemDecoration call adds another divider.
				mZhiyinList.addItemDecoration(new RecyclerViewDivider(getContext(), LinearLayoutManager.VERTICAL));
				mZhiyinAdapter = new LifeAdapter(getContext(), items);
				mZhiyinList.setAdapter(mZhiyinAdapter);
				mZhiyinAdapter.setOnItemClickListener(mItemClickListener);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
		if(mZhiyinAdapter!=null){
			mZhiyinAdapter.setList(items);
			mZhiyinAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setLockList(List<Object> items) {
		if (mAppLockAdapter == null) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
				@Override
				public RecyclerView.LayoutParams generateDefaultLayoutParams() {
					return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
				}

			};
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			mAppLockList.setLayoutManager(layoutManager);

			mAppLockAdapter = new LifeAdapter(getContext(), items);
			mAppLockList.setAdapter(mAppLockAdapter);
			mAppLockAdapter.setOnItemClickListener(mItemClickListener);
		}
		mAppLockAdapter.setList(items);
		mAppLockAdapter.notifyDataSetChanged();

		ViewGroup.LayoutParams params = mAppLockList.getLayoutParams();
		params.height = items.size() * ScreenUtil.dip2px(60.0F) + ScreenUtil.dip2px(5.0F);
		mAppLockList.setLayoutParams(params);

		if (emptyLayout != null) {
			// Exactly one of the empty tip and the list is visible. The "all" button needs both a
			// non-empty list and an admin user.
			emptyLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		}
		mAppLockList.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
		mAllBtnTv.setVisibility(items.isEmpty() || !mPresenter.isAdmin() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setHomeList(List<LifeAppItem> itemList) {
		if (mHomeAdapter == null) {
			mHomeAdapter = new DataAdapter(getContext());
			mHomeList.setAdapter(mHomeAdapter);
			mHomeList.setOnItemClickListener(mRobotItemClicker);
			mHomeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					DeviceAddActivity.startActivity(getContext());
					return false;
				}
			});
		}
		mHomeAdapter.setData(toObject(itemList));
		mHomeAdapter.notifyDataSetChanged();
		// The 4 must match the grid's column count, because setGridViewHeight steps through items
		// one row at a time by this value.
		setGridViewHeight(mHomeList, 4);
	}

	@Override
	public LinearLayout getEmptyLayout() {
		return emptyLayout;
	}

	@Override
	public void stopRefresh() {
		if (mRefreshLayout != null) {
			mRefreshLayout.onLoadComplete();
		}
	}

	@Override
	public TextView getAllBtn() {
		return mAllBtnTv;
	}

	@Override
	public TextView getZhiyinAllBtn() {
		return mZhiyinAll;
	}


	@Override
	public void setDeviceDialog(DeviceListDialog dialog) {
		this.mDeviceDialog = dialog;
	}

	@Override
	public DeviceListDialog getDeviceDialog() {
		return mDeviceDialog;
	}

	@Override
	public void setDeviceList(List<DBCompanyRobot> items) {
		// A null or empty list returns at once. Otherwise the list is only a trigger: the method
		// marks LifeConstant.CURRENT_UID as current in mDeviceAdapter when one is set.
		if (items == null || items.size() == 0) return;

		if (mDeviceAdapter != null) {
			mDeviceAdapter.setCurrentDeviceId(LifeConstant.CURRENT_UID);
			mDeviceAdapter.notifyDataSetChanged();
		}
	}

	private DeviceListAdapter mDeviceAdapter;

	@Override
	public void isAdmin(boolean isAdmin) {
	}


	/**
	 * Measures only the first item of each row (index 0, 4, 8… for 4 columns) with unspecified
	 * size constraints, sums those heights and adds 40 px. For example, 6 items give two measured
	 * items, one per row. An adapter with no items yields 40 px, and a missing adapter leaves the
	 * height unchanged.
	 */
	public void setGridViewHeight(GridView gridView, int numColumns) {
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i += numColumns) {
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + 40;
		gridView.setLayoutParams(params);
	}

	/**
	 * A List<LifeAppItem> is not a List<Object> in Java generics, so the elements are put into a
	 * new ArrayList<Object> in the same order; the elements themselves are shared, not copied.
	 */
	public <E> List<Object> toObject(List<E> items) {
		List<Object> returnList = new ArrayList<>();
		for (E e : items) {
			returnList.add(e);
		}
		return returnList;
	}

	@Override
	public void onLongClickDeviceItem(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		mPresenter.onRobotSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Gate for the welcome, zhiyin-config and inventory screens. Constant.openLog lets every call
	 * through. Otherwise the device must be online and the user must be admin: a non-admin gets
	 * the onFailed message, an offline device gets the offline message, and both return false.
	 */
	public boolean goodToGo(){
		if(Constant.openLog){
			return true;
		}
		if (!mPresenter.isOffLine()) {
			if (mPresenter.isAdmin()) {
				return true;
			} else {
				onFailed(R.string.error_msg_201061);
			}
		} else {
			showMsg(R.string.current_device_offline);
		}
		return false;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.app_all_tv:
				InstalledMoreActivity.startActivity(getContext(), false);
				break;
			case R.id.cancel_image:
				mPresenter.dismissDeviceDialog();
				break;
			case R.id.header_right_iv:
				// With Constant.openLog on, the header icon opens the live stream instead of the
				// device picker dialog.
				if(Constant.openLog){
					mPresenter.openLiveRtsp();
				}else {
					mPresenter.showDeviceDialog();
				}
				break;
			case R.id.zhiyin_all_tv:
				mPresenter.checkZhiyinView();
				DataStatisticsUtil.writeFunctionToDB(5, 1285, getContext());
				break;
			case R.id.robot_empty_tip:
				DecoderActivity.startActivity(getContext());
				break;
			case R.id.ll_visitor:
				mPresenter.openVisitor();
				DataStatisticsUtil.writeFunctionToDB(5, 1287, getContext());
				break;
			case R.id.ll_kouqing:
				mPresenter.openKouQing();
				DataStatisticsUtil.writeFunctionToDB(5, 1286, getContext());
				break;
			case R.id.ll_reminder_live:
				// ReminderActivity takes an int selecting the reminder shown; as wired here, live
				// is 1, motion is 2 and rest is 0.
				ReminderActivity.startActivity(getContext(), 1);
				DataStatisticsUtil.writeFunctionToDB(5, 1292, getContext());
				break;
			case R.id.ll_reminder_medication:
				MedicationReminderActivity.startActivity(getContext());
				DataStatisticsUtil.writeFunctionToDB(5, 1291, getContext());
				break;
			case R.id.ll_reminder_motion:
				ReminderActivity.startActivity(getContext(), 2);
				DataStatisticsUtil.writeFunctionToDB(5, 1294, getContext());
				break;
			case R.id.ll_reminder_rest:
				ReminderActivity.startActivity(getContext(), 0);
				DataStatisticsUtil.writeFunctionToDB(5, 1293, getContext());
				break;
			case R.id.quick_doctor:
				mPresenter.openQuickDoctor();
				break;
			case R.id.doctor_online:
				mPresenter.openOnLineDoctor();
				break;
			case R.id.health_knowledge:
				mPresenter.openHealthKnolege();
				break;
			case R.id.health_all_tv:
				HealthMonitorActivity.startActivity(getContext());
				DataStatisticsUtil.writeFunctionToDB(5, 1290, getContext());
				break;
			case R.id.recommand_app://推荐应用监控
				RecommandActivity.startActivity(getContext());
				DataStatisticsUtil.writeFunctionToDB(5, 1289, getContext());
				break;
			case R.id.protect_eye://用眼守护
				RemindActivity.startActivity(getContext());
				DataStatisticsUtil.writeFunctionToDB(5, 1288,getContext());
				break;
			// Both welcome bars open the same settings screen, and only when goodToGo allows it.
			case R.id.welcome_guest_bar:
			case R.id.retail_welcome_bar:
				if(goodToGo()){
					WelcomeSettingActivity.startActivity(getContext());
				}
				break;
			case R.id.retail_zhiyin_bar:
				if(goodToGo()){
					ConfigActivity.startActivity(getContext());
				}
				break;
			case R.id.ll_teacher_helper://教师助手
				ClassesListActivity.startActivity(getContext());
				DataStatisticsUtil.writeFunctionToDB(5, 1283,getContext());
				break;
			case R.id.ll_baby_kouqing:
				MorningCheckActivity.startActivity(getContext());
				DataStatisticsUtil.writeFunctionToDB(5, 1284,getContext());
				break;
			case R.id.ll_baby_classes:
				SchoolClassesActivity.startActivity(getContext());
				DataStatisticsUtil.writeFunctionToDB(5, 1282,getContext());
				break;
			case R.id.inventory_bar:
				if(goodToGo()){
					DailyInventoryActivity.startActivity(getContext());
				}
				break;



			default:
				break;
		}
	}


	/**
	 * stopRefresh runs as soon as onLoad returns, so the pull indicator ends when the reload is
	 * requested rather than when its results arrive.
	 */
	private RefreshScrollView.OnRefreshScrollViewListener mRefreshListener = new RefreshScrollView.OnRefreshScrollViewListener() {
		@Override
		public void onRefresh() {
			mPresenter.onLoad();
			stopRefresh();
		}

		@Override
		public void onProgress(int progress) {
		}
	};

	/**
	 * Shared by the zhiyin and app-lock lists. It dispatches on the item's runtime type, and items
	 * of any other type are ignored.
	 */
	private BaseAdapter.OnItemClickListener<Object> mItemClickListener = new BaseAdapter.OnItemClickListener<Object>() {
		@Override
		public void onItemClick(View v, int pos, Object data) {
			if (data instanceof LifeAppItem) {
				LifeAppItem appItem = (LifeAppItem) data;
				mPresenter.lifeItemClick(appItem);
			} else if (data instanceof ZhiyinItem) {
				ZhiyinItem item = (ZhiyinItem) data;
				mPresenter.updateItem(item);
			}

		}
	};

	/**
	 * Relies on CardPagerAdapter tagging each card view with its CardItem; the tag is cast without
	 * a check.
	 */
	View.OnClickListener onRobotClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CardItem card = (CardItem) v.getTag();
			mPresenter.openRobot(card);
			DataStatisticsUtil.writeFunctionToDB(5, 1281, getContext());
		}
	};

	/**
	 * Grid cells tagged with a UserInfo do nothing when tapped. Any other tag is cast to
	 * LifeAppItem and opened by the presenter.
	 */
	public AdapterView.OnItemClickListener mRobotItemClicker = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object tag = view.getTag();
			if (tag instanceof UserInfo) {

			} else {
				LifeAppItem item = (LifeAppItem) tag;
				mPresenter.openView(item);
			}
		}
	};

	/**
	 * The "response" extra is read for every action but only passed on by the numeric-action
	 * branches.
	 */
	private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			JniResponse response = (JniResponse) intent.getParcelableExtra("response");
			if (String.valueOf(26).equals(action)) {
				mPresenter.handlerResponse(response);
			} else if ("com.qhcloud.qlink.friend.update".equals(action) || "com.qhcloud.user.update".equals(action) || "com.qhcloud.qlink.get.friend.response".equals(action)) {
				// Friend and user updates are debounced: any pending what=2 message is removed
				// before a new one is queued 300 ms later, so a burst of these broadcasts within
				// 300 ms causes a single onLoad.
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.removeMessages(2);
				handler.sendMessageDelayed(msg, 300);
			} else if ("com.qhcloud.qlink.login.response".equals(action)) {
				// A missing result extra defaults to -1, so only an explicit 0 triggers a reload.
				int result = intent.getIntExtra("result", -1);
				if (result == 0) {
					mPresenter.onLoad();
				}
			} else if ("com.veldevel.life.protet.info".equals(action)) {
				mPresenter.queryRobotProtectInfo();
			} else if (String.valueOf(52).equals(intent.getAction())) {
				mPresenter.solveIsAdmin(response);
			} else if (String.valueOf(182).equals(intent.getAction())) {
				mPresenter.solveIsAdmin(response);
			} else if ("com.veldevel.life.company.info".equals(intent.getAction())) {
				mPresenter.handlerCompanyInfo();
			} else if (String.valueOf(163).equals(action)) {
				mPresenter.handlerCompanySemantics(response);
			} else if ("com.veldevel.sanlink.zhiyin_item_update".equals(action)) {
				mPresenter.queryCompanySemantics();
			} else if (String.valueOf(174).equals(action)) {
				mPresenter.queryPermissionResponse(response);
			} else if("com.qhcloud.dabao.get.company".equals(action)){
				mPresenter.onLoad();
			}


		}
	};

	public void setParent(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void changeParentBackground(int day) {
		if (mainActivity != null) {
			mainActivity.onChangeBackground(day);
			StatusBarUtil.setStatusBarDarkTheme(mainActivity, false);
		}
	}

	@Override
	public void updateBatteryView(int access, int level) {
		handler.removeMessages(LifeConstant.PAGE_UPDATE);
		Message msg = handler.obtainMessage();
		msg.what = LifeConstant.PAGE_UPDATE;
		msg.arg1 = access;
		msg.arg2 = level;
		handler.sendMessageDelayed(msg, 100);
	}

	/**
	 * A Handler built without a Looper uses the Looper of the thread that creates the fragment, so
	 * queued reloads and toasts run on that thread. The 9502721 case calls toString on msg.obj, so
	 * that message needs a non-null obj.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2:
					mPresenter.onLoad();
					break;
				case 1001:
					dismissDialog();
					showToast(getString(R.string.error_msg_105012));
					break;
				case 9502721:
					showToast(msg.obj.toString());
					break;
				case LifeConstant.PAGE_UPDATE:
					Refresh(msg);
					break;
				default:
					break;
			}
		}
	};

	public void Refresh(Message msg) {
		if (mPresenter != null) {
			int access = msg.arg1;
			int level = msg.arg2;
			mPresenter.setBatteryInfo(level, access);
		}
	}

	@Override
	protected void readData(Bundle bundle) {
	}

	@Override
	public void onClickDeviceItem(int position) {
		UserInfo userInfo = getDeviceDialog().getUserInfo(position);
		if (userInfo != null) {
			mPresenter.saveCurrentRobot(userInfo.getUid());
			mPresenter.onLoadRobots();
		}
		mPresenter.dismissDeviceDialog();
	}

	@Override
	public DeviceListAdapter.OnDeviceItemclickListener getDeviceItemClickListener() {
		return this;
	}

	@Override
	public View.OnClickListener getOnclickListener() {
		return this;
	}


	@Override
	protected void saveData(Bundle bundle) {
	}

	@Override
	public void onPause() {
		super.onPause();
		mPresenter.setVisible(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mPresenter != null) {
			mPresenter.setVisible(true);
		}
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mFriendReceiver);
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (mPresenter != null) {
			mPresenter.checkUpdate(hidden);
		}
	}
}
