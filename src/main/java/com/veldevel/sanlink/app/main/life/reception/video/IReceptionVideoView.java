/*
 * Contract the reception video screen fulfils for its presenter: device and user ids, the current
 * reception chat, and control of the loading indicator.
 */
package com.veldevel.sanlink.app.main.life.reception.video;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.chat.ReceptionChat;

public interface IReceptionVideoView extends IBaseView {
    int getDevUid();

    ReceptionChat getReceptionChat();

    int getUid();

    void showLoadding();

    void hideLoadding();
}
