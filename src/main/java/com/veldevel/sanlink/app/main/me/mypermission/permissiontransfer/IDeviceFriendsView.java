/*
 * Callback through which DeviceFriendsPresenter reads and updates the device friends screen: the
 * device id, the paging counters, the adapter, the full and filtered lists, and the search box.
 */
package com.veldevel.sanlink.app.main.me.mypermission.permissiontransfer;

import android.widget.EditText;
import android.widget.TextView;

import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.List;

/**
 * 类描述：设备好友
 */
public interface IDeviceFriendsView extends ShowToastImpl {
    int getDeviceId();

    void setDeviceId(int deviceID);

    void setMode(boolean justlook);

    TextView getTitleTv();

    DeviceFriendsAdapter getmAdapter();

    void setDataList(List<Object> dataList);

    void setRecordSize(int recordSize);

    /**
     * The total number of friend ids, set from the id response. Paging stops when
     * getCurrentPosition reaches it.
     */
    int getRecordSize();

    int getCurrentPosition();

    void setCurrentPosition(int currentPosition);

    void showDialog();

    void dismissDialog();

    /**
     * 获得暂时存储的列表的数据
     *
     * @return
     */
    List<Object> getTempList();

    /**
     * 改变dataList
     *
     * @param dataList
     */
    void changeDataList(List<Object> dataList);

    /** 得到dataList
     * @return
     */
    List<Object> getDataList();

    /**
     * 得到查找编辑框
     *
     * @return
     */
    EditText getSearchEt();

    boolean isSearchMode();

    void setSearchMode(boolean isSearchMode);

    void notifyDataByPosition(int position);

    void notifyData();

    void notifySearchData();
}
