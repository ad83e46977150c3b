/*
 * A local group list query plus two seq-tagged requests, one of which carries a list of integer
 * versions.
 */
package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.sanlink.entity.GroupChatInfo;

import java.util.List;

public interface IGroup {
    List<GroupChatInfo> query();

    int getGroupListRequest(long seq);

    int getGroupListVersion(List<Integer> version, long seq);
}
