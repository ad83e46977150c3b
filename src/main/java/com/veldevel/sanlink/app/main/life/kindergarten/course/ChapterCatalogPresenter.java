/*
 * Keeps the IChapterCatalogView it is built with. ChapterCatalogActivity calls onRefresh on each
 * pull of its refresh layout, including the one posted at startup.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

import android.content.Context;

import com.veldevel.sanlink.app.base.BasePresenter;

public class ChapterCatalogPresenter extends BasePresenter {
    private IChapterCatalogView iChapterCatalogView;

    public ChapterCatalogPresenter(Context context, IChapterCatalogView iChapterCatalogView) {
        super(context);
        this.iChapterCatalogView = iChapterCatalogView;
    }

    public void onRefresh() {
    }
}
