/*
 * Binds the activity's views by resource id for ButterKnife. bind finds each required view in the
 * source, casts it into the matching field of the target, and gives the edit text, content-info
 * layout, mode label and add button one DebouncingOnClickListener each, all forwarding to the
 * target's single onClick. The outer layout only gets a field and has no click listener. unbind
 * sets the same five fields back to null, so the target must not use them afterwards.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.detail.text;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.view.BanEmojiEditText;

public class NewTextTrumpetActivity$$ViewBinder<T extends NewTextTrumpetActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted description if the id is missing, so every id here
    // must exist in the layout the activity has already set.
    view = finder.findRequiredView(source, R.id.content_et, "field 'mEditText' and method 'onClick'");
    target.mEditText = finder.castView(view, R.id.content_et, "field 'mEditText'");
    // The debouncing listener drops a click that comes while an earlier one is still pending, then
    // passes the view to onClick, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.show_content_info, "field 'mShowContentInfo' and method 'onClick'");
    target.mShowContentInfo = finder.castView(view, R.id.show_content_info, "field 'mShowContentInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_chose_model, "field 'mTvChoseModel' and method 'onClick'");
    target.mTvChoseModel = finder.castView(view, R.id.tv_chose_model, "field 'mTvChoseModel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.add_new_horn, "field 'mAddNewHorn' and method 'onClick'");
    target.mAddNewHorn = finder.castView(view, R.id.add_new_horn, "field 'mAddNewHorn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_all, "field 'mLinearLayout'");
    target.mLinearLayout = finder.castView(view, R.id.ll_all, "field 'mLinearLayout'");
  }

  /**
   * Must mirror bind: every field assigned there is cleared here.
   */
  @Override public void unbind(T target) {
    target.mEditText = null;
    target.mShowContentInfo = null;
    target.mTvChoseModel = null;
    target.mAddNewHorn = null;
    target.mLinearLayout = null;
  }
}
