/*
 * Copies the five views a push fragment needs out of its inflated layout into the fragment's
 * package-private fields, and clears them again on unbind. bind looks each view up by resource id
 * through the Finder's required lookup, so a missing id fails at bind time, and then casts it to
 * the field's type. unbind nulls the same five fields so the fragment no longer holds views after
 * its view is torn down.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.push;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veldevel.sanlink.R;

import lib.homhomlib.design.SlidingLayout;

public class PushFragment$$ViewBinder<T extends PushFragment> implements butterknife.ButterKnife.ViewBinder<T> {
    /**
     * The quoted field name is passed only so the Finder can name the field in its error message
     * when a view is missing or has the wrong type.
     */
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lv_businessList, "field 'mLvBusinessList'");
        target.mLvBusinessList = finder.castView(view, R.id.lv_businessList, "field 'mLvBusinessList'");
        view = finder.findRequiredView(source, R.id.slidingLayout, "field 'mSlidingLayout'");
        target.mSlidingLayout = finder.castView(view, R.id.slidingLayout, "field 'mSlidingLayout'");
        view = finder.findRequiredView(source, R.id.horn_list_null, "field 'mNullLayout'");
        target.mNullLayout = finder.castView(view, R.id.horn_list_null, "field 'mNullLayout'");
        view = finder.findRequiredView(source, R.id.no_image, "field 'mNullImg'");
        target.mNullImg = finder.castView(view, R.id.no_image, "field 'mNullImg'");
        view = finder.findRequiredView(source, R.id.text_null, "field 'mNullText'");
        target.mNullText = finder.castView(view, R.id.text_null, "field 'mNullText'");
    }

    /**
     * Must clear exactly the fields bind set; a field added to bind but not here would keep its
     * view alive after the view is destroyed.
     */
    @Override public void unbind(T target) {
        target.mLvBusinessList = null;
        target.mSlidingLayout = null;
        target.mNullLayout = null;
        target.mNullImg = null;
        target.mNullText = null;
    }
}
