/*
 * Binds the six clickable views of the new file trumpet screen into the activity's fields and
 * routes each of their clicks to the activity's single onClick(View). Each view is looked up by
 * id, cast to its field's type, stored, and given its own debounced listener. unbind later sets
 * the same six fields to null.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.detail.file;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;

/**
 * The type bound requires the target to be NewFileTrumpetActivity, so the field assignments below
 * can reach its package-private fields.
 */
public class NewFileTrumpetActivity$$ViewBinder<T extends NewFileTrumpetActivity> implements butterknife.ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is missing from the inflated layout; the description
        // string goes into that error message.
        view = (View) finder.findRequiredView(source, R.id.tv_file_name, "field 'mTvFileName' and method 'onClick'");
        target.mTvFileName = (TextView) finder.castView(view, R.id.tv_file_name, "field 'mTvFileName'");
        // The debounced listener stops a rapid double tap from reaching onClick twice, so a quick
        // double tap on save does not send two add requests.
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        // Every binding forwards to the same target.onClick, which tells the views
                        // apart by view.getId().
                        target.onClick(v);
                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.btn_set_ppt_playtime, "field 'mBtnSetPptPlaytime' and method 'onClick'");
        target.mBtnSetPptPlaytime = (Button) finder.castView(view, R.id.btn_set_ppt_playtime, "field 'mBtnSetPptPlaytime'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onClick(v);
                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.show_set_time, "field 'mShowSetTime' and method 'onClick'");
        target.mShowSetTime = (LinearLayout) finder.castView(view, R.id.show_set_time, "field 'mShowSetTime'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onClick(v);
                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.tv_chose_model, "field 'mTvChoseModel' and method 'onClick'");
        target.mTvChoseModel = (TextView) finder.castView(view, R.id.tv_chose_model, "field 'mTvChoseModel'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onClick(v);
                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.btn_save_file_horn, "field 'mBtnSaveFileHorn' and method 'onClick'");
        target.mBtnSaveFileHorn = (Button) finder.castView(view, R.id.btn_save_file_horn, "field 'mBtnSaveFileHorn'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onClick(v);
                    }
                }
        );
        // ll_all also gets a listener even though the activity's onClick does nothing for it.
        view = (View) finder.findRequiredView(source, R.id.ll_all, "field 'mLlAll' and method 'onClick'");
        target.mLlAll = (LinearLayout) finder.castView(view, R.id.ll_all, "field 'mLlAll'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onClick(v);
                    }
                }
        );

    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the references to the views once ButterKnife.unbind(this) runs
        // in the activity's onDestroy.
        target.mTvFileName = null;
        target.mBtnSetPptPlaytime = null;
        target.mShowSetTime = null;
        target.mTvChoseModel = null;
        target.mBtnSaveFileHorn = null;
        target.mLlAll = null;
    }
}
