/*
 * Contract through which the group-info presenter reads the group id, edit type and entered text.
 */
package com.veldevel.sanlink.app.main.message.chat.detail.update;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IGroupInfoUpdateView extends IBaseView {

    int getGroupId();

    int getType();

    String getName();

}
