/*
 * Callbacks the presenter uses to deliver usage entries and show or hide the loading dialog.
 */
package com.veldevel.sanlink.app.main.life.application;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface ApplicationDetailView extends IBaseView {

    void setAdater(List<TimeInfo> timeInfoList);

    void showLoadding();

    void dismissLoaddding();
}
