/*
 * Lets the presenter read, fill and validate the reminder form's input fields and toggle its
 * loading indicator without depending on the screen class.
 */
package com.veldevel.sanlink.app.main.life.health;

import android.widget.EditText;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;

public interface AddReminderView extends IBaseView {
    EditText getMedicationName();
    EditText getMedicationNotes();
    EditText getMedicationSpeech();
    TextView getFirstTime();
    TextView getSecondTime();
    TextView getThirdTime();
    TextView getMedicationCycle();
    TextView getMedicationDose();

    void showLoadding();
    void hideLoadding();
}
