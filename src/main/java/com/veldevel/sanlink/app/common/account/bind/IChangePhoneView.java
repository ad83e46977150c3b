package com.veldevel.sanlink.app.common.account.bind;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.Country;

/**
 * View driven by ChangePhonePresenter. closeDialog is called when a request ends, and setSmsEnable
 * toggles the code button around each request.
 */
public interface IChangePhoneView extends IBaseView {
    /**
     * 获取手机号
     *
     * @return
     */
    String getTel();


    /**
     * 获取验证码
     *
     * @return
     */
    String getSmsCode();


    /**
     * 获取国家对象
     *
     * @return
     */
    Country getCountry();

    /**
     * 设置国家对象
     *
     * @param country
     */
    void setCountry(Country country);

    /**
     * 设置获取验证码按钮
     *
     * @param enable
     */
    void setSmsEnable(boolean enable);

    /**
     * 开始计时
     */
    void startTimer();

    /**
     * 更换手机成功
     */
    void changeSuccess();


    /**
     * 关闭Dialog
     */
    void closeDialog();

}
