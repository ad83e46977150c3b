/*
 * Binds the activity's view fields by resource ID and routes clicks on six of those views to
 * target.onClick. bind casts each found view to its field type, and for clickable views it reuses
 * the same found view to attach a listener. unbind nulls all thirteen fields. MPSMainActivity
 * calls ButterKnife.bind in initView and ButterKnife.unbind in onDestroy, so the fields are only
 * non-null between those two calls.
 */
package com.veldevel.sanlink.app.main.me.mps.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veldevel.sanlink.R;

public class MPSMainActivity$$ViewBinder<T extends MPSMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the click method, so that if the ID is absent from
    // the layout the failure names both; findRequiredView does not return null for a missing view.
    view = finder.findRequiredView(source, R.id.right_imbt, "field 'mRightImbt' and method 'onClick'");
    target.mRightImbt = finder.castView(view, R.id.right_imbt, "field 'mRightImbt'");
    // DebouncingOnClickListener drops a repeat click that arrives right after another, so a quick
    // double tap triggers onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.mps_business_iv, "field 'mMpsBusinessIv' and method 'onClick'");
    target.mMpsBusinessIv = finder.castView(view, R.id.mps_business_iv, "field 'mMpsBusinessIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.mps_record_iv, "field 'mMpsRecordIv' and method 'onClick'");
    target.mMpsRecordIv = finder.castView(view, R.id.mps_record_iv, "field 'mMpsRecordIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_robot_sort, "field 'mTvRobotSort' and method 'onClick'");
    target.mTvRobotSort = finder.castView(view, R.id.tv_robot_sort, "field 'mTvRobotSort'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views with no click handler are found and cast in one step, with no listener attached.
    target.mTvRobotCount = finder.castView(finder.findRequiredView(source, R.id.tv_robot_count, "field 'mTvRobotCount'"), R.id.tv_robot_count, "field 'mTvRobotCount'");
    target.mLvRobotList = finder.castView(finder.findRequiredView(source, R.id.lv_robot_list, "field 'mLvRobotList'"), R.id.lv_robot_list, "field 'mLvRobotList'");
    target.mMSwipeRefreshLayout = finder.castView(finder.findRequiredView(source, R.id.mSwipeRefreshLayout, "field 'mMSwipeRefreshLayout'"), R.id.mSwipeRefreshLayout, "field 'mMSwipeRefreshLayout'");
    target.mHeaderTitleTv = finder.castView(finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'"), R.id.header_title_tv, "field 'mHeaderTitleTv'");
    target.mNullHornListLayout = finder.castView(finder.findRequiredView(source, R.id.horn_list_null, "field 'mNullHornListLayout'"), R.id.horn_list_null, "field 'mNullHornListLayout'");
    target.mNullImg = finder.castView(finder.findRequiredView(source, R.id.no_image, "field 'mNullImg'"), R.id.no_image, "field 'mNullImg'");
    target.mNullText = finder.castView(finder.findRequiredView(source, R.id.text_null, "field 'mNullText'"), R.id.text_null, "field 'mNullText'");
    // The two container layouts get the same onClick as their icons; the activity's switch treats
    // each container and its icon as one action.
    view = finder.findRequiredView(source, R.id.ll_mps_business, "field 'mLlMpsBusiness' and method 'onClick'");
    target.mLlMpsBusiness = finder.castView(view, R.id.ll_mps_business, "field 'mLlMpsBusiness'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_mps_record, "field 'mLlMpsRecord' and method 'onClick'");
    target.mLlMpsRecord = finder.castView(view, R.id.ll_mps_record, "field 'mLlMpsRecord'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Nulling the fields lets the views be released once the activity is destroyed; code that runs
   * later sees null, which is why setCurrentGroupRobotListCount and onFinishRequest check their
   * views first.
   */
  @Override public void unbind(T target) {
    target.mRightImbt = null;
    target.mMpsBusinessIv = null;
    target.mMpsRecordIv = null;
    target.mTvRobotSort = null;
    target.mTvRobotCount = null;
    target.mLvRobotList = null;
    target.mMSwipeRefreshLayout = null;
    target.mHeaderTitleTv = null;
    target.mNullHornListLayout = null;
    target.mNullImg = null;
    target.mNullText = null;
    target.mLlMpsBusiness = null;
    target.mLlMpsRecord = null;
  }
}
