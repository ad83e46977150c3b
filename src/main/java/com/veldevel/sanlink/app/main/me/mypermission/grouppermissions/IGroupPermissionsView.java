/*
 * Lists what the presenter needs from the screen: the title, three buttons, the device's full
 * permission list and the shown entries, ways to redraw, a loading dialog, and the group name and
 * device id. The show method comes from ShowToastImpl.
 */
package com.veldevel.sanlink.app.main.me.mypermission.grouppermissions;

import android.widget.TextView;

import com.veldevel.sanlink.entity.AllPermissionBean;
import com.veldevel.sanlink.entity.GroupPermission;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface IGroupPermissionsView extends ShowToastImpl {
    TextView getTitleTv();
    void setAllGroupList(ArrayList<AllPermissionBean.PermissionsBean> list);
    ArrayList<AllPermissionBean.PermissionsBean> getAllPermissionList();
    ArrayList<GroupPermission> getDataList();
    /**
     * With isNeedNotify false, the entries are stored without redrawing the list.
     */
    void setDataList(ArrayList<GroupPermission> list,boolean isNeedNotify);
    TextView getLeftBtn();
    TextView getCenterBtn();
    TextView getRightBtn();
    void setDeleteMode(boolean isDeleteMode);
    void updateItemInDelete(int selectPos);
    void notifyData();
    void showDialog();
    void dismissDialog();
    int getDeviceId();
    void setDeviceId(int deviceId);
    void setGroupName( String name);
    String getGroupName( );

}
