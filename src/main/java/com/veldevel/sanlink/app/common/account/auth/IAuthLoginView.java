/*
 * Callbacks AuthLoginPresenter uses to read and fill the login form, toggle the code button, focus
 * the code field and start the resend countdown.
 */
package com.veldevel.sanlink.app.common.account.auth;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.Country;

public interface IAuthLoginView extends IBaseView{
    void setCountry(Country country);

    Country getCountry();

    String getUserName();

    void setUser(String user);

    void setSmsEnable(boolean enable);

    void setSmsCode(String code);

    String getSmsCode();

    void setSmsFocus();

    void startTimer();
}
