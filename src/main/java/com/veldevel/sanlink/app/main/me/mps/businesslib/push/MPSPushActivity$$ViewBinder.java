/*
 * Binds the views of MPSPushActivity's layout to its fields and wires its click handlers as a
 * ButterKnife.ViewBinder. bind looks up each view by id in source, casts it to the field's type
 * and stores it on target. Three views, the right image button and the push and upload texts, also
 * get a listener that forwards to target.onClick. unbind sets all eight fields back to null, so
 * the activity must not use them after unbinding.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.push;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veldevel.sanlink.R;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class MPSPushActivity$$ViewBinder<T extends MPSPushActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The one view local is reused for every lookup. findRequiredView fails when an id is
        // absent, and the quoted text names the field and method in that error. castView reports a
        // view of the wrong type in the same way.
        View view;
        view = (View) finder.findRequiredView(source, R.id.header_back_iv, "field 'mHeaderBackIv'");
        target.mHeaderBackIv = (ImageView) finder.castView(view, R.id.header_back_iv, "field 'mHeaderBackIv'");
        view = (View) finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'");
        target.mHeaderTitleTv = (TextView) finder.castView(view, R.id.header_title_tv, "field 'mHeaderTitleTv'");
        view = (View) finder.findRequiredView(source, R.id.right_imbt, "field 'mRightImbt' and method 'onClick'");
        target.mRightImbt = (ImageButton) finder.castView(view, R.id.right_imbt, "field 'mRightImbt'");
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap reaches onClick
        // once. doClick passes the clicked view on, so the switch in onClick can tell the three
        // buttons apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.header_layout, "field 'mHeaderLayout'");
        target.mHeaderLayout = (RelativeLayout) finder.castView(view, R.id.header_layout, "field 'mHeaderLayout'");
        view = (View) finder.findRequiredView(source, R.id.my_tab, "field 'mTabLayout'");
        target.mTabLayout = (TabLayout) finder.castView(view, R.id.my_tab, "field 'mTabLayout'");
        view = (View) finder.findRequiredView(source, R.id.my_vp, "field 'mViewPager'");
        target.mViewPager = (ViewPager) finder.castView(view, R.id.my_vp, "field 'mViewPager'");
        view = (View) finder.findRequiredView(source, R.id.tv_material_push, "field 'mTvMaterialPush' and method 'onClick'");
        target.mTvMaterialPush = (TextView) finder.castView(view, R.id.tv_material_push, "field 'mTvMaterialPush'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_material_upload, "field 'mTvMaterialUpload' and method 'onClick'");
        target.mTvMaterialUpload = (TextView) finder.castView(view, R.id.tv_material_upload, "field 'mTvMaterialUpload'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the activity's hold on its view tree; ButterKnife.unbind in
        // onDestroy is what runs this.
        target.mHeaderBackIv = null;
        target.mHeaderTitleTv = null;
        target.mRightImbt = null;
        target.mHeaderLayout = null;
        target.mTabLayout = null;
        target.mViewPager = null;
        target.mTvMaterialPush = null;
        target.mTvMaterialUpload = null;
    }
}
