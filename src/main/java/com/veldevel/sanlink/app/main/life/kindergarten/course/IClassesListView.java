/*
 * Contract for the course list screen: loading state, a ChapterCatalog list with its
 * ChapterCatalogAdapter, loading all courses or the user's own, and ending refresh.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

//所有课程页面
public interface IClassesListView extends IBaseView {
    void showLoadding();

    void hideLoadding();

    void setListAdapter(List<ChapterCatalog> items);

    void queryAllCourse();

    void getMySelfCourse();

    ChapterCatalogAdapter getAdapter();

    void stopRefreshAndLoad();
}
