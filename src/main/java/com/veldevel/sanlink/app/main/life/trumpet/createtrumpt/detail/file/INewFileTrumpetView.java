/*
 * Declares what the new file-type trumpet presenter needs from its screen: the trumpet name, the
 * mode text view, the PPT interval button and its text, and whether toasts may show.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.detail.file;

import android.widget.Button;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;

/**
 * TODO<新建文件类型的小喇叭界面>
 */
public interface INewFileTrumpetView extends IBaseView {
    /**
     * 获取trumpet名字
     */
    String getTrumpetName();

    /**
     * 获取模式textview
     */
    TextView getModeTv();

    String getOffsetTime();

    Button getTimeButton();

    boolean showToast();
}
