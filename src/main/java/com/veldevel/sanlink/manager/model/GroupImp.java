/*
 * Provides access to the group list. The two request methods send network calls through the
 * inherited mNetApi and return their int result. query reads the group rows already held by
 * GroupChatInfoDBManager. Nothing here writes network results into that table.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;

import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.manager.db.GroupChatInfoDBManager;
import com.veldevel.sanlink.manager.model.biz.IGroup;

import java.util.List;

public class GroupImp extends Base implements IGroup {
    private GroupChatInfoDBManager mGroupChatInfoDBManager;

    public GroupImp(Context context) {
        mGroupChatInfoDBManager = GroupChatInfoDBManager.getInstance(context);
    }

    @Override
    public int getGroupListRequest(long msgId) {
        return mNetApi.getGroupList(msgId);
    }

    @Override
    public int getGroupListVersion(List<Integer> list, long msgId) {
        return mNetApi.getGroupListVersion(list, msgId);
    }

    @Override
    public List<GroupChatInfo> query() {
        return mGroupChatInfoDBManager.query();
    }
}
