/*
 * View contract for a class list screen: it receives ClassesInfo lists, toggles loading and
 * refresh indicators, and hands out its ClassesAdapter.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.life.kindergarten.course.ClassesAdapter;
import com.veldevel.sanlink.app.main.life.kindergarten.course.ClassesInfo;

import java.util.List;

public interface IClassesListView extends IBaseView {

    void setAdapter(List<ClassesInfo> list);

    void showLoadding();

    void hideLoadding();

    void stopRefreshAndLoad();

    public ClassesAdapter getAdapter();
}
