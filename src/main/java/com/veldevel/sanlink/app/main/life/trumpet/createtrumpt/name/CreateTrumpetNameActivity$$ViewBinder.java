/*
 * Binds the three views of the trumpet-name screen onto the activity's fields. bind looks up each
 * required view by id in the source and casts it into the matching field, and unbind sets the same
 * three fields back to null so the activity stops holding them.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.name;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.view.BanEmojiEditText;

public class CreateTrumpetNameActivity$$ViewBinder<T extends CreateTrumpetNameActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is absent from the source, using the quoted field
        // description in its message.
        view = finder.findRequiredView(source, R.id.horn_name, "field 'mHornName'");
        target.mHornName = finder.castView(view, R.id.horn_name, "field 'mHornName'");
        view = finder.findRequiredView(source, R.id.horn_name_ok, "field 'mHornNameOk'");
        target.mHornNameOk = finder.castView(view, R.id.horn_name_ok, "field 'mHornNameOk'");
        view = finder.findRequiredView(source, R.id.ll_all, "field 'mMainLayout'");
        target.mMainLayout = finder.castView(view, R.id.ll_all, "field 'mMainLayout'");
    }

    @Override public void unbind(T target) {
        target.mHornName = null;
        target.mHornNameOk = null;
        target.mMainLayout = null;
    }
}
