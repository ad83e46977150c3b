/*
 * View contract for the password check: supplies the phone number and password and shows or hides
 * a progress dialog.
 */
package com.veldevel.sanlink.app.common.account.bind;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IValidateView extends IBaseView {
    /**
     * 获取手机号
     *
     * @return
     */
    String getTel();


    /**
     * 获取密码
     *
     * @return
     */
    String getPassword();

    void openDialog();

    void closeDialog();
}
