package lib.homhomlib.design;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingLayout library (not served by any registry): a layout that lets its
 * content be dragged past its ends and spring back. Here it holds its content without that
 * effect.
 */
public class SlidingLayout extends FrameLayout {
    public SlidingLayout(Context context) {
        super(context);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
