/*
 * Contract for a chapter catalog screen: loading indicator, ChapterCatalog list, its
 * ClassTypeAdapter, and ending refresh or load-more.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

//章节目录视图
public interface IChapterCatalogView extends IBaseView {
    void showLoadding();

    void hideLoadding();

    void setAdapter(List<ChapterCatalog> list);

    ClassTypeAdapter getAdapter();

    void stopRefreshAndLoad();
}
