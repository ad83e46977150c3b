/*
 * View contract for the charge presenter: it exposes the button, two text views and the image for
 * direct editing, and closes the screen when asked.
 */
package com.veldevel.sanlink.app.main.life.charge;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IChargeView extends IBaseView {

    void finishActivity();

    Button getChargeButton();

    String getButtonText();

    TextView getChargeTextViewInfo();

    TextView getChargeTextViewNum();

    ImageView getImageView();

    void setButtonText(String text);

}
