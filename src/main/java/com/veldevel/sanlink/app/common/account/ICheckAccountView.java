/*
 * View contract the account check presenter uses to read input and toggle its button.
 */
package com.veldevel.sanlink.app.common.account;

import com.veldevel.sanlink.app.base.IBaseView;

/**
 * Des：注册第一步检测账号
 */
public interface ICheckAccountView extends IBaseView {

    void setCheckEnable(boolean enable);

    String getAccount();
}
