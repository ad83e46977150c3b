package com.veldevel.sanlink.app.common.account.bind;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.Country;

/**
 * View contract for binding a phone number. It covers the account, phone, SMS code and country
 * fields, plus the SMS button state, its countdown and the success callback.
 */
public interface IBindPhoneView extends IBaseView {
    /**
     * 获取账号
     *
     * @return
     */
    String getAccount();

    /**
     * 设置账号
     *
     * @param account
     */
    void setAccount(String account);

    /**
     * 获取手机号
     *
     * @return
     */
    String getTel();


    /**
     * 设置手机号
     *
     * @param tel
     */
    void setTel(String tel);

    /**
     * 获取验证码
     *
     * @return
     */
    String getSmsCode();

    /**
     * 设置验证码
     *
     * @param code
     */
    void setSmsCode(String code);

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
     * 绑定成功
     */
    void bindSuccess();
}
