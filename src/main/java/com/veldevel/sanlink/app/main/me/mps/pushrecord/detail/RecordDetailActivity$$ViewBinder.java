/*
 * Wires the record detail screen's views to its fields and routes three buttons to the screen's
 * shared onClick handler. bind must run after the layout is set, because each lookup is required
 * and ButterKnife throws when a view is absent. unbind clears the same twelve fields so the screen
 * no longer holds view references after it is destroyed.
 */
package com.veldevel.sanlink.app.main.me.mps.pushrecord.detail;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veldevel.sanlink.R;

public class RecordDetailActivity$$ViewBinder<T extends RecordDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local view is reused for every lookup; a click listener is attached only right after the
    // three lookups whose description names onClick.
    View view;
    view = finder.findRequiredView(source, R.id.header_back_iv, "field 'mHeaderBackIv'");
    target.mHeaderBackIv = finder.castView(view, R.id.header_back_iv, "field 'mHeaderBackIv'");
    view = finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'");
    target.mHeaderTitleTv = finder.castView(view, R.id.header_title_tv, "field 'mHeaderTitleTv'");
    view = finder.findRequiredView(source, R.id.right_imbt, "field 'mRightImbt' and method 'onClick'");
    target.mRightImbt = finder.castView(view, R.id.right_imbt, "field 'mRightImbt'");
    // ButterKnife's debouncing listener ignores a repeated click that arrives within the same
    // short window as the one before it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.header_layout, "field 'mHeaderLayout'");
    target.mHeaderLayout = finder.castView(view, R.id.header_layout, "field 'mHeaderLayout'");
    view = finder.findRequiredView(source, R.id.iv_logo, "field 'mIvLogo'");
    target.mIvLogo = finder.castView(view, R.id.iv_logo, "field 'mIvLogo'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'mTvTime'");
    target.mTvTime = finder.castView(view, R.id.tv_time, "field 'mTvTime'");
    view = finder.findRequiredView(source, R.id.tv_count, "field 'mTvCount'");
    target.mTvCount = finder.castView(view, R.id.tv_count, "field 'mTvCount'");
    view = finder.findRequiredView(source, R.id.lv_robot_list, "field 'mLvRobotList'");
    target.mLvRobotList = finder.castView(view, R.id.lv_robot_list, "field 'mLvRobotList'");
    view = finder.findRequiredView(source, R.id.mSwipeRefreshLayout, "field 'mMSwipeRefreshLayout'");
    target.mMSwipeRefreshLayout = finder.castView(view, R.id.mSwipeRefreshLayout, "field 'mMSwipeRefreshLayout'");
    // The edit and push buttons share one handler with the upload button, and the handler tells
    // them apart by view id.
    view = finder.findRequiredView(source, R.id.tv_material_edit, "field 'mTvMaterialEdit' and method 'onClick'");
    target.mTvMaterialEdit = finder.castView(view, R.id.tv_material_edit, "field 'mTvMaterialEdit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_material_push, "field 'mTvMaterialPush' and method 'onClick'");
    target.mTvMaterialPush = finder.castView(view, R.id.tv_material_push, "field 'mTvMaterialPush'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Nulls every bound field but leaves the click listeners on the views; it runs when the screen's
   * onDestroy calls ButterKnife.unbind.
   */
  @Override
  public void unbind(T target) {
    target.mHeaderBackIv = null;
    target.mHeaderTitleTv = null;
    target.mRightImbt = null;
    target.mHeaderLayout = null;
    target.mIvLogo = null;
    target.mTvTitle = null;
    target.mTvTime = null;
    target.mTvCount = null;
    target.mLvRobotList = null;
    target.mMSwipeRefreshLayout = null;
    target.mTvMaterialEdit = null;
    target.mTvMaterialPush = null;
  }
}
