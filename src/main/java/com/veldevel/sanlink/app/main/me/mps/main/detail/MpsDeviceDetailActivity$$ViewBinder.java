/*
 * Connects the detail activity's view fields to the views in its layout and releases them again.
 * bind looks up each view by resource id in the given source, casts it to the field's widget type
 * and assigns it to the matching field on the target. unbind nulls every field that bind set. The
 * activity's ButterKnife.bind and ButterKnife.unbind calls reach these two methods through the
 * library.
 */
package com.veldevel.sanlink.app.main.me.mps.main.detail;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veldevel.sanlink.R;

public class MpsDeviceDetailActivity$$ViewBinder<T extends MpsDeviceDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView raises an error if the id is not in the layout, so every id listed must
    // exist in the activity's content view. The field description string appears only in those
    // error messages and in cast failures.
    target.mHeaderBackIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.header_back_iv,
        "field 'mHeaderBackIv'"), R.id.header_back_iv, "field 'mHeaderBackIv'");
    target.mHeaderTitleTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.header_title_tv,
        "field 'mHeaderTitleTv'"), R.id.header_title_tv, "field 'mHeaderTitleTv'");
    target.mHeaderLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.header_layout,
        "field 'mHeaderLayout'"), R.id.header_layout, "field 'mHeaderLayout'");
    target.mRightImbt = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.right_imbt,
        "field 'mRightImbt'"), R.id.right_imbt, "field 'mRightImbt'");
    target.mDeviceLogo = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.device_logo,
        "field 'mDeviceLogo'"), R.id.device_logo, "field 'mDeviceLogo'");
    target.mDeviceName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.device_name,
        "field 'mDeviceName'"), R.id.device_name, "field 'mDeviceName'");
    target.mDeviceRemarks = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.device_remarks,
        "field 'mDeviceRemarks'"), R.id.device_remarks, "field 'mDeviceRemarks'");
    target.mDeviceBelongTo = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.device_belong_to,
        "field 'mDeviceBelongTo'"), R.id.device_belong_to, "field 'mDeviceBelongTo'");
    // Same lookup and cast as the lines above, split across lines only because of its length.
    target.mDeviceCurrPermission = (TextView) finder.castView((View) finder.findRequiredView(source,
        R.id.device_curr_permission, "field 'mDeviceCurrPermission'"), R.id.device_curr_permission,
        "field 'mDeviceCurrPermission'");
    target.mDeviceOnlineTime = (TextView) finder.castView((View) finder.findRequiredView(source,
        R.id.device_online_time, "field 'mDeviceOnlineTime'"), R.id.device_online_time,
        "field 'mDeviceOnlineTime'");
    target.mDeviceAdmin = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.device_admin,
        "field 'mDeviceAdmin'"), R.id.device_admin, "field 'mDeviceAdmin'");
  }

  @Override
  public void unbind(T target) {
    // Each field assigned in bind is cleared here, so the two methods must list the same fields.
    // Adding a new bound view means adding a line to each.
    target.mHeaderBackIv = null;
    target.mHeaderTitleTv = null;
    target.mHeaderLayout = null;
    target.mRightImbt = null;
    target.mDeviceLogo = null;
    target.mDeviceName = null;
    target.mDeviceRemarks = null;
    target.mDeviceBelongTo = null;
    target.mDeviceCurrPermission = null;
    target.mDeviceOnlineTime = null;
    target.mDeviceAdmin = null;
  }
}
