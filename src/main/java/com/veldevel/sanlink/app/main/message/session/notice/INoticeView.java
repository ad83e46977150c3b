/*
 * Declares the callbacks NoticePresenter uses to push a notice list into the screen and refresh
 * its rows.
 */
package com.veldevel.sanlink.app.main.message.session.notice;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.Notice;

import java.util.List;

/**
 * 通知
 *
 */
public interface INoticeView extends IBaseView {

    void setAdapter(List<Notice> list);

    void notifyDataByPosition(int position);

    void notifyData();
}
