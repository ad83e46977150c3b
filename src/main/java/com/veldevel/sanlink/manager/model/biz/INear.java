/*
 * Nearby-people operations: chat lookups between currentUid and toUid (last chat, unread count,
 * delete), an add-request check, and seq-tagged requests for the nearby list and a GPS upload.
 */
package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.sanlink.entity.chat.BaseChat;

import java.util.List;

public interface INear {
    boolean isApply2Add(int uid);

    List<BaseChat> getUidListFromNear();

    BaseChat getLastChat(int currentUid, int toUid);

    int getUnReadCountFromChat(int currentUid, int toUid);

    long delete(int currentUid, int toUid);

    int queryNearbyList(long seq);

    int uploadGPSInfo(double currentLatitude, double currentLongitude, long seq);
}
