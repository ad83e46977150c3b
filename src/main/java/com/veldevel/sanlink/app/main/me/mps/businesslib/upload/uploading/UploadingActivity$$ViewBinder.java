/*
 * Connects the upload page's eight view fields to the views in its layout, and releases them
 * again. bind looks up each id in the source through the finder, which raises an error naming the
 * quoted field if the view is absent, then casts the view to the field's widget type. unbind sets
 * the same fields back to null. The page calls ButterKnife.bind in initView before it touches any
 * of these fields, and calls ButterKnife.unbind at the end of onDestroy.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload.uploading;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veldevel.sanlink.R;

public class UploadingActivity$$ViewBinder<T extends UploadingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Each pair finds the view by id and then casts it; the quoted string only labels the
        // field in error messages.
        view = finder.findRequiredView(source, R.id.header_back_iv, "field 'mHeaderBackIv'");
        target.mHeaderBackIv = (ImageView) finder.castView(view, R.id.header_back_iv, "field 'mHeaderBackIv'");
        view = finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'");
        target.mHeaderTitleTv = (TextView) finder.castView(view, R.id.header_title_tv, "field 'mHeaderTitleTv'");
        view = finder.findRequiredView(source, R.id.right_imbt, "field 'mRightImbt'");
        target.mRightImbt = (ImageButton) finder.castView(view, R.id.right_imbt, "field 'mRightImbt'");
        view = finder.findRequiredView(source, R.id.header_layout, "field 'mHeaderLayout'");
        target.mHeaderLayout = (RelativeLayout) finder.castView(view, R.id.header_layout, "field 'mHeaderLayout'");
        view = finder.findRequiredView(source, R.id.lv_robot_list, "field 'mLvRobotList'");
        target.mLvRobotList = (ListView) finder.castView(view, R.id.lv_robot_list, "field 'mLvRobotList'");
        view = finder.findRequiredView(source, R.id.horn_list_null, "field 'mNullLayout'");
        target.mNullLayout = (RelativeLayout) finder.castView(view, R.id.horn_list_null, "field 'mNullLayout'");
        view = finder.findRequiredView(source, R.id.no_image, "field 'mNullImg'");
        target.mNullImg = (ImageView) finder.castView(view, R.id.no_image, "field 'mNullImg'");
        view = finder.findRequiredView(source, R.id.text_null, "field 'mNullText'");
        target.mNullText = (TextView) finder.castView(view, R.id.text_null, "field 'mNullText'");
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the fields that bind fills, so a field added to bind must also be cleared
        // here.
        target.mHeaderBackIv = null;
        target.mHeaderTitleTv = null;
        target.mRightImbt = null;
        target.mHeaderLayout = null;
        target.mLvRobotList = null;
        target.mNullLayout = null;
        target.mNullImg = null;
        target.mNullText = null;
    }
}
