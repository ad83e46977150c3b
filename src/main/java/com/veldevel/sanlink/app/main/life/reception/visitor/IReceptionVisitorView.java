/*
 * Interface between the visitor-reception screen and whatever drives it. Through it the form is
 * filled with visitor details, the progress dialog is shown or hidden, and the screen is closed.
 * It also exposes the reception chat, face id, detect-log id, robot account and a click listener.
 */
package com.veldevel.sanlink.app.main.life.reception.visitor;

import android.view.View;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.chat.ReceptionChat;

public interface IReceptionVisitorView extends IBaseView {
    /**
     * 初始化访客信息
     *
     */
    void initVisitorInfo(String name, String phone, String corporation, String email);

    /**
     * 获取接待信息
     *
     * @return
     */
    ReceptionChat getReception();

    /**
     * 设置访客信息
     *
     */
    void setVisitorInfo(String name, String phone, String corporation, String position, String email);

    /**
     * 关闭Dialog
     */
    void closeDialog();

    /**
     * 显示Dialog
     */
    void openDialog();

    /**
     * 关闭界面
     */
    void closeThis();

    /**
     * 获取id
     *
     * @return
     */
    int getFaceId();

    /**
     * 获取接待表ID
     *
     * @return
     */
    int getReceptionId();

    /**
     * 获取点击监听
     *
     * @return
     */
    View.OnClickListener getClickListener();

    /**
     * 弹框选择按钮点击
     */
    void onRefreshChoose();

    /**
     * In the activity shown here this is the account of the user who sent the reception chat, or
     * null when that user is not in the local user table.
     */
    String getRobotAccount();
}
