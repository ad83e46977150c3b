/*
 * View contract for TeamManagerListActivity: setList replaces the shown members, and
 * justNotifyData redraws the existing ones.
 */
package com.veldevel.sanlink.app.main.message.company;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.DBMember;

import java.util.List;

public interface IServerListView extends IBaseView {
    void justNotifyData();

    void setList(List<DBMember> members);
}
