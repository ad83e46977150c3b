/*
 * Contract for the short-video recording screen: supplies its recorder view and receives the
 * finished clip's path and file.
 */
package com.veldevel.sanlink.app.main.message.chat.shortvideo.view;

import com.veldevel.sanlink.app.base.IBaseView;

import java.io.File;

public interface IRecordView extends IBaseView {

    MovieRecorderView getRecordView();

    void setVideo(String videoPath, File file);
}
