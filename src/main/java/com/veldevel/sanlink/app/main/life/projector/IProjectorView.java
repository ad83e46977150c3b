/*
 * Contract through which the projector presenter drives its screen: list view access, dialog show
 * and hide, delayed handler messages, the last received settings, the dialog-hide flag, click
 * listener and activity.
 */
package com.veldevel.sanlink.app.main.life.projector;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.app.base.IBaseView;

public interface IProjectorView extends IBaseView{

    ListView getListView();

    void showViewDialog();

    void dismissViewDialog();

    void sendMsgHandler(Message msg, int time);

    SettingParams getSettingParams();

    void setIsCanHide(boolean isCanHide);

    View.OnClickListener getOnClickListener();

    Activity getViewActivity();
}
