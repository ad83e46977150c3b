/*
 * Model layer for the alarm-recording list, which turns request parameters into network-API calls
 * for listing, describing and removing a device's alarm records. Each call is tagged with the
 * caller's sequence number and returns the API's int result. Bad input returns -1 without a
 * request.
 */
package com.veldevel.sanlink.manager.model;

import com.veldevel.net.AlarmFileIdList;
import com.veldevel.net.AlarmRecordInfo;
import com.veldevel.sanlink.manager.model.biz.IAlarmSafeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：单安保录像列表请求实现类
 */
public class AlarmSafeRecordImp extends Base implements IAlarmSafeRecord {
    @Override
    public int alarmRobotRecordRequest(int devUid, long seq) {
        // A device uid of zero or below is rejected before any network call.
        if (devUid <= 0) {
            return -1;
        }

        return mNetApi.queryRobotAlarmRecord(devUid, seq);
    }

    @Override
    public int alarmRobotRecordFileInfoRequest(int devUid, List<Long> recordList, long seq) {
        if (devUid <= 0 || recordList == null) {
            return -1;
        }

        AlarmFileIdList alarmFileIdList = new AlarmFileIdList();
        alarmFileIdList.setDevUid(devUid);
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        alarmFileIdList.setRecords((ArrayList<Long>) recordList);

        return mNetApi.queryAlarmRecordFileInfo(alarmFileIdList, seq);
    }

    @Override
    public int alarmRobotRemoveRequest(int devUid, List<Long> devices, long seq) {
        // Both a positive device uid and a non-null list are required, but an empty list still
        // goes through to the request.
        if (devUid <= 0 || devices == null) {
            return -1;
        }

        AlarmRecordInfo alarmRecordInfo = new AlarmRecordInfo();
        alarmRecordInfo.setDevUid(devUid);
        alarmRecordInfo.setRecords((ArrayList<Long>) devices);

        return mNetApi.removeAlarmRecord(alarmRecordInfo, seq);
    }
}
