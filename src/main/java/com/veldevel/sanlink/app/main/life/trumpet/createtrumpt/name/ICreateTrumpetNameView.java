/*
 * View contract for the name presenter, adding access to the typed name.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.name;

import com.veldevel.sanlink.app.base.IBaseView;

public interface ICreateTrumpetNameView extends IBaseView {

    String getEditTextName();
}
