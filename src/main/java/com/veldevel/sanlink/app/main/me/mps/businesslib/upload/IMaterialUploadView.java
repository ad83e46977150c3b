/*
 * Screen-level view contract that lets callers reset the bottom selection controls.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IMaterialUploadView extends IBaseView {
    void resetBtnStatus();
}
