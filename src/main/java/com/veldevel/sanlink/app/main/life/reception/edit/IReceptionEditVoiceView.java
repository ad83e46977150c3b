/*
 * View contract for the voice-reply editor: the presenter reads the reply text from it, toggles
 * its progress dialog and calls complete on success.
 */
package com.veldevel.sanlink.app.main.life.reception.edit;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IReceptionEditVoiceView extends IBaseView {
    int getRecSeq();

    int getType();

    void complete();

    void closeDialog();

    void openDialog();

    String getText();
}
