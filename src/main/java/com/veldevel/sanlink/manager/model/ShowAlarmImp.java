/*
 * Builds alarm record queries for a device and sends them through the inherited mNetApi, returning
 * -1 for a non-positive device uid or a null file list.
 */
package com.veldevel.sanlink.manager.model;

import com.veldevel.net.AlarmFileIdList;
import com.veldevel.net.AlarmType;
import com.veldevel.sanlink.manager.model.biz.IShowAlarm;

import java.util.ArrayList;
import java.util.List;

/**
 * 告警实现类
 */
public class ShowAlarmImp extends Base implements IShowAlarm {


    @Override
    public int alarmRecordRequest(int devUid,int alarmType, long timeStamp, long seq) {
        if (devUid <= 0){
            return -1;
        }
        // A 13-digit value is taken as milliseconds and cut to seconds; the query then spans 5
        // seconds either side, cast to int, so 1234567890123 becomes 1234567885 to 1234567895.
        if (String.valueOf(timeStamp).length() == 13){
            timeStamp = timeStamp/1000;
        }
        AlarmType type = new AlarmType();
        type.setDevUid(devUid);
        type.setAlarmType(alarmType);
        int start = (int) (timeStamp - 5);
        int end = (int) (timeStamp + 5);
        type.setStartTime(start);
        type.setEndTime(end);
        return mNetApi.queryAlarmRecord(type, seq);
    }

    @Override
    public int alarmRecordFileInfoRequest(int devUid, List<Long> fileList, long seq) {
        if (devUid <= 0 || fileList == null){
            return -1;
        }
        AlarmFileIdList alarmFileIdList = new AlarmFileIdList();
        alarmFileIdList.setDevUid(devUid);
        alarmFileIdList.setRecords((ArrayList<Long>) fileList);
        return mNetApi.queryAlarmRecordFileInfo(alarmFileIdList, seq);
    }
}
