/*
 * Contract the presenter uses to drive the photo picker: it pushes the loaded list, reads and
 * resets the single checked index, and reaches the view's own list and adapter.
 */
package com.veldevel.sanlink.app.main.me.myinfo.choosephoto;

import android.support.v7.widget.RecyclerView;

import com.veldevel.sanlink.entity.ScreenShot;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface IPhotoChooseView extends ShowToastImpl {

    void setPhotoList(ArrayList<ScreenShot> list);

    int getCheckedPosition();

    void setCheckedPosition(int position);

    ArrayList<ScreenShot> getDataList();

    RecyclerView.Adapter getAdapter();
}
