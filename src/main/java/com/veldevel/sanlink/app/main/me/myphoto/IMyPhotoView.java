/*
 * Contract the photo presenter uses to read and drive the photo screen: the shared item list and
 * adapter, the select-all flag and its label, the delete bar, the title and the progress dialog.
 */
package com.veldevel.sanlink.app.main.me.myphoto;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface IMyPhotoView extends ShowToastImpl {
    boolean isInDeleteMode();

    ArrayList<Object> getScreenShotList();

    MyPhotoRecycleAdapter getAdapter();

    boolean isCheckedAll();

    void setIsCheckAll(boolean isCheckAll);

    TextView getCheckAllTv();

    RelativeLayout getDeleteBar();

    void setScreenShotList(ArrayList<Object> list);

    void showDialog();

    void dismissDialog();

    void changeDataList(ArrayList<Object> dataList);

    TextView getTitleTv();

    void updateDataLayout();
}
