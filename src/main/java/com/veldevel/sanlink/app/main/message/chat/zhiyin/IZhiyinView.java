/*
 * Lets ZhiyinPresenter read the room and the typed text from its screen and push message lists
 * back into it.
 */
package com.veldevel.sanlink.app.main.message.chat.zhiyin;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.message.chat.NewChatAdapter;
import com.veldevel.sanlink.entity.chat.BaseChat;

import java.util.List;

public interface IZhiyinView extends IBaseView {
	int getRoomId();

	int getRoomType();

	String getContent();

	void setContent(String content);

	List<BaseChat> getList();

	NewChatAdapter getAdapter();

	void setAdapter(List<BaseChat> list, boolean isSend);

	/**
	 * isRefresh true puts the given page before the shown messages, false puts it after them.
	 */
	void addAdapter(List<BaseChat> list, boolean isRefresh);

	void notifyData();

	void notifyDataByPosition(int position);
}
