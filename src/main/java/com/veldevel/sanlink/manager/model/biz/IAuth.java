package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.sanlink.entity.UserInfo;

/**
 * Auth lookups: an SMS code is requested by account, and user details are fetched by account.
 */
public interface IAuth {
    /**
     * 获取验证码
     *
     * @param account 手机号码
     */
    int getSmsCode(String account);

    /**
     * 获取用户个人信息
     *
     * @param account 账号
     */
    UserInfo getUserInfo(String account);
}
