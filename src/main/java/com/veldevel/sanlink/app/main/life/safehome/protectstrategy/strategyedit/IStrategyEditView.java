/*
 * Contract for driving the strategy-edit screen: callers reach the video surface, loading views
 * and both editors, switch between RuQin and YueJie layouts, and ask the view to schedule loading
 * and replay retries.
 */
package com.veldevel.sanlink.app.main.life.safehome.protectstrategy.strategyedit;

import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.view.CrossBoundarySettingView;
import com.veldevel.sanlink.view.RuQinStrategyEditView;

public interface IStrategyEditView {

    SurfaceView getSurfaceView();

    LinearLayout getLoadingLayout();

    ImageView getLoadingImage();

    void showDialog();

    void dismissDialog();

    void setTitle(String title);

    void setRuQinMode(boolean isRuQinMode);

    void removeDelayCallBacks();

    int getYueJieMode();

    void setCurrentDirectionMode(int mode);

    RuQinStrategyEditView getRuQinEditView();

    /**
     * The argument is untyped, so its concrete class must match the current editing mode.
     */
    void setModePath(Object defenceModeInfo);

    CrossBoundarySettingView getYueJieSetting();

    boolean isPaused();

    TextView getLoadingText();

    void waitForLoading();
}
