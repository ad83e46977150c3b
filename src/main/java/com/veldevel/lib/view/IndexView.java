/*
 * Draws the 27 entries of LETTERS in equal-height cells down the view and maps each touch's y
 * position to one of them. While a finger is down or moving, each change of cell updates mTouched,
 * notifies the listener once and redraws with that letter in the highlight colour. Any other
 * action clears the highlight.
 */
package com.veldevel.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** The letter bar beside a friend list: touching a letter tells the listener, to jump to it. */
public class IndexView extends View {

    public interface OnLetterTouchChangeListener {
        void onLetterTouch(String letter);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterTouchChangeListener mListener;
    /**
     * Index of the highlighted letter in LETTERS, or -1 when none is touched.
     */
    private int mTouched = -1;

    public IndexView(Context context) {
        this(context, null);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The size is 12 scaled pixels, so the letters follow the user's font size setting.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLetterTouchChangeListener(OnLetterTouchChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mTouched ? Color.rgb(0x1e, 0x88, 0xe5) : Color.rgb(0x66, 0x66, 0x66));
            // Subtracting half of ascent plus descent centres the glyph on the cell's middle.
            // Ascent is negative, so this moves the baseline down.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: with a height of 540 and y of 100, 100 / 540 * 27 gives 5, which is "F". A
        // finger dragged above or below the view gives an index out of range, which the next line
        // clamps to 0 or 26.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only a change of cell reaches the listener, so moving within one letter does not
                // repeat the callback.
                if (index != mTouched) {
                    mTouched = index;
                    if (mListener != null) {
                        mListener.onLetterTouch(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            // Up, cancel and any other action end the touch and drop the highlight.
            default:
                mTouched = -1;
                invalidate();
                return true;
        }
    }
}
