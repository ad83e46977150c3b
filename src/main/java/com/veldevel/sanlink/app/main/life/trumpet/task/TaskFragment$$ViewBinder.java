/*
 * Wires the task fragment's list, pull-to-refresh layout and empty-state image, text and container
 * to their views by resource id for ButterKnife, then nulls the same fields on unbind.
 */
package com.veldevel.sanlink.app.main.life.trumpet.task;

import android.view.View;

import butterknife.ButterKnife;

import com.veldevel.sanlink.R;

public class TaskFragment$$ViewBinder<T extends TaskFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when an id is absent, so all five ids must exist in the fragment's
    // inflated layout.
    view = finder.findRequiredView(source, R.id.task_list, "field 'mTaskList'");
    target.mTaskList = finder.castView(view, R.id.task_list, "field 'mTaskList'");
    view = finder.findRequiredView(source, R.id.refresh_task, "field 'mRefreshTask'");
    target.mRefreshTask = finder.castView(view, R.id.refresh_task, "field 'mRefreshTask'");
    view = finder.findRequiredView(source, R.id.no_image, "field 'mNullImg'");
    target.mNullImg = finder.castView(view, R.id.no_image, "field 'mNullImg'");
    view = finder.findRequiredView(source, R.id.text_null, "field 'mNullText'");
    target.mNullText = finder.castView(view, R.id.text_null, "field 'mNullText'");
    view = finder.findRequiredView(source, R.id.horn_list_null, "field 'mNullLayout'");
    target.mNullLayout = finder.castView(view, R.id.horn_list_null, "field 'mNullLayout'");
  }

  @Override public void unbind(T target) {
    // After unbind the fragment's view getters return null, which is why the presenter null-checks
    // the widgets before touching them.
    target.mTaskList = null;
    target.mRefreshTask = null;
    target.mNullImg = null;
    target.mNullText = null;
    target.mNullLayout = null;
  }
}
