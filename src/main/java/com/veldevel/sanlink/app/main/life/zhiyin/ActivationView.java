/*
 * Loading-dialog hooks the activation presenter calls around its requests.
 */
package com.veldevel.sanlink.app.main.life.zhiyin;

import com.veldevel.sanlink.app.base.IBaseView;

public interface ActivationView extends IBaseView {

     void showLoadding();

     void hideLoadding();
}
