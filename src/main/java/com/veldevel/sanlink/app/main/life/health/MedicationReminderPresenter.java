/*
 * Drives the medication reminder list screen by sending paged fetch commands and edit commands
 * through LifeUtil.sendCmd on an IO thread, while a caller hands each matching JniResponse back to
 * handlerResponse. handlerResponse drops any reply whose sequence number has no stored entry, and
 * doMsgReq then routes by command type: either it parses a page of entries for the view, or it
 * refreshes the list after an edit. The paging state (page, total_page, isDone) is shared by
 * queryMedicationInfo, handlerMedicationInfo, onLoadMore and setPage. The static mMedicationInfo
 * holds the edited entry from the moment the edit is sent until its reply is handled.
 */
package com.veldevel.sanlink.app.main.life.health;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;


import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 吃药提醒
 */
public class MedicationReminderPresenter extends BasePresenter{
    /**
     * One-based page number sent as "page"; onLoadMore and handlerMedicationInfo clamp it to
     * total_page.
     */
    private int page = 1; //当前页
    private int page_size = 10; //每页显示条数
    private int total_count = 1; //数据总条数
    /**
     * Starts at 1, so calling onLoadMore before any reply moves page to 2, clamps it back to 1 and
     * sends nothing.
     */
    private int total_page = 1; //数据总页数
    private Context mContext;
    private MedicationReminderView medicationReminderView;
    /**
     * Static, so it is shared by every instance; updateReminderInfo sets it, the 2099316 reply
     * reads it and updateItem clears it.
     */
    public static MedicationInfo mMedicationInfo; //点击启用或者停止所传的信息

    /**
     * Becomes true only when a reply shows page past total_page; only setPage clears it, and while
     * it is true onLoadMore sends nothing.
     */
    private boolean isDone = false; //是否加载完成

    public MedicationReminderPresenter(Context context,MedicationReminderView medicationReminderView) {
        super(context);
        this.medicationReminderView = medicationReminderView;
        this.mContext = context;
        List<Object> list = new ArrayList<>();

        // Gives the view an empty adapter before the first fetch, so getAdapter has something to
        // return.
        medicationReminderView.setAdapter(list);
    }

