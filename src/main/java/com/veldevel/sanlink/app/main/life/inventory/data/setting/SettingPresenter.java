/*
 * Drives a daily-inventory settings screen: it reads and writes a reminder on/off switch, start
 * and end times and a reminder text, and it shows and deletes a list of speech reminders. Outgoing
 * requests take one of two paths chosen by Constant.isTest: when it is false they are wrapped by
 * sendCmd as Settings commands carrying MAIN_CMD plus a sub-command, and when it is true they go
 * through NetApi's queryInventory, addInventory and updateInventory. Replies to Settings commands
 * arrive in handlerResponse and are dispatched on sub_cmd by doMsgReq, while NetApi replies arrive
 * in handlerServerResponse as InventoryInfo of type 1 (settings) or 4 (speech list). Shared fields
 * connect the steps: isEnabled, msgId (update or add), timeType (which field the time wheel fills)
 * and speechTextItem (the item awaiting delete confirmation).
 */
package com.veldevel.sanlink.app.main.life.inventory.data.setting;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.veldevel.net.AddInventory;
import com.veldevel.net.InventoryInfo;
import com.veldevel.net.InventoryItem;
import com.veldevel.net.NetApi;
import com.veldevel.net.QueryInventory;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.net.UpdateInventory;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.dialog.WheelDialog;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.view.RemindDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingPresenter extends BasePresenter implements WheelDialog.WheelDialogCallback {
    /**
     * View that supplies the form values and receives results, loading state and messages.
     */
    private ISettingView iSettingView;

    /**
     * Sub-command codes sent inside a Settings request; doMsgReq compares the reply's sub_cmd
     * field against these same values.
     */
    private int GET_PARAM_INVENTORY = 3147776;//远程获取获取设置
    private int SET_PARAM_INVENTORY = 3147777;//远程推送设置
    private int GET_LIST_INVENTORY = 3147778;//远程获取语音设置列表
    private int DEL_LIST_INVENTORY = 3147781;//删除单个语音提醒
    private int ENABLED_INVENTORY = 3213312;//开启和关闭每日清点提醒

    /**
     * Used as the Settings type on every sendCmd request; doMsgReq handles only replies whose type
     * equals it.
     */
    private int MAIN_CMD = 3145984;
    /**
     * Built lazily on first use in showConfirmDialog, then reused.
     */
    private RemindDialog mExitDialog;
    /**
     * 1 means on and 0 means off. It is toggled by clickCheckBox, overwritten by server replies
     * and sent as inventory_enabled by setData.
     */
    private int isEnabled = 0;
    /**
     * Id of the stored settings record, taken from a type-1 InventoryInfo reply; a value above 0
     * makes setData update that record instead of adding a new one.
     */
    private int msgId = 0;
    private String remind_text;
    private String inventory_start_time;
    private String inventory_end_time;
    private WheelDialog timeWheelDialog;
    /**
     * 1 routes the picked time to the start field and any other value to the end field; it is read
     * in callback.
     */
    private int timeType = 1;

    public SettingPresenter(Context context, ISettingView iSettingView) {
        super(context);
        this.iSettingView = iSettingView;
    }

    /**
     * 获取信息
     */
    public void queryData() {
        if (!Constant.isTest) {
            Map<String, String> params = new HashMap<>();
            // An empty map serialises to "{}", so the request carries only the sub-command.
            String paramsStr = new JSONObject(params).toString();
            // A nonzero return means the send was refused locally; the code is turned into a
            // message and no loading indicator is shown.
            int result = sendCmd(GET_PARAM_INVENTORY, paramsStr, getSeq());
            if (result != 0) {
                iSettingView.onFailed(ErrorMsgManager.getString(mContext, result));
            } else {
                iSettingView.showLoadding();
            }
        } else {
            //开关设置
            QueryInventory queryInventory = new QueryInventory();
            queryInventory.setCompanyId(LifeConstant.CURRENT_COMPANY);
            queryInventory.setType(1);
            queryInventory.setUid(LifeConstant.CURRENT_UID);
            queryInventory.setTime(0);
            int result = NetApi.getInstance().queryInventory(queryInventory, getSeq(queryInventory));
            if (result != 0) {
                iSettingView.onFailed(ErrorMsgManager.getString(mContext, result));
            } else {
                iSettingView.showLoadding();
            }
            //语音列表
            QueryInventory queryInventoryList = new QueryInventory();
            queryInventoryList.setCompanyId(LifeConstant.CURRENT_COMPANY);
            queryInventoryList.setType(4);
            queryInventoryList.setUid(LifeConstant.CURRENT_UID);
            queryInventoryList.setTime(0);
            int listResult = NetApi.getInstance().queryInventory(queryInventoryList, getSeq(queryInventoryList));
            if (listResult != 0) {
                iSettingView.onFailed(ErrorMsgManager.getString(mContext, listResult));
            } else {
                iSettingView.showLoadding();
            }
        }


    }

    /**
     * Reads the start time, end time and text from the view and rejects a start later than the
     * end. Equal times pass. It then sends these values together with isEnabled, either as a
     * Settings command or as a NetApi add or update.
     */
    public void setData() {
        Map<String, Object> params = new HashMap<>();
        inventory_start_time = iSettingView.getStart();
        inventory_end_time = iSettingView.getEnd();
        remind_text = iSettingView.getSpeechText();
        // Runs when either time is set. If one of them is empty, parsing it throws ParseException,
        // which is caught and printed, and the values are sent without the order check.
        if (!TextUtils.isEmpty(inventory_start_time) || !TextUtils.isEmpty(inventory_end_time)) {//假如设置了时间，那么开始时间必须小于结束时间
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                Date start = sdf.parse(inventory_start_time);
                Date end = sdf.parse(inventory_end_time);
                // Hours are compared first and minutes only on a tie. For example, 09:30 to 09:15
                // has equal hours and 15 < 30, so it is rejected; 09:30 to 09:30 is accepted.
                if (end.getHours() < start.getHours()) {
                    iSettingView.onFailed(R.string.start_time_should_less_than_end);
                    return;
                }
                if (end.getHours() == start.getHours()) {
                    if (end.getMinutes() < start.getMinutes()) {
                        iSettingView.onFailed(R.string.start_time_should_less_than_end);
                        return;
                    }
                }
            } catch (ParseException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
        params.put("inventory_enabled", isEnabled);
        params.put("inventory_start_time", inventory_start_time);
        params.put("inventory_end_time", inventory_end_time);
        params.put("remind_text", remind_text);
        // These keys are the ones read back by doMsgReq and handlerServerResponse.
        String paramsStr = new JSONObject(params).toString();
        if (!Constant.isTest) {
            int result = sendCmd(SET_PARAM_INVENTORY, paramsStr, getSeq());
            if (result != 0) {
                iSettingView.onFailed(ErrorMsgManager.getString(mContext, result));
            } else {
                iSettingView.showLoadding();
            }
        } else {
            int result = 0;
            // msgId stays 0 until a type-1 reply sets it, so a save made before any reply adds a
            // record.
            if (msgId > 0) {//修改
                UpdateInventory update = new UpdateInventory();
                update.setCompanyId(LifeConstant.CURRENT_COMPANY);
                update.setType(1);
                update.setUid(LifeConstant.CURRENT_UID);
                update.setMsgId(msgId);
                update.setData(paramsStr);
                result = NetApi.getInstance().updateInventory(update, getSeq(update));
            } else {//添加
                AddInventory add = new AddInventory();
                add.setCompanyId(LifeConstant.CURRENT_COMPANY);
                add.setType(1);
                add.setUid(LifeConstant.CURRENT_UID);
                add.setData(paramsStr);
                result = NetApi.getInstance().addInventory(add, getSeq(add));
            }
            if (result != 0) {
                iSettingView.onFailed(ErrorMsgManager.getString(mContext, result));
            } else {
                iSettingView.showLoadding();
            }
        }

    }

    /**
     * 发送命令
     */
    private int sendCmd(int subCmd, String paramsStr, long seq) {
        Settings setting = new Settings();
        setting.setPackageName("com.veldevel.dailyinventory");
        setting.setUid(LifeConstant.CURRENT_UID);
        setting.setCompanyId(LifeConstant.CURRENT_COMPANY);
        setting.setType(MAIN_CMD);
        setting.setSubCmd(subCmd);
        setting.setParams(paramsStr);
        setting.setCompanyMode((setting.getCompanyId() == 0) ? 0 : 1);
        return NetApi.getInstance().onSendSettingCMD(setting, seq);
    }


    /**
     * Hides loading, then drops any reply whose seq has no stored request object. Removing the key
     * ensures each seq is processed once. Result 0 goes to doMsgReq; any other result is shown as
     * an error message.
     */
    public void handlerResponse(JniResponse response) {
        iSettingView.hideLoadding();
        Object object = getObject(response.getSeq());
        if (object == null) {
            return;
        }
        removeKey(response.getSeq());
        switch (response.getResult()) {
            case 0:
                doMsgReq(response.getObj());
                break;
            default:
                removeKey(response.getSeq());
                iSettingView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
                break;
        }
    }

    /**
     * Expects a SettingParams. isNoError checks the result embedded in its JSON first, and only
     * MAIN_CMD replies are then dispatched by sub_cmd.
     */
    public void doMsgReq(Object obj) {
        if (obj == null) return;
        SettingParams params = (SettingParams) obj;
        if (!isNoError(params)) return;
        int cmd = params.getType();
        if (cmd == MAIN_CMD) {
            try {
                JSONObject jsonObject = new JSONObject(params.getParams());
                // getInt throws JSONException when sub_cmd is absent; this is caught below, so no
                // view update happens.
                int sub_cmd = jsonObject.getInt("sub_cmd");
                if (sub_cmd == GET_PARAM_INVENTORY) {//获取开关
                    // Settings may arrive under "data" or "params"; "data" wins when both are
                    // present.
                    JSONObject param = jsonObject.optJSONObject("data");
                    if (param == null) {
                        param = jsonObject.optJSONObject("params");
                    }
                    if (param != null) {
                        isEnabled = param.optInt("inventory_enabled");
                        String startTime = param.optString("inventory_start_time");
                        String endTime = param.optString("inventory_end_time");
                        String remindText = param.optString("remind_text");
                        iSettingView.setStart(startTime);
                        iSettingView.setEnd(endTime);
                        iSettingView.setSpeechText(remindText);
                        iSettingView.getCheckBtn()
                                .setImageResource(isEnabled == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
                    }

                } else if (sub_cmd == GET_LIST_INVENTORY) {//获取语音提醒列表
                    dealListData(jsonObject);
                } else if (sub_cmd == DEL_LIST_INVENTORY) {//删除单个语音提醒列表
                    // After a successful delete, the list is fetched again instead of removing the
                    // row locally.
                    queryListData();
                } else if (sub_cmd == ENABLED_INVENTORY || sub_cmd == SET_PARAM_INVENTORY) {//推送开关状态

                    // The success text is shown through onFailed, the same message channel used
                    // for errors.
                    iSettingView.onFailed(R.string.qh_success_do);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }

    /**
     * Builds SpeechTextItems from the "data" array of {id, speech_text} objects. A missing or
     * empty array yields an empty list, which still replaces the view's list.
     */
    private void dealListData(JSONObject jsonObject) {
        List<SpeechTextItem> mDataList;
        mDataList = new ArrayList<>();
        SpeechTextItem item;
        int id;
        String speech_text;
        JSONArray array = jsonObject.optJSONArray("data");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject text_item = array.optJSONObject(i);
                id = text_item.optInt("id");
                speech_text = text_item.optString("speech_text");
                item = new SpeechTextItem();
                item.setId(id);
                item.setSpeechText(speech_text);
                mDataList.add(item);
            }
        }
        iSettingView.setSpeechList(mDataList);
    }

    /**
     * A missing result field defaults to 1 and is compared with CMD_RET_SUCCESS. Null params, or
     * params that fail to parse as JSON, count as no error and return true.
     */
    public boolean isNoError(SettingParams params) {
        if (params != null) {
            String paramStr = params.getParams();
            try {
                JSONObject temp = new JSONObject(paramStr);
                int res = temp.optInt("result", 1);
                if (res != LifeConstant.CMD_RET_SUCCESS) {
                    iSettingView.onFailed(ErrorMsgManager.getString(mContext, res));
                    return false;
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
        return true;
    }

    /**
     * Changes only the local value and the icon; the new value is sent with the next setData.
     */
    public void clickCheckBox() {
        isEnabled = (isEnabled == 1) ? 0 : 1;
        iSettingView.getCheckBtn()
                .setImageResource(isEnabled == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
    }

    /**
     * Set by deleteInventoryInfo and read when the confirm button is clicked. Because the listener
     * reads the field at click time, the single reused dialog deletes the most recently tapped
     * item.
     */
    SpeechTextItem speechTextItem;

    /**
     * 显示提醒对话框
     */
    public void showConfirmDialog() {
        if (mExitDialog == null) {
            mExitDialog = new RemindDialog(mContext);
            mExitDialog.setDialogMessage(mContext.getString(R.string.inventory_del_qestion_confirm));
            mExitDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mExitDialog.dismiss();
                    confirmDelete(speechTextItem);
                }
            });
        }
        mExitDialog.show();
    }

    /**
     * The tag is set on the delete icon by SpeechTextAdapter.getView; tags of any other type are
     * ignored.
     */
    public void deleteInventoryInfo(View view) {
        Object object = view.getTag();
        if (object instanceof SpeechTextItem) {
            speechTextItem = (SpeechTextItem) object;
            showConfirmDialog();
        }

    }

    /**
     * Sends {"id": ...} with DEL_LIST_INVENTORY. A successful reply makes doMsgReq call
     * queryListData.
     */
    public void confirmDelete(SpeechTextItem object) {
        if (object == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("id", object.getId());
        String paramsStr = new JSONObject(params).toString();
        int result = sendCmd(DEL_LIST_INVENTORY, paramsStr, getSeq());
        if (result != 0) {
            iSettingView.onFailed(ErrorMsgManager.getString(mContext, result));
        } else {
            iSettingView.showLoadding();
        }
    }

    /**
     * 开始时间
     */
    public void selectTimeOne() {
        // Set before showing the dialog so that callback writes the picked time into the start
        // field.
        timeType = 1;
        String inventoryStartTime = iSettingView.getStart();
        // One dialog is shared with selectTimeTwo, so the title and type are reset on every call;
        // the other method may have changed them.
        if (timeWheelDialog == null) {
            timeWheelDialog = new WheelDialog(mContext);
            timeWheelDialog.setCanEmpty(false);
            timeWheelDialog.setTitle(mContext.getString(R.string.inventory_reminder_start_time));
            timeWheelDialog.setWheelDialogCallback(this);
            timeWheelDialog.initHours();
        }
        timeWheelDialog.setTitle(mContext.getString(R.string.inventory_reminder_start_time));
        timeWheelDialog.setType(1);
        timeWheelDialog.show();
        // If the current text does not parse, parseCalendar returns the current time, so the wheel
        // opens at now.
        Calendar oneTime = parseCalendar(inventoryStartTime);
        timeWheelDialog.setHours(oneTime.get(Calendar.HOUR_OF_DAY), oneTime.get(Calendar.MINUTE));
    }

    /**
     * 结束时间
     */
    public void selectTimeTwo() {
        timeType = 2;
        String inventoryEndTime = iSettingView.getEnd();
        if (timeWheelDialog == null) {
            timeWheelDialog = new WheelDialog(mContext);
            timeWheelDialog.setCanEmpty(false);
            timeWheelDialog.setTitle(mContext.getString(R.string.inventory_reminder_end_time));
            timeWheelDialog.setWheelDialogCallback(this);
            timeWheelDialog.initHours();
        }
        timeWheelDialog.setTitle(mContext.getString(R.string.inventory_reminder_end_time));
        timeWheelDialog.setType(1);
        timeWheelDialog.show();
        Calendar twoTime = parseCalendar(inventoryEndTime);
        timeWheelDialog.setHours(twoTime.get(Calendar.HOUR_OF_DAY), twoTime.get(Calendar.MINUTE));
    }

    /**
     * Parses "HH:mm" into a Calendar. For example, "08:45" gives HOUR_OF_DAY 8 and MINUTE 45. On
     * ParseException the calendar keeps the current date and time.
     */
    public Calendar parseCalendar(String timeStr) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            calendar.setTime(sdf.parse(timeStr));
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return calendar;
    }

    @Override
    public void callback(String result) {
        if (timeType == 1) {
            iSettingView.setStart(result);
        } else {
            iSettingView.setEnd(result);
        }
    }

    /**
     * 开启每日清点关闭
     */
    public void enabledInventory() {
        // The JSON body is empty; the sub-command alone identifies the request.
        Map<String, String> params = new HashMap<>();
        String paramsStr = new JSONObject(params).toString();
        int result = sendCmd(ENABLED_INVENTORY, paramsStr, getSeq());
        if (result != 0) {
            iSettingView.onFailed(ErrorMsgManager.getString(mContext, result));
        } else {
            iSettingView.showLoadding();
        }
    }

    /**
     * Handles NetApi replies. On success, replies with cmd 184, 185 or 187 trigger a full
     * queryData refresh instead of being parsed.
     */
    public void handlerServerResponse(JniResponse response) {
        iSettingView.hideLoadding();
        switch (response.getResult()) {
            case 0:
                if (response.getCmd() == 185 ||
                        response.getCmd() == 184 || response.getCmd() == 187) {
                    queryData();
                    return;
                }
                Object obj = response.getObj();
                if (obj instanceof InventoryInfo) {
                    InventoryInfo info = (InventoryInfo) obj;
                    // Type 1 carries settings records. Each item overwrites the fields and msgId,
                    // so the last item in the list wins.
                    if (info.getType() == 1) {
                        ArrayList<InventoryItem> update = info.getInventoryItems();
                        if (update == null) {
                            return;
                        }
                        for (InventoryItem item : update) {
                            msgId = item.getMsgId();
                            String jsonStr = item.getData();
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                isEnabled = jsonObject.optInt("inventory_enabled");
                                String startTime = jsonObject.optString("inventory_start_time");
                                String endTime = jsonObject.optString("inventory_end_time");
                                String remindText = jsonObject.optString("remind_text");
                                iSettingView.setStart(startTime);
                                iSettingView.setEnd(endTime);
                                iSettingView.setSpeechText(remindText);
                                iSettingView.getCheckBtn()
                                        .setImageResource(isEnabled == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
                                // A settings record may also embed a "data" array, which is shown
                                // as the speech list.
                                if (jsonObject.optJSONArray("data") != null) {
                                    dealListData(jsonObject);
                                }
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    } else if (info.getType() == 4) {
                        ArrayList<InventoryItem> update = info.getInventoryItems();
                        if (update == null) {
                            return;
                        }
                        List<SpeechTextItem> mDataList = new ArrayList<>();
                        SpeechTextItem item;
                        int id;
                        String speech_text;
                        for (InventoryItem kItem : update) {
                            id = kItem.getMsgId();
                            String jsonStr = kItem.getData();
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                speech_text = jsonObject.optString("speech_text");
                                item = new SpeechTextItem();
                                item.setId(id);
                                item.setSpeechText(speech_text);
                                mDataList.add(item);
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                        iSettingView.setSpeechList(mDataList);
                    }
                }
                break;
            default:
                removeKey(response.getSeq());
                iSettingView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
                break;
        }
    }

    /**
     * Sends a request only when Constant.isTest is false; the reply is rendered by dealListData
     * through handlerResponse.
     */
    public void queryListData() {
        if (!Constant.isTest) {
            sendCmd(GET_LIST_INVENTORY, "{}", getSeq());
        }
    }
}
