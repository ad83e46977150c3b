/*
 * Contract for the short-video playback screen: takes thumbnail and video paths and shows or hides
 * the thumbnail and progress indicators.
 */
package com.veldevel.sanlink.app.main.message.chat.shortvideo.view;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IVideoView extends IBaseView {

    void setThumbnailsPath(String path);

    void showThumbView();

    void initVideo(String videoPath);

    void showProgressBar();

    void hideProgressBar();
}
