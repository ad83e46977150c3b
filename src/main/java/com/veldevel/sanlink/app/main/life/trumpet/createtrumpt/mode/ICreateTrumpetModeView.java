/*
 * View contract for the mode-selection screen; it adds nothing to IBaseView.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.mode;

import com.veldevel.sanlink.app.base.IBaseView;

public interface ICreateTrumpetModeView extends IBaseView{
}
