/*
 * View contract for the reply list screen: it takes the filtered replies, reports the refuse or
 * reception mode and toggles the progress dialog.
 */
package com.veldevel.sanlink.app.main.life.reception.addvoice;

import com.veldevel.net.ReceptionReply;
import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface IReceptionVoiceView extends IBaseView{

    void setAdapter(List<ReceptionReply> receptionVoices);

    boolean isRefuse();

    void openDialog();

    void closeDialog();
}
