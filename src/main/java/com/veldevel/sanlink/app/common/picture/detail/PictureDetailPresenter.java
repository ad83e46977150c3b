/*
 * Reads the screenshot list and start index from the intent and passes them to the view. The index
 * goes first, because the view uses it when setPhotoList builds the pager.
 */
package com.veldevel.sanlink.app.common.picture.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.ScreenShot;

import java.util.ArrayList;

public class PictureDetailPresenter extends BasePresenter {

    private IPictureDetailView mPictureDetail;

    public PictureDetailPresenter(IPictureDetailView pictureDetailView, Context context) {
        super(context);
        mPictureDetail = pictureDetailView;
    }

    public void initMutilShow(Intent intent) {
        readIntent(intent);
    }

    /**
     * Returns without calling the view when the extras or the list are missing; the index defaults
     * to 0.
     */
    private void readIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        ArrayList<ScreenShot> list = bundle.getParcelableArrayList("shotlist");
        if (list == null) {
            return;
        }
        mPictureDetail.setCurrentIndex(intent.getIntExtra("currentindex", 0));
        mPictureDetail.setPhotoList(list);
    }
}
