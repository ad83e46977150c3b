/*
 * Contract between FileDetailActivity and FileDetailPresenter: the getters expose the launch
 * extras, and setState and setProgressView update the status text and the 0–100 progress bar.
 */
package com.veldevel.sanlink.app.main.message.chat.filedetail;

import com.veldevel.sanlink.app.base.IBaseView;

/**
 * 文件消息界面
 *
 */

public interface IFileDetailView extends IBaseView {
    String getPath();

    long getFileId();

    int getType();

    long getFileSize();

    /**
     * 设置状态
     *
     * @param state state
     */
    void setState(String state);

    void setProgressView(int progressValue);
}
