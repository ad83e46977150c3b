/*
 * The session list query, a per-room mute flag update returning long, and two seq-tagged requests
 * about the nearby feature.
 */
package com.veldevel.sanlink.manager.model.biz;

import com.veldevel.sanlink.entity.Session;

import java.util.List;

public interface ISession {
    List<Session> query();

    long updateMuteNotification(int roomId, int roomType, boolean notification, int uid);

    /**
     * 是否开启附近的人功能
     * @param enable
     * @param seq
     */
    int enableNearby(int enable, long seq);

    /**
     * 请求是否能开启附近的人功能
     * @param seq
     */
    int queryNearByStatus(long seq);
}
