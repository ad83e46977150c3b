/*
 * The contract SmartVoicePresenter drives: it hands over the record button and host callback, and
 * shows messages through show.
 */
package com.veldevel.sanlink.app.main.robot.smartvoice;

import android.widget.ImageView;

import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.view.ShowToastImpl;

public interface ISmartVoiceView extends ShowToastImpl {

    ImageView getVoiceBtn();

    FragmentCallBack getCallBack();
}
