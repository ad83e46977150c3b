/*
 * Lets the device-detail presenter read and change the screen: its views, the device being shown,
 * the smart-device list, edit mode and a progress dialog, plus toasts through ShowToastImpl.
 */
package com.veldevel.sanlink.app.main.me.mydevices.devicedetail;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.entity.DeviceBean;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface IMyDeviceDetailView extends ShowToastImpl {
    public TextView getTitleTv();

    CircleImageView getPhotoView();

    TextView getNickNameView();

    LinearLayout getModifyLayout();

    void setDevice(UserInfo device);

    UserInfo getDevice();

    TextView getSaveBtn();

    EditText getRemarkEt();

    void showDialog();

    void dismissDialog();

    void notifyDelete(int position);

    public void setSmartDeviceList(ArrayList<DeviceBean> objs);

    void setModifyMode(boolean isModify);

    ArrayList<DeviceBean> getSmartDeviceList();

    /**
     * In the activity, removal goes to the adapter's original list through the presenter, while
     * getSmartDeviceList returns the list that is shown.
     */
    void removeOriginObj(DeviceBean obj);

    ArrayList<DeviceBean> getOriginDataList();
}
