/*
 * Contract the upload page fulfils for its presenter. The presenter stores and reads the material
 * list through it and asks it to redraw. It also reaches the adapter and list view to refresh
 * rows, sets the single-upload flag and the upload count, stops the polling timer and gets the
 * progress callback.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload.uploading;

import android.widget.ListView;
import android.widget.RelativeLayout;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.me.mps.adapter.UploadingAdapter;
import com.veldevel.sanlink.app.main.me.mps.businesslib.upload.UploadCallback;
import com.veldevel.sanlink.app.main.me.mps.entity.Material;

import java.util.List;

public interface IUploadingView extends IBaseView {
    void setList(List<Material> list);

    void updateUI();

    void onFinish();

    List<Material> getList();

    void setThreadFinish(boolean threadFinish);

    boolean getThreadFinish();

    void setUploadCount(int count);

    int getUploadCount();

    void cancelTimer();

    ListView getListView();

    RelativeLayout getNullLayout();

    UploadingAdapter getAdapter();

    UploadCallback getCallback();

    void setCallback(UploadCallback callback);
}
