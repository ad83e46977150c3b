/*
 * Gives the item presenter the question and answer fields, the company id and control of the
 * loading dialog.
 */
package com.veldevel.sanlink.app.main.life.zhiyin;

import android.widget.EditText;

import com.veldevel.sanlink.app.base.IBaseView;

public interface ZhiyinItemView extends IBaseView {
    EditText getQuestEditText();

    EditText getAnswerEditText();

    int getCompanyId();

    void showLoadding();

    void hideLoadding();
}
