/*
 * Callbacks a view gives its presenter to show messages and report success or failure.
 */
package com.veldevel.sanlink.app.base;

public interface IBaseView {
    void showMsg(int resId);

    void showMsg(String msg);

    void onSuccess();

    void onFailed(String msg);

    void onFailed(int code);
}
