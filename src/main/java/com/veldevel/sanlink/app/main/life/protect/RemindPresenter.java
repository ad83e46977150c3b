/*
 * Drives the protect-reminder time setting for the robot named by LifeConstant.CURRENT_UID. A
 * selection dialog offers 0, 15, 30, 45 or 60 minutes, and the chosen value is sent as command
 * 1050734, while command 1050733 reads the current value back. Each command is sent on an io
 * thread, and only its immediate send status is checked there; the device's reply comes in through
 * handlerResponse, which passes the SettingParams payload to doMsgReq. protectTime holds the last
 * known value and preselects the dialog entry, while pendingProtectTime carries an update's value
 * over to its reply. A successful update broadcasts a change action and then queries again, so the
 * shown value ends up as the robot reports it.
 */
package com.veldevel.sanlink.app.main.life.protect;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.dialog.WindowDialog;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindPresenter extends BasePresenter implements AdapterView.OnItemClickListener {

    /**
     * Built lazily by openTimeView and dropped by closeWindow, so the next open after closeWindow
     * builds it again.
     */
    private WindowDialog windowDialog;
    private Context mContext;
    private RemindView remindView;
    /**
     * Last reminder minutes, either read from a 1050733 reply or applied after a 1050734 success;
     * passed to setSelectData each time the dialog opens.
     */
    private int protectTime;
    /**
     * Reminder time in minutes sent by the last update, applied to protectTime once it succeeds.
     */
    private int pendingProtectTime;

    public RemindPresenter(Context mContext, RemindView remindView) {
        super(mContext);
        this.mContext = mContext;
        this.remindView = remindView;
    }

    /**
     * 弹出温馨提醒时间选择框
     */
    public void openTimeView() {
        // Items are built once per dialog instance. Each item id is the minute count itself, which
        // onItemClick forwards unchanged, so the "30" entry sends protect_time 30.
        if (windowDialog == null) {
            windowDialog = new WindowDialog(mContext);
            windowDialog.setOnItemClickListener(this);
            List<WindowDialog.ItemData> data = new ArrayList<>();
            WindowDialog.ItemData item = new WindowDialog.ItemData();
            // Id 0 takes its own title string instead of a minute label.
            item.setItemId(0);
            item.setTitle(mContext.getString(R.string.smartlife_protect_time_null));
            data.add(item);

            item = new WindowDialog.ItemData();
            item.setItemId(15);
            item.setTitle(String.format("15%s", mContext.getString(R.string.smartlife_protect_minute)));
            data.add(item);

            item = new WindowDialog.ItemData();
            item.setItemId(30);
            item.setTitle(String.format("30%s", mContext.getString(R.string.smartlife_protect_minute)));
            data.add(item);

            item = new WindowDialog.ItemData();
            item.setItemId(45);
            item.setTitle(String.format("45%s", mContext.getString(R.string.smartlife_protect_minute)));
            data.add(item);

            item = new WindowDialog.ItemData();
            item.setItemId(60);
            item.setTitle(String.format("60%s", mContext.getString(R.string.smartlife_protect_minute)));
            data.add(item);
            windowDialog.setData(data);
            windowDialog.setTitle(mContext.getString(R.string.smartlife_protect_time_title));
        }
        // Runs on every open, so the selected entry follows protectTime even when the dialog is
        // reused.
        windowDialog.setSelectData(protectTime);
        windowDialog.show();
    }

    /**
     * 处理设置结果
     */
    public void handlerResponse(JniResponse response) {
        // The update and query methods leave loading showing when their send succeeds, so it is
        // cleared here for both outcomes.
        remindView.dismissLoaddding();
        // The seq was taken with getSeq in the sending method and is released here whatever the
        // result.
        removeKey(response.getSeq());
        if (response.getResult() == 0) {
            remindView.onSuccess();
            // Only a zero result reaches doMsgReq, and the payload's own JSON result is checked
            // again there.
            doMsgReq(response.getObj());
        } else {
            showMsgDialog(ErrorMsgManager.getString(mContext, response.getResult()));
            response.getResult();
        }
    }

    /**
     * 查询温馨提醒
     */
    public void queryRobotProtectInfo() {

        // -1 means no robot is bound, so nothing is sent and no loading is shown.
        if (LifeConstant.CURRENT_UID == -1) {
            //未绑定机器人
            return;
        }
        remindView.showLoadding();
        // Flowable.just(1) only triggers the map and its value is unused. sendCmd runs on
        // Schedulers.io() and returns a send status, not the robot's data.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
                        TaskParams taskParams = new TaskParams();
                        // 1050733 is the query command, and doMsgReq handles its reply in the
                        // matching case. The params map stays empty.
                        taskParams.setCmd(1050733);
                        long seq = getSeq();
                        return LifeUtil.sendCmd(taskParams, LifeConstant.CURRENT_UID, seq, params, LifeConstant.CURRENT_COMPANY);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // A nonzero status means the command did not go out, so no reply will
                        // clear the loading view and it is dismissed here. On zero, loading stays
                        // up until handlerResponse.
                        if (integer != 0) {
                            showMsgDialog(ErrorMsgManager.getString(mContext, integer));
                            remindView.dismissLoaddding();
                        }
                    }
                }));
    }

    /**
     * 设置温馨提醒时间
     */
    public void updateRobotProtectInfo(final int time) {
        if (LifeConstant.CURRENT_UID == -1) {
            //未绑定机器人
            return;
        }
        // Stored before sending so the 1050734 success branch can apply and display it. The
        // follow-up query then replaces it with the value the robot reports.
        this.pendingProtectTime = time;
        remindView.showLoadding();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                              @Override
                              public Integer apply(Integer integer) throws Exception {
                                  ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
                                  // protect_time carries the minutes as an int, for example 45
                                  // from the 45-minute entry.
                                  params.put("protect_time", time);
                                  TaskParams taskParams = new TaskParams();
                                  taskParams.setCmd(1050734);
                                  long seq = getSeq();
                                  return LifeUtil.sendCmd(taskParams, LifeConstant.CURRENT_UID, seq, params, LifeConstant.CURRENT_COMPANY);
                              }
                          }
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Same send-status handling as queryRobotProtectInfo.
                        if (integer != 0) {
                            showMsgDialog(ErrorMsgManager.getString(mContext, integer));
                            remindView.dismissLoaddding();
                        }
                    }
                }));
    }

    /**
     * 验证是否成功
     */
    public boolean isNoError(SettingParams settingParams) {
        // A null settingParams, or params text that fails to parse as JSON, counts as no error and
        // returns true. optInt yields 0 when "result" is absent, and any value other than
        // CMD_RET_SUCCESS shows its mapped message and returns false.
        if (settingParams != null) {
            String params = settingParams.getParams();
            try {
                JSONObject jsonObject = new JSONObject(params);
                int result = jsonObject.optInt("result");
                if (result != LifeConstant.CMD_RET_SUCCESS) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, result));
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 设置结果转发
     */
    public void doMsgReq(Object object) {
        if (object == null) {
            return;
        }
        // The type field of SettingParams holds the command number that produced the reply and
        // selects the case below.
        SettingParams settingParams = (SettingParams) object;
        // Returns on an error result, after isNoError has already shown the message dialog.
        if (!isNoError(settingParams)) {
            return;
        }
        switch (settingParams.getType()) {
            case 1050733:
                if (settingParams != null) {
                    String params = settingParams.getParams();
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        int result = jsonObject.optInt("result");
                        if (result == LifeConstant.CMD_RET_SUCCESS) {
                            // The value sits under "param". A param object holding protect_time 30
                            // sets protectTime to 30 and shows "30" followed by the minute label.
                            JSONObject jsonDet = jsonObject.optJSONObject("param");
                            if (jsonDet != null) {
                                protectTime = jsonDet.optInt("protect_time");
                                TextView view = remindView.getTimeView();
                                if (view != null) {
                                    view.setText(String.format("%d%s", protectTime, mContext.getString(R.string.smartlife_protect_minute)));
                                }
                            }
                        } else {
                            showMsgDialog(ErrorMsgManager.getString(mContext, result));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1050734:
                // This case reads nothing from the reply. It applies the minutes that
                // updateRobotProtectInfo recorded before sending.
                protectTime = pendingProtectTime;
                TextView view = remindView.getTimeView();
                if (view != null) {
                    view.setText(String.format("%d%s", protectTime, mContext.getString(R.string.smartlife_protect_minute)));
                }
                // Announces the change to receivers of this action, then queries again so
                // protectTime and the label end with the robot's own value. The query shows
                // loading again.
                BroadcastManager.sendAction(mContext, "com.veldevel.life.protet.info");
                queryRobotProtectInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the dialog and then nulls it, so openTimeView builds a fresh one next time.
     */
    public void closeWindow() {
        if (windowDialog != null) {
            windowDialog.hide();
            windowDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The dialog is only hidden here and kept, so the next openTimeView reuses it.
        if (windowDialog != null) {
            windowDialog.hide();
        }
        // The row view's tag holds its ItemData, and its id (for example 15) goes straight to
        // updateRobotProtectInfo.
        WindowDialog.ItemData item = (WindowDialog.ItemData) view.getTag();
        if (item != null) {
            updateRobotProtectInfo(item.getItemId());
        }
    }
}
