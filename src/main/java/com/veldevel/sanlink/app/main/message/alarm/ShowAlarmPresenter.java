/*
 * Runs a two-step lookup of the files attached to an alarm. The first request sends the robot id,
 * alarm type and time; its reply is a list of Long ids that feeds a second request. The second
 * reply, a list of AlarmFileInfo, is split by file extension into pictures and videos and then
 * handed to the view. Each request takes a sequence number from BasePresenter, and a reply is
 * acted on only while its number is still pending. The number is removed on first use, so
 * duplicate or stale replies are dropped.
 */
package com.veldevel.sanlink.app.main.message.alarm;

import android.content.Context;
import android.text.TextUtils;

import com.veldevel.lib.util.Log;
import com.veldevel.net.AlarmFileInfo;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.ShowAlarmImp;
import com.veldevel.sanlink.manager.model.biz.IShowAlarm;

import java.util.ArrayList;
import java.util.List;

public class ShowAlarmPresenter extends BasePresenter {

    private static final String TAG = "ShowAlarmPresenter";
    private IShowAlarmView mIShowAlarmView;
    private IShowAlarm mIShowAlarm;
    /**
     * The same list objects are passed to the view in initFragment. They are cleared only when a
     * new alarmRecordRequest starts.
     */
    private List<AlarmFileInfo> mPictureList = new ArrayList<>();
    private List<AlarmFileInfo> mVideoList = new ArrayList<>();
    public ShowAlarmPresenter(Context context, IShowAlarmView iView) {
        super(context);
        mIShowAlarmView = iView;
        mIShowAlarm = new ShowAlarmImp();
    }

    public void alarmRecordRequest() {
        mPictureList.clear();
        mVideoList.clear();
        int robotId = mIShowAlarmView.getRobotId();
        int alarmType = mIShowAlarmView.getAlarmType();
        long alarmTime = mIShowAlarmView.getAlarmTime();
        long seq = getSeq();
        int result = mIShowAlarm.alarmRecordRequest(robotId, alarmType, alarmTime, seq);
        // A nonzero result means the send itself failed. The seq is dropped so that any later
        // reply with that number is ignored.
        if (result != 0) {
            removeKey(seq);
            mIShowAlarmView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "alarmRecordRequest, seq=" + seq + ",result=" + result);
    }

    public void alarmRecordResponse(int result, Object object, long seq) {
        Log.i(TAG, "alarmRecordResponse, result=" + result + ",object=" + object + ",seq=" + seq);
        if (!containKey(seq)) {
            return;
        }
        removeKey(seq);
        List<Long> longs = null;
        // A reply object that is not a List is treated as empty. The cast does not check element
        // types.
        if (object instanceof List) {
            longs = (List<Long>) object;
        }
        if (longs != null && !longs.isEmpty()) {
            alarmRecordFileInfoRequest(longs);
        } else {
            // With no ids, the view gets the error text for the result code, the no-record state,
            // and then a second onFailed call with an empty message.
            mIShowAlarmView.onFailed(ErrorMsgManager.getString(mContext, result));
            mIShowAlarmView.noRecord();
            mIShowAlarmView.onFailed("");
        }
    }

    public void alarmRecordFileInfoRequest(List<Long> ids) {
        int robotId = mIShowAlarmView.getRobotId();
        long seq = getSeq();
        int result = mIShowAlarm.alarmRecordFileInfoRequest(robotId, ids, seq);
        if (result != 0) {
            removeKey(seq);
            mIShowAlarmView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "alarmRecordFileInfoRequest, seq=" + seq + ",result=" + result);
    }

    public void alarmRecordFileInfoResponse(int result, Object object, long seq) {
        Log.i(TAG, "alarmRecordFileInfoResponse, result=" + result + ",object=" + object + ",seq=" + seq);
        if (!containKey(seq)) {
            return;
        }
        removeKey(seq);
        List<AlarmFileInfo> infoList = null;
        if (object instanceof List) {
            infoList = (List<AlarmFileInfo>) object;
        }
        if (infoList != null && !infoList.isEmpty()) {
            parseAlarmRecordFileInfo(infoList);
        } else {
            mIShowAlarmView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    public void parseAlarmRecordFileInfo(List<AlarmFileInfo> infoList) {
        if (infoList != null && !infoList.isEmpty()) {
            for (AlarmFileInfo info : infoList) {
                if (info == null) {
                    continue;
                }
                String fileName = info.getFileName();
                if (TextUtils.isEmpty(fileName)) {
                    continue;
                }
                // The suffix keeps the dot and is taken from the last one, so "a.b.png" gives
                // ".png". The match is case-sensitive, so "clip.REC" lands in neither list; names
                // without a dot are skipped.
                int dotIndex = fileName.lastIndexOf(".");
                if (dotIndex < 0) {
                    continue;
                }
                String suffix = fileName.substring(dotIndex, fileName.length());
                if (".png".equals(suffix)) {
                    mPictureList.add(info);
                } else if (".rec".equals(suffix)) {
                    mVideoList.add(info);
                }
            }
            // The picture tab (index 1) is opened even when both lists ended up empty.
            mIShowAlarmView.initFragment(mPictureList, mVideoList);
            mIShowAlarmView.openFragment(1);
        }
    }

    /**
     * The activity checks this before switching to the video tab; a null list also counts as no
     * video.
     */
    public boolean isNoVideo() {
        return mVideoList == null || mVideoList.isEmpty();
    }
}
