package com.veldevel.sanlink.app.main.life.trumpet.view;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;

/**
 *                彩蛋详情
 */
public interface ITrumpetDetailView extends IBaseView {
    /**
     *   打开对话框
     */
    void openDialog();

    /**
     *   TextView绑定监听
     */
    TextView getTextView();

    /**
     *      add 绑定监听
     */
    Button getButton();

    /**
     *  避免重复提示
     */
    boolean showToast();

    /**
     *  名字编辑框
     */
    EditText getEditText();

    /**
     * 编辑转文件提示文字
     */
    TextView getChooseTv();
}
