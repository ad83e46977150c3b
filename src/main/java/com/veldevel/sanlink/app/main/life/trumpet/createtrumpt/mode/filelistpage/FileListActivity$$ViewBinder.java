/*
 * Binds the recycler view and the pull-to-refresh layout of the file list screen into
 * FileListActivity through ButterKnife, and clears both fields on unbind.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.mode.filelistpage;

import android.view.View;

import butterknife.ButterKnife;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;

public class FileListActivity$$ViewBinder<T extends FileListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        //# id com.veldevel.sanlink:id/file_list
        view = (View) finder.findRequiredView(source, R.id.file_list, "field 'mXRecyclerView'");
        target.mXRecyclerView = finder.castView(view, R.id.file_list, "field 'mXRecyclerView'");
        //# id com.veldevel.sanlink:id/refresh_file_list
        view = (View) finder.findRequiredView(source, R.id.refresh_file_list, "field 'mPullRefreshLayout'");
        target.mPullRefreshLayout = finder.castView(view, R.id.refresh_file_list, "field 'mPullRefreshLayout'");
    }

    @Override
    public void unbind(T target) {
        // Called from ButterKnife.unbind in onDestroy.
        target.mXRecyclerView = null;
        target.mPullRefreshLayout = null;
    }
}
