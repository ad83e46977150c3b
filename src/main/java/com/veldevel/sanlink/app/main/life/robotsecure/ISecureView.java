/*
 * Contract the robot password screen fulfils for its presenter: robot and company ids, loading
 * dialog control, and the switch, current password and two new-password fields.
 */
package com.veldevel.sanlink.app.main.life.robotsecure;

import android.widget.ImageButton;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.view.BanEmojiEditText2;

public interface ISecureView extends IBaseView{

    int getCompanyId();

    int getRobotUid();

    void showLoadding();

    void hideLoadding();

    ImageButton getCheckButton();

    TextView getCurrentPassword();

    BanEmojiEditText2 getNewPassword();

    BanEmojiEditText2 getConfirmPassword();

}
