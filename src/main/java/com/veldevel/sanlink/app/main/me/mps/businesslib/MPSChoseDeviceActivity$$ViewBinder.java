/*
 * Binds each annotated view field of the device-choosing activity to its layout view by id. It
 * also routes clicks on four views (right_imbt, tv_choseAll, tv_robot_sort and PushBtn) to the
 * activity's single onClick. bind must run after the layout is set, because every lookup is
 * required and fails when the id is absent. unbind clears the same thirteen fields so the activity
 * keeps no view references once it is torn down.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veldevel.sanlink.R;

public class MPSChoseDeviceActivity$$ViewBinder<T extends com.veldevel.sanlink.app.main.me.mps.businesslib.MPSChoseDeviceActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
	// findRequiredView looks the id up in source, and castView casts the result to the field's
	// declared type; the description string goes into the error message if either step fails.
	view = (View) finder.findRequiredView(source, R.id.header_back_iv, "field 'mHeaderBackIv'");
    target.mHeaderBackIv = finder.castView(view, R.id.header_back_iv, "field 'mHeaderBackIv'");
    view = (View) finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'");
    target.mHeaderTitleTv = finder.castView(view, R.id.header_title_tv, "field 'mHeaderTitleTv'");
    // The description names both the field and onClick because this view also gets a click
    // listener just below.
    view = (View) finder.findRequiredView(source, R.id.right_imbt, "field 'mRightImbt' and method 'onClick'");
    target.mRightImbt = finder.castView(view, R.id.right_imbt, "field 'mRightImbt'");
    // A DebouncingOnClickListener ignores a click that arrives right after another handled one, so
    // a quick double tap reaches onClick once; onClick then picks the action by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.header_layout, "field 'mHeaderLayout'");
    target.mHeaderLayout = finder.castView(view, R.id.header_layout, "field 'mHeaderLayout'");
    // The select-all label is clickable, so it gets the same debounced listener routed to onClick.
    view = (View) finder.findRequiredView(source, R.id.tv_choseAll, "field 'mTvChoseAll' and method 'onClick'");
    target.mTvChoseAll = finder.castView(view, R.id.tv_choseAll, "field 'mTvChoseAll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    // The group label opens the group menu through onClick, so it is wired the same way.
    view = (View) finder.findRequiredView(source, R.id.tv_robot_sort, "field 'mTvRobotSort' and method 'onClick'");
    target.mTvRobotSort = finder.castView(view, R.id.tv_robot_sort, "field 'mTvRobotSort'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    // ChooseDeviceBtn is only bound as a field and gets no click listener.
    view = (View) finder.findRequiredView(source, R.id.ChooseDeviceBtn, "field 'mChooseDeviceBtn'");
    target.mChooseDeviceBtn = finder.castView(view, R.id.ChooseDeviceBtn, "field 'mChooseDeviceBtn'");
    view = (View) finder.findRequiredView(source, R.id.lv_robot_list, "field 'mLvRobotList'");
    target.mLvRobotList = finder.castView(view, R.id.lv_robot_list, "field 'mLvRobotList'");
    view = (View) finder.findRequiredView(source, R.id.mSwipeRefreshLayout, "field 'mMSwipeRefreshLayout'");
    target.mMSwipeRefreshLayout = finder.castView(view, R.id.mSwipeRefreshLayout, "field 'mMSwipeRefreshLayout'");
    // The push button also goes through onClick; whether a tap has any effect still depends on the
    // button's enabled state, checked there.
    view = (View) finder.findRequiredView(source, R.id.PushBtn, "field 'mPushBtn' and method 'onClick'");
    target.mPushBtn = finder.castView(view, R.id.PushBtn, "field 'mPushBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.horn_list_null, "field 'mNullLayout'");
    target.mNullLayout = finder.castView(view, R.id.horn_list_null, "field 'mNullLayout'");
    view = (View) finder.findRequiredView(source, R.id.no_image, "field 'mNullImg'");
    target.mNullImg = finder.castView(view, R.id.no_image, "field 'mNullImg'");
    view = (View) finder.findRequiredView(source, R.id.text_null, "field 'mNullText'");
    target.mNullText = finder.castView(view, R.id.text_null, "field 'mNullText'");
  }

  /**
   * Nulls exactly the fields that bind assigned, so no bound view should be used after this runs.
   */
  @Override
  public void unbind(T target) {
    target.mHeaderBackIv = null;
    target.mHeaderTitleTv = null;
    target.mRightImbt = null;
    target.mHeaderLayout = null;
    target.mTvChoseAll = null;
    target.mTvRobotSort = null;
    target.mChooseDeviceBtn = null;
    target.mLvRobotList = null;
    target.mMSwipeRefreshLayout = null;
    target.mPushBtn = null;
    target.mNullLayout = null;
    target.mNullImg = null;
    target.mNullText = null;
  }
}