    //获取服务端的数据
    public void queryMedicationInfo(){
        // On a successful send the dialog stays up until handlerResponse hides it.
        medicationReminderView.showLoadding();
            mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                        @Override
                        public Integer apply(Integer integer) throws Exception {
                            Map<String , Object> params = new ConcurrentHashMap<>();
                            // page and page_size are read when map runs on the IO thread, so they
                            // reflect any onLoadMore increment made just before.
                            params.put("page",page);
                            params.put("page_size",page_size);

                            TaskParams taskParam = new TaskParams();
                            taskParam.setCmd(2099314);
                            // Sequence number from the base class; handlerResponse looks it up
                            // with getObject to match the reply to this request.
                            long seq = getSeq(params);
                            return LifeUtil.sendCmd(taskParam, LifeConstant.CURRENT_UID, seq, params, LifeConstant.CURRENT_COMPANY);//(TaskParams, currentUid, seq, params, currentCompany)
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer ret) throws Exception {
                            // A non-zero code means the send itself failed and no reply will
                            // arrive, so the loading dialog is hidden here; on zero it stays up.
                            if (ret != 0) {
                                showMsgDialog(ErrorMsgManager.getString(mContext, ret));
                                medicationReminderView.hideLoadding();
                            }
                        }
                    }));

    }

    //响应处理
    public void handlerResponse(JniResponse response){
        // Loading and refresh stop before the sequence check, so even ignored replies clear them.
        medicationReminderView.hideLoadding();
        medicationReminderView.stopRefreshAndLoad();
        // A reply whose sequence number is unknown here, or was already handled, is ignored.
        if (getObject(response.getSeq()) == null) return;
        // Removing the key makes a second reply with the same sequence number fall into the return
        // above.
        removeKey(response.getSeq());
        if (response.getResult() == 0) {//成功
            medicationReminderView.onSuccess();
            doMsgReq(response.getObj());
        }else {
            showMsgDialog(ErrorMsgManager.getString(mContext, response.getResult()));
            // Only 105012 is singled out, and it adds nothing beyond the dialog already shown.
            switch (response.getResult()) {
                case 105012:
                    break;
            }
        }
    }

    //是否包含错误码
    public boolean isNoError(SettingParams obj){
        // A null object counts as having no error.
        if (obj !=  null){
            String data = obj.getParams();
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A missing "result" key yields 1, which is then compared with CMD_RET_SUCCESS
                // like any other code.
                int result = jsonObject.optInt("result",1);
                if (result != LifeConstant.CMD_RET_SUCCESS){
                    showMsgDialog(ErrorMsgManager.getString(mContext, result));
                   return false;
                }
            } catch (JSONException e) {
              // Unparsable params fall through to return true, so doMsgReq goes on with the reply.
              ThrowableExtension.printStackTrace(e);
            }
        }

        return true;
    }

    public void doMsgReq(Object responseObj){
        if (responseObj ==  null) return;
        // Assumes the response object is a SettingParams; any other type throws
        // ClassCastException.
        SettingParams obj = (SettingParams) responseObj;
        if (!isNoError(obj)) return;
        // The type is the command the reply answers: 2099314 for the fetch and 2099316 for the
        // edit, matching the setCmd values; other types are ignored.
        int type = obj.getType();
        switch (type){
            case 2099314: //拉取
                String data = obj.getParams();
                handlerMedicationInfo(data);
                break;
            case 2099316://修改服药信息
                // Uses the entry saved when the edit was sent, not data from the reply.
                updateItem(mMedicationInfo);
                break;
        }
    }

    /**
     * Finds the list entry whose id matches and removes it only when AddReminderActivity.isDelete
     * is set; it then notifies the adapter whenever one exists and clears mMedicationInfo.
     */
    public void updateItem(MedicationInfo newInfo){
       if (newInfo == null) return;
        MedicationAdapter adapter = medicationReminderView.getAdapter();
        if (adapter != null ){
            List<Object> list = adapter.getList();
         if (list != null && !list.isEmpty()) {
            for (Object object : list) {
                // Every list item must be a MedicationInfo or this cast throws.
                MedicationInfo info = (MedicationInfo) object;
                if (newInfo != null && info.getId() == newInfo.getId()) {
                    try {
                        if (AddReminderActivity.isDelete){
                            list.remove(object);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // Breaking right after a removal ends the for-each before its iterator
                    // advances, which would otherwise throw ConcurrentModificationException.
                    break;
                }
            }
         }
            adapter.notifyDataSetChanged();
        }
        // Cleared even when there is no adapter or no match, so a later edit reply cannot reuse a
        // stale entry.
        mMedicationInfo = null;
    }
    //解析拉取的数据
    private void handlerMedicationInfo(String data) {
        List<Object> list = new ArrayList<>();
        try {
            JSONObject respJsonObj = new JSONObject(data);
            JSONArray array = respJsonObj.optJSONArray("data_list");
            total_count = respJsonObj.optInt("total_count");
            // Example: total_count 23 with page_size 10 gives 2.3, which ceil turns into 3 pages;
            // a total_count of 0 gives 0 pages, so page 1 is set to 0 and isDone to true.
            double pages = total_count*1.0 / page_size*1.0;
            total_page = (int) Math.ceil(pages);//计算有多少页
            // A request past the last page, such as page 4 of 3, clamps page and stops further
            // loading.
            if (page > total_page){
                page = total_page;
                isDone = true;
            }

                // A missing "data_list" gives a null array, so the loop is skipped and an empty
                // list is passed on.
                for (int j = 0; array != null && j < array.length(); j++) {//解析list列表
                    JSONObject jsonObject = array.getJSONObject(j);
                    MedicationInfo info = new MedicationInfo();
                    // The opt getters return 0 or an empty string for missing keys, so incomplete
                    // entries are still added.
                    info.setId(jsonObject.optInt("id"));
                    info.setCycle(jsonObject.optInt("medication_cycle"));
                    info.setDose(jsonObject.optString("medication_dose"));
                    info.setEnabled(jsonObject.optInt("enabled"));
                    info.setName(jsonObject.optString("medication_name"));
                    info.setNotes(jsonObject.optString("medication_notes"));
                    info.setSpeech(jsonObject.optString("remind_speech"));
                    info.setTime1(jsonObject.optString("remind_one"));
                    info.setTime2(jsonObject.optString("remind_two"));
                    info.setTime3(jsonObject.optString("remind_three"));
                    list.add(info);
                }
        } catch (JSONException e) {
            // On a parse error the entries parsed so far are still handed to the view.
            ThrowableExtension.printStackTrace(e);
        }

        // Only this page's entries are passed; how they join earlier pages depends on the view's
        // setAdapter.
        medicationReminderView.setAdapter(list);
    }

    //添加服药信息
    public void addMedicationInfo(){
        AddReminderActivity.startActivity(mContext);
    }

    //点击某一条 进入详情界面
    public void onItemClick(MedicationInfo medicationInfo){
        // The chosen entry goes through a static field of AddReminderActivity rather than an
        // intent extra, and is set before the start call.
        AddReminderActivity.mMedicationInfo = medicationInfo;
        AddReminderActivity.startActivity(mContext);
    }

    //开启或者禁用
    public void updateMedication(MedicationInfo info){
        // An enabled value of 1 becomes 0 and any other value becomes 1; the passed object is
        // changed before sending, so it keeps the new state even if the send fails.
        info.setEnabled(info.getEnabled() == 1 ? 0:1);
        updateReminderInfo(info);
    }
    public void updateReminderInfo(MedicationInfo info) {
        medicationReminderView.showLoadding();
        // Saved so the 2099316 reply can find the entry in doMsgReq.
        mMedicationInfo = info;
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        Map<String , Object> params = new ConcurrentHashMap<>();
                        // Every field of the entry is sent, not only the enabled flag.
                        params.put("id",info.getId());
                        params.put("enabled",info.getEnabled());
                        params.put("medication_name",info.getName());
                        params.put("medication_dose",info.getDose());
                        params.put("remind_one",info.getTime1());
                        params.put("remind_two",info.getTime2());
                        params.put("remind_three",info.getTime3());
                        params.put("medication_cycle",info.getCycle());
                        params.put("medication_notes",info.getNotes());
                        params.put("remind_speech",info.getSpeech());

                        TaskParams taskParam = new TaskParams();
                        taskParam.setCmd(2099316);
                        // The sequence number is derived from the info object here, not from the
                        // params map as in the fetch.
                        long seq = getSeq(info);
                        return LifeUtil.sendCmd(taskParam, LifeConstant.CURRENT_UID, seq, params, LifeConstant.CURRENT_COMPANY);//(TaskParams, currentUid, seq, params, currentCompany)
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer ret) throws Exception {
                        if (ret != 0) {
                            showMsgDialog(ErrorMsgManager.getString(mContext, ret));
                            medicationReminderView.hideLoadding();
                        }
                    }
                }));
    }
    //加载更多
    public void onLoadMore(){
        if (!isDone){
            // The increment comes before the check: with total_page 3 and page 3, page becomes 4,
            // is set back to 3, and no request goes out.
            page++;
            if (page > total_page){
                page = total_page ;
                medicationReminderView.stopRefreshAndLoad();
                return;
            }
            // The reply for the new page is parsed in handlerMedicationInfo.
            queryMedicationInfo();
        }else {
            medicationReminderView.stopRefreshAndLoad();
        }
    }

   /**
    * Page is set and isDone is cleared here; total_page keeps its last value.
    */
   public void setPage(int page){
     this.page = page;
     isDone = false;
   }
}
