package com.veldevel.sanlink.app.main.life.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a wheel: an optional image and a centred text.
 */
public class WheelItem extends LinearLayout {
    private final ImageView mImage;
    private final TextView mText;

    public WheelItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        // Uses AbsListView layout params because the row is meant to be a child of a list.
        setLayoutParams(new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
        mImage = new ImageView(context);
        mImage.setVisibility(View.GONE);
        // The image is a square half the row height; a 90 px row gives a 45 by 45 px image.
        addView(mImage, new LayoutParams(height / 2, height / 2));
        mText = new TextView(context);
        mText.setTextColor(Color.BLACK);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mText.setSingleLine();
        mText.setGravity(Gravity.CENTER);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public void setImage(int resId) {
        if (resId == 0) {
            mImage.setVisibility(View.GONE);
        } else {
            mImage.setVisibility(View.VISIBLE);
            mImage.setImageResource(resId);
        }
    }
}
