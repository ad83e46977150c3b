/*
 * Builds add or update requests for a text entry, sends them through NetApi, and turns the
 * asynchronous reply into view callbacks. saveData reads the text and type from the view and the
 * entry from EditTextInfoActivity.textInfo, encodes them as JSON and sends them with a sequence
 * number. handlerResponse later matches the reply by that sequence, and isNoError screens its
 * result code. doMsgReq then reports success when the reply's sub_cmd is one of the two that were
 * sent.
 */
package com.veldevel.sanlink.app.main.life.zhiyin.config.guide.edit;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.zhiyin.config.guide.TextInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EditTextInfoActivity 的主持者
 */
public class EditTextInfoPresenter extends BasePresenter {
    private IEditTextInfoView iEditTextInfoView;
    /**
     * Command type used for every request here; doMsgReq ignores replies of any other type.
     */
    private int MAIN_CMD = 0x300100;
    private int ADD_PARAMS = 0x200898;
    private int SET_PARAMS = 0x200899;

    public EditTextInfoPresenter(Context context, IEditTextInfoView iEditTextInfoView) {
        super(context);
        this.iEditTextInfoView = iEditTextInfoView;
    }

    public void saveData() {
        if (TextUtils.isEmpty(iEditTextInfoView.getContext())) {
            iEditTextInfoView.onFailed(R.string.content_is_null);
            return;
        }

        // The defaults describe an add; an existing entry switches to the update subcommand and
        // its own id.
        int method_id = ADD_PARAMS;
        int id = 0; // 添加
        if (EditTextInfoActivity.textInfo != null) {
            method_id = SET_PARAMS;
            id = EditTextInfoActivity.textInfo.getId();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("type", iEditTextInfoView.getType());
        map.put("text_speech", iEditTextInfoView.getContext());
        // For a new entry of type 1 with text "Hello" this gives
        // {"id":0,"type":1,"text_speech":"Hello"}, with no fixed key order.
        JSONObject jsonObject = new JSONObject(map);
        String params = jsonObject.toString();

        int ret = sendCmd(method_id, params, getSeq());
        // A non-zero return means the send itself failed, so no reply is expected and the dialog
        // is hidden. On zero the dialog stays open until handlerResponse.
        if (ret != 0) {
            iEditTextInfoView.onFailed(ErrorMsgManager.getString(mContext, ret));
            iEditTextInfoView.hideLoadding();
        } else {
            iEditTextInfoView.showLoadding();
        }
    }

    private int sendCmd(int subCmd, String params, long seq) {
        Settings settings = new Settings();
        settings.setPackageName("com.qihancloud.zhiyin");
        settings.setUid(LifeConstant.CURRENT_UID);
        settings.setCompanyId(LifeConstant.CURRENT_COMPANY);
        settings.setType(MAIN_CMD);
        settings.setSubCmd(subCmd);
        settings.setParams(params);
        // Company id 0 gives mode 0, and any other id gives mode 1.
        settings.setCompanyMode(settings.getCompanyId() == 0 ? 0 : 1);
        return NetApi.getInstance().onSendSettingCMD(settings, seq);
    }

    public void handlerResponse(JniResponse response) {
        // Hidden before the sequence check, so even an unmatched reply closes the dialog.
        iEditTextInfoView.hideLoadding();
        Object o = getObject(response.getSeq());
        // Replies whose sequence has no stored object are dropped here.
        if (o == null) {
            return;
        }
        removeKey(response.getSeq());
        if (response.getResult() == 0) {
            doMsgReq(response.getObj());
        } else {
            removeKey(response.getSeq());
            iEditTextInfoView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    public boolean isNoError(SettingParams params) {
        if (params != null) {
            String s = params.getParams();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(s);
                // A missing "result" key is read as 1. The success constant and the two listed
                // codes pass; any other value shows its error text and stops processing.
                int result = jsonObject.optInt("result", 1);
                if (result != LifeConstant.CMD_RET_SUCCESS
                        && result != 41217
                        && result != 40961) {
                    iEditTextInfoView.onFailed(ErrorMsgManager.getString(mContext, result));
                    return false;
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // Null params, or text that is not valid JSON, also count as no error.
        return true;
    }

    public void doMsgReq(Object obj) {
        if (obj == null) {
            return;
        }
        SettingParams params = (SettingParams) obj;
        if (!isNoError(params)) {
            return;
        }
        if (params.getType() == MAIN_CMD) {
            try {
                JSONObject jsonObject = new JSONObject(params.getParams());
                // getInt throws when "sub_cmd" is missing; the catch logs it and nothing is
                // reported.
                int sub_cmd = jsonObject.getInt("sub_cmd");
                if (sub_cmd == SET_PARAMS || ADD_PARAMS == sub_cmd) {
                    iEditTextInfoView.onFailed(R.string.qh_success_do);
                    iEditTextInfoView.onSuccess();
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Null means a new entry, so the field is left as it is.
     */
    public void initInfo(TextInfo textInfo) {
        if (textInfo != null) {
            iEditTextInfoView.setContext(textInfo.getText_speech());
        }
    }
}
