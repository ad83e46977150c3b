/*
 * Gives FriendMorePresenter the settings screen's widgets, the stored friend id and original
 * remark, and the progress dialog, with message display inherited from ShowToastImpl.
 */
package com.veldevel.sanlink.app.main.me.myfriends.moresetting;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.view.ShowToastImpl;

public interface IFriendMoreView extends ShowToastImpl {
    EditText getRemarkEt();

    String getUserRemark();

    void setUserRemark(String userRemark);

    void setUserId(int userId);

    int getUserId();

    TextView getTitleTv();

    TextView getSaveBtn();
    void showDialog();
    void dismissDialog();

    ImageView getBackImage();

}
