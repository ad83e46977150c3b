/*
 * Lets HornTaskDetailPresenter reach the detail screen's text views, recording list and device
 * info without depending on the activity class.
 */
package com.veldevel.sanlink.app.main.life.trumpet.task.detail;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.UserInfo;

public interface IHornTaskDetailView extends IBaseView {
    TextView getTitleTv();

    TextView getTimeTv();

    TextView getTriggerTv();

    TextView getProjectTv();

    TextView getPlayModeTv();

    TextView getRepeatDatTv();

    RecyclerView getPlayListRv();
    UserInfo getDeviceInfo();
}
