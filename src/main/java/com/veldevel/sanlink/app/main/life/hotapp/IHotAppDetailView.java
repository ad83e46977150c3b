/*
 * Operations a presenter calls on its view: set a sequence number, get the activity, package name
 * and a button, post a Message, and close a dialog.
 */
package com.veldevel.sanlink.app.main.life.hotapp;

import android.app.Activity;
import android.os.Message;
import android.widget.Button;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IHotAppDetailView extends IBaseView{

    void setSEQ(long seq);

    Activity getViewActivity();

    String getViewPackageName();

    void sendHandler(Message message);

    void closeDialog();

    Button getBtnEnable();

}
