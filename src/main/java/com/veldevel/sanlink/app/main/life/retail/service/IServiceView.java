/*
 * Defines what the service screen exposes to its presenter: loading and upload-progress display,
 * success or failure marks for two uploads, the list adapter and image views, and reading or
 * writing the service text and theme. ServiceActivity implements it.
 */
package com.veldevel.sanlink.app.main.life.retail.service;

import android.widget.ImageView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.FileInfo;

import java.util.List;

public interface IServiceView extends IBaseView {

    void showLoading();

    void hideLoading();

    void setAdapter(List<SpeechItem> data);

    void dealResponse(FileInfo fileInfo, int resultCode);

    void updateProgress(int progress);

    void setUploading(boolean state);

    void setUploading2(boolean state);

    void setState(boolean state);

    void setState2(boolean state);

    ImageView getAdvImage();

    ImageView getTradeMarkImage();

    ServiceAdapter getAdapter();

    void hideAdvDelete(boolean show);

    void showDelete(boolean show);

    void setServiceText(String text);

    String getServiceText();

    void setTheme(String s);
}
