/*
 * Defines the contract the album detail presenter uses to reach its activity: it shows and hides
 * the dialog, reads album fields and widgets, shares the pause flag, passes device replies to
 * setResult and closes the screen.
 */
package com.veldevel.sanlink.app.main.life.ximalaya.detail;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.life.moreinstalled.RefreshListView;

public interface XimalayaDetailView extends IBaseView {
    void showViewDialog();

    void closeViewDialog();

    RefreshListView getRefreshView();

    String getAlbumName();

    String getAlbumTag();

    String getAlbumInfo();

    LinearLayout getPlayLayout();

    String getAlbumId();

    boolean getFlag();

    void setFlag(boolean flag);

    void setResult(Object object);

    SeekBar getPlaySeekView();

    ImageButton getPlayBtn();

    void release();
}
