/*
 * Lets a material tab report its type and currently checked items to the hosting screen.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload;

import com.veldevel.sanlink.app.main.me.mps.entity.Material;

import java.util.List;

public interface Callback {

    /**
     * 更新底部按钮状态
     */
    void updateCompleteBtnStatus(int currentType, List<Material> chosedList);
}
