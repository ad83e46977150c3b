/*
 * Fetches health reminders for the current user and turns the reply into HealthInfo rows for a
 * HealthMonitorView. queryHealthMonitor sends the command on an IO thread and uses the main thread
 * only to handle a send failure. The reply comes back later through handlerResponse.
 * handlerResponse matches the reply to the pending request by sequence number, then passes the
 * payload to doMsgReq, isNoError and handlerHealthData. Every failure path shows an error dialog,
 * clears the list, or both.
 */
package com.veldevel.sanlink.app.main.life.health;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;


import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthMonitorPresenter extends BasePresenter {
    private HealthMonitorView healthMonitor;
    /**
     * Indexed directly by the remind_type value from the server: type 0 maps to the first title, 3
     * to the last. getTypeText handles values outside this range.
     */
    private int[] reminderType = {
            R.string.smartlife_health_remind_medication_title,
            R.string.smartlife_health_remind_rest_title,
            R.string.smartlife_health_remind_motion_title,
            R.string.smartlife_health_remind_live_title,
    };
    private Context mContext;

    public HealthMonitorPresenter(Context context, HealthMonitorView view) {
        super(context);
        mContext = context;
        healthMonitor = view;
        // The query is sent during construction, so the view must be ready to show loading before
        // the presenter is created.
        queryHealthMonitor();
    }

    public void queryHealthMonitor(){
        // Without a current user id, nothing is sent and no loading dialog appears.
        if (LifeConstant.CURRENT_UID == -1)return;
        healthMonitor.showLoadding();
        // The single item only triggers the map step. The Integer it emits is LifeUtil.sendCmd's
        // return code, not the data itself.
        mDisposable.add(Flowable.just(Integer.valueOf(1))
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        Map<String, Object> map = new ConcurrentHashMap<>();
                        // 查询参数
                        map.clear();
                        map.put("page",1);
                        map.put("page_size",20);
                        TaskParams param = new TaskParams();
                        // The seq from getSeq is later passed to getObject and removeKey in
                        // handlerResponse to match this request to its reply.
                        param.setCmd(2099324);
                        // 发送信令前的信令SN
                        long seq = getSeq(map);
                        //发送信令获取数据列表
                        return LifeUtil.sendCmd(param, LifeConstant.CURRENT_UID, seq, map, LifeConstant.CURRENT_COMPANY );
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // A zero code only means the command went out. In that case loading stays
                        // visible until handlerResponse receives the reply.
                        if (integer != 0) {// 信令发送不成功
                            healthMonitor.dismissLoaddding();
                            showMsgDialog(ErrorMsgManager.getString(mContext, integer));
                            healthMonitor.setAdater(new ArrayList<HealthInfo>());
                        }
                    }
                }));

    }

    public void handlerResponse(JniResponse response) {
        // Loading is dismissed before the seq check, so any action "26" reply closes the dialog,
        // even one that does not match a request.
        healthMonitor.dismissLoaddding();
        final Object object = getObject(response.getSeq());
        // Replies whose seq has no pending entry are ignored. Removing the key afterwards means a
        // repeated reply with the same seq is also ignored.
        if (object == null) return;
        removeKey(response.getSeq());
        if (response.getResult() == 0) {//成功
            healthMonitor.onSuccess();
            doMsgReq(response.getObj());
        } else {
            healthMonitor.setAdater(new ArrayList<HealthInfo>());
            String error = ErrorMsgManager.getString(mContext, response.getResult());
            showMsgDialog(error);
            if (response.getResult() != 105012) {
                response.getResult();
            }
        }
    }


    /**
     * 检查返回结果，失败时提示对应的错误
     */
    public boolean isNoError(SettingParams param) {
        // A null param, or a payload that is not valid JSON, counts as no error. The caller then
        // goes on to its type check.
        if (param != null) {
            String jsonStr = param.getParams();
            try {
                JSONObject dataJson = new JSONObject(jsonStr);
                // A missing result key reads as 1, and that value is compared against
                // CMD_RET_SUCCESS.
                int result = dataJson.optInt("result", 1);
                if (result != LifeConstant.CMD_RET_SUCCESS) {
                    //服务器返回失败
                    showMsgDialog(ErrorMsgManager.getString(mContext, result));
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    public void doMsgReq(Object obj) {
        if (obj == null) return;
        SettingParams param = (SettingParams) obj;
        if (!isNoError(param)) {
            healthMonitor.setAdater(new ArrayList<HealthInfo>());
            return;
        }
        // Only replies of the query's command type, 2099324, are parsed into rows. Other types are
        // dropped silently.
        if (param.getType() == 2099324) {
            handlerHealthData(param.getParams());
        }
    }

    private void handlerHealthData(String datajson)
    {
        try {
            JSONObject json = new JSONObject(datajson);
            // Here a missing result reads as 0, unlike the default of 1 used in isNoError.
            int status = json.optInt("result");
            if (status == LifeConstant.CMD_RET_SUCCESS){
                JSONArray jsonArray = json.optJSONArray("data_list");
                // If data_list is absent, the view is not updated at all and keeps its previous
                // rows.
                if (jsonArray != null ){
                    List<HealthInfo> dataList = new ArrayList<HealthInfo>();
                    for(int i = 0;i < jsonArray.length();i++) {
                        HealthInfo info = new HealthInfo();
                        // getJSONObject throws if an element is not an object. The catch below
                        // then drops the whole list, not just that entry.
                        JSONObject jObject = jsonArray.getJSONObject(i);
                        // Missing fields fall back to 0 for numbers and an empty string for text,
                        // so a row is still added.
                        int remind_type = jObject.optInt("remind_type");
                        String remind_response = jObject.optString("remind_response");
                        String remind_text = jObject.optString("remind_text");
                        long remind_time = jObject.optLong("remind_time");
                        info.setRemind_text(remind_text);
                        info.setResponse(remind_response);
                        info.setTime(remind_time);
                        info.setType(remind_type);
                        info.setTypeText(getTypeText(remind_type));
                        dataList.add(info);
                    }
                    healthMonitor.setAdater(dataList);
                }
            }else{
                showMsgDialog(ErrorMsgManager.getString(mContext, status));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTypeText(int type){
        int id = R.string.permission_other;
        // For example, type 1 gives the rest title, while type 4 or -1 falls back to the
        // permission_other string.
        if (type >= 0 && type < reminderType.length){
            id = reminderType[type];
        }
        return mContext.getString(id);
    }

}
