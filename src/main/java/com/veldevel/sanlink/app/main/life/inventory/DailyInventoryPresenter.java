/*
 * Fetches daily inventory entries for a date and pushes them to a DailyInventoryView. queryData
 * clears the view and sends one of two requests, both tagged by a sequence number from getSeq.
 * When Constant.isTest is false it sends a settings command carrying inventory_type and date;
 * otherwise it sends a QueryInventory. Replies return through handlerResponse for the command path
 * and handlerServerResponse for the query path. Each reply's JSON is turned into InventoryInfo
 * items for setInventory. currentTime and inventoryType persist between calls, so queryData() with
 * no argument repeats the last date under whatever type is current.
 */
package com.veldevel.sanlink.app.main.life.inventory;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.net.InventoryItem;
import com.veldevel.net.NetApi;
import com.veldevel.net.QueryInventory;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.IndicatorBean;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyInventoryPresenter extends BasePresenter {
    /**
     * Sent as the settings sub-command, and doMsgReq only parses replies whose sub_cmd equals it.
     */
    private int GET_PARAM_INVENTORY = 2099342;//盘点信息
    /**
     * Settings type for every command from sendCmd. Replies are only parsed when their type equals
     * this.
     */
    private int MAIN_CMD = 3145984;//主命令
    /**
     * Stays 0 until setInventoryType is called; the activity sets it to page index plus one.
     */
    private int inventoryType = 0;
    /**
     * Last queried date, in seconds.
     */
    private long currentTime = 0;
    private DailyInventoryView dailyInventoryView;

    public DailyInventoryPresenter(Context context, DailyInventoryView dailyInventoryView) {
        super(context);
        this.dailyInventoryView = dailyInventoryView;
    }

    /**
     * Converts a millisecond string to seconds, e.g. "1500000" gives 1500. A non-numeric string
     * throws NumberFormatException, which is not caught here.
     */
    public void queryData(String time) {
        queryData(Long.parseLong(time) / 1000);
    }

    public int getInventoryType() {
        return inventoryType;
    }

    public void setInventoryType(int inventoryType) {
        this.inventoryType = inventoryType;
    }

    public void queryData() {
        queryData(currentTime);
    }

    public void queryData(long dateTime) {
        // Stored before sending so that queryData() can repeat this date later.
        currentTime = dateTime;

        // Clears the shown list right away, so the previous day's entries are gone while the
        // request is pending.
        dailyInventoryView.setInventory(new ArrayList<InventoryInfo>(), inventoryType);

        if (!Constant.isTest) {
            Map<String, Object> map = new HashMap<>();
            map.put("inventory_type", inventoryType);
            // The command carries the date in milliseconds again, e.g. 1500 seconds becomes
            // 1500000.
            map.put("date", dateTime * 1000);

            // getSeq receives the type as an Integer. handlerResponse gets that object back
            // through getObject and passes it to doMsgReq as the flag.
            int cmdResult = sendCmd(GET_PARAM_INVENTORY, new JSONObject(map).toString(), getSeq(Integer.valueOf(inventoryType)));
            // A nonzero send result shows an error message and skips the loading dialog.
            if (cmdResult != 0) {
                dailyInventoryView.onFailed(ErrorMsgManager.getString(mContext, cmdResult));
            } else {
                dailyInventoryView.showLoadding();
            }
        } else {
            QueryInventory queryInventory = new QueryInventory();
            queryInventory.setCompanyId(LifeConstant.CURRENT_COMPANY);
            // handlerServerResponse only accepts results whose type is 3, which matches this
            // request.
            queryInventory.setType(3);
            queryInventory.setUid(LifeConstant.CURRENT_UID);
            // The query path sends the seconds value narrowed to int.
            queryInventory.setTime((int) dateTime);
            int result = NetApi.getInstance().queryInventory(queryInventory, getSeq(queryInventory));
            if (result != 0) {
                dailyInventoryView.onFailed(ErrorMsgManager.getString(mContext, result));
            } else {
                dailyInventoryView.showLoadding();
            }
        }

    }


    /**
     * Wraps a sub-command and its JSON params in a Settings under MAIN_CMD. companyMode is 0 when
     * the company id is 0 and 1 otherwise.
     */
    private int sendCmd(int type, String cmd, long seq) {
        Settings settings = new Settings();
        settings.setPackageName("com.veldevel.dailyinventory");
        settings.setUid(LifeConstant.CURRENT_UID);
        settings.setCompanyId(LifeConstant.CURRENT_COMPANY);
        settings.setType(MAIN_CMD);
        settings.setSubCmd(type);
        settings.setParams(cmd);
        settings.setCompanyMode(settings.getCompanyId() == 0 ? 0 : 1);
        return NetApi.getInstance().onSendSettingCMD(settings, seq);
    }


    public void handlerResponse(JniResponse jniResponse) {

        // Loading is hidden before the sequence check, so even an unmatched reply closes the
        // dialog.
        dailyInventoryView.hideLoadding();

        Object obj = getObject(jniResponse.getSeq());
        // A reply whose seq has no stored object is dropped; this covers unknown and already
        // handled seqs.
        if (obj == null) return;

        // The key is removed before processing, so a duplicate reply with the same seq is ignored.
        removeKey(jniResponse.getSeq());


        if (jniResponse.getResult() == 0) {
            doMsgReq(jniResponse.getObj(), obj);
        } else {
            removeKey(jniResponse.getSeq());
            dailyInventoryView.onFailed(ErrorMsgManager.getString(mContext, jniResponse.getResult()));
        }
    }

    /**
     * flag is the object stored for the request's seq. When it is an Integer, it replaces the
     * current inventoryType as the type passed to setInventory.
     */
    public void doMsgReq(Object obj, Object flag) {
        if (obj == null) return;

        int type = inventoryType;

        SettingParams params = (SettingParams) obj;
        // isNoError has already shown the error message when it returns false.
        if (!isNoError(params)) return;

        if (params.getType() == MAIN_CMD) {
            try {
                JSONObject object = new JSONObject(params.getParams());
                if (object.getInt("sub_cmd") == GET_PARAM_INVENTORY) {
                    List<InventoryInfo> inventoryInfos = new ArrayList<>();

                    // A missing or non-array data field still leads to setInventory with an empty
                    // list, so the empty text shows.
                    JSONArray jsonArray = object.optJSONArray("data");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject inventoryObj = jsonArray.optJSONObject(i);

                            int id = inventoryObj.optInt("id");
                            String question = inventoryObj.optString("question");
                            String answer = inventoryObj.optString("answer");
                            long time = inventoryObj.optLong("time");

                            InventoryInfo inventoryInfo = new InventoryInfo();
                            inventoryInfo.setTime(time);
                            inventoryInfo.setAnswer(answer);
                            inventoryInfo.setQuestion(question);
                            inventoryInfo.setId(id);

                            inventoryInfos.add(inventoryInfo);
                        }
                    }

                    int dataFlag = type;
                    if (flag instanceof Integer) {
                        dataFlag = (Integer) flag;
                    }
                    dailyInventoryView.setInventory(inventoryInfos, dataFlag);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

    }

    //判断是否为错误返回
    public boolean isNoError(SettingParams params) {
        // Null params and params that fail to parse both count as no error, and the parse failure
        // is only printed. A missing result field reads as 1 before it is compared with
        // CMD_RET_SUCCESS.
        if (params != null) {
            String param = params.getParams();
            try {
                JSONObject object = new JSONObject(param);
                int ret = object.optInt("result", 1);
                if (ret != LifeConstant.CMD_RET_SUCCESS) {
                    dailyInventoryView.onFailed(ErrorMsgManager.getString(mContext, ret));
                    return false;
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return true;
    }

    /**
     * Builds size indicator beans with only the first selected, after sizing the grid. For
     * example, size 3 gives selected, unselected, unselected.
     */
    public void initIndicator(int size) {
        resetIndicatorGridView(size);
        ArrayList<IndicatorBean> indicatorBeans = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            IndicatorBean bean = new IndicatorBean();
            bean.isSelected = i == 0;
            indicatorBeans.add(bean);
        }
        dailyInventoryView.setIndicatorList(indicatorBeans);
    }

    private void resetIndicatorGridView(int size) {
        dailyInventoryView.getIndicatorGridView().setNumColumns(size);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Width leaves room for size dots of 10dp with 10dp gaps between them. For example, size 3
        // gives 5 units, or 50dp converted to pixels.
        layoutParams.width = ScreenUtil.dip2px(10.0f) * (size * 2 - 1);
        layoutParams.height = ScreenUtil.dip2px(10.0f);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.bottomMargin = ScreenUtil.dip2px(20.0f);
        dailyInventoryView.getIndicatorGridView().setLayoutParams(layoutParams);
    }


    /**
     * Handles the QueryInventory path without any seq lookup, so every successful reply of this
     * kind updates the list. Only an InventoryInfo of type 3 with a non-null item list is used.
     * Each item's data string is parsed as JSON, an item whose JSON fails is skipped, and the id
     * comes from the item's msg id.
     */
    public void handlerServerResponse(JniResponse jniResponse) {
        dailyInventoryView.hideLoadding();
        if (jniResponse.getResult() == 0) {
            Object obj = jniResponse.getObj();
            if (obj instanceof com.veldevel.net.InventoryInfo) {
                com.veldevel.net.InventoryInfo inventoryInfo = (com.veldevel.net.InventoryInfo) obj;
                if (inventoryInfo.getType() == 3) {
                    ArrayList<InventoryItem> inventoryItems = inventoryInfo.getInventoryItems();
                    if (inventoryItems != null) {
                        List<InventoryInfo> inventoryInfos = new ArrayList<>();
                        for (InventoryItem inventoryItem : inventoryItems) {
                            int id = inventoryItem.getMsgId();
                            String data = inventoryItem.getData();
                            try {
                                JSONObject object = new JSONObject(data);
                                String question = object.optString("question");
                                String answer = object.optString("answer");
                                long time = object.optLong("time");
                                InventoryInfo inventoryInfo1 = new InventoryInfo();
                                inventoryInfo1.setTime(time);
                                inventoryInfo1.setAnswer(answer);
                                inventoryInfo1.setQuestion(question);
                                inventoryInfo1.setId(id);

                                inventoryInfos.add(inventoryInfo1);
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                        // Uses the current inventoryType, since this path has no per-request flag.
                        dailyInventoryView.setInventory(inventoryInfos, inventoryType);
                    }
                }
            }
        } else {
            // On failure the seq key is removed and the error message shown; loading was already
            // hidden above.
            removeKey(jniResponse.getSeq());
            dailyInventoryView.onFailed(ErrorMsgManager.getString(mContext, jniResponse.getResult()));
        }

    }
}
