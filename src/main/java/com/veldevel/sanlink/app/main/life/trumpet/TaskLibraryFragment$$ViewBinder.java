/*
 * Connects the fragment's layout to its view fields and its click handler. bind looks up nine
 * views in the source by id, casts each to its field's type and stores it on the target. Seven of
 * them also get a debouncing listener that forwards the click to target.onClick, so a single
 * handler switches on the view id. unbind drops the nine field references again, so the fragment
 * stops holding views that are being discarded.
 */
package com.veldevel.sanlink.app.main.life.trumpet;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veldevel.sanlink.R;

/**
 * The type parameter lets this binder fill any subclass of TaskLibraryFragment, since it only
 * touches fields and the onClick method declared there.
 */
public class TaskLibraryFragment$$ViewBinder<T extends TaskLibraryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws if the id is absent from the layout, and the quoted text names the
    // field in that error. A layout missing this id therefore fails at bind time instead of
    // leaving a null field.
    target.mTvHornTaskName = finder.castView((View) finder.findRequiredView(source, R.id.tv_horn_task_name, "field 'mTvHornTaskName'"), R.id.tv_horn_task_name, "field 'mTvHornTaskName'");
    View view;
    // The single local view is reused for each control, so the same instance is both stored in the
    // field and given the click listener.
    view = (View) finder.findRequiredView(source, R.id.play_mode, "field 'mPlayMode' and method 'onClick'");
    target.mPlayMode = finder.castView(view, R.id.play_mode, "field 'mPlayMode'");
    // DebouncingOnClickListener drops further clicks on any such listener until a posted re-enable
    // runs on the main thread, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.play_pre, "field 'mPlayPre' and method 'onClick'");
    target.mPlayPre = finder.castView(view, R.id.play_pre, "field 'mPlayPre'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.iv_horn_task_play, "field 'mIvHornTaskPlay' and method 'onClick'");
    target.mIvHornTaskPlay = finder.castView(view, R.id.iv_horn_task_play, "field 'mIvHornTaskPlay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.play_next, "field 'mPlayNext' and method 'onClick'");
    target.mPlayNext = finder.castView(view, R.id.play_next, "field 'mPlayNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.curr_play_detail, "field 'mCurrPlayDetail' and method 'onClick'");
    target.mCurrPlayDetail = finder.castView(view, R.id.curr_play_detail, "field 'mCurrPlayDetail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.play_layout, "field 'mPlayLayout' and method 'onClick'");
    target.mPlayLayout = finder.castView(view, R.id.play_layout, "field 'mPlayLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.task_tab, "field 'mTaskTab' and method 'onClick'");
    target.mTaskTab = finder.castView(view, R.id.task_tab, "field 'mTaskTab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The pager gets no listener because page changes come through the tab layout it is linked to.
    target.mTaskViewpager = finder.castView((View) finder.findRequiredView(source, R.id.task_viewpager, "field 'mTaskViewpager'"), R.id.task_viewpager, "field 'mTaskViewpager'");
  }

  @Override
  public void unbind(T target) {
    target.mTvHornTaskName = null;
    target.mPlayMode = null;
    target.mPlayPre = null;
    target.mIvHornTaskPlay = null;
    target.mPlayNext = null;
    target.mCurrPlayDetail = null;
    target.mPlayLayout = null;
    target.mTaskTab = null;
    target.mTaskViewpager = null;
  }
}
