package com.veldevel.sanlink.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup over its content view: focusable, closed by a touch outside, on a clear background.
 * The constructor runs {@link #initViews()}, {@link #initEvents()} and then {@link #init()}.
 */
public abstract class BasePopupWindow extends PopupWindow {

    protected View popRootView;

    public BasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
        popRootView = contentView;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        initViews();
        initEvents();
        init();
    }

    /** Looks the view up in the content view. */
    public View findViewById(int id) {
        return popRootView.findViewById(id);
    }

    /** Finds the views of the content. */
    public abstract void initViews();

    /** Sets the listeners. */
    public abstract void initEvents();

    /** Fills in the content. */
    public abstract void init();
}
