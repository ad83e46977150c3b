/*
 * Contract between the service-setting screen and its presenter: getters and setters for the time
 * range and reminder text, the check button, loading state and the reminder list.
 */
package com.veldevel.sanlink.app.main.life.inventory.data.setting;

import android.widget.ImageButton;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface ISettingView extends IBaseView {
    void showLoadding();

    void hideLoadding();

    ImageButton getCheckBtn();

    void setStart(String str);

    void setEnd(String str);

    void setSpeechText(String text);

    String getStart();

    String getEnd();

    String getSpeechText();

    void setSpeechList(List<SpeechTextItem> list);
}
