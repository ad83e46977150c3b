/*
 * Receives the session list to show; SessionPresenter passes an empty list, not null, when loading
 * fails.
 */
package com.veldevel.sanlink.app.main.message.session;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.Session;

import java.util.List;

public interface ISessionView extends IBaseView {
    void setAdapter(List<Session> list);
}
