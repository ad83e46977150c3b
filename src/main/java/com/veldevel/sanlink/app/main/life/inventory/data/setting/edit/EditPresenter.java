/*
 * Turns the edit screen's question into a save request and turns the replies into success or
 * failure calls on the view. saveData builds a JSON body with speech_text and id. It then either
 * wraps that body in a Settings command under the main command code with an add or update
 * sub-command, or, when Constant.isTest is set, sends an AddInventory or UpdateInventory object
 * through NetApi. A zero return shows the loading dialog, and a nonzero one is mapped to a message
 * by ErrorMsgManager. Replies come back through handlerResponse, which then reads sub_cmd from the
 * reply params, or through handlerServerResponse, which looks only at the result code.
 */
package com.veldevel.sanlink.app.main.life.inventory.data.setting.edit;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.net.AddInventory;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.net.UpdateInventory;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.inventory.data.setting.SpeechTextItem;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.view.CommBottomPopWindow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPresenter extends BasePresenter {
    private EditView editInventoryView;
    private int ADD_PARAM_INVENTORY = 0x300803;
    private int UPDATE_PARAM_INVENTORY = 0x300804;
    private int MAIN_CMD = 0x300100;
    private CommBottomPopWindow mUserPopupWindow;

    public EditPresenter(Context context, EditView view) {
        super(context);
        this.editInventoryView = view;
    }

    public void saveData() {
        // The sub-command follows the view's edit flag: add by default, update when isEdit is
        // true.
        int subCmd = ADD_PARAM_INVENTORY;
        if (editInventoryView.isEdit())
            subCmd = UPDATE_PARAM_INVENTORY;
        // getQuestion trims the text, so empty or whitespace-only input stops here and nothing is
        // sent.
        if (TextUtils.isEmpty(editInventoryView.getQuestion())) {
            editInventoryView.onFailed(R.string.qh_not_empty);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("speech_text", editInventoryView.getQuestion());
        // The id is 0 when the screen has no item to edit.
        params.put("id", editInventoryView.getId());
        String json = new JSONObject(params).toString();
        if (!Constant.isTest) {
            int ret = sendCmd(subCmd, json, getSeq());
            if (ret != 0)
                editInventoryView.onFailed(ErrorMsgManager.getString(mContext, ret));
            else
                editInventoryView.showLoadding();
        } else {
            int ret;
            // This branch picks update or add from the id rather than the edit flag: id 7 builds
            // an update with message id 7, and id 0 builds an add.
            if (editInventoryView.getId() > 0) {
                UpdateInventory updateInventory = new UpdateInventory();
                updateInventory.setCompanyId(LifeConstant.CURRENT_COMPANY);
                updateInventory.setType(4);
                updateInventory.setUid(LifeConstant.CURRENT_UID);
                updateInventory.setMsgId(editInventoryView.getId());
                updateInventory.setData(json);
                ret = NetApi.getInstance().updateInventory(updateInventory, getSeq(updateInventory));
            } else {
                AddInventory addInventory = new AddInventory();
                addInventory.setCompanyId(LifeConstant.CURRENT_COMPANY);
                addInventory.setType(4);
                addInventory.setUid(LifeConstant.CURRENT_UID);
                addInventory.setData(json);
                ret = NetApi.getInstance().addInventory(addInventory, getSeq(addInventory));
            }
            if (ret != 0)
                editInventoryView.onFailed(ErrorMsgManager.getString(mContext, ret));
            else
                editInventoryView.showLoadding();
        }
    }

    /**
     * 发送指令
     *
     * @param subCmd
     * @param json
     * @param seq
     * @return
     */
    private int sendCmd(int subCmd, String json, long seq) {
        Settings settings = new Settings();
        settings.setPackageName("com.veldevel.dailyinventory");
        settings.setUid(LifeConstant.CURRENT_UID);
        settings.setCompanyId(LifeConstant.CURRENT_COMPANY);
        settings.setType(MAIN_CMD);
        settings.setSubCmd(subCmd);
        settings.setParams(json);
        // A company id of 0 gives company mode 0; any other id gives mode 1.
        settings.setCompanyMode(settings.getCompanyId() == 0 ? 0 : 1);
        return NetApi.getInstance().onSendSettingCMD(settings, seq);
    }


    //***********response**********

    public void handlerResponse(JniResponse response) {
        editInventoryView.hideLoadding();
        // A sequence number with no registered request, such as one already removed, is ignored
        // after the loading dialog is hidden.
        if (getObject(response.getSeq()) == null) return;
        removeKey(response.getSeq());
        if (response.getResult() == 0) {
            doMsgReq(response.getObj());
        } else {
            removeKey(response.getSeq());
            editInventoryView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    /**
     * 消息业务处理
     */
    public void doMsgReq(Object o) {
        if (o == null) return;
        SettingParams rspBean = (SettingParams) o;
        // isNoError reports its own failure message, so this only returns.
        if (!isNoError(rspBean)) return;
        if (rspBean.getType() == MAIN_CMD) {
            try {
                JSONObject object = new JSONObject(rspBean.getParams());
                // getInt throws when sub_cmd is missing, which lands in the catch and produces no
                // callback.
                int cmd = object.getInt("sub_cmd");
                if (cmd == ADD_PARAM_INVENTORY) {
                    editInventoryView.onSuccess();
                } else if (cmd == UPDATE_PARAM_INVENTORY) {
                    editInventoryView.onSuccess();
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    /**
     * 本地判断是否是正确回调
     *
     * @param o
     * @return
     */
    public boolean isNoError(SettingParams o) {
        if (o != null) {
            String params = o.getParams();
            try {
                JSONObject object = new JSONObject(params);
                // A params object with no result field counts as result 1 and is compared with
                // LifeConstant.CMD_RET_SUCCESS like any other code.
                int ret = object.optInt("result", 1);
                if (ret != LifeConstant.CMD_RET_SUCCESS) {
                    editInventoryView.onFailed(ErrorMsgManager.getString(mContext, ret));
                    return false;
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return true;
    }

    /**
     * 设置接口的回调数据
     *
     * @param info
     */
    public void setSpeechInfo(SpeechTextItem info) {
        if (info != null) {
            editInventoryView.setQuestion(info.getSpeechText());
        }
    }

    public void handlerServerResponse(JniResponse response) {
        editInventoryView.hideLoadding();
        // Unlike handlerResponse, this path does not look up the sequence number before reporting
        // success.
        if (response.getResult() == 0) {
            editInventoryView.onSuccess();
        } else {
            removeKey(response.getSeq());
            editInventoryView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }
}
