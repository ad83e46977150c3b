/*
 * Screen contract for voice commands, adding access to the voice button, text box, input mode,
 * quick phrase list and callback on top of toast display.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdvoice;

import android.widget.EditText;
import android.widget.ImageView;

import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.entity.RobotSmsBean;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

/**
 * 语音命令界面
 */
public interface IVoiceCmdView extends ShowToastImpl {
    FragmentCallBack getCallBack();

    int getVoiceType();

    ImageView getVoiceBtn();

    EditText getContentEt();

    boolean getIsInputMode();

    void setIsInputMode(boolean isInputMode);

    boolean setVoiceChangeText(String voiceChangeText);

    String getVoiceChangeText();

    boolean onclickSendVoice();

    void clearMainInputEditText();

    void setQuickList(ArrayList<RobotSmsBean> dataList);

    /**
     * In VoiceCmdFragment this returns the live list the adapter shows, ending with an "addbtn:"
     * marker entry.
     */
    ArrayList<Object> getRobotSmsList();
}
