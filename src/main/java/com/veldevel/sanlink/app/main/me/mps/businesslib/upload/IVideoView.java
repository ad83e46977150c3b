/*
 * Video tab counterpart of the album contract: a presenter stores the loaded video list, redraws,
 * and switches between the ListView and the empty-state icon and text.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.me.mps.entity.Material;

import java.util.List;

public interface IVideoView extends IBaseView {
    /**
     * 初始化数据
     */
    void setVideoList(List<Material> videoList);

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
