/*
 * Declares view callbacks to show a dialog, optionally with a message, and hide it.
 */
package com.veldevel.sanlink.app.main.life.live;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IVLCView extends IBaseView {


    void showDialog();

    void showDialog(String message);

    void hideDialog();

}
