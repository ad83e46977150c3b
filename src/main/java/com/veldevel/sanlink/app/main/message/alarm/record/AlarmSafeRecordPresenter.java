/*
 * Loads and manages the alarm record list. It first asks the robot for every record id and keeps
 * them in mList, then fetches file details in pages of up to 50 ids, and also deletes records.
 * Each request takes a seq from the base presenter, and a response is handled only while its seq
 * is still registered. When a send fails, its seq is dropped and the error text is shown at once.
 */
package com.veldevel.sanlink.app.main.message.alarm.record;

import android.content.Context;

import com.veldevel.lib.util.Log;
import com.veldevel.net.AlarmFileInfo;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.AlarmSafeRecordImp;
import com.veldevel.sanlink.manager.model.biz.IAlarmSafeRecord;

import java.util.ArrayList;
import java.util.List;

public class AlarmSafeRecordPresenter extends BasePresenter {

    private static final String TAG = "AlarmSafeRecordPresente";

    private IAlarmSafeRecordView mIAlarmSafeRecordView;
    private IAlarmSafeRecord mIAlarmSafeRecord;

    /**
     * Ids from the last non-empty id-list response; null until then, and file-info requests do
     * nothing while it is null.
     */
    private List<Long> mList;


    public AlarmSafeRecordPresenter(Context context, IAlarmSafeRecordView iAlarmSafeRecordView){
        super(context);
        mIAlarmSafeRecordView = iAlarmSafeRecordView;
        mIAlarmSafeRecord = new AlarmSafeRecordImp();
    }

    /**
     * Page mode stored with a file-info request: REFRESH replaces the view's list and LOAD appends
     * to it.
     */
    public static final int REFRESH = 1;
    public static final int LOAD = 2;
    /**
     * A refresh refetches every id; the first page of file info is requested from the response,
     * not from here.
     */
    public void onRefresh(){
        alarmRobotRecordRequest();

    }
    public void onLoad(){
        alarmRobotRecordFileInfoRequest(LOAD);
    }


    /**
     * 警戒录像请求
     */
    public void alarmRobotRecordRequest(){
        // The seq is registered before sending so the matching response passes containKey; on a
        // non-zero send result it is dropped, so a late response is ignored.
        int robotId = mIAlarmSafeRecordView.getRobotId();
        long seq = getSeq();
        int result = mIAlarmSafeRecord.alarmRobotRecordRequest(robotId,seq);
        if(result !=0 ){
            removeKey(seq);;
            mIAlarmSafeRecordView.onFailed(ErrorMsgManager.getString(mContext,result));
        }
        Log.i(TAG,"alarmRobotRecordRequest, seq="+seq+",result="+result);
    }
    public void alarmRobotRecordResponse(int result,Object object,long seq){
        Log.i(TAG,"alarmRobotRecordResponse, result="+result+",object="+object+",seq="+seq);
        if(!containKey(seq)){
            return;
        }
        removeKey(seq);
        List list = null;
        if(object instanceof List){
            list = (List)object;
        }
        // A missing, non-list or empty payload goes to onFailed with the text for result, even
        // when result is 0.
        if(list==null || list.isEmpty()){
            mIAlarmSafeRecordView.onFailed(ErrorMsgManager.getString(mContext,result));
        }else{
            mList = list;
            alarmRobotRecordFileInfoRequest(REFRESH);
            Log.i(TAG,"alarmRobotRecordResponse, list="+mList.size());
        }

    }

    /**
     * 警戒录像文件信息 请求
     */
    public void alarmRobotRecordFileInfoRequest(int type){
        if(mList == null){
            return;
        }
        int robotId = mIAlarmSafeRecordView.getRobotId();
        // Example: with 120 ids and 100 items shown, LOAD asks for 100 to 150, which subList cuts
        // to ids 100 to 119; REFRESH starts at 0.
        int start_index = 0;
        if(type==LOAD){
            start_index = mIAlarmSafeRecordView.getCount();
        }
        int end_index = start_index+50;
        List<Long> list = subList(mList,start_index,end_index);
        // The type is stored under the seq, and alarmRobotRecordFileInfoResponse reads it back
        // from mSeqMap.
        long seq = getSeq(type);
        int result = mIAlarmSafeRecord.alarmRobotRecordFileInfoRequest(robotId,list,seq);
        if(result !=0 ){
            removeKey(seq);;
            mIAlarmSafeRecordView.onFailed(ErrorMsgManager.getString(mContext,result));
        }
        Log.i(TAG,"alarmRobotRecordFileInfoRequest, seq="+seq+",result="+result);

    }

