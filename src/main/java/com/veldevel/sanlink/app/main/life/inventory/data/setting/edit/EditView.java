/*
 * Lets EditPresenter read the question, id and edit flag and toggle the loading dialog.
 */
package com.veldevel.sanlink.app.main.life.inventory.data.setting.edit;

import com.veldevel.sanlink.app.base.IBaseView;

public interface EditView extends IBaseView {
    void showLoadding();

    void hideLoadding();

    String getQuestion();

    boolean isEdit();

    void setQuestion(String speechText);

    int getId();

}
