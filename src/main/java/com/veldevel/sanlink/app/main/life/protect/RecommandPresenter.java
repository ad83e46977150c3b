/*
 * Drives the recommend-setting screen: it keeps the on/off flag, sends the query and save
 * commands, and turns the replies into widget updates. Each command is built on an RxJava io
 * thread through LifeUtil.sendCmd, and a non-zero return code is shown at once as an error.
 * Otherwise the loading dialog stays up until the reply arrives through the activity's broadcast
 * receiver and reaches handlerResponse. doMsgReq sorts successful replies by type: the query reply
 * fills the app list, switch and speech text, and the save reply shows a confirmation. The flag
 * changes locally through setOpenState and only goes out when applyData calls updateInfo.
 */
package com.veldevel.sanlink.app.main.life.protect;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeAdapter;
import com.veldevel.sanlink.app.main.life.LifeAppItem;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.moreinstalled.InstalledMoreActivity;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommandPresenter extends BasePresenter {


    private RecommandView recommandView;
    private Context mContext;
    /**
     * Local switch state. setOpenState sets it on a tap and the query reply sets it on load;
     * updateInfo sends it as recommend_enabled 1 or 0.
     */
    private boolean isRecommand = false;

    public boolean isRecommand() {
        return isRecommand;
    }

    public void setRecommand(boolean recommand) {
        isRecommand = recommand;
    }
    /**
     * Only redraws the switch image from the flag; the query reply calls it after setRecommand.
     */
    public void initOpenState() {
        recommandView.getCheckBox().setImageResource(isRecommand ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
    }

    public void setOpenState(boolean open) {
        isRecommand = open;
        recommandView.getCheckBox().setImageResource(isRecommand ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
    }

    /**
     * Uses the view inside the constructor: getCheckBox must already return the switch, and
     * queryInfo shows the loading dialog and sends the query at once.
     */
    public RecommandPresenter(Context mContext, RecommandView recommandView) {
        super(mContext);
        this.mContext = mContext;
        this.recommandView = recommandView;
        initOpenState();
        queryInfo();
    }

    /**
     * Rebuilds the payload from the adapter: each item's title goes out as name and its
     * description as package. For example, title "A" with description "p.a" becomes {name=A,
     * package=p.a}. Every list entry is cast to LifeAppItem. With no adapter yet, an empty list is
     * sent, and nothing is sent while CURRENT_UID is -1.
     */
    public void applyData() {
        if (LifeConstant.CURRENT_UID == -1) {
            return;
        }
        String speechText = recommandView.getSpeechText().getText().toString();
        LifeAdapter adater = recommandView.getAdater();
        List<Map<String, String>> data = new ArrayList<>();
        if (adater != null) {
            List<Object> list = recommandView.getAdater().getList();
            for (int i = 0; i < list.size(); i++) {
                LifeAppItem lifeAppItem = (LifeAppItem) list.get(i);
                String description = lifeAppItem.getDescription();
                String title = lifeAppItem.getTitle();
                Map<String, String> item = new HashMap<>();
                item.put("name", title);
                item.put("package", description);
                data.add(item);
            }
        }
        updateInfo(speechText, data);
    }

    public void updateInfo(final String speechText, final List<Map<String, String>> mapList) {
        if (LifeConstant.CURRENT_UID == -1) {
            return;
        }
        recommandView.showLoadding();
        // Flowable.just(1) triggers a single map call on the io thread. The integer that sendCmd
        // returns is handed to the main thread.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                JSONArray jsonArray = new JSONArray(mapList);
                Map<String, Object> contentMap = new ConcurrentHashMap<>();
                // isRecommand is read when the map runs on the io thread, so the value sent is the
                // switch state at that moment.
                contentMap.put("recommend_enabled", isRecommand ? 1 : 0);
                contentMap.put("speech_text", speechText);

                // The app list goes as a nested array, e.g. [{"name":"A","package":"p.a"}], as the
                // query's reply reads it.
                contentMap.put("app_list", jsonArray);


                TaskParams task = new TaskParams();
                task.setCmd(1050736);
                long sqe = getSeq();
                return LifeUtil.sendCmd(task, LifeConstant.CURRENT_UID, sqe,
                        contentMap, LifeConstant.CURRENT_COMPANY);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer o) throws Exception {
                        // Zero leaves the loading dialog up until handlerResponse dismisses it.
                        // Any other code is turned into a message by ErrorMsgManager and ends the
                        // wait here.
                        if (o != 0) {
                            showMsgDialog(ErrorMsgManager.getString(mContext, o));
                            recommandView.dismissLoaddding();
                        }
                    }
                }));
    }

    /**
     * Sends command 1050735 with an empty body, and doMsgReq handles its reply under that same
     * case. Unlike the other commands, it takes its sequence from AndroidUtil.getSEQ instead of
     * getSeq.
     */
    public void queryInfo() {
        if (LifeConstant.CURRENT_UID == -1) {
            return;
        }
        recommandView.showLoadding();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {

                Map<String, Object> contentMap = new ConcurrentHashMap<>();
                contentMap.clear();

                TaskParams task = new TaskParams();
                task.setCmd(1050735);
                long sqe = AndroidUtil.getSEQ();
                return LifeUtil.sendCmd(task, LifeConstant.CURRENT_UID, sqe,
                        contentMap, LifeConstant.CURRENT_COMPANY);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer o) throws Exception {
                        if (o != 0) {
                            showMsgDialog(ErrorMsgManager.getString(mContext, o));
                            recommandView.dismissLoaddding();
                        }
                    }
                }));
    }

    /**
     * Sends command 1050695 asking for page 1 with page_size 10. Unlike updateInfo and queryInfo,
     * it does not return early when CURRENT_UID is -1.
     */
    public void queryRobotApps() {

        recommandView.showLoadding();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {

                Map<String, Object> contentMap = new ConcurrentHashMap<>();
                contentMap.clear();
                contentMap.put("page", 1);
                contentMap.put("page_size", 10);

                TaskParams task = new TaskParams();
                task.setCmd(1050695);
                long sqe = getSeq();
                return LifeUtil.sendCmd(task, LifeConstant.CURRENT_UID, sqe,
                        contentMap, LifeConstant.CURRENT_COMPANY);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer o) throws Exception {
                        if (o != 0) {
                            showMsgDialog(ErrorMsgManager.getString(mContext, o));
                            recommandView.dismissLoaddding();
                        }
                    }
                }));
    }
    /**
     * Handles every reply broadcast. It passes the reply's sequence to removeKey and always ends
     * the loading dialog. On result 0 it calls onSuccess and parses the payload; any other result
     * is shown as an error message.
     */
    public void handlerResponse(JniResponse response) {
        removeKey(response.getSeq());

        recommandView.dismissLoaddding();

        if (response.getResult() == 0) {
            recommandView.onSuccess();
            doMsgReq(response.getObj());
        } else {
            showMsgDialog(ErrorMsgManager.getString(mContext, response.getResult()));
            response.getResult();
        }
    }

    /**
     * Checks the result field inside the payload JSON, where a missing field reads as 0 through
     * optInt. A value other than CMD_RET_SUCCESS shows its message and returns false. A null
     * object or params that fail to parse return true, so the caller goes on to its own parsing.
     */
    public boolean isNoError(SettingParams obj) {
        if (obj != null) {
            String msg = obj.getParams();
            try {
                JSONObject reqJsonObject = new JSONObject(msg);
                int result = reqJsonObject.optInt("result");
                if (result != LifeConstant.CMD_RET_SUCCESS) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, result));
                    return false;
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return true;
    }

    /**
     * The payload must be a SettingParams; any other type throws ClassCastException. Replies that
     * fail isNoError stop here, so a branch below runs only after the inner result has matched
     * CMD_RET_SUCCESS.
     */
    public void doMsgReq(Object item) {
        if (item == null) {
            return;
        }
        SettingParams requestContent = (SettingParams) item;
        if (!isNoError(requestContent)) return;
        switch (requestContent.getType()) {
            // Reply to the save that updateInfo sends; on success it shows the saved message.
            case 1050736://设置应用 返回
                if (requestContent != null) {
                    String msg = requestContent.getParams();
                    try {
                        JSONObject reqJsonObject = new JSONObject(msg);

                        int result = reqJsonObject.optInt("result");
                        if (result == LifeConstant.CMD_RET_SUCCESS) {
                            showMsgDialog(mContext.getString(R.string.horn_save_text_content_success));


                        } else {
                            showMsgDialog(ErrorMsgManager.getString(mContext, result));
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                }
                break;
            // Reply to queryInfo; it loads the switch, the speech text and the app list into the
            // view.
            case 1050735://查询应用推荐  返回
                if (requestContent != null) {
                    String msg = requestContent.getParams();
                    try {
                        JSONObject reqJsonObject = new JSONObject(msg);

                        int result = reqJsonObject.optInt("result");
                        int recommend_enabled = 0;
                        String speech_text = "";


                        if (result == LifeConstant.CMD_RET_SUCCESS) {
                            recommend_enabled = reqJsonObject.optInt("recommend_enabled");

                            // speech_text comes first; speed_text is read only when speech_text is
                            // missing or empty.
                            speech_text = reqJsonObject.optString("speech_text");
                            if (TextUtils.isEmpty(speech_text)) {//为空时读取 speed_text
                                speech_text = reqJsonObject.optString("speed_text");
                            }

                            JSONArray apps = reqJsonObject.optJSONArray("app_list");
                            List<Object> data = new ArrayList<>();
                            // A missing app_list gives an empty list, which still replaces the
                            // shown one. An element that is not an object makes getJSONObject
                            // throw, and the catch below then skips the list, switch and text
                            // updates altogether.
                            for (int i = 0; apps != null && i < apps.length(); i++) {
                                JSONObject dataObj = apps.getJSONObject(i);
                                LifeAppItem appItem = new LifeAppItem();
                                appItem.setTitle(dataObj.optString("name"));
                                appItem.setDescription(dataObj.optString("package"));
                                appItem.setImageUrl(dataObj.optString("appImgUrl"));
                                // Each item gets type 1, its index as id and the default icon as a
                                // fallback image, as in onUpdateData.
                                appItem.setItemType(1);
                                appItem.setItemId(i);
                                appItem.setImageResId(R.mipmap.default_icon);

                                data.add(appItem);
                            }

                            recommandView.setAppList(data);
                            // Only exactly 1 turns the switch on; 0 and 2 both leave it off.
                            setRecommand(recommend_enabled == 1);
                            initOpenState();

                            EditText et = recommandView.getSpeechText();
                            if (et != null) {
                                et.setText(speech_text);
                                // Puts the cursor after the loaded text.
                                et.setSelection(et.getText().toString().length());
                            }


                        } else {
                            showMsgDialog(ErrorMsgManager.getString(mContext, result));
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                }
                break;
            default:
                break;
        }

    }

    /**
     * Hands the current list to InstalledMoreActivity through its static objects field before
     * starting it. With no adapter yet, whatever that field already holds is left as it is.
     */
    public void showAppList() {
        LifeAdapter adater = recommandView.getAdater();
        if (adater != null)
            InstalledMoreActivity.objects = adater.getList();
        InstalledMoreActivity.startActivity(mContext, true);
    }

    /**
     * Builds items from maps keyed appName, package and appImgUrl, where the query reply uses name
     * instead of appName. Items get the same type, index id and default icon as in the query
     * branch, and a missing key leaves a null field. An empty input passes an empty list on to
     * setAppList.
     */
    public void onUpdateData(List<Map<String, String>> values) {

        List<Object> data = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            Map<String, String> dataObj = values.get(i);
            LifeAppItem item = new LifeAppItem();
            item.setTitle(dataObj.get("appName"));
            item.setDescription(dataObj.get("package"));
            item.setImageUrl(dataObj.get("appImgUrl"));
            item.setItemType(1);
            item.setItemId(i);
            item.setImageResId(R.mipmap.default_icon);

            data.add(item);
        }
        recommandView.setAppList(data);
    }
}
