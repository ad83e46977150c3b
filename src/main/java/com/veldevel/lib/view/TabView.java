/*
 * Builds a horizontal row of equal-width TextView tabs from an array of texts. Clicking a tab
 * selects it through setSelect and then passes the tab view, its index and its current text to the
 * callback. setSelect casts every child to TextView, so the row must hold only tabs made here.
 */
package com.veldevel.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of text tabs; tapping one selects it and tells the callback its index and text. */
public class TabView extends LinearLayout {

    public interface Callback {
        void onCallback(View view, int position, String content);
    }

    private static final int COLOR_SELECTED = Color.rgb(0x1e, 0x88, 0xe5);
    private static final int COLOR_NORMAL = Color.rgb(0x66, 0x66, 0x66);

    private Callback mCallback;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** Makes one tab for each text; the first is selected. */
    public void addText(String[] texts) {
        // Earlier tabs are removed, so each call replaces the whole row.
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            // A per-tab final copy of the loop index is needed for the click listener to use it.
            final int index = i;
            final TextView tab = new TextView(getContext());
            tab.setText(texts[i]);
            tab.setGravity(Gravity.CENTER);
            // The padding is in raw pixels and does not scale with screen density.
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelect(index);
                    if (mCallback != null) {
                        mCallback.onCallback(v, index, tab.getText().toString());
                    }
                }
            });
            // A width of 0 with a weight of 1 splits the row's width equally among all tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // This first selection only colours the tab and does not call the callback. An empty array
        // leaves nothing to select.
        setSelect(0);
    }

    public void setSelect(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // A position outside the range leaves every tab unselected.
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
