/*
 * Drives the add/edit screen for one inventory question. It fills the view from an existing
 * InventoryInfo and lets the user pick the question type and the unit type from one shared bottom
 * popup. On save it builds a JSON payload from the view's fields. Depending on Constant.isTest,
 * the payload goes out either as a sub-command wrapped in a Settings object or as an
 * AddInventory/UpdateInventory request. The call's return code then decides between an immediate
 * failure message and a loading indicator. Replies arrive later through handlerResponse or
 * handlerServerResponse, which hide the loading indicator and report success or failure to the
 * view.
 */
package com.veldevel.sanlink.app.main.life.inventory.data.edit;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.net.AddInventory;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.net.UpdateInventory;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.inventory.InventoryInfo;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.CompanyUtil;
import com.veldevel.sanlink.view.CommBottomPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInventoryPresenter extends BasePresenter {

    /**
     * Sub-command codes sent inside the settings command; doMsgReq compares the reply's sub_cmd
     * against these same two values to recognise an add or an update reply.
     */
    private int ADD_PARAM_INVENTORY = 2099344;
    private int UPDATE_PARAM_INVENTORY = 2099345;

    /**
     * Command type set on every Settings request by sendCmd; doMsgReq only inspects replies whose
     * type equals it.
     */
    private int MAIN_CMD = 3145984;

    private EditInventoryView editInventoryView;
    /**
     * One popup serves both selector bars; showPopWindow replaces its items on every open.
     */
    private CommBottomPopWindow mUserPopupWindow;


    /**
     * 问题盘点的问题类型
    */
    private int questionType = 1;

    /**
     * Indexed by questionType - 1, so type 1 maps to index 0 and type 2 to index 1; this order
     * must match the items showPopWindow adds for the question-type bar, because selectPosition
     * and setInventoryInfo both rely on it.
     */
    int[] resIds = new int[]{R.string.inventory_add_qestion_type_question,R.string
            .inventory_add_qestion_type_count};

    /**
     * 标记点击条目
     */
    private int currentType = 0;


    /**
     * The popup is built here, so showPopWindow can use it without a null check.
     */
    public EditInventoryPresenter(Context context, EditInventoryView editInventoryView) {
        super(context);
        this.editInventoryView = editInventoryView;
        initPopWindow();
    }
    /**
     * Creates the popup only once; its initial items are replaced by showPopWindow before it is
     * shown. Dismissing it restores full window alpha, undoing the 0.7 dimming, and choosing an
     * item forwards its position to selectPosition.
     */
    public void initPopWindow() {
        if (mUserPopupWindow == null) {
            mUserPopupWindow = new CommBottomPopWindow<>(mContext);
            List<String> list = new ArrayList<>();
            list.add(mContext.getString(R.string.add_from_contact));
            list.add(mContext.getString(R.string.add_from_company_member));
            mUserPopupWindow.initPopItem(CompanyUtil.getObjectList(list));
            mUserPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    ScreenUtil.setAlpha((Activity) mContext, 1.0f);
                }
            });
            mUserPopupWindow.setPopListener(new CommBottomPopWindow.PopWindowListener() {
                @Override
                public void onPopSelected(int position, boolean isLeft) {
                    selectPosition(position);
                    mUserPopupWindow.dismiss();
                }
            });
        }
    }


    /**
     * 点击条目后dismiss显示选择的项
     *
     * @param position
     */
    private void selectPosition(int position) {
        // The meaning of the position depends on which bar opened the popup. Example: the second
        // item on the question-type bar gives position 1, so questionType becomes 2 and the label
        // comes from resIds[1]. On the count bar, the position becomes the 1-based unit type. When
        // currentType is 0, the choice is ignored.
        switch (currentType) {
            case R.id.question_type_bar://问题类型
                int typeName = resIds[position];
                questionType = position + 1;
                editInventoryView.setType(mContext.getString(typeName));
                editInventoryView.setQuestionType(questionType);
                break;
            case R.id.count_type_bar://单位类型
                editInventoryView.setCountType(position + 1);
                break;
        }
    }

    /**
     * 展示POP
     *
     * @param view
     */
    public void showPopWindow(View view) {
        List<Object> list = new ArrayList<>();
        // Reset first, so that a click from any other view leaves currentType at 0 and an empty
        // list, and selectPosition then does nothing.
        currentType = 0;
        switch (view.getId()) {
            case R.id.question_type_bar://问题类型
                currentType = R.id.question_type_bar;
                list.add(mContext.getString(R.string.inventory_add_qestion_type_question));
                list.add(mContext.getString(R.string.inventory_add_qestion_type_count));
                break;
            case R.id.count_type_bar:
                currentType = R.id.count_type_bar;
                list.add(mContext.getString(R.string.inventory_add_qestion_type_count_unit_jian));
                list.add(mContext.getString(R.string.inventory_add_qestion_type_count_unit_yuan));
                break;
        }
        // Clearing first prevents the items of the previously opened bar from piling up under the
        // new ones.
        mUserPopupWindow.clearAll();//先清除在添加
        mUserPopupWindow.initPopItem(list);
        //让软键盘隐藏再展示
        KeyboardUtil.hideSoftInput((Activity) mContext);
        //弹出列表时背景变暗
        ScreenUtil.setAlpha((Activity) mContext, 0.7f);
        mUserPopupWindow.show(view);
    }



    /**
     * 保存资料
     */
    public void saveData() {

        // Add or update is chosen from the view's edit mode; this value is only used on the
        // sendCmd path.
        int cmd = ADD_PARAM_INVENTORY;
        if (editInventoryView.isEdit()) {
            cmd = UPDATE_PARAM_INVENTORY;
        }

        // TextUtils.isEmpty rejects both null and "", so no request is built without a question.
        if (TextUtils.isEmpty(editInventoryView.getQuestion())) {
            editInventoryView.onFailed(R.string.qh_not_empty);
            return;
        }

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("inventory_type", editInventoryView.getInventoryType());
        // Sent from the presenter's own field, kept in sync by selectPosition and
        // setInventoryInfo, not read back from the view.
        dataMap.put("question_type", questionType);
        dataMap.put("question", editInventoryView.getQuestion());
        dataMap.put("unit_type",editInventoryView.getCountType());
        dataMap.put("id", editInventoryView.getId());
        String params = new JSONObject(dataMap).toString();

        if(!Constant.isTest){
            // A non-zero return is turned into a message at once; zero shows the loading indicator
            // until a reply reaches one of the handler methods.
            int code = sendCmd(cmd, params, getSeq());
            if (code != 0) {
                editInventoryView.onFailed(ErrorMsgManager.getString(mContext, code));
            } else{
                editInventoryView.showLoadding();
            }
        }else{
            int code;
            // Here an id above 0 selects UpdateInventory, carrying the id as the message id;
            // otherwise AddInventory is used. Both set type 2 and the same JSON params.
            if(editInventoryView.getId() > 0){
                UpdateInventory update = new UpdateInventory();
                update.setCompanyId(LifeConstant.CURRENT_COMPANY);
                update.setType(2);
                update.setUid(LifeConstant.CURRENT_UID);
                update.setMsgId(editInventoryView.getId());
                update.setData(params);
                code = NetApi.getInstance().updateInventory(update,getSeq(update));
            }else{
                AddInventory add = new AddInventory();
                add.setCompanyId(LifeConstant.CURRENT_COMPANY);
                add.setType(2);
                add.setUid(LifeConstant.CURRENT_UID);
                add.setData(params);
                code = NetApi.getInstance().addInventory(add,getSeq(add));
            }

            if (code != 0) {
                editInventoryView.onFailed(ErrorMsgManager.getString(mContext, code));
            } else{
                editInventoryView.showLoadding();
            }
        }

    }

    /**
     * Wraps params in a Settings object, with MAIN_CMD as the type and cmd as the sub-command.
     * Company mode is 0 when the company id is 0 and 1 otherwise. NetApi's return code is passed
     * back unchanged.
     */
    private int sendCmd(int cmd, String params, long seq) {
        Settings setting = new Settings();
        setting.setPackageName("com.veldevel.dailyinventory");
        setting.setUid(LifeConstant.CURRENT_UID);
        setting.setCompanyId(LifeConstant.CURRENT_COMPANY);
        setting.setType(MAIN_CMD);
        setting.setSubCmd(cmd);
        setting.setParams(params);
        setting.setCompanyMode(setting.getCompanyId() == 0 ? 0 : 1);
        return NetApi.getInstance().onSendSettingCMD(setting, seq);
    }

    public void handlerResponse(JniResponse response) {
        // Hidden before any check, so the indicator also clears for replies that are then dropped.
        editInventoryView.hideLoadding();

        // A sequence number for which getObject returns null is dropped.
        if (getObject(response.getSeq()) == null) {
            return;
        }
        // The key is removed before the result is checked, so each sequence number is handled
        // once.
        removeKey(response.getSeq());
        if(response.getResult() == 0){
            doMsgReq(response.getObj());
        } else {
            removeKey(response.getSeq());
            editInventoryView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    /**
     * The reply object is cast to SettingParams. isNoError shows its own failure message. A
     * success callback fires only when the type is MAIN_CMD and sub_cmd equals one of the two
     * codes. A missing sub_cmd throws inside the try, is logged, and gives the view no callback.
     */
    public void doMsgReq(Object obj) {
        if (obj == null)
            return;
        SettingParams params = (SettingParams) obj;
        if (!isNoError(params))
            return;
        if (params.getType() == MAIN_CMD) {
            try {
                JSONObject jsonObject = new JSONObject(params.getParams());
                int subCmd = jsonObject.getInt("sub_cmd");
                if (subCmd == ADD_PARAM_INVENTORY) {
                    editInventoryView.onSuccess();//执行添加成功回调
                } else if (subCmd == UPDATE_PARAM_INVENTORY) {
                    editInventoryView.onSuccess();//执行编辑成功回调
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Reads "result" from the params JSON and defaults it to 1 when it is absent. Any value other
     * than CMD_RET_SUCCESS shows the mapped message and returns false. A null result or
     * unparseable JSON returns true.
     */
    public boolean isNoError(SettingParams result) {
        if (result != null) {
            String jsonStr = result.getParams();
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                int resultCode = jsonObj.optInt("result", 1);
                if (resultCode != LifeConstant.CMD_RET_SUCCESS) {
                    editInventoryView.onFailed(ErrorMsgManager.getString(mContext, resultCode));
                    return false;
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return true;
    }


    /**
     * The stored question type is 1-based; for example, 2 picks resIds[1] as the label. A null
     * info leaves both the view and questionType unchanged.
     */
    public void setInventoryInfo(InventoryInfo inventoryInfo){
        if (inventoryInfo != null){
            questionType = inventoryInfo.getQuestionType();
            editInventoryView.setQuestion(inventoryInfo.getQuestion());
            editInventoryView.setType(mContext.getString(resIds[inventoryInfo.getQuestionType() - 1]));
            editInventoryView.setQuestionType(inventoryInfo.getQuestionType());
            editInventoryView.setCountType(inventoryInfo.getUnitType());
        }
    }

    /**
     * Unlike handlerResponse, this does no sequence lookup: a zero result goes straight to
     * onSuccess, and any other result drops the key and shows the mapped error.
     */
    public void handlerServerResponse(JniResponse response) {
        editInventoryView.hideLoadding();
        if(response.getResult() == 0){
            editInventoryView.onSuccess();//执行成功回调
        }else{
            removeKey(response.getSeq());
            editInventoryView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }

    }
}
