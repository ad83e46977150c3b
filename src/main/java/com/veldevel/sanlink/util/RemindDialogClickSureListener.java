/*
 * Single-method callback that hands a remind string to its implementer.
 */
package com.veldevel.sanlink.util;

/**
 * Dialog提示框监听
 *
 */
public interface RemindDialogClickSureListener {

    void onClickSure(String remind);

}
