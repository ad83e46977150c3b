/*
 * Binds MaterialUploadActivity's header, tab strip, pager and bottom selection views from the
 * source, and routes clicks on the right header button and the complete button to the activity's
 * onClick. Each findRequiredView fails when its id is absent, so the layout must carry all ten
 * ids. unbind nulls every field so the activity keeps no view references after onDestroy.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veldevel.sanlink.R;

public class MaterialUploadActivity$$ViewBinder<T extends MaterialUploadActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.header_back_iv, "field 'mHeaderBackIv'");
        target.mHeaderBackIv = finder.castView(view, R.id.header_back_iv, "field 'mHeaderBackIv'");
        view = finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'");
        target.mHeaderTitleTv = finder.castView(view, R.id.header_title_tv, "field 'mHeaderTitleTv'");
        // The lookup description names both the field and the method because this view also gets a
        // click listener.
        view = finder.findRequiredView(source, R.id.right_imbt, "field 'mRightImbt' and method 'onClick'");
        target.mRightImbt = finder.castView(view, R.id.right_imbt, "field 'mRightImbt'");
        // Further clicks on any debounced view are ignored until a runnable posted by the first
        // click re-enables them, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.header_layout, "field 'mHeaderLayout'");
        target.mHeaderLayout = finder.castView(view, R.id.header_layout, "field 'mHeaderLayout'");
        view = finder.findRequiredView(source, R.id.mps_material_tab, "field 'mMpsMaterialTab'");
        target.mMpsMaterialTab = finder.castView(view, R.id.mps_material_tab, "field 'mMpsMaterialTab'");
        view = finder.findRequiredView(source, R.id.divider_vertical, "field 'mDividerVertical'");
        // Stored as a plain View, so no cast is needed.
        target.mDividerVertical = view;
        view = finder.findRequiredView(source, R.id.mps_material_vp, "field 'mMpsMaterialVp'");
        target.mMpsMaterialVp = finder.castView(view, R.id.mps_material_vp, "field 'mMpsMaterialVp'");
        view = finder.findRequiredView(source, R.id.tv_all_choose, "field 'mTvAllChoose'");
        target.mTvAllChoose = finder.castView(view, R.id.tv_all_choose, "field 'mTvAllChoose'");
        view = finder.findRequiredView(source, R.id.ll_all_choose, "field 'mLlAllChoose'");
        target.mLlAllChoose = finder.castView(view, R.id.ll_all_choose, "field 'mLlAllChoose'");
        view = finder.findRequiredView(source, R.id.btn_complete, "field 'mBtnComplete' and method 'onClick'");
        target.mBtnComplete = finder.castView(view, R.id.btn_complete, "field 'mBtnComplete'");
        // Same debounced routing as the right button; onClick tells the two apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Mirrors bind field for field; a field added to bind needs a matching null here.
        target.mHeaderBackIv = null;
        target.mHeaderTitleTv = null;
        target.mRightImbt = null;
        target.mHeaderLayout = null;
        target.mMpsMaterialTab = null;
        target.mDividerVertical = null;
        target.mMpsMaterialVp = null;
        target.mTvAllChoose = null;
        target.mLlAllChoose = null;
        target.mBtnComplete = null;
    }
}
