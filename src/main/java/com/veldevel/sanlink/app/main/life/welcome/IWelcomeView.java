/*
 * Lists the calls a welcome-broadcast presenter makes on its screen. It shows settings text and a
 * loading dialog, swaps the item list, reaches the grid's FileAdapter, and receives file responses
 * tagged with a sequence number.
 */
package com.veldevel.sanlink.app.main.life.welcome;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.FileInfo;

import java.util.List;

public interface IWelcomeView extends IBaseView {
    void showLoadding();

    void hideLoadding();

    void setBroadcastTime(String str);

    void setBroadcastType(String type);

    void setBroadcastType(int type);

    void setSwitchTime(int time);

    void setBroadcastContent(String str);

    String getBroadcastContent();

    void setVideoMuteText(String str);

    void setContentList(List<WelcomeItemInfo> list);

    void setEnableButton(int value);

    List<WelcomeItemInfo> getContentList();

    void showChooseDialog();

    FileAdapter getAdapter();

    void dealResponse(FileInfo info, int seq);
}
