/*
 * Connects ServiceReportActivity's annotated fields to views in its layout. bind finds each view
 * by id, casts it to the field's type and stores it on the target. For the back button and the
 * recycler view it also installs a debouncing click listener that forwards to
 * target.onViewClicked. unbind nulls the same four fields.
 */
package com.veldevel.sanlink.app.main.life.servicereport;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veldevel.sanlink.R;

public class ServiceReportActivity$$ViewBinder<T extends ServiceReportActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is absent from the layout,
    // so every one of these views must exist.
    view = finder.findRequiredView(source, R.id.header_back, "field 'mHeaderBackIv' and method 'onViewClicked'");
    target.mHeaderBackIv = finder.castView(view, R.id.header_back, "field 'mHeaderBackIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mHeaderTitleTv = finder.castView((View) finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'"), R.id.header_title_tv, "field 'mHeaderTitleTv'");
    target.mHeaderLayout = finder.castView((View) finder.findRequiredView(source, R.id.header_layout, "field 'mHeaderLayout'"), R.id.header_layout, "field 'mHeaderLayout'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView' and method 'onViewClicked'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mHeaderBackIv = null;
    target.mHeaderTitleTv = null;
    target.mHeaderLayout = null;
    target.mRecyclerView = null;
  }
}
