/*
 * Callbacks GuidePresenter uses for the loading dialog and to replace the welcome and guide lists
 * shown.
 */
package com.veldevel.sanlink.app.main.life.zhiyin.config.guide;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

/**
 * 引导配置
 */
public interface IGuideView extends IBaseView {
	void showLoadding();

	void hideLoadding();

	void setWelcomeList(List<TextInfo> list);

	void setGuideList(List<TextInfo> list);
}
