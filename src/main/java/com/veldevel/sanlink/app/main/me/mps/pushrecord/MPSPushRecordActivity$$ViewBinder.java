/*
 * Wires the push-record screen's views into the activity's fields and click handling, as
 * ButterKnife.bind does when it runs this binder. Each id is looked up as a required view, cast to
 * the field's type and stored on the target. The four clickable views all forward to the target's
 * single onClick, which tells them apart by id. unbind later clears the same ten fields, so the
 * target must not use them after that.
 */
package com.veldevel.sanlink.app.main.me.mps.pushrecord;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veldevel.sanlink.R;

public class MPSPushRecordActivity$$ViewBinder<T extends com.veldevel.sanlink.app.main.me.mps.pushrecord.MPSPushRecordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Must run after the target's layout is set, because every lookup here is required and a missing
   * id fails with the description string that names the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_back_iv, "field 'mLeftImbt' and method 'onClick'");
    target.mLeftImbt = finder.castView(view, R.id.header_back_iv, "field 'mLeftImbt'");
    // The debouncing wrapper drops further clicks until the main thread has handled the current
    // one, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.right_imbt, "field 'mRightImbt' and method 'onClick'");
    target.mRightImbt = finder.castView(view, R.id.right_imbt, "field 'mRightImbt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    // The header layout, list, refresh layout and empty-state views are bound as fields only and
    // get no click listener here.
    view = finder.findRequiredView(source, R.id.header_layout, "field 'mHeaderLayout'");
    target.mHeaderLayout = finder.castView(view, R.id.header_layout, "field 'mHeaderLayout'");
    view = finder.findRequiredView(source, R.id.et_mps_record_search, "field 'mEtMpsRecordSearch' and method 'onClick'");
    target.mEtMpsRecordSearch = finder.castView(view, R.id.et_mps_record_search, "field 'mEtMpsRecordSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.et_mps_record_search_header, "field 'mEtMpsRecordSearchHeader' and method 'onClick'");
    target.mEtMpsRecordSearchHeader = finder.castView(view, R.id.et_mps_record_search_header, "field 'mEtMpsRecordSearchHeader'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.lv_mps_record, "field 'mLvMpsRecord'");
    target.mLvMpsRecord = finder.castView(view, R.id.lv_mps_record, "field 'mLvMpsRecord'");
    view = finder.findRequiredView(source, R.id.mSwipeRefreshLayout, "field 'mMSwipeRefreshLayout'");
    target.mMSwipeRefreshLayout = finder.castView(view, R.id.mSwipeRefreshLayout, "field 'mMSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.horn_list_null, "field 'mNullLayout'");
    target.mNullLayout = finder.castView(view, R.id.horn_list_null, "field 'mNullLayout'");
    view = finder.findRequiredView(source, R.id.no_image, "field 'mNullImg'");
    target.mNullImg = finder.castView(view, R.id.no_image, "field 'mNullImg'");
    view = finder.findRequiredView(source, R.id.text_null, "field 'mNullText'");
    target.mNullText = finder.castView(view, R.id.text_null, "field 'mNullText'");
  }

  /**
   * Drops the view references but not the click listeners, which stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.mLeftImbt = null;
    target.mRightImbt = null;
    target.mHeaderLayout = null;
    target.mEtMpsRecordSearch = null;
    target.mEtMpsRecordSearchHeader = null;
    target.mLvMpsRecord = null;
    target.mMSwipeRefreshLayout = null;
    target.mNullLayout = null;
    target.mNullImg = null;
    target.mNullText = null;
  }
}
