/*
 * Presenter for the inventory settings screen. It loads the question list for the current
 * inventory type, deletes a question after the user confirms in a dialog, and sends an enable
 * command, reporting progress and errors through InventorySettingView. When Constant.isTest is
 * false, requests go out as a generic settings command: MAIN_CMD plus a sub-command and JSON
 * params. Their replies reach handlerResponse and doMsgReq. Otherwise dedicated NetApi calls are
 * used, and their replies reach handlerServerResponse and handlerDeleteResponse. Every accepted
 * send shows the loading indicator and every handler hides it first; a successful delete calls
 * queryData again so the list reloads.
 */
package com.veldevel.sanlink.app.main.life.inventory.data;

import android.content.Context;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.net.DeleteInventory;
import com.veldevel.net.InventoryItem;
import com.veldevel.net.NetApi;
import com.veldevel.net.QueryInventory;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.inventory.InventoryInfo;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventorySettingPresenter extends BasePresenter {

    /**
     * Receives every result, error and loading change; assigned once in the constructor.
     */
    private InventorySettingView inventorySettingView;

    /**
     * doMsgReq compares a reply's type with this code and its "sub_cmd" with the three codes below
     * to decide which branch handles it.
     */
    private int MAIN_CMD = 0x300100; // cmd 主命令码
    private int GET_PARAM_INVENTORY = 0x20088F; // 获取盘点参数
    private int DEL_PARAM_INVENTORY = 0x200892; // 删除盘点问题
    private int ENABLED_INVENTORY = 0x310800; // 每日每周开启

    /**
     * Starts at 1 and is sent as "inventory_type" in both the query and the delete params, so
     * setInventoryType changes what both requests address.
     */
    private int inventoryType = 1;
    /**
     * Created on the first showConfirmDialog call and reused after that.
     */
    private RemindDialog mExitDialog;
    /**
     * Holds the item picked in deleteInventoryInfo. The dialog's listener reads this field at
     * click time, so the reused dialog always deletes the most recently tagged item.
     */
    InventoryInfo inventoryInfo;

    public InventorySettingPresenter(Context context, InventorySettingView view) {
        super(context);
        this.inventorySettingView = view;
    }


    /**
     * Pushes the type to the view before sending, so the screen matches the request before the
     * asynchronous reply arrives.
     */
    public void queryData() {
        inventorySettingView.setInventoryType(inventoryType);
        int result;
        if (!Constant.isTest) {
            Map<String, Object> map = new HashMap<>();
            map.put("inventory_type", inventoryType); // 盘点类型
            JSONObject object = new JSONObject(map);
            // Sends params such as {"inventory_type":1} under GET_PARAM_INVENTORY; the reply is
            // parsed in doMsgReq.
            result = sendCmd(GET_PARAM_INVENTORY, object.toString(), getSeq());
            // A nonzero return means the send itself was refused. The code is shown as a message,
            // and loading is only shown when the send was accepted, which matches the hideLoadding
            // in each handler.
            if (result != 0) { // 发送失败信息提示
                inventorySettingView.onFailed(ErrorMsgManager.getString(mContext, result));
            } else {
                inventorySettingView.showLoadding();
            }
        } else {
            // Builds a QueryInventory of type 2 for the current company and user; the reply goes
            // to handlerServerResponse, which only accepts type 2.
            QueryInventory queryInventory = new QueryInventory();
            queryInventory.setCompanyId(LifeConstant.CURRENT_COMPANY);
            queryInventory.setType(2);
            queryInventory.setUid(LifeConstant.CURRENT_UID);
            // Milliseconds divided by 1000 and truncated, e.g. 5,999 ms gives 5 seconds.
            int time=(int)(System.currentTimeMillis()/1000);
            queryInventory.setTime(time);
            result=NetApi.getInstance().queryInventory(queryInventory, getSeq(queryInventory));
            if (result != 0) { // 发送失败信息提示
                inventorySettingView.onFailed(ErrorMsgManager.getString(mContext, result));
            } else {
                inventorySettingView.showLoadding();
            }
        }

    }

    /**
     * Wraps a sub-command and its JSON params in a Settings envelope for the
     * "com.veldevel.dailyinventory" package with MAIN_CMD as its type. It returns NetApi's send
     * code, which callers treat as accepted only when it is 0.
     */
    private int sendCmd(int subCmd, String params, long seq) {
        Settings settings = new Settings();
        settings.setPackageName("com.veldevel.dailyinventory");
        settings.setUid(LifeConstant.CURRENT_UID); // 用户账号
        settings.setCompanyId(LifeConstant.CURRENT_COMPANY); // 公司主账号
        // Derived from the company id: 0 gives mode 0, any other id gives mode 1.
        settings.setCompanyMode(settings.getCompanyId() == 0 ? 0 : 1);// 0是个人模式 1是公司模式
        settings.setType(MAIN_CMD);
        settings.setSubCmd(subCmd);
        settings.setParams(params);

        return NetApi.getInstance().onSendSettingCMD(settings, seq);
    }

    /**
     * 设置每日或每周选项
     *
     * @param type 盘点类型
     */
    public void setInventoryType(int type) {
        // Stored before queryData runs, because queryData reads this field to build its request.
        this.inventoryType = type;
        queryData();
        inventorySettingView.setInventoryType(type);
    }

    public int getInventoryType() {
        return inventoryType;
    }


    /**
     * Handles replies to settings commands. Loading is hidden first, even when the reply is then
     * ignored. If getObject finds nothing stored for the sequence, handling ends without any
     * message.
     */
    public void handlerResponse(JniResponse response) {
        inventorySettingView.hideLoadding();
        Object obj = getObject(response.getSeq()); // 获取命令发送时的存在的对象
        if (obj == null) {
            return;
        }
        // The sequence key is released before dispatch, on both the success and the error path.
        removeKey(response.getSeq()); // 移除params key
        if (response.getResult() == 0) { // 命令发送成功
            doMsgReq(response.getObj());
        } else { // 数据返回出错信息
            removeKey(response.getSeq());
            inventorySettingView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    /**
     * 处理命令返回结果数据
     *
     * @param obj 命令返回的结果数据
     */
    public void doMsgReq(Object obj) {
        // The cast below assumes a settings reply object. isNoError must pass before the
        // sub-command is read, so an error result never reaches the list or delete branches.
        if (obj == null) {
            return;
        }
        SettingParams params = (SettingParams) obj;
        if (!isNoError(params)) {
            return;
        }
        if (params.getType() == MAIN_CMD) { // 主命令码对应
            try {
                JSONObject object = new JSONObject(params.getParams());
                // getInt throws if "sub_cmd" is missing. The catch below only logs, so the view is
                // left unchanged.
                int cmd = object.getInt("sub_cmd"); // 获取子命令码
                if (cmd == GET_PARAM_INVENTORY) { // 获取盘点数据问题返回

                    List<InventoryInfo> list = new ArrayList<>();
                    // A missing "data" array still sends an empty list to the view, which clears
                    // the displayed questions.
                    JSONArray array = object.optJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject dataObj = array.optJSONObject(i);

                            // The opt* getters default missing fields to 0 or "", e.g.
                            // {"id":7,"question":"q"} gives id 7, question_type 0 and answer "".
                            int id = dataObj.optInt("id");
                            int question_type = dataObj.optInt("question_type");
                            int unit_type = dataObj.optInt("unit_type");
                            String question = dataObj.optString("question");
                            String answer = dataObj.optString("answer");
                            long time = dataObj.optLong("time");

                            InventoryInfo inventoryInfo = new InventoryInfo();
                            inventoryInfo.setTime(time);
                            inventoryInfo.setAnswer(answer);
                            inventoryInfo.setQuestion(question);
                            inventoryInfo.setQuestionType(question_type);
                            inventoryInfo.setId(id);
                            inventoryInfo.setUnitType(unit_type);

                            list.add(inventoryInfo);
                        }
                    }
                    inventorySettingView.setInventoryInfo(list);
                } else if (cmd == DEL_PARAM_INVENTORY) { // 删除问题返回
                    // Re-queries with the current type so the list reflects the deletion.
                    queryData();
                } else if (cmd == ENABLED_INVENTORY) { // 每日每周开启状态返回
                    // Reports the success string through onFailed, the view's message channel.
                    inventorySettingView.onFailed(R.string.qh_success_do);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * 判断返回数据是否有异常
     */
    public boolean isNoError(SettingParams params) {
        // Reads "result" from the params JSON, and a missing field counts as 1. Any value other
        // than LifeConstant.CMD_RET_SUCCESS is shown and returns false, e.g. {"result":5} shows
        // the message for 5. Null params or unparsable JSON return true.
        if (params != null) {
            String str = params.getParams();
            try {
                JSONObject jsonObject = new JSONObject(str);
                int errorCode = jsonObject.optInt("result", 1);
                if (errorCode != LifeConstant.CMD_RET_SUCCESS) { // 数据返回出错信息
                    inventorySettingView.onFailed(ErrorMsgManager.getString(mContext, errorCode));
                    return false;
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return true;
    }

    /**
     * 删除问题确认框
     */
    public void showConfirmDialog() {
        // The listener is bound once, but it reads the inventoryInfo field only when clicked, not
        // when it is created.
        if (mExitDialog == null) {
            mExitDialog = new RemindDialog(mContext);
            mExitDialog.setDialogMessage(mContext.getString(R.string.inventory_del_qestion_confirm));
            mExitDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitDialog.dismiss();
                    confirmDelete(inventoryInfo);
                }
            });
        }
        mExitDialog.show();
    }

    /**
     * 删除盘点信息
     *
     * @param view 要删除的条目对应的视图
     */
    public void deleteInventoryInfo(View view) {
        // Only a view whose tag is an InventoryInfo opens the dialog; any other tag does nothing.
        Object o = view.getTag();
        if (o instanceof InventoryInfo) {
            inventoryInfo = (InventoryInfo) o;
            showConfirmDialog();
        }
    }


    public void confirmDelete(InventoryInfo inventoryInfo) {

        // A null item sends nothing and shows no message.
        if (inventoryInfo == null) return;
        int result;

        if (!Constant.isTest) {
            Map<String, Object> map = new HashMap<>();
            map.put("inventory_type", inventoryType); // 盘点类型
            // The server locates the question by inventory type and id together, so both are sent.
            map.put("id", inventoryInfo.getId()); // 要删除的问题id
            JSONObject object = new JSONObject(map);
            result = sendCmd(DEL_PARAM_INVENTORY, object.toString(), getSeq());
            if (result != 0) { // 发送失败信息提示
                inventorySettingView.onFailed(ErrorMsgManager.getString(mContext, result));
            } else {
                inventorySettingView.showLoadding();
            }
        } else {
            // Sends a DeleteInventory of type 2 with the item's id as msgId; the reply goes to
            // handlerDeleteResponse.
            DeleteInventory deleteInventory = new DeleteInventory();
            deleteInventory.setCompanyId(LifeConstant.CURRENT_COMPANY);
            deleteInventory.setType(2);
            deleteInventory.setMsgId(inventoryInfo.getId());
            deleteInventory.setUid(LifeConstant.CURRENT_UID);
            result = NetApi.getInstance().deleteInventory(deleteInventory, getSeq(deleteInventory));
            if (result != 0) { // 发送失败信息提示
                inventorySettingView.onFailed(ErrorMsgManager.getString(mContext, result));
            } else {
                inventorySettingView.showLoadding();
            }
        }

    }

    public void enabledInventory() {
        Map<String, Object> map = new HashMap<>();
        // An empty map serialises to "{}", so this command carries no parameters; it does not
        // branch on Constant.isTest.
        JSONObject object = new JSONObject(map);
        int result = sendCmd(ENABLED_INVENTORY, object.toString(), getSeq());
        if (result != 0) { // 发送失败信息提示
            inventorySettingView.onFailed(ErrorMsgManager.getString(mContext, result));
        } else {
            inventorySettingView.showLoadding();
        }
    }

    /**
     * Accepts only a com.veldevel.net.InventoryInfo of type 2; any other success object leaves the
     * view as it was. A null item list also skips the update.
     */
    public void handlerServerResponse(JniResponse response) {
        inventorySettingView.hideLoadding();
        int result = response.getResult();
        if (result == 0) { // 命令发送成功
            Object object = response.getObj();
            if (object instanceof com.veldevel.net.InventoryInfo) {
                com.veldevel.net.InventoryInfo inventoryInfo = (com.veldevel.net.InventoryInfo) object;
                if (inventoryInfo.getType() == 2) {
                    ArrayList<InventoryItem> inventoryItems=inventoryInfo.getInventoryItems();
                    if(inventoryItems != null) {
                        List<InventoryInfo> list = new ArrayList<>();
                        for (InventoryItem item :inventoryItems) {
                            int msgId = item.getMsgId();
                            String data = item.getData();
                            try {
                                // A parse failure skips only that item and the others are still
                                // listed.
                                JSONObject dataObj = new JSONObject(data);
                                dataObj.optInt("id");
                                int question_type = dataObj.optInt("question_type");
                                int unit_type = dataObj.optInt("unit_type");
                                String question = dataObj.optString("question");
                                String answer = dataObj.optString("answer");
                                long time = dataObj.optLong("time");

                                InventoryInfo info = new InventoryInfo();
                                info.setTime(time);
                                info.setAnswer(answer);
                                info.setQuestion(question);
                                info.setQuestionType(question_type);
                                // The id comes from the item's msgId, the same value confirmDelete
                                // later sends back as msgId in the test path.
                                info.setId(msgId);
                                info.setUnitType(unit_type);

                                list.add(info);
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                        inventorySettingView.setInventoryInfo(list);
                    }
                }
            }
        } else { // 数据返回出错信息
            // On error the sequence key is released and the code is shown as a message.
            removeKey(response.getSeq());
            inventorySettingView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    public void handlerDeleteResponse(JniResponse response) {
        inventorySettingView.hideLoadding();
        int result = response.getResult();
        if (result == 0) { // 命令发送成功
            // A successful delete reloads the list, just as the DEL_PARAM_INVENTORY branch of
            // doMsgReq does.
            queryData();
        } else { // 数据返回出错信息
            removeKey(response.getSeq());
            inventorySettingView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }


    }
}
