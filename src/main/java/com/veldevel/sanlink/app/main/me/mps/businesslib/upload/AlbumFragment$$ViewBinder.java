/*
 * Wires AlbumFragment's list, empty-state layout, image and text fields to views found in the
 * source, and clears them again on unbind. findRequiredView fails when an id is missing and
 * castView converts to each field's declared type, so the layout must carry all four ids.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload;

import android.view.View;

import butterknife.ButterKnife;

import com.veldevel.sanlink.R;

public class AlbumFragment$$ViewBinder<T extends AlbumFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.mps_materatial_list, "field 'mMpsMateratialList'");
        target.mMpsMateratialList = finder.castView(view, R.id.mps_materatial_list, "field 'mMpsMateratialList'");
        view = finder.findRequiredView(source, R.id.horn_list_null, "field 'mNullLayout'");
        target.mNullLayout = finder.castView(view, R.id.horn_list_null, "field 'mNullLayout'");
        view = finder.findRequiredView(source, R.id.no_image, "field 'mNullImg'");
        target.mNullImg = finder.castView(view, R.id.no_image, "field 'mNullImg'");
        view = finder.findRequiredView(source, R.id.text_null, "field 'mNullText'");
        target.mNullText = finder.castView(view, R.id.text_null, "field 'mNullText'");
    }

    @Override
    public void unbind(T target) {
        // Nulls the four view references so the fragment keeps no views after onDestroyView calls
        // ButterKnife.unbind.
        target.mMpsMateratialList = null;
        target.mNullLayout = null;
        target.mNullImg = null;
        target.mNullText = null;
    }
}
