/*
 * Contract for a course type screen: loading indicator, ClassesInfo list shown through a
 * ClassTypeAdapter, and ending refresh or load-more.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

//课程类型视图
public interface IClassesTypeView extends IBaseView {
    void showLoadding();

    void hideLoadding();

    void setAdapter(List<ClassesInfo> items);

    ClassTypeAdapter getAdapter();

    void stopRefreshAndLoad();
}
