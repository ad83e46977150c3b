/*
 * View contract the reminder presenter drives: three speech inputs with matching time labels, an
 * enable toggle button, a type index and loading control.
 */
package com.veldevel.sanlink.app.main.life.health;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;

public interface ReminderView extends IBaseView {

    EditText getOneText();

    EditText getTwoText();

    EditText getThirdText();

    TextView getOneTime();

    TextView getTwoTime();

    TextView getThirdTime();

    ImageButton getCheckBox();

    /**
     * Index into the presenter's command arrays, so it must be 0 to 2.
     */
    int getType();

    void showLoadding();

    void hideLoadding();
}
