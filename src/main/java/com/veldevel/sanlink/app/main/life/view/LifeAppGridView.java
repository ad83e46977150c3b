/*
 * Grid view that reports the full height of all its rows rather than a bounded height.
 */
package com.veldevel.sanlink.app.main.life.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 生活功能App列表
 */

public class LifeAppGridView extends GridView {
    public LifeAppGridView(Context context) {
        super(context);
    }

    public LifeAppGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LifeAppGridView(Context context, AttributeSet attrs, int defStyode) {
        super(context, attrs, defStyode);
    }

    //测量出全部内容的高度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures again with AT_MOST and a huge size, so the grid takes the height its content
        // needs; the size is shifted right by two because a MeasureSpec keeps its mode in the top
        // two bits.
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        MeasureSpec.AT_MOST));
    }
}
