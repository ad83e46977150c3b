/*
 * Connects VideoFragment's four @Bind fields to views from its layout. bind looks up each id with
 * findRequiredView, which fails if the view is missing, and castView converts it to the field's
 * type. unbind sets the same four fields back to null. VideoFragment triggers these through
 * ButterKnife.bind in initView and ButterKnife.unbind in onDestroyView.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veldevel.sanlink.R;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("unchecked")
public class VideoFragment$$ViewBinder<T extends com.veldevel.sanlink.app.main.me.mps.businesslib.upload.VideoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The third argument names the target field in the error raised when the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.mps_materatial_list, "field 'mMpsMateratialList'");
    target.mMpsMateratialList = finder.castView(view, R.id.mps_materatial_list, "field 'mMpsMateratialList'");
    view = finder.findRequiredView(source, R.id.horn_list_null, "field 'mNullLayout'");
    target.mNullLayout = finder.castView(view, R.id.horn_list_null, "field 'mNullLayout'");
    view = finder.findRequiredView(source, R.id.no_image, "field 'mNullImg'");
    target.mNullImg = finder.castView(view, R.id.no_image, "field 'mNullImg'");
    view = finder.findRequiredView(source, R.id.text_null, "field 'mNullText'");
    target.mNullText = finder.castView(view, R.id.text_null, "field 'mNullText'");
  }

  @Override public void unbind(T target) {
    target.mMpsMateratialList = null;
    target.mNullLayout = null;
    target.mNullImg = null;
    target.mNullText = null;
  }
}
