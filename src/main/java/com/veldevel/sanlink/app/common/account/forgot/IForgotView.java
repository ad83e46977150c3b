package com.veldevel.sanlink.app.common.account.forgot;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.Country;

/**
 * Function: 忘记密码界面接口
 */

public interface IForgotView extends IBaseView {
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
     * 获取已输入的账号
     * @return
     */
    String getAccount();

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
     * 获取验证码
     * @return
     */
    String getSmsCode();

    /**
     * 设置验证码
     * @param smsCode
     */
    void setSmsCode(String smsCode);

    /**
     * 设置验证码可用性
     * @param enable
     */
    void setSmsEnable(boolean enable);

    /**
     * 启动验证码计时器
     */
    void startTimer();

    /**
     * 获取当前界面类型
     * @return
     */
    int getType();
}
