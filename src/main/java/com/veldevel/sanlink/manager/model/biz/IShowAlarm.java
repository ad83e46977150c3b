package com.veldevel.sanlink.manager.model.biz;

import java.util.List;

/**
 * Alarm photos and recordings. type 0 means images and 1 means recordings, and alarmId is passed
 * to both requests.
 */
public interface IShowAlarm {
    /**
     * 拉取机器人报警服务摄像头拍摄的照片及录像列表
     *
     * @param type      0:图片 1:录像
     * @param startDate 请求报警事件的起始时间
     * @param seq       消息seq
     * @return
     */
    int alarmRecordRequest(int type, int alarmId,long startDate, long seq);

    /**
     * argus5接口封装 拉取机器人录像文件
     *
     * @param seq        消息seq
     * @param recordList 录像ids
     * @return
     */
    int alarmRecordFileInfoRequest(int alarmId, List<Long> recordList, long seq);
}
