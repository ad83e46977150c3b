package com.veldevel.sanlink.manager.model.biz;

import java.util.List;

/**
 * Requests for a robot's security-camera recordings. Each call takes the target user id and a
 * message seq and returns an int result. Fetching details and removing recordings both accept
 * several ids in one list.
 */
public interface IAlarmSafeRecord {
    /**
     * 安防摄像头录像argus4接口封装
     *
     * @param desUserId    用户目标id
     * @param seq          消息seq
     * @return
     */
    int alarmRobotRecordRequest(int desUserId, long seq);

    /**
     * 拉取机器人录像文件详情
     *
     * @param desUserId  用户目标id
     * @param recordList 录像文件id列表
     * @param seq        消息seq
     * @return
     */
    int alarmRobotRecordFileInfoRequest(int desUserId, List<Long> recordList, long seq);

    /**
     * 删除录像文件
     * @param desUserId 用户目标id
     * @param recordId 需删除的录像文件id
     * @param seq seq
     * @return
     */
    int alarmRobotRemoveRequest(int desUserId, List<Long> recordId, long seq);
}
