/*
 * Sends app-control commands through LifeUtil.sendCmd and turns the replies into usage entries for
 * ApplicationDetailView. queryApplicationInfo sends the usage query off the main thread and
 * remembers the package; openCmd and closeCmd send their commands on the caller's thread. Replies
 * arrive later through handlerResponse, which hides the loading dialog and passes successful
 * payloads to doMsgReq. doMsgReq checks the payload's own result, then either parses the query
 * reply into at most ten entries for setAdater or, for a reply of closeCmd's type, re-runs the
 * query for the remembered package.
 */
package com.veldevel.sanlink.app.main.life.application;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.util.Log;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicatoinDetailPresenter extends BasePresenter {

    private ApplicationDetailView applicationDetailView;
    private Context mContext;

    public ApplicatoinDetailPresenter(Context context, ApplicationDetailView detailView) {
        super(context);
        this.applicationDetailView = detailView;
        this.mContext = context;

    }

    /**
     * Set by queryApplicationInfo and reused by doMsgReq to re-query after a close reply; null
     * until the first query.
     */
    private String packageName = null;

    public void queryApplicationInfo(final String packageName) {
        this.packageName = packageName;
        applicationDetailView.showLoadding();
        // Flowable.just(1) only triggers the map step so sendCmd runs on an io thread; the
        // subscription is added to mDisposable from BasePresenter.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        Map<String, Object> map = new ConcurrentHashMap<>();
                        map.clear();
                        // ConcurrentHashMap rejects null values, so a null package throws here and
                        // reaches the error consumer below, which hides the loading dialog.
                        map.put("package", packageName);
                        TaskParams params = new TaskParams();
                        params.setCmd(1050737);
                        long seq = AndroidUtil.getSEQ();
                        // The value sendCmd returns flows to the consumer: zero means the command
                        // was sent, and its reply then comes through handlerResponse.
                        return LifeUtil.sendCmd(params, LifeConstant.CURRENT_UID, seq, map, LifeConstant.CURRENT_COMPANY);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Only a non-zero send result hides the loading dialog here; on zero it
                        // stays up until handlerResponse runs.
                        if (integer != 0){
                            showMsgDialog(ErrorMsgManager.getString(mContext,integer));
                            applicationDetailView.dismissLoaddding();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ThrowableExtension.printStackTrace(throwable);
                        applicationDetailView.dismissLoaddding();
                    }
                })
        );
    }

    public void openCmd(String packageName){
        Map<String,Object> map = new ConcurrentHashMap<>();
        if (packageName != null) {
            map.put("package", packageName);
            TaskParams params = new TaskParams();
            params.setCmd(1050696);
            long seq = AndroidUtil.getSEQ();
            // Sent on the caller's thread with the return value ignored; a reply of this type
            // matches no case in doMsgReq.
            LifeUtil.sendCmd(params, LifeConstant.CURRENT_UID, seq, map,LifeConstant.CURRENT_COMPANY);
        }else
        {
            ToastUtil.show(mContext,mContext.getString(R.string.open_packagename_exception));
        }
    }

    public void closeCmd(String packageName){
        Map<String,Object> map = new ConcurrentHashMap<>();
        if (packageName != null) {
            map.put("package", packageName);
            TaskParams params = new TaskParams();
            // A successful reply to this command makes doMsgReq re-run queryApplicationInfo,
            // refreshing the list.
            params.setCmd(1050697);
            long seq = AndroidUtil.getSEQ();
            LifeUtil.sendCmd(params, LifeConstant.CURRENT_UID, seq, map, LifeConstant.CURRENT_COMPANY);
        }else
        {
            ToastUtil.show(mContext,mContext.getString(R.string.open_packagename_exception));
        }
    }


    //获取指定package包名APP使用情况
    public void handlerResponse(JniResponse response) {
        // The dialog is hidden and the sequence key removed for every reply, before the result is
        // checked; a non-zero result shows its error message instead of parsing.
        applicationDetailView.dismissLoaddding();
        removeKey(response.getSeq());
        if (response.getResult() == 0) {
            applicationDetailView.onSuccess();
            doMsgReq(response.getObj());
        } else {
            showMsgDialog(ErrorMsgManager.getString(mContext, response.getResult()));
            response.getResult();
        }
    }

    /**
     * Dispatches on the SettingParams type of a successful reply; a null object is ignored, and
     * isNoError stops processing when the payload's own result is not success.
     */
    public void doMsgReq(Object object) {
        if (object == null) {
            return;
        }
        SettingParams params = (SettingParams) object;
        if (!isNoError(params)) return;
        switch (params.getType()){
            case 1050737:{
                if(params != null){
                    String result = params.getParams();
                    Log.i("BasePresenter","第三方已经安装并有权限控制APP列表："+result);
                    JSONObject reply = null;
                    try {
                        reply = new JSONObject(result);
                        int ret = reply.optInt("result");
                        if(ret== LifeConstant.CMD_RET_SUCCESS){
                            // A reply without status_list returns without calling setAdater, so
                            // the empty tip stays visible.
                            JSONArray array = reply.optJSONArray("status_list");
                            if(array == null){
                                return;
                            }
                            List<TimeInfo> timeInfoList = new ArrayList<>();
                            // Entries keep the order of status_list; no sorting happens here.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject statusItem = array.getJSONObject(i);
                                long startTime = statusItem.optLong("start_time");
                                long endTime = statusItem.optLong("end_time");
                                String mStart =TimeUtils.formatDate("MM-dd HH:mm:ss", startTime);
                                String mEnd = TimeUtils.formatDate("MM-dd HH:mm:ss", endTime);
                                // getDatePoor reads this difference as milliseconds.
                                long mInterval = endTime - startTime;
                                TimeInfo info = new TimeInfo();
                                info.setStart(startTime);
                                info.setEnd(endTime);
                                info.setTitle(String.format("%s ~ %s",mStart,mEnd));
                                info.setDescription(getDatePoor(mInterval));
                                timeInfoList.add(info);
                                // Show at most 10 entries
                                if(timeInfoList.size() >=10){
                                    // The cap is checked after adding, so the tenth entry ends the
                                    // loop.
                                    break;
                                }
                            }
                            applicationDetailView.setAdater(timeInfoList);
                        }else{
                            // A non-success result shows its message and leaves the list
                            // unchanged.
                            showMsgDialog(ErrorMsgManager.getString(mContext,ret));
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
            break;
            case 1050697:{
                // Uses the package remembered by the last query, not one taken from the reply.
                queryApplicationInfo(packageName);
            }
            break;
        }
    }

    /**
     * Formats a duration in milliseconds as days, hours, minutes and seconds.
     */
    public String getDatePoor(long diff) {
        // Each unit subtracts the larger units already counted; e.g. 90061000 ms gives day 1, hour
        // 25-24=1, min 1501-1440-60=1, s 90061-86400-3600-60=1. Integer division truncates toward
        // zero, so a negative span yields negative parts.
        long day = diff / (24 * 60 * 60 * 1000);
        long hour = diff / (60 * 60 * 1000) - day * 24;
        long min = diff / (60 * 1000) - day * 24 * 60 - hour * 60;
        long s = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
        // Passes day, hour, minute and second, in that order, to the resource's format string.
        return String.format(mContext.getString(R.string.smartlife_app_use_description), day,hour, min, s);
    }

    /**
     * Returns true for null params and for unparseable JSON; only a parsed result that differs
     * from CMD_RET_SUCCESS shows the error and returns false. A missing result field reads as 0
     * through optInt.
     */
    public boolean isNoError(SettingParams params) {
        if (params != null) {
            String result = params.getParams();
            JSONObject object = null;
            try {
                object = new JSONObject(result);
                int ret = object.optInt("result");
                if (ret != LifeConstant.CMD_RET_SUCCESS) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, ret));
                    return false;
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
        return true;
    }
}
