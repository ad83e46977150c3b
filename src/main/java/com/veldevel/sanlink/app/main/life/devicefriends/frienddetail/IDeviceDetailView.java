/*
 * Lets FriendDetailPresenter reach the detail page's widgets and push the friend id, logo id and
 * group list into it without depending on the activity class; onSuccess and onFailed are
 * inherited.
 */
package com.veldevel.sanlink.app.main.life.devicefriends.frienddetail;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface IDeviceDetailView extends IBaseView {
    Button getBtnAddFriend();
    Button getBtnMsg();
    TextView getFriendName();
    TextView getQLinkName();
    TextView getNickName();
    TextView getGroupName();
    ImageView getFriendLogo();
    TextView getHeaderName();
    void setLogoId(long url);
    void setFriendUid(int friendid);
    void setFriendList(List<FriendUser> list);
}
