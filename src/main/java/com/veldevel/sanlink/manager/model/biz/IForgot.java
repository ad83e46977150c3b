package com.veldevel.sanlink.manager.model.biz;

/**
 * Registration and password reset. The same int type argument goes to getSmsCodeByRegister,
 * register and resetPassword.
 */
public interface IForgot {
    /**
     * 校验邮箱地址是否注册过
     * @param email
     * @param account
     * @return
     */
    int checkAccount(String email,String account );


    /**
     * 获取注册验证码
     */
    int getSmsCodeByRegister(String account , String password, int type);

    /**
     * 用户注册
     *
     * @param phone    手机号码
     * @param pwd      密码
     * @param code     验证码
     * @param randomId
     */
    int register(String phone, String pwd, String code, String randomId, int type);

    /**
     * 获取重置密码密码验证码
     *
     * @param tel
     * @return
     */
    int getSmsCodeByResetPassword(String tel);


    /**
     * Takes the same type argument as register and getSmsCodeByRegister.
     */
    int resetPassword(String account, String code, String password, int type);

}