    /**
     * Copies the elements from startIndex up to but not including endIndex, clamping endIndex to
     * the size. Bad bounds, a null or empty list, or a start past the size give null; a start
     * equal to the size gives an empty list.
     */
    public List<Long> subList(List<Long> list,int startIndex,int endIndex){
        Log.i(TAG,"startIndex="+startIndex+",endIndex="+endIndex);
        if(startIndex<0 || endIndex<0||startIndex>endIndex){
            return null;
        }
        if(list == null||list.isEmpty()||list.size()<startIndex){
            return null;
        }
        if(endIndex>list.size()){
            endIndex=list.size();
        }
        List listRet = new ArrayList();

        for(int i=startIndex;i<endIndex;i++){
            listRet.add(list.get(i));
        }
        return listRet;
    }
    public boolean isNoRecrod(){
        return (mList.isEmpty()||mList.size()==0)?true:false;
    }
    public void alarmRobotRecordFileInfoResponse(int result,Object object,long seq){
        Log.i(TAG,"alarmRobotRecordFileInfoResponse, result="+result+",object="+object+",seq="+seq);
        mIAlarmSafeRecordView.getCount();
        if(!containKey(seq)){
            return;
        }
        // The stored page mode picks replace or append; a non-list payload reaches the view as
        // null.
        int type = (int)mSeqMap.get(seq);
        removeKey(seq);
        List list = null;
        if(object instanceof List){
            list = (List)object;
        }
        if(type==REFRESH){
            mIAlarmSafeRecordView.setAdapter(list);
        }else {
            mIAlarmSafeRecordView.addAdapter(list);
        }
    }
    public void alarmRobotRemoveRequest(List<Long> list){
        int robotId = mIAlarmSafeRecordView.getRobotId();
        long seq = getSeq();
        int result = mIAlarmSafeRecord.alarmRobotRemoveRequest(robotId,list,seq);
        if(result !=0 ){
            removeKey(seq);;
            mIAlarmSafeRecordView.onFailed(ErrorMsgManager.getString(mContext,result));
        }
        Log.i(TAG,"alarmRobotRemoveRequest, seq="+seq+",result="+result);
    }
    public void alarmRobotRemoveResponse(int result,Object object,long seq){
        Log.i(TAG,"alarmRobotRemoveResponse, result="+result+",object="+object+",seq="+seq);
        if(!containKey(seq)){
            return;
        }
        removeKey(seq);

        if(result!=0){
            removeKey(seq);;
            mIAlarmSafeRecordView.onFailed(ErrorMsgManager.getString(mContext,result));
        }else{
            // On success the removed records are dropped from the id list and the shown list
            // locally, with no refetch.
            mList.removeAll(mIAlarmSafeRecordView.getSelectList());
            delete();
        }
    }

    /**
     * Drops every shown item whose file id is selected, skipping null items, then clears the
     * selection; if either list is empty it returns early and keeps the selection.
     */
    public void delete(){
        List<Long> list = mIAlarmSafeRecordView.getSelectList();
        List<AlarmFileInfo> listData = mIAlarmSafeRecordView.getList();
        if(list.isEmpty()||listData.isEmpty()){
            return;
        }
        for(int i=0;i< listData.size();i++){
            AlarmFileInfo alarmFileInfo = listData.get(i);
            if(alarmFileInfo==null){
                continue;
            }
            for(long fileId:list){
                if(alarmFileInfo.getFileId()==fileId){
                    // Removal shifts later items down, so i steps back to recheck the item now in
                    // this slot.
                    listData.remove(alarmFileInfo);
                    i--;
                    Log.i(TAG,"date="+alarmFileInfo.getStartTime());
                    break;
                }
            }
        }
        mIAlarmSafeRecordView.resetSelect();
    }
}
