/*
 * Binds each ChargeActivity field marked with @Bind to the view with its resource id, and clears
 * the fields again. bind uses findRequiredView, so a layout missing any of the six ids fails
 * inside ButterKnife.bind instead of leaving a null field. The description string names that field
 * in the error.
 */
package com.veldevel.sanlink.app.main.life.charge;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;

public class ChargeActivity$$ViewBinder<T extends com.veldevel.sanlink.app.main.life.charge.ChargeActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    target.mChargeIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.charge_iv, "field 'mChargeIv'"), R.id.charge_iv, "field 'mChargeIv'");
    target.mChargeNumTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.charge_num_tv, "field 'mChargeNumTv'"), R.id.charge_num_tv, "field 'mChargeNumTv'");
    target.mChargeInfoTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.chargeInfo_tv, "field 'mChargeInfoTv'"), R.id.chargeInfo_tv, "field 'mChargeInfoTv'");
    target.mRecordBar = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.recordBar, "field 'mRecordBar'"), R.id.recordBar, "field 'mRecordBar'");
    target.mChargeBtn = (Button) finder.castView((View) finder.findRequiredView(source, R.id.charge_btn, "field 'mChargeBtn'"), R.id.charge_btn, "field 'mChargeBtn'");
    target.mLlAll = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_all, "field 'mLlAll'"), R.id.ll_all, "field 'mLlAll'");
  }

  /**
   * Nulling all six fields drops the activity's references to its views once ButterKnife.unbind
   * runs in onDestroy.
   */
  @Override public void unbind(T target) {
    target.mChargeIv = null;
    target.mChargeNumTv = null;
    target.mChargeInfoTv = null;
    target.mRecordBar = null;
    target.mChargeBtn = null;
    target.mLlAll = null;
  }
}
