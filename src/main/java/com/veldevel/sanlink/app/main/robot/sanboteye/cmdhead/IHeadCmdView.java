/*
 * Screen contract for head commands: toast display plus access to the fragment callback.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdhead;

import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.view.ShowToastImpl;

public interface IHeadCmdView extends ShowToastImpl {
    FragmentCallBack getCallBack();
}
