/*
 * View contract the cruise presenter uses to reach the button and duck images and to show toasts.
 */
package com.veldevel.sanlink.app.main.life.catchduck;

import android.widget.ImageView;

import com.veldevel.sanlink.app.base.IBaseView;

/**
 * 类描述：捉小鸭接口
 */

public interface ICatchView extends IBaseView {

    ImageView getImBtn();

    ImageView getImgDuck();

    void showCatchToast(String message);
}
