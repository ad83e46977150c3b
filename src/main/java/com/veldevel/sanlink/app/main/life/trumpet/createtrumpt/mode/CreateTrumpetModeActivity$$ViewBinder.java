/*
 * Wires the two ImageButtons and the TextView of the mode-selection screen into
 * CreateTrumpetModeActivity through ButterKnife. bind looks up each id in the inflated layout and
 * casts it to the field's type, and unbind clears the same three fields.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.mode;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veldevel.sanlink.R;

public class CreateTrumpetModeActivity$$ViewBinder<T extends CreateTrumpetModeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        //# id com.veldevel.sanlink:id/txt
        view = (View) finder.findRequiredView(source, R.id.txt, "field 'mTxt'");
        target.mTxt = finder.castView(view, R.id.txt, "field 'mTxt'");
        //# id com.veldevel.sanlink:id/file
        view = (View) finder.findRequiredView(source, R.id.file, "field 'mFile'");
        target.mFile = finder.castView(view, R.id.file, "field 'mFile'");
        //# id com.veldevel.sanlink:id/textView3
        view = (View) finder.findRequiredView(source, R.id.textView3, "field 'mTextView3'");
        target.mTextView3 = finder.castView(view, R.id.textView3, "field 'mTextView3'");
    }

    @Override
    public void unbind(T target) {
        // Called through ButterKnife.unbind in onDestroy, so the activity no longer points at its
        // views after it is destroyed.
        target.mTxt = null;
        target.mFile = null;
        target.mTextView3 = null;
    }
}
