/*
 * Reads and writes two on/off lock settings for the zhiyin package. Every request goes through
 * sendCmd under one main command code, with a sub-command for get or set. Replies come back
 * through handlerResponse, then isNoError, then doMsgReq. A get reply stores both flags and sets
 * the view's switch images. A set reply shows the success message and issues a new get, so the
 * stored flags follow the device.
 */
package com.veldevel.sanlink.app.main.life.zhiyin.config;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用配置
 */

public class ConfigPresenter extends BasePresenter {
    private int MAIN_CMD = 3145984;
    private int GET_PARAMS = 2099347;
    private int SET_PARAMS = 2099348;
    /**
     * Cached lock flags, where 1 picks the "on" image. They change only when a get reply is
     * parsed, and both are sent back in each set request.
     */
    private int exit_lock = 0;
    private int window_lock = 0;
    private IConfigView iConfigView;

    public ConfigPresenter(Context mContext, IConfigView iConfigView) {
        super(mContext);
        this.iConfigView = iConfigView;
    }

    /**
     * 获取已有配置信息
     */
    public void query() {
        // The loading dialog is shown only when the send itself returns 0. A nonzero code is
        // turned into a message, and no reply is awaited.
        int err = sendCmd(GET_PARAMS, "{}", getSeq());
        if (err != 0) {
            iConfigView.onFailed(ErrorMsgManager.getString(mContext, err));
        } else {
            iConfigView.showLoadding();
        }
    }

    /**
     * 进行配置
     */
    public void setData(int window_lock, int exit_lock) {
        Map<String, Integer> map = new HashMap<>();
        map.put("window_lock", window_lock);
        map.put("exit_lock", exit_lock);
        // The JSON is built from a HashMap, so key order in the text is not fixed. Both keys are
        // always sent, e.g. {"window_lock":1,"exit_lock":0}.
        String json = new JSONObject(map).toString();
        int err = sendCmd(SET_PARAMS, json, getSeq());
        if (err != 0) {
            iConfigView.onFailed(ErrorMsgManager.getString(mContext, err));
            iConfigView.hideLoadding();
        } else {
            iConfigView.showLoadding();
        }
    }

    /**
     * 发送配置命令
     */
    private int sendCmd(int subCmd, String json, long mSeq) {
        Settings settings = new Settings();
        settings.setPackageName("com.qihancloud.zhiyin");
        settings.setUid(LifeConstant.CURRENT_UID);
        settings.setCompanyId(LifeConstant.CURRENT_COMPANY);
        settings.setType(MAIN_CMD);
        settings.setSubCmd(subCmd);
        settings.setParams(json);
        // Company mode is 0 when the company id is 0, and 1 for any other id.
        settings.setCompanyMode(settings.getCompanyId() == 0 ? 0 : 1);
        int err = NetApi.getInstance().onSendSettingCMD(settings, mSeq);
        return err;
    }

    public void handlerResponse(JniResponse response) {
        iConfigView.hideLoadding();
        // A reply whose seq has no entry from getObject is dropped after the dialog is hidden.
        // Otherwise the key is removed, and a result of 0 goes on to parsing.
        Object obj = getObject(response.getSeq());
        if (null == obj) {
            return;
        }
        removeKey(response.getSeq());
        if (response.getResult() == 0) {
            doMsgReq(response.getObj());
        } else {
            removeKey(response.getSeq());
            iConfigView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    public boolean isNoError(SettingParams settingParams) {
        if (null != settingParams) {
            String json = settingParams.getParams();
            try {
                JSONObject jsMsg = new JSONObject(json);
                // A missing result reads as 1, so it passes only if 1 equals CMD_RET_SUCCESS;
                // 41217 and 40961 are accepted as success too. A null params object or JSON that
                // fails to parse also returns true.
                int ret = jsMsg.optInt("result", 1);
                if (ret == LifeConstant.CMD_RET_SUCCESS || ret == 41217 || ret == 40961)
                    return true;
                else {
                    iConfigView.onFailed(ErrorMsgManager.getString(mContext, ret));
                    return false;
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return true;
    }

    /**
     * 处理回包
     */
    public void doMsgReq(Object obj) {
        if (null == obj) return;
        SettingParams settingParams = (SettingParams) obj;
        if (!isNoError(settingParams)) return;
        if (settingParams.getType() == MAIN_CMD) {
            try {
                JSONObject jsMsg = new JSONObject(settingParams.getParams());
                // getInt throws if a key is missing, and the catch then ends processing. If only
                // exit_lock is missing, window_lock has already been updated but neither image
                // changes.
                int sub_cmd = jsMsg.getInt("sub_cmd");
                if (sub_cmd == GET_PARAMS) {//查询配置
                    window_lock = jsMsg.getInt("window_lock");
                    exit_lock = jsMsg.getInt("exit_lock");
                    iConfigView.setWindowButton(window_lock == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
                    iConfigView.setExitButton(exit_lock == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
                } else if (sub_cmd == SET_PARAMS) {//更改配置
                    iConfigView.onFailed(R.string.qh_success_do);
                    query();
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void exitLock() {
        // Example: with window_lock 1 and exit_lock 0, exitLock sends window_lock 1 and exit_lock
        // 1.
        int flag = exit_lock == 0 ? 1 : 0;
        setData(window_lock, flag);
    }

    public void windowLock() {
        int flag = window_lock == 0 ? 1 : 0;
        setData(flag, exit_lock);
    }
}
