/*
 * Shows a clear icon in the right compound drawable slot only while the field has focus and holds
 * text. A text watcher and a focus listener both recompute that state. A touch released over the
 * icon's area empties the text. Each toggle keeps the left, top and bottom drawables as they are.
 */
package com.veldevel.lib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** An edit text with a clear icon at its right end while it holds text; tapping the icon empties it. */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An icon already set as the right drawable in the layout becomes the clear icon;
        // otherwise the platform's clear-cancel icon is used.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set to
        // the intrinsic size here.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // Starts hidden even when the layout supplied text, because the field has no focus yet.
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The focus check keeps the icon hidden when text is set in code on a field
                // without focus.
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                setClearIconVisible(hasFocus && getText().length() > 0);
            }
        });
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area lies between the left edge of the right padding-plus-drawable strip and the
        // plain right padding, which is the icon's column. The null check limits this to times
        // when the icon is showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            setText("");
        }
        // The event still goes to EditText, so the usual focus and cursor handling runs after
        // clearing.
        return super.onTouchEvent(event);
    }
}
