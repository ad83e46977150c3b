/*
 * Drives the detail screen for one broadcast text. It loads the text and mode with command
 * 1050665, lets the user pick a speaking mode from a bottom popup or a model list, and saves edits
 * with command 1050657. Commands run on an IO thread through LifeUtil.sendCmd, which reads the
 * shared mParams map. Replies come back through handleResponse, which matches them by sequence and
 * dispatches on the command type. The fetch reply fills ID, TYPE and MODE for the later submit,
 * and the play-state reply to 1050662 decides whether editing or saving may go ahead. initView
 * must run first because it builds the popup.
 */
package com.veldevel.sanlink.app.main.life.trumpet.detail;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.trumpet.adpter.ModelAdapter;
import com.veldevel.sanlink.app.main.life.trumpet.util.ModelInfo;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.life.trumpet.view.ITrumpetDetailView;
import com.veldevel.sanlink.app.main.life.util.CustomDialogUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrumpetDetailPreseneter extends BasePresenter {
    private static final int GET_DATA_ERROR = 10;//获取数据错误
    private PopupWindow mModePop;
    /**
     * Seven mode options at indexes 0 to 6 and the cancel option at index 7, filled by
     * initPopWindows.
     */
    private TextView mModeViews[];//语气选择
    private TrumpetDetailActivity mActivity;
    private ITrumpetDetailView mView;
    private Context mContext;
    /**
     * Taken from the "id" intent extra, or -1 if it is absent; the play-state reply compares its
     * id against this value.
     */
    private int hornId = 0;//广播Id
    /**
     * Result of the last LifeUtil.sendCmd call; it is written on the IO thread and returned from
     * the map step.
     */
    private int ret = -1;
    /**
     * TYPE, MODE and ID stay -1 until a successful fetch reply sets them; toSubmit sends all
     * three.
     */
    private int TYPE = -1;//播报类型
    private int MODE = -1;//播报语气
    private int ID = -1;
    /**
     * Null until getModelData runs; doItemClick guards against that.
     */
    List<ModelInfo> modelData;//模式列表
    private int currentModelId = 0;//选中的Id
    private int chosedModelId = 0;//上次选中的Id
    private boolean havePermission = false;
    private boolean editFlag = false;//是否编辑状态

    private String hornName = "";//广播名称
    /**
     * Request parameters read by LifeUtil.sendCmd. Every sender clears and refills the map just
     * before sending, so keys from an earlier command don't reach the next one.
     */
    Map<String, Object> mParams = new HashMap<>();

    public TrumpetDetailPreseneter(TrumpetDetailActivity activity, Context context, ITrumpetDetailView view) {
        super(context);
        mActivity = activity;
        mContext = context;
        mView = view;
    }

    /**
     * A missing "id" extra gives hornId -1, and that value is sent as the id anyway.
     */
    public void initView(Intent intent) {
        hornId = intent.getIntExtra("id", -1);
        hornName = intent.getStringExtra("hornName");
        mParams.clear();
        mParams.put("id", hornId);
        // Only the id is put in mParams for the fetch; its data arrives later through
        // handleResponse.
        sendCmd(1050665);//获取广播文本
        initPopWindows();

    }

    private void sendCmd(int cmd) {
        TaskParams task = new TaskParams();
        task.setCmd(cmd);
        ThreadTask(task);
    }

    /**
     * Performs the send off the main thread and reports failure on the main thread. The
     * subscription is added to mDisposable. Only the three listed commands are sent; for any other
     * cmd, ret keeps its previous value (-1 at first) and that value is reported.
     */
    private void ThreadTask(final TaskParams task) {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        int cmd = task.getCmd();
                        switch (cmd) {
                            case 1050657://修改广播文本
                            case 1050662://查询播放状态
                            case 1050665://获取广播文本
                                // The value from getSeq is passed to LifeUtil.sendCmd as its
                                // outTime argument.
                                long outTime = getSeq(task);
                                ret = LifeUtil.sendCmd(task, LifeConstant.CURRENT_UID, outTime, mParams, LifeConstant.CURRENT_COMPANY);
                                break;

                        }
                        return ret;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Only a nonzero send result is shown here; a zero result leaves the reply
                        // to handleResponse.
                        if (integer != 0) {
                            mView.onFailed(ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }

    /**
     * 获取模式数据
     */
    public void getModelData() {
        // Rebuilds the list on each call from MODEL_ID and MODEL_CONTENT, indexed together. TYPE
        // is known only after the fetch reply. For example, with seven entries and TYPE 3, indexes
        // 3 to 6 give four models.
        modelData = new ArrayList<>();
        int i = 0;
        if (TYPE == 3){
            //该类型跳过前三种模式
            i = 3;
        }
        // The bound comes from MODEL_CONTENT, so MODEL_ID needs at least as many entries.
        for (; i < LifeConstant.MODEL_CONTENT.length; i++) {
            ModelInfo model = new ModelInfo();
            model.setUid(LifeConstant.MODEL_ID[i]);
            model.setName(mContext.getString(LifeConstant.MODEL_CONTENT[i]));
            modelData.add(model);
        }

    }

    /**
     * 提交
     */
    private void toSubmit() {
        // The request is built from the fetched ID and TYPE, the current MODE, the name from the
        // intent and the trimmed editor text; remark is fixed at 1.
        mView.openDialog();
        mParams.clear();
        mParams.put("id", ID);
        mParams.put("name", hornName);
        mParams.put("content", mView.getEditText().getText().toString().trim());
        mParams.put("type", TYPE);
        mParams.put("mode", MODE);
        mParams.put("remark", 1);
        sendCmd(1050657);
        DataStatisticsUtil.writeFunctionToDB(13, 3342, mContext);

    }

    /**
     * 显示语气
     *
     * @param mode
     */
    private void showModeContent(int mode) {
        // Modes 6 and 7 share one label, and any other value, including 1 or -1, falls back to
        // model_content_1.
        int dataContent = R.string.model_content_1;
        switch (mode) {
            case 2:
                dataContent = R.string.model_content_2;
                break;
            case 3:
                dataContent = R.string.model_content_3;
                break;
            case 4:
                dataContent = R.string.model_content_4;
                break;
            case 5:
                dataContent = R.string.model_content_5;
                break;
            case 6:
            case 7:
                dataContent = R.string.model_content_7;
                break;
        }
        mView.getChooseTv().setText(mContext.getString(R.string.model_already_chosed) + mContext.getString(dataContent));
    }

    /*处理数据*/
    public void handleDataWhenLeave() {

        // A save prompt appears only when the editor is non-empty and editFlag is set. Confirming
        // runs the same checks as a submit, so text that fails them shows a toast and the screen
        // stays open.
        final String text = mView.getEditText().getText().toString();
        if (!TextUtils.isEmpty(text)) {
            if (editFlag) {
                String content[] = {mContext.getString(R.string.horn_save_edit_content)};
                CustomDialogUtil.ShowDialog(mActivity, null, content, new CustomDialogUtil.DialogItemClickListener() {
                    @Override
                    public void confirm(String item, int position) {
                        toSaveHornCotent(text);
                    }

                    @Override
                    public void cancel() {
                        mActivity.finish();
                    }
                });
            } else {
                mActivity.finish();
            }
        } else {
            mActivity.finish();
        }

    }

    /*提交广播文本内容*/
    private void toSaveHornCotent(String text) {
        // Text of 10 to 1000 characters, counted before trimming and not all blank, goes on to the
        // punctuation check. For example, 9 characters or 12 spaces show horn_1, and 10 letters
        // with no punctuation show horn_info_1.
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show(mContext, mContext.getString(R.string.horn_content_is_null));
        } else if (!(text.length() < 10 || text.length() > 1000 || text.trim().length() == 0)) {
            // 判断输入内容是否有标点符号
            if (!LifeUtil.containsPunctuation(text)) {
                ToastUtil.show(mContext, mContext.getString(R.string.horn_info_1));
            } else {
                toSubmit();
            }
        } else {
            ToastUtil.show(mContext, mContext.getString(R.string.horn_1));
        }
    }

    /*查询播放状态*/
    public void queryPlaing() {
        // The play-state query sends an empty map; its reply decides whether editing starts or the
        // text is saved.
        mParams.clear();
        sendCmd(1050662);

    }

    /**
     * Expects getModelData to have run first, otherwise the adapter gets a null list. The stored
     * "mode" preference is read so the current choice is marked only when it matches what was
     * saved.
     */
    public ModelAdapter initModelAdapter() {
        ModelAdapter adapter = new ModelAdapter(mContext);
        adapter.setData(modelData);
        adapter.setUID(chosedModelId);
        if (currentModelId == 0 && chosedModelId != 0) {
            adapter.setImageId(R.mipmap.robot_choosed, chosedModelId);
        }
        mPreference.readSharedPreferences(mContext);
        int curModelId = mPreference.getValue("mode", -1);
        // For example, with stored 5 and current 5 the item is marked; with current 0 or stored 4,
        // nothing happens in the empty branch.
        if (currentModelId != curModelId || curModelId == 0) {
        } else {
            adapter.setImageId(R.mipmap.robot_choosed, currentModelId);
        }
        return adapter;
    }

    /**
     * A position at or beyond the list size is ignored. The chosen uid becomes both the stored
     * "mode" preference and MODE for the next submit.
     */
    public void doItemClick(int position) {
        if (modelData == null || modelData.size() <= position) {
            return;
        }
        currentModelId = modelData.get(position).getUid();
        String strAlreadyChosedModel = modelData.get(position).getName();
        mView.getChooseTv().setText(mContext.getString(R.string.model_already_chosed) + strAlreadyChosedModel);
        // Same write, put, commit sequence as the other preference updates in this class.
        mPreference.writeSharedPreferences(mContext);
        mPreference.putValue("mode", currentModelId);
        mPreference.commit();
        MODE = currentModelId;
    }

    /*获取模式列表*/
    public void getModeList(View view) {
        showModePop(view);

    }

    //显示Pop
    public void showModePop(View v) {
        // Does nothing before initView has built the popup or while it is already showing. The
        // casts require mContext to be an Activity, and the screen dims to 0.7 until the dismiss
        // listener sets it back to 1.
        if (mModePop == null || mModePop.isShowing()) {
            return;
        }
        KeyboardUtil.hideSoftInput((Activity) mContext);
        ScreenUtil.setAlpha((Activity) mContext, 0.7f);
        mModePop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * 关闭Modepop
     */
    public void dismissModePop() {
        if (mModePop != null && mModePop.isShowing()) {
            mModePop.dismiss();
        }
    }

    /**
     * 模式语气选择pop窗口初始化
     */
    private void initPopWindows() {
        // Inflated without a parent, and all eight views come from this one layout.
        View popModeView = LayoutInflater.from(mContext).inflate(R.layout.pop_trumpet_mode, null);
        mModeViews = new TextView[8];
        mModeViews[0] = (TextView) popModeView.findViewById(R.id.pop_mode_1_tv);
        mModeViews[1] = (TextView) popModeView.findViewById(R.id.pop_mode_2_tv);
        mModeViews[2] = (TextView) popModeView.findViewById(R.id.pop_mode_3_tv);
        mModeViews[3] = (TextView) popModeView.findViewById(R.id.pop_mode_4_tv);
        mModeViews[4] = (TextView) popModeView.findViewById(R.id.pop_mode_5_tv);
        mModeViews[5] = (TextView) popModeView.findViewById(R.id.pop_mode_6_tv);
        mModeViews[6] = (TextView) popModeView.findViewById(R.id.pop_mode_7_tv);
        mModeViews[7] = (TextView) popModeView.findViewById(R.id.pop_mode_cancel_tv);
        mModePop = new PopupWindow(popModeView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mModePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtil.setAlpha((Activity) mContext, 1);
            }
        });
        // The background, focus and outside-touch settings let a tap outside close the popup,
        // which also fires the dismiss listener that restores the screen alpha.
        mModePop.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.colorTransparent));
        mModePop.setFocusable(true);
        mModePop.setOutsideTouchable(true);
        mModePop.setAnimationStyle(R.style.PopBottom);
        mModePop.update();

        /*设置点击事件*/
        for (TextView view : mModeViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.pop_mode_1_tv:
                        case R.id.pop_mode_2_tv:
                        case R.id.pop_mode_3_tv:
                        case R.id.pop_mode_4_tv:
                        case R.id.pop_mode_5_tv:
                        case R.id.pop_mode_6_tv:
                        case R.id.pop_mode_7_tv:
                            String strAlreadyModeChosed = ((TextView) view).getText().toString();
                            mView.getChooseTv().setText(mContext.getString(R.string.model_already_chosed) + strAlreadyModeChosed);
                            // MODE is derived from the option's displayed text, so the popup
                            // labels must be text that SmallHornOperationUtil.getNewTrumpetMode
                            // can map.
                            MODE = SmallHornOperationUtil.getNewTrumpetMode(mContext,strAlreadyModeChosed);
                            dismissModePop();
                            break;
                        case R.id.pop_mode_cancel_tv:
                            dismissModePop();
                            break;
                    }
                }
            });
        }

    }



    /**
     * 响应广播结果
     *
     * @param reply 返回实体
     */
    public void handleResponse(final JniResponse reply) {
        // A reply is handled only if its sequence is still known; removing it means a repeat of
        // the same sequence falls to the else branch. A null or unknown reply only calls
        // mView.onSuccess and processes no data.
        if (reply != null && getObject(reply.getSeq()) != null) {
            mSeqMap.remove(reply.getSeq());
            if (reply.getResult() == 0) {
                mView.onSuccess();
                handlResult(reply.getObj());
            } else {
                mView.onFailed(ErrorMsgManager.getString(mContext, reply.getResult()));
            }
        }else {
            mView.onSuccess();
        }
    }

    /**
     * 处理响应数据
     */
    private void handlResult(Object result) {
        // The reply object is cast to SettingParams, and its type holds the command code that
        // picks the branch.
        if (result == null) {
            return;
        }
        SettingParams params = (SettingParams) result;
        int cmd = params.getType();
        switch (cmd) {
            case 1050665: //获取广播文本内容
                if (params != null) {
                    String param = params.getParams();
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        // A missing "result" key reads as -1 here and in the play-state branch,
                        // but as 0 in the save branch.
                        int resultCode = jsonObject.optInt("result", -1);
                        havePermission = true;
                        if (resultCode == LifeConstant.CMD_RET_SUCCESS) {
                            // getJSONObject throws when "item" is missing; the catch below then
                            // leaves ID, MODE and TYPE unchanged.
                            JSONObject item = jsonObject.getJSONObject("item");
                            String content = item.optString("content");
                            int id = item.optInt("id");
                            int type = item.optInt("type");
                            int mode = item.optInt("mode");
                            ID = id;
                            MODE = mode;
                            TYPE = type;
                            // Empty content leaves both text views as they were.
                            if (!TextUtils.isEmpty(content)) {
                                mView.getEditText().setText(content);
                                mView.getTextView().setText(content);
                            }
                            //写入sp
                            mPreference.writeSharedPreferences(mContext);
                            mPreference.putValue("mode", mode);
                            mPreference.commit();
                            showModeContent(mode);
                        } else {
                            ToastUtil.show(mContext, ErrorMsgManager.getString(mContext, resultCode));
                        }

                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                break;

            case 1050657://保存广播文本内容
                // Edit state is cleared on every save reply, whether it succeeded or not, before
                // the reply is parsed.
                editFlag = false;//提交后退出编辑状态
                if (params != null) {
                    String param = params.getParams();
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        int resultCode = jsonObject.optInt("result");
                        if (resultCode == LifeConstant.CMD_RET_SUCCESS) {
                            ToastUtil.show(mContext, mContext.getString(R.string.horn_save_text_content_success));
                            mView.getButton().setText(mContext.getString(R.string.alarm_edit));
                            // Gets the shared instance if mPreference is null before writing the
                            // flag.
                            if (mPreference == null)
                                mPreference = SharedPreferencesUtil.getInstance();
                            mPreference.writeSharedPreferences(mContext);
                            mPreference.putValue("checkIfUpdate", true);
                            mPreference.commit();
                            // The screen closes only after a successful save.
                            mActivity.finish();
                        } else {
                            // On failure, the error code is taken from the whole params object
                            // rather than from resultCode.
                            int errorCode = LifeUtil.getErrorCode(params);
                            SmallHornOperationUtil.showToastFromNoUIThread(mContext, errorCode, 1050657,mView.showToast());
                        }

                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }


                }
                break;

            // This reply gates both entering edit mode and saving.
            case 1050662://查询播放状态
                if (params != null) {
                    String param = params.getParams();
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        int resultCode = jsonObject.optInt("result", -1);
                        if (resultCode == LifeConstant.CMD_RET_SUCCESS) {
                            int state = jsonObject.optInt("state", -1);
                            int id = jsonObject.optInt("id", -1);
                            // State 1 or 2 for this same horn blocks editing with a toast, and
                            // editFlag stays unchanged. A different id or any other state lets it
                            // proceed.
                            if ((state == 2 || state == 1) && id == hornId) {
                                ToastUtil.show(mContext, mContext.getString(R.string.del_horn_fail));
                                return;
                            }
                            // Shows the editable field in place of the read-only text.
                            editFlag = true;
                            mView.getEditText().setVisibility(View.VISIBLE);
                            mView.getTextView().setVisibility(View.GONE);
                            // The button label picks the action: "edit" switches to editing, and
                            // anything else validates and submits. The checks here match
                            // toSaveHornCotent, but the length is measured after trimming, so ten
                            // characters wrapped in spaces pass.
                            if (mView.getButton().getText().toString().contains(mContext.getString(R.string.alarm_edit))) {
                                mView.getEditText().setEnabled(true);
                                mView.getChooseTv().setEnabled(true);
                                //可编辑
                                mView.getEditText().setFocusable(true);
                                mView.getEditText().requestFocus();
                                // Opens the keyboard for the field that just took focus.
                                KeyboardUtil.toggleSoftInput(mContext);
                                mView.getButton().setText(mContext.getString(R.string.save));
                            } else {
                                String textContent = mView.getEditText().getText().toString().trim();
                                if (TextUtils.isEmpty(textContent)) {
                                    ToastUtil.show(mContext, mContext.getString(R.string.horn_content_is_null));
                                } else if (textContent.length() < 10 || textContent.length() > 1000
                                        || textContent.trim().length() == 0) {
                                    ToastUtil.show(mContext, mContext.getString(R.string.horn_1));
                                } else {
                                    // 判断字符串是否含有标点符号
                                    if (!LifeUtil.containsPunctuation(textContent)) {
                                        ToastUtil.show(mContext, mContext.getString(R.string.horn_info_1));
                                    } else {
                                        toSubmit();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                }
                break;
        }
    }

}
