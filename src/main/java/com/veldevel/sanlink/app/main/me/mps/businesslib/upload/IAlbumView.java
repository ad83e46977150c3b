/*
 * Album tab contract for its presenter: store the loaded list, redraw, and reach the ListView and
 * empty-state widgets so the presenter can choose between the list and the empty layout.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.me.mps.entity.Material;

import java.util.List;

public interface IAlbumView extends IBaseView {
    /**
     * 初始化数据
     */
    void setAlbumList(List<Material> albumList);

    /**
     * 更新UI
     */
    void updateUI();

    /**
     * 获取List
     */
    List<Material> getList();

    /**
     * 获取ListView
     */
    ListView getListView();

    /**
     * 获取无数据时的布局
     */
    RelativeLayout getNullLayout();

    /**
     * 获取无数据时的图标
     */
    ImageView getNullImg();

    /**
     * 获取无数据时的文字
     */
    TextView getNullTv();
}
