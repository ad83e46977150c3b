package com.veldevel.sanlink.app.main.message.chat.near;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.Near;

import java.util.List;

/**
 * 附近界面
 *
 */
public interface INearView extends IBaseView {
    /**
     * 设置数据
     *
     * @param list list
     */
    void setAdapter(List<Near> list);

    /**
     * 通知数据更新
     */
    void notifyData();

    /**
     * 通知数据更新
     *
     * @param position 位置
     */
    void notifyData(int position);
}
