/*
 * A CardView that can report through isCover whether it is not fully visible on screen.
 */
package com.veldevel.sanlink.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veldevel.sanlink.R;

public class MyCardView extends CardView {
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        TextView mCvRobotName = (TextView) findViewById(R.id.robot_name_tv);
        if (visibility==VISIBLE&&mCvRobotName!=null){
            String name=mCvRobotName.getText().toString();
        }
    }

    /**
     * 当前view是否被盖住了。
     *
     */
    public boolean isCover() {
        Rect rect = new Rect();
        boolean isShow = getGlobalVisibleRect(rect);
        // Covered means no part is visible, or the visible rectangle is narrower or shorter than
        // the measured size; for example, a card measured at 300×200 showing only 300×120 on
        // screen returns true.
        if (!isShow ||
                (rect.width() < getMeasuredWidth() || rect.height() < getMeasuredHeight())) {
            isShow = true;
        } else {
            isShow = false;
        }
        return isShow;
    }

    public MyCardView(Context context) {
        super(context);
    }

    public MyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
