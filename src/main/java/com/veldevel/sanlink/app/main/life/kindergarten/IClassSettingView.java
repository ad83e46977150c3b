/*
 * Contract that ClassSettingPresenter uses to drive its screen. It shows and hides loading, writes
 * straight into the returned switch, label and button, and reads the callback before toggling auto
 * start.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.FragmentCallBack;

public interface IClassSettingView extends IBaseView {

    void showLoadding();

    void hideLoadding();

    ImageButton getCheckBox();

    TextView getTurnText();

    FragmentCallBack getCallback();

    Button getButton();
}
