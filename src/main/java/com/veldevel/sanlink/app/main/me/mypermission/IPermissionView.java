/*
 * Defines the contract a permission screen offers its presenter. It exposes the header title and
 * robot-name label, the device photo and name, the transfer button, the activation layout and the
 * group list. It also holds the chosen device, a device dialog and its list. The presenter reads
 * and drives these widgets, pushes device and group data through the two list setters, and toggles
 * the activation button through showActivateState.
 */
package com.veldevel.sanlink.app.main.me.mypermission;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.app.main.me.mydevices.DeviceListAdapter;
import com.veldevel.sanlink.entity.PermissionGroup;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.view.DeviceListDialog;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface IPermissionView extends ShowToastImpl {

    TextView getTitleTv();

    void setChoosenDevice(UserInfo user);

    UserInfo getChooseDevice();

    TextView getRobotNameTv();

    void setDeviceDialog(DeviceListDialog dialog);

    DeviceListDialog getDeviceDialog();

    void setDeviceListView(RecyclerView view);

    RecyclerView getDeviceListView();

    void setDeviceList(ArrayList<UserInfo> list);

    CircleImageView getDevicePhoto();

    TextView getDeviceContentName();

    View.OnClickListener getOnclickListener();

    ListView getGroupListView();

    DeviceListAdapter.OnDeviceItemclickListener getDeviceItemClickListener();

    Button getTransferLayout();

    RelativeLayout getActivateLayout();

    void showActivateState(boolean showHas);

    void setGroupDataList(ArrayList<PermissionGroup> groupList);
}
