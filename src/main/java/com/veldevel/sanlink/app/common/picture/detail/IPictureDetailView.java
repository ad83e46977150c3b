/*
 * Callbacks through which the presenter gives the picture view its screenshot list and its start
 * index.
 */
package com.veldevel.sanlink.app.common.picture.detail;

import com.veldevel.sanlink.entity.ScreenShot;

import java.util.ArrayList;

public interface IPictureDetailView {

    void setPhotoList(ArrayList<ScreenShot> list);

    void setCurrentIndex(int index);
}
