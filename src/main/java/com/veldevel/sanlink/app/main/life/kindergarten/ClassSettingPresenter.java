/*
 * Keeps a local copy of the class setting (turn-around on/off and its direction) and syncs it
 * through two commands sent with LifeUtil.sendCmd. Each successful send shows loading. The reply
 * comes back through handResponse, which hides loading and dispatches on the reply type: a query
 * reply redraws the switch and label, and an update reply triggers a fresh query. User actions
 * change the local fields first and then send an update carrying both values. Auto start is a
 * separate local flag that is announced by broadcast and never sent as a command.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.CompanyUtil;
import com.veldevel.sanlink.view.CommBottomPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassSettingPresenter extends BasePresenter {
    private IClassSettingView iClassSettingView;
    /**
     * This value is sent as the command and later compared with getType() of the reply, so the
     * same value routes the reply to the matching handler.
     */
    private int QUERY_CLASS_SETTING = 2099336;
    private int UPDATE_CLASS_SETTING = 2099335;
    private CommBottomPopWindow<String> mUserPopupWindow;
    /**
     * 1 means enabled; openTurnAround maps 1 to 0 and any other value to 1.
     */
    private int mIsTurnAround = 0;
    /**
     * 0 shows the left label and any other value shows the right one. A picker choice stores
     * whatever value the popup reports.
     */
    private int mTurnAroundType = 0;
    /**
     * This flag is never queried or sent as a command, and it starts as false with each new
     * presenter.
     */
    private boolean autoStart = false;

    public ClassSettingPresenter(Context context, IClassSettingView iClassSettingView) {
        super(context);
        this.iClassSettingView = iClassSettingView;
        initPopupWindow();
        if (this.iClassSettingView.getCheckBox() != null)
            this.iClassSettingView.getCheckBox().setImageResource(R.mipmap.switch_off_controls);
    }

    /**
     * Sends an empty parameter map; the reply's data object fills both fields. If sendCmd returns
     * nonzero, the mapped error text is shown and no loading dialog appears, so nothing waits for
     * a reply.
     */
    public void queryData() {
        Map<String, Object> params = new HashMap<>();
        TaskParams mTaskParams = new TaskParams();
        mTaskParams.setCmd(QUERY_CLASS_SETTING);
        mTaskParams.setObject(params);
        long seqId = getSeq(mTaskParams);
        int ret = LifeUtil.sendCmd(mTaskParams,
                LifeConstant.CURRENT_UID, seqId, params, LifeConstant.CURRENT_COMPANY);
        if (ret != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, ret));
        } else {
            iClassSettingView.showLoadding();
        }
    }

    /**
     * Sends both fields as they stand, so callers set the changed field before calling.
     */
    public void updateData() {
        Map<String, Object> params = new HashMap<>();
        TaskParams mTaskParams = new TaskParams();
        mTaskParams.setCmd(UPDATE_CLASS_SETTING);
        mTaskParams.setObject(params);
        long seqId = getSeq(mTaskParams);
        params.put("turn_around_enabled", mIsTurnAround);
        params.put("turn_around_type", mTurnAroundType);
        int ret = LifeUtil.sendCmd(mTaskParams,
                LifeConstant.CURRENT_UID, seqId, params, LifeConstant.CURRENT_COMPANY);
        if (ret != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, ret));
        } else {
            iClassSettingView.showLoadding();
        }
    }

    /**
     * Loading is hidden before any check, so a reply of another kind or one carrying an error
     * still ends the spinner. Example: an update reply whose type equals UPDATE_CLASS_SETTING and
     * whose result is success leads to queryData, which shows loading again until the query reply
     * redraws the widgets.
     */
    public void handResponse(JniResponse res) {
        iClassSettingView.hideLoadding();
        Object obj = res.getObj();
        if (obj instanceof SettingParams) {
            SettingParams params = (SettingParams) obj;
            if (!isNoError(params)) {
                return;
            }
            int type = params.getType();
            if (type == QUERY_CLASS_SETTING) {
                handleClassSetting(params);
            } else if (type == UPDATE_CLASS_SETTING) {
                handleClassSettingUpdate(params);
            }
        }
    }

    /**
     * Built once, from the constructor. The two entries are the left and right direction strings,
     * in that order.
     */
    private void initPopupWindow() {
        if (mUserPopupWindow == null) {
            mUserPopupWindow = new CommBottomPopWindow<>(mContext);
            List<String> list = new ArrayList<>();
            list.add(mContext.getString(R.string.class_setting_turn_left));
            list.add(mContext.getString(R.string.class_setting_turn_right));
            mUserPopupWindow.initPopItem(CompanyUtil.getObjectList(list));
            // Undoes the 0.7 dimming from showPopWindow whenever the popup closes, including when
            // it closes after a selection.
            mUserPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ScreenUtil.setAlpha((Activity) mContext, 1f);
                }
            });
            mUserPopupWindow.setPopListener(new CommBottomPopWindow.PopWindowListener() {
                @Override
                public void onPopSelected(int resource, boolean isOpen) {
                    onDoWhich(resource);
                    mUserPopupWindow.dismiss();
                }
            });
        }
    }


    public void openSelectWindow() {
    }

    private void onDoWhich(int type) {
        mTurnAroundType = type;
        updateData();
    }

    /**
     * Taps are ignored while the popup is open, so it is never shown twice. mContext must be an
     * Activity because it is cast for hiding the keyboard and for dimming.
     */
    public void showPopWindow(View view) {
        if (mUserPopupWindow == null || mUserPopupWindow.isShowing()) {
            return;
        } else {
            KeyboardUtil.hideSoftInput((Activity) mContext);
            ScreenUtil.setAlpha((Activity) mContext, 0.7f);
            mUserPopupWindow.show(view);
        }
    }

    /**
     * The update reply's values are not read here; instead the screen is refreshed by querying
     * again.
     */
    private void handleClassSettingUpdate(SettingParams params) {
        queryData();
    }

    /**
     * Missing keys in data read as 0, which means off and left. A missing data object throws
     * JSONException, which is printed and leaves the widgets unchanged.
     */
    private void handleClassSetting(SettingParams params) {
        if (params == null)
            return;
        String jsonStr = params.getParams();
        try {
            JSONObject resultObj = new JSONObject(jsonStr);
            // This result is checked again even though isNoError passed. JSON that could not be
            // parsed passes isNoError and then throws here.
            int ret = resultObj.optInt("result", 1);
            if (ret == LifeConstant.CMD_RET_SUCCESS) {
                JSONObject dataObj = resultObj.getJSONObject("data");
                mIsTurnAround = dataObj.optInt("turn_around_enabled");
                mTurnAroundType = dataObj.optInt("turn_around_type");
                iClassSettingView.getCheckBox().setImageResource(mIsTurnAround == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
                iClassSettingView.getTurnText().setText(mTurnAroundType == 0 ? R.string.class_setting_turn_left : R.string.class_setting_turn_right);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Returns false only when the JSON parses and its result differs from CMD_RET_SUCCESS; null
     * params and unparsable JSON count as no error. A missing result key reads as 1, so such a
     * reply passes only if CMD_RET_SUCCESS equals 1.
     */
    public boolean isNoError(SettingParams params) {
        if (params == null)
            return true;
        String jsonStr = params.getParams();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            int ret = obj.optInt("result", 1);
            if (ret != LifeConstant.CMD_RET_SUCCESS) {
                return false;
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return true;
    }

    /**
     * Flips the local flag before sending. The switch image changes only after the re-query reply
     * arrives.
     */
    public void openTurnAround() {
        mIsTurnAround = (mIsTurnAround == 1) ? 0 : 1;
        updateData();
    }

    /**
     * Without a callback the tap is ignored silently. If the callback reports not enabled,
     * onFailed shows the empty-course tip and the flag is left as it is. Otherwise each press
     * flips the flag: from false it broadcasts start and shows the stop text, and from true it
     * broadcasts stop and shows the start text.
     */
    public void autoStart() {
        FragmentCallBack callBack = iClassSettingView.getCallback();
        if (callBack == null)
            return;
        if (callBack.isEnabled()){
            autoStart = !autoStart;
            BroadcastManager.sendAction(mContext, autoStart ? "com.veldevel.auto.start" : "com.veldevel.auto.stop");
            iClassSettingView.getButton().setText(autoStart ? R.string.class_setting_teching_auto_stop : R.string.class_setting_teching_auto_start);
        }else{
            iClassSettingView.onFailed(mContext.getString(R.string.baby_teacher_course_empty_tip));
        }
    }

    /**
     * Called from the fragment's receiver on the stop action. Forcing the flag to false means the
     * next autoStart press broadcasts start, and the button shows the start text.
     */
    public void closeAutoMode(){
        autoStart = false;
        iClassSettingView.getButton().setText(autoStart ? R.string.class_setting_teching_auto_stop : R.string.class_setting_teching_auto_start);
    }

}
