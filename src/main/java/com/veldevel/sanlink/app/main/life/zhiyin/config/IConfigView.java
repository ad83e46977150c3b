/*
 * Callbacks ConfigPresenter uses for the loading dialog and the two switch images.
 */
package com.veldevel.sanlink.app.main.life.zhiyin.config;

import com.veldevel.sanlink.app.base.IBaseView;

/**
 * 智音配置
 */

public interface IConfigView extends IBaseView {
	void showLoadding();
	void hideLoadding();
	void setWindowButton(int res);
	void setExitButton(int res);
}
