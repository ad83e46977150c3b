/*
 * Contract the edit presenter uses to read form values (question, unit type, inventory type, id,
 * edit mode) and to push back labels, type codes, loading state and results.
 */
package com.veldevel.sanlink.app.main.life.inventory.data.edit;

import com.veldevel.sanlink.app.base.IBaseView;

public interface EditInventoryView extends IBaseView{

    void setQuestion(String question);

    void setCountType(int type);

    /**
     * 得到问题类型
     * @return
     */
    int getQuestionType();

    /**
     * 获取单位类型
     * @return
     */
    int getCountType();

    int getInventoryType();


    /**
     * 获取Question
     * @return
     */
    String getQuestion();

    void setType(String type);

    void setQuestionType(int type);

    int getId();

    boolean isEdit();
    void showLoadding();
    void hideLoadding();
}
