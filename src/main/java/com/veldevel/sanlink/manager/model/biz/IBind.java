package com.veldevel.sanlink.manager.model.biz;

/**
 * Phone binding flows, each returning an int result. Only checkAccountPassword,
 * getNewPhoneIndetify and bindNewData take a seq. checkAccountPassword also takes a phone besides
 * the documented account and password.
 */
public interface IBind {
    /**
     * 获取验证码
     * @param tel
     * @param code
     * @param account
     * @param password
     * @return
     */
    int getSmsCodeByBindPhone(String tel,String code, String account, String password);


    /**
     * 绑定手机号码
     *
     * @param code    返回码
     * @param phone   手机号码
     * @param account 账号
     */
    int bindPhone(String code, String phone, String account, String password);


    /**
     * 验证账号密码
     *
     * @param account
     * @param password
     * @param seq
     */
    int checkAccountPassword(String account, String password,String phone, long seq);


    /**
     * 获取验证码
     *
     * @param phone
     * @param seq
     * @return
     */
    int getNewPhoneIndetify(String phone, long seq);


    /**
     * 绑定数据
     *  @param uid
     * @param phone
     * @param code
     * @param seq
     */
    int bindNewData(int uid, String phone, String code,long seq);
}
