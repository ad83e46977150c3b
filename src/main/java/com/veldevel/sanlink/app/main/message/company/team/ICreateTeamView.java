/*
 * Contract the presenter uses to reach the screen: the title, name and code fields, the code
 * countdown and the loading dialog.
 */
package com.veldevel.sanlink.app.main.message.company.team;

import android.widget.EditText;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.view.BanEmojiEditText;

public interface ICreateTeamView extends IBaseView {
    TextView getTitleTv();

    EditText getNameTv();

    BanEmojiEditText getCodeEditText();



  	void startTimer();

    void showDialog();

    void dismissDialog();
}
