/*
 * Declares what a file detail screen exposes to the code that drives it: a load-more footer and
 * its no-more state, a Handler for posting work, immediate or delayed finishing, mode text and the
 * mode TextView, play-time reading and writing with its time layout, a toast gate and a file
 * dialog.
 */
package com.veldevel.sanlink.app.main.life.trumpet.view;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IFileDetailView extends IBaseView {

    /**
     * 没有更多可加载
     */
    void loadNoMore(View view);

    /**
     * 初始化加载更多视图
     */
    View initLoadMoreView();

    Handler getHandler();

    /**
     * 结束页面
     */
    void finishActivity();

    /**
     * 延时结束页面
     */
    void delayFinishActivity();

    /**
     * 显示不同策略的文字说明
     */
    void showModeContent(int mode);

    TextView getTvMode();

    /**
     * 设置时间相关控件的显示
     */
    void setTimeVisible();

    String getPlayTime();

    /**
     * 设置播放时间
     */
    void setPlayTime(String curTime);

    /**
     *  避免重复提示
     */
    boolean showToast();

    /**
     * 展示文件对话框
     */
    void showFileDialog();


    TextView getTextView();

    LinearLayout getTimeLayout();
}
