package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.detail.text;

import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;

/**
 * 新增小喇叭文本内容界面
 */

public interface INewTextTrumpetView extends IBaseView {

    /**
     * 界面是否可见
     */
    boolean showToast();

    /**
     * 喇叭名称
     */
    String getTrumpetName();

    /**
     * 选择的模式
     */
    TextView getModeTv();
}
