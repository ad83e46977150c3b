/*
 * Contract that a product-editing screen implements so that other code can drive it. It exposes
 * adapters for the content list (WelcomeItemInfo entries shown through a FileAdapter) and the
 * keyword list. It returns the name, price and description the user entered. It also takes in file
 * results with an int type, upload state, loading indicators and the logo ImageView.
 */
package com.veldevel.sanlink.app.main.life.retail.product;

import android.widget.ImageView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.life.welcome.FileAdapter;
import com.veldevel.sanlink.app.main.life.welcome.WelcomeItemInfo;
import com.veldevel.sanlink.entity.FileInfo;

import java.util.List;

public interface IProductView extends IBaseView {
    void setAdapter(List<WelcomeItemInfo> list);

    FileAdapter getAdapter();

    void dealResponse(FileInfo fileInfo, int type);

    void setUploading(boolean uploading);

    void showChooseDialog();

    void bindProduct(int type);

    void setState(boolean addProduct);

    KeywordAdapter getKeywordAdapter();

    void setKeywordAdapter(List<KeywordItem> list);

    List<WelcomeItemInfo> getContentList();

    String getName();

    String getPrice();

    String getDescrib();

    void showLoading();

    void hideLoading();

    ImageView getLogoImage();
}
