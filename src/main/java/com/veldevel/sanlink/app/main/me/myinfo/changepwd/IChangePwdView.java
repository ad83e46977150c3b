/*
 * Methods ChangePwdPresenter uses to read the three password fields, pass in the user info, set
 * the title and show or hide a dialog.
 */
package com.veldevel.sanlink.app.main.me.myinfo.changepwd;

import android.widget.TextView;

import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.view.ShowToastImpl;

public interface IChangePwdView extends ShowToastImpl {
    String getNewPwd();

    String getOldPwd();

    String getConfirmPwd();

    void setUserInfo(UserInfo userInfo);

    TextView getTitleView();

    void showDialog();

    void dismissDialog();

}
