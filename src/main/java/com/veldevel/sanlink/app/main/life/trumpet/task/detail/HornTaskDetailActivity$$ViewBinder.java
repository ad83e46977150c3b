/*
 * Connects HornTaskDetailActivity's twelve view fields to its layout for ButterKnife. bind looks
 * each id up in source through the finder: findRequiredView treats a missing view as an error that
 * names the field, and castView converts the found View to the field's declared type. unbind
 * clears the same twelve fields so the activity stops holding its views. The activity's
 * ButterKnife.bind and ButterKnife.unbind calls are what reach these two methods.
 */
package com.veldevel.sanlink.app.main.life.trumpet.task.detail;

import android.view.View;

import butterknife.ButterKnife;

import com.veldevel.sanlink.R;

public class HornTaskDetailActivity$$ViewBinder<T extends HornTaskDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in field order, so the first missing or wrongly typed view stops binding and the
   * fields after it stay unset. The description string in each call only labels the error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_back_iv, "field 'mHeaderBackIv'");
    target.mHeaderBackIv = finder.castView(view, R.id.header_back_iv, "field 'mHeaderBackIv'");
    view = finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'");
    target.mHeaderTitleTv = finder.castView(view, R.id.header_title_tv, "field 'mHeaderTitleTv'");
    view = finder.findRequiredView(source, R.id.header_layout, "field 'mHeaderLayout'");
    target.mHeaderLayout = finder.castView(view, R.id.header_layout, "field 'mHeaderLayout'");
    view = finder.findRequiredView(source, R.id.titleIv, "field 'mTitleIv'");
    target.mTitleIv = finder.castView(view, R.id.titleIv, "field 'mTitleIv'");
    view = finder.findRequiredView(source, R.id.titleTv, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, R.id.titleTv, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.timeTv, "field 'mTimeTv'");
    target.mTimeTv = finder.castView(view, R.id.timeTv, "field 'mTimeTv'");
    view = finder.findRequiredView(source, R.id.repeat_day_tv, "field 'mRepeatDayTv'");
    target.mRepeatDayTv = finder.castView(view, R.id.repeat_day_tv, "field 'mRepeatDayTv'");
    view = finder.findRequiredView(source, R.id.play_listRv, "field 'mPlayListRv'");
    target.mPlayListRv = finder.castView(view, R.id.play_listRv, "field 'mPlayListRv'");
    view = finder.findRequiredView(source, R.id.triggerTv, "field 'mTriggerTv'");
    target.mTriggerTv = finder.castView(view, R.id.triggerTv, "field 'mTriggerTv'");
    view = finder.findRequiredView(source, R.id.projectTv, "field 'mProjectTv'");
    target.mProjectTv = finder.castView(view, R.id.projectTv, "field 'mProjectTv'");
    view = finder.findRequiredView(source, R.id.play_modeTv, "field 'mPlayModeTv'");
    target.mPlayModeTv = finder.castView(view, R.id.play_modeTv, "field 'mPlayModeTv'");
    view = finder.findRequiredView(source, R.id.btn_editTask, "field 'mBtnEditTask'");
    target.mBtnEditTask = finder.castView(view, R.id.btn_editTask, "field 'mBtnEditTask'");
  }

  /**
   * Must clear exactly the fields that bind sets. A field added to bind but not here would keep
   * its view referenced after unbind.
   */
  @Override public void unbind(T target) {
    target.mHeaderBackIv = null;
    target.mHeaderTitleTv = null;
    target.mHeaderLayout = null;
    target.mTitleIv = null;
    target.mTitleTv = null;
    target.mTimeTv = null;
    target.mRepeatDayTv = null;
    target.mPlayListRv = null;
    target.mTriggerTv = null;
    target.mProjectTv = null;
    target.mPlayModeTv = null;
    target.mBtnEditTask = null;
  }
}
