package com.veldevel.sanlink.app.main.me.mps.businesslib.push;

import com.veldevel.sanlink.app.main.me.mps.entity.Business;

import java.util.List;

/**
 * Implemented by the activity so that a fragment can report its current selection and count.
 */
public interface PushCallBack {
    /**
     * 更新推送按钮
     *@param checkedSize  当前fragment的选中的个数
     * @param checkedList 当前fragment选中的素材
     */
    void updatePushButton(int checkedSize, List<Business> checkedList);

}
