/*
 * Callbacks WelcomePresenter uses to read and replace the grid's item list, toggle loading, open
 * the file chooser and post file replies back to the screen.
 */
package com.veldevel.sanlink.app.main.life.zhiyin.config.welcome;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.life.welcome.FileAdapter;
import com.veldevel.sanlink.app.main.life.welcome.WelcomeItemInfo;
import com.veldevel.sanlink.entity.FileInfo;

import java.util.List;

public interface IWelcomeView extends IBaseView {
    void showLoadding();
    void hideLoadding();
    void setContentList(List<WelcomeItemInfo> contentList);
    List<WelcomeItemInfo> getContentList();
    FileAdapter getAdapter();
    void showChooseDialog();
    void dealResponse(FileInfo fileInfo, int what);
}
