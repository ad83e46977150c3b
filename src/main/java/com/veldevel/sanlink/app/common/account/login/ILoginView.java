package com.veldevel.sanlink.app.common.account.login;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.Country;

/**
 * Function: 登录界面接口
 */

public interface ILoginView extends IBaseView {
    /**
     * 设置国家
     * @param country
     */
    void setCountry(Country country);

    /**
     * 获取国家
     * @return
     */
    Country getCountry();

    /**
     * 获取用户名
     * @return
     */
    String getUserName();

    /**
     * 设置用户名
     * @param user
     */
    void setUser(String user);

    /**
     * 获取密码
     * @return
     */
    String getPassword();

    /**
     * 设置密码
     * @param password
     */
    void setPassword(String password);

    /**
     * 打开忘记密码界面
     */
    void openForgetPassword();
}
