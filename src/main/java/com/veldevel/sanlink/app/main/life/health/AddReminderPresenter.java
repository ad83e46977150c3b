/*
 * Drives the add-or-edit medication reminder form: it validates what the view shows, sends add,
 * update or delete commands on an io thread, and handles the asynchronous reply in
 * handlerResponse. The picker dialogs (a dose wheel, one shared time wheel and a cycle list) all
 * report back into mMedicationDose, the three time fields and mMedicationCycle. Those fields hold
 * the values actually sent, while the view shows display text. Each wheel-opening method sets
 * mWheelType before showing, because callback uses it to decide which field a pick lands in.
 * applyInfo chooses between update and add; for an edit, initMedicationInfo fills the form and
 * fields from the stored reminder, otherwise they keep their empty defaults.
 */
package com.veldevel.sanlink.app.main.life.health;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.dialog.WheelDialog;
import com.veldevel.sanlink.app.common.dialog.WindowDialog;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.view.RemindDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the cycle list (onItemClick) and for both wheel dialogs (callback), so
 * every picker result arrives here and is routed by the clicked item or by mWheelType.
 */
public class AddReminderPresenter extends BasePresenter implements AdapterView.OnItemClickListener, WheelDialog.WheelDialogCallback{
    private Context mContext;
    private AddReminderView addReminderView;
    /**
     * Sent as the enabled flag of every add or update; it starts at 1 and is replaced by the
     * stored reminder's value in initMedicationInfo.
     */
    private int isEnabled = 1;
    private WindowDialog windowDialog;
    private WheelDialog wheelDialog;
    private WheelDialog timeWheelDialog;
    /**
     * The dose and three time fields hold the values sent with the command, apart from the labels
     * shown in the view; an empty string means not chosen, while the view shows the select
     * placeholder instead.
     */
    private String mMedicationDose = "";
    private String mMedicationFirstTime = "";
    private String mMedicationSecondTime = "";
    private String mMedicationThirdTime = "";
    /**
     * -1 means no cycle chosen; it matches no entry of valueArray, so selectCycle returns the
     * placeholder text for it.
     */
    private int mMedicationCycle = -1;
    private RemindDialog mExitDialog;
    /**
     * Tells callback which field the last opened wheel belongs to; it matters because the time
     * wheel is one dialog shared by all three time fields.
     */
    private int mWheelType = 0;

    public static final int WHEEL_TYPE_DEFAULT = 0;
    public static final int WHEEL_TYPE_FIRST = 1;
    public static final int WHEEL_TYPE_SECOND = 2;
    public static final int WHEEL_TYPE_THIRD = 3;

    /**
     * Parallel to valueArray: label idArray[i] stands for cycle value valueArray[i], so index 2
     * pairs the third label with value 2.
     */
    int idArray [] = {com.veldevel.sanlink.R.string.smartlife_health_remind_every_day, com.veldevel.sanlink.R.string.smartlife_health_remind_tomorrow_day, com.veldevel.sanlink.R.string.smartlife_health_remind_7_days_in_a_row, com.veldevel.sanlink.R.string.smartlife_health_remind_17_days_in_a_row};
    int valueArray [] = {0,1,2,3};

    public AddReminderPresenter(Context context, AddReminderView addReminderView) {
        super(context);
        this.mContext = context;
        this.addReminderView = addReminderView;
    }

    /**
     * Handles the asynchronous reply to a command sent by add, update or delete. Loading is hidden
     * first for any reply. A reply is acted on only when getObject finds an entry for its
     * sequence, and that key is then removed, so a second reply with the same sequence returns
     * early. A zero result goes on to doMsgReq; anything else shows the mapped error text.
     */
    public void handlerResponse(JniResponse jniResponse) {
        addReminderView.hideLoadding();
        if (getObject(jniResponse.getSeq()) == null) {
            return;
        }
        removeKey(jniResponse.getSeq());
        if (jniResponse.getResult() == 0) {
            //成功
            doMsgReq(jniResponse.getObj());
        } else {
            showMsgDialog(ErrorMsgManager.getString(mContext, jniResponse.getResult()));
            if (jniResponse.getResult() != 105012) {
                jniResponse.getResult();
            }
        }
    }

    /**
     * 新增
     */
    public void addReminderInfo() {
        // Validation runs before loading is shown, so a rejected form only shows its message and
        // never leaves the loading indicator up.
        if(!checkParams()){
            return ;
        }

        addReminderView.showLoadding();

        // Text is read here on the calling thread because the map step below runs on an io thread,
        // where the views should not be touched.
        final String name = addReminderView.getMedicationName().getText().toString();
        final String speech = addReminderView.getMedicationSpeech().getText().toString();
        final String notes = addReminderView.getMedicationNotes().getText().toString();

        // Observable.just(1) only serves to run the send on Schedulers.io; the emitted 1 is
        // ignored, and the map returns the send result code instead.
        mDisposable.add(Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {

                // Times and dose come from the fields, not from the view text, so an unchosen time
                // goes out as an empty string rather than as the placeholder.
                Map<String, Object> map = new ConcurrentHashMap<>();
                map.put("enabled", isEnabled);
                map.put("medication_name", name);
                map.put("medication_dose", mMedicationDose);
                map.put("remind_one", mMedicationFirstTime);
                map.put("remind_two", mMedicationSecondTime);
                map.put("remind_three", mMedicationThirdTime);
                map.put("medication_cycle", mMedicationCycle);
                map.put("medication_notes",notes);
                map.put("remind_speech",speech);

                TaskParams taskParams = new TaskParams();
                taskParams.setCmd(2099315);
                // getSeq takes the request map and returns the sequence sent with the command;
                // handlerResponse looks replies up by that sequence.
                long seq = getSeq(map);
                return LifeUtil.sendCmd(taskParams, LifeConstant.CURRENT_UID, seq, map, LifeConstant.CURRENT_COMPANY);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // A nonzero code means sendCmd itself reported failure, so the error shows and
                // loading is hidden here; on zero, loading stays up until handlerResponse hides
                // it.
                if (integer != 0) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, integer));
                    addReminderView.hideLoadding();
                }
            }
        }));
    }

    /**
     * Checks the form in a fixed order and shows only the first problem: empty name, dose still
     * the placeholder, duplicate times, cycle still the placeholder, empty notes, empty speech.
     * Dose, times and cycle are compared against the placeholder text because those views show it
     * when nothing is picked.
     */
    public boolean checkParams() {
        final String name = addReminderView.getMedicationName().getText().toString();
        final String speech = addReminderView.getMedicationSpeech().getText().toString();
        final String notes = addReminderView.getMedicationNotes().getText().toString();
        String t1 = addReminderView.getFirstTime().getText().toString();
        String t2 = addReminderView.getSecondTime().getText().toString();
        String t3 = addReminderView.getThirdTime().getText().toString();
        String dose = addReminderView.getMedicationDose().getText().toString();
        String cycle = addReminderView.getMedicationCycle().getText().toString();
        String selectText = mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_select_empty_hint);
        if(TextUtils.isEmpty(name)){
            showMsgDialog(mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_medication_name_empty));
            return false;
        }else if(selectText.equals(dose)){
            showMsgDialog(mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_medication_dose_empty));
            return false;
        }else{
            Log.i("BasePresenter",t2.equals(t1)+" "+!selectText.equals(t1));
            Log.i("BasePresenter",t3.equals(t2)+" "+!selectText.equals(t3));
            Log.i("BasePresenter",t1.equals(t3)+" "+!selectText.equals(t3));

            // Two times clash only when they are equal and not the placeholder. With t1 and t2
            // both 08:00, the first clause fails the form; with both showing the placeholder, that
            // clause is false. The third clause checks t3 against the placeholder, which is enough
            // since t1 equals t3 there.
            if((t2.equals(t1)&&!selectText.equals(t1))||(t3.equals(t2)&&!selectText.equals(t3))||(t1.equals(t3)&&!selectText.equals(t3))){
                showMsgDialog(mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_same_time_tip));
                return false;
            }
        }
        if(selectText.equals(cycle)){
            showMsgDialog(mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_medication_cycle_empty));
            return false;
        }else if(TextUtils.isEmpty(notes)){
            showMsgDialog(mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_medication_notes_empty));
            return false;
        }else if(TextUtils.isEmpty(speech)){
            showMsgDialog(mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_speech_empty));
            return false;
        }
        return true;
    }

    /**
     * 更新
     */
    public void updateReminderInfo(final int id) {

        // Same flow as addReminderInfo, with the reminder id added so the command targets an
        // existing record.
        if(!checkParams()){
            return ;
        }

        addReminderView.showLoadding();
        final String name = addReminderView.getMedicationName().getText().toString();
        final String speech = addReminderView.getMedicationSpeech().getText().toString();
        final String notes = addReminderView.getMedicationNotes().getText().toString();

        mDisposable.add(Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {

                Map<String, Object> map = new ConcurrentHashMap<>();
                map.put("id", id);
                map.put("enabled", isEnabled);
                map.put("medication_name", name);
                map.put("medication_dose", mMedicationDose);
                map.put("remind_one", mMedicationFirstTime);
                map.put("remind_two", mMedicationSecondTime);
                map.put("remind_three", mMedicationThirdTime);
                map.put("medication_cycle", mMedicationCycle);
                map.put("medication_notes",notes);
                map.put("remind_speech",speech);

                // Writes the edits into the shared MedicationReminderPresenter.mMedicationInfo,
                // the object initMedicationInfo stored there. This happens on the io thread,
                // before the command is sent.
                MedicationInfo medicationInfo = MedicationReminderPresenter.mMedicationInfo;
                medicationInfo.setName(name);
                medicationInfo.setSpeech(speech);
                medicationInfo.setNotes(notes);
                medicationInfo.setDose(mMedicationDose);
                medicationInfo.setCycle(mMedicationCycle);
                medicationInfo.setTime1(mMedicationFirstTime);
                medicationInfo.setTime2(mMedicationSecondTime);
                medicationInfo.setTime3(mMedicationThirdTime);

                TaskParams taskParams = new TaskParams();
                taskParams.setCmd(2099316);
                long seq = getSeq(map);
                return LifeUtil.sendCmd(taskParams, LifeConstant.CURRENT_UID, seq, map, LifeConstant.CURRENT_COMPANY);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    showMsgDialog(ErrorMsgManager.getString(mContext,integer));
                    addReminderView.hideLoadding();
                }
            }
        }));
    }

    /**
     * Sends only the id, with no form validation. Success is reported through handlerResponse and
     * doMsgReq, which flags the activity as deleted.
     */
    public void deleteReminderInfo(final int id) {
        addReminderView.showLoadding();

        mDisposable.add(Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {

                Map<String, Object> map = new ConcurrentHashMap<>();
                map.put("id", id);

                TaskParams taskParams = new TaskParams();
                taskParams.setCmd(2099317);
                long seq = getSeq(map);
                return LifeUtil.sendCmd(taskParams, LifeConstant.CURRENT_UID, seq, map, LifeConstant.CURRENT_COMPANY);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    showMsgDialog(ErrorMsgManager.getString(mContext,integer));
                    addReminderView.hideLoadding();
                }
            }
        }));
    }

    /**
     * Returns false, after showing the error, only when the params JSON parses and its result
     * differs from CMD_RET_SUCCESS. A null params or unparsable JSON counts as no error, and a
     * missing result reads as 1.
     */
    public boolean isNoError(SettingParams settingParams) {
        if (settingParams != null) {
            int resultCode = 1;
            String params = settingParams.getParams();
            try {
                JSONObject jobServiceParams = new JSONObject(params);
                resultCode = jobServiceParams.optInt("result", 1);
                if (resultCode != LifeConstant.CMD_RET_SUCCESS) {
                    showMsgDialog(ErrorMsgManager.getString(mContext,resultCode));
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return true;
    }

    /**
     * Runs on a zero-result reply, and the object must be a SettingParams. Once its own result
     * passes isNoError, the view is told of success, a delete is flagged, and the broadcast action
     * is sent so its listeners can react.
     */
    public void doMsgReq(Object o) {
        if (o == null) {
            return;
        }
        SettingParams params = (SettingParams) o;

        if (!isNoError(params)) {
            return;
        }
        addReminderView.onSuccess();

        switch (params.getType()) {
            // 2099317 is the command id that deleteReminderInfo sends, so only a delete reply sets
            // AddReminderActivity.isDelete.
            case 2099317:
                AddReminderActivity.isDelete = true;
                break;
            default:
                break;
        }

        BroadcastManager.sendAction(mContext, "com.veldevel.life.medication.info");
    }

    /**
     * These getters and setters reach the fields; setting one changes what is sent but not the
     * text the view shows.
     */
    public String getMedicationDose() {
        return mMedicationDose;
    }

    public void setMedicationDose(String mMedicationDose) {
        this.mMedicationDose = mMedicationDose;
    }

    public int getMedicationCycle() {
        return mMedicationCycle;
    }

    public void setMedicationCycle(int mMedicationCycle) {
        this.mMedicationCycle = mMedicationCycle;
    }

    public String getMedicationFirstTime() {
        return mMedicationFirstTime;
    }

    public void setMedicationFirstTime(String mMedicationFirstTime) {
        this.mMedicationFirstTime = mMedicationFirstTime;
    }

    public String getMedicationSecondTime() {
        return mMedicationSecondTime;
    }

    public void setMedicationSecondTime(String mMedicationSecondTime) {
        this.mMedicationSecondTime = mMedicationSecondTime;
    }

    public String getMedicationThirdTime() {
        return mMedicationThirdTime;
    }

    public void setmMedicationThirdTime(String mMedicationThirdTime) {
        this.mMedicationThirdTime = mMedicationThirdTime;
    }

    /**
     * Opens the shared time wheel for the first time field. The wheel is built once with
     * initHours, but title and type are set on every call because the second and third fields
     * reuse the same dialog. The wheel starts at the time currently shown, so 08:30 sets hour 8
     * and minute 30.
     */
    public void selectTimeOne() {


        mWheelType = WHEEL_TYPE_FIRST;
        String timeStr = addReminderView.getFirstTime().getText().toString();

        if (timeWheelDialog == null) {
            timeWheelDialog = new WheelDialog(mContext);
            timeWheelDialog.setTitle(mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_first));
            timeWheelDialog.setWheelDialogCallback(this);
            timeWheelDialog.initHours();
        }
        timeWheelDialog.setTitle(mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_first));
        timeWheelDialog.setType(1);
        timeWheelDialog.show();
        Calendar calendar = parseCalendar(timeStr);
        timeWheelDialog.setHours(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

    }

    /**
     * Same as selectTimeOne for the second field; mWheelType is set first so callback writes to
     * mMedicationSecondTime.
     */
    public void selectTimeTwo() {
        mWheelType = WHEEL_TYPE_SECOND;
        String timeStr = addReminderView.getSecondTime().getText().toString();

        if (timeWheelDialog == null) {
            timeWheelDialog = new WheelDialog(mContext);
            timeWheelDialog.setTitle(mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_second));
            timeWheelDialog.setWheelDialogCallback(this);
            timeWheelDialog.initHours();
        }
        timeWheelDialog.setTitle(mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_second));
        timeWheelDialog.setType(1);
        timeWheelDialog.show();
        Calendar calendar = parseCalendar(timeStr);
        timeWheelDialog.setHours(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * Same as selectTimeOne for the third field, under the last-time title; picks go to
     * mMedicationThirdTime.
     */
    public void selectThirdTwo() {
        mWheelType = WHEEL_TYPE_THIRD;
        String timeStr = addReminderView.getThirdTime().getText().toString();

        if (timeWheelDialog == null) {
            timeWheelDialog = new WheelDialog(mContext);
            timeWheelDialog.setTitle(mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_last));
            timeWheelDialog.setWheelDialogCallback(this);
            timeWheelDialog.initHours();
        }
        timeWheelDialog.setTitle(mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_last));
        timeWheelDialog.setType(1);
        timeWheelDialog.show();
        Calendar calendar = parseCalendar(timeStr);
        timeWheelDialog.setHours(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * Parses HH:mm text into a Calendar holding that hour and minute. When parsing fails, as for
     * the placeholder text, the exception is logged and the Calendar keeps the current time, so
     * the wheel then opens at now.
     */
    public Calendar parseCalendar(String timeStr) {
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = new SimpleDateFormat("HH:mm").parse(timeStr);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Formats a Date as zero-padded 24-hour HH:mm, so five past eight in the morning gives 08:05.
     */
    private String getTime(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(date);
    }

    /**
     * Edit mode is decided by AddReminderActivity.mMedicationInfo: when it is set, its id is
     * updated; when it is null, a new reminder is added.
     */
    public void applyInfo() {
        if(AddReminderActivity.mMedicationInfo!=null){
            updateReminderInfo(AddReminderActivity.mMedicationInfo.getId());
        }else{
            addReminderInfo();
        }
    }

    /**
     * The confirm dialog is built once, but its click listener is set again on every call.
     * Confirming deletes the id of AddReminderActivity.mMedicationInfo, which needs that object
     * set, as in edit mode.
     */
    public void onDelete() {
        if(mExitDialog == null){
            mExitDialog = new RemindDialog(mContext);
            mExitDialog.setDialogMessage(mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_edit_confirm));
        }
        mExitDialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExitDialog.dismiss();
                deleteReminderInfo(AddReminderActivity.mMedicationInfo.getId());
            }
        });
        mExitDialog.show();
    }

    /**
     * Fills the form from a stored reminder and copies its values into the fields, so saving
     * without changes sends the stored values again. A null reminder leaves everything as is. It
     * also stores the reminder in MedicationReminderPresenter.mMedicationInfo, which
     * updateReminderInfo later edits.
     */
    public void initMedicationInfo(MedicationInfo medicationInfo) {
        if(medicationInfo==null){
            return ;
        }
        MedicationReminderPresenter.mMedicationInfo = medicationInfo;
        isEnabled = medicationInfo.getEnabled();

        addReminderView.getMedicationName().setText(medicationInfo.getName());
        addReminderView.getMedicationName().findFocus();
        // Places the cursor after the last character of the name.
        addReminderView.getMedicationName().setSelection(addReminderView.getMedicationName().getText().toString().length());

        addReminderView.getMedicationNotes().setText(medicationInfo.getNotes());

        addReminderView.getMedicationSpeech().setText(medicationInfo.getSpeech());

        // Empty times show the placeholder in the view, while the fields keep the empty string.
        addReminderView.getFirstTime().setText(getTime(medicationInfo.getTime1()));
        addReminderView.getSecondTime().setText(getTime(medicationInfo.getTime2()));
        addReminderView.getThirdTime().setText(getTime(medicationInfo.getTime3()));
        mMedicationFirstTime = medicationInfo.getTime1();
        mMedicationSecondTime = medicationInfo.getTime2();
        mMedicationThirdTime = medicationInfo.getTime3();

        mMedicationCycle = medicationInfo.getCycle();
        // selectCycle turns the stored value into its label: 1 gives the second label, and an
        // unknown value gives the placeholder.
        addReminderView.getMedicationCycle().setText(selectCycle(medicationInfo.getCycle()));

        addReminderView.getMedicationDose().setText(medicationInfo.getDose());
        mMedicationDose = medicationInfo.getDose();
        addReminderView.getMedicationDose().setText(mMedicationDose);
    }

    /**
     * Returns the text unchanged unless it is null or empty, in which case the select placeholder
     * is returned.
     */
    public String getTime(String str) {
        if(!TextUtils.isEmpty(str)){
            return str;
        }
        return mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_select_empty_hint);
    }

    /**
     * Looks the cycle up in valueArray and returns the matching label; with no match, such as -1,
     * the placeholder is returned.
     */
    public String selectCycle(int cycle) {
        int resId = com.veldevel.sanlink.R.string.smartlife_health_remind_select_empty_hint;
        for (int i = 0; i < idArray.length; i++) {
            if(cycle==valueArray[i]){
                resId = idArray[i];
            }
        }
        return mContext.getString(resId);
    }


    /**
     * Opens the dose wheel, a separate dialog from the time wheel, built once with initTime and
     * type 0. mWheelType is reset to default so callback stores the pick as the dose.
     */
    public void openWheelView() {
        mWheelType = WHEEL_TYPE_DEFAULT;
        if (wheelDialog == null) {
            wheelDialog = new WheelDialog(mContext);
            wheelDialog.setTitle(mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_medication_dose));
            wheelDialog.setWheelDialogCallback(this);
            wheelDialog.initTime();
            wheelDialog.setType(0);
        }
        wheelDialog.show();
    }

    /**
     * Opens the cycle list, built once from the paired arrays with each item id set to its cycle
     * value. The current cycle is passed as the selection on every call, so reopening reflects the
     * last choice.
     */
    public void openTimeView() {
        if (windowDialog == null) {
            windowDialog = new WindowDialog(mContext);
            windowDialog.setOnItemClickListener(this);

            List<WindowDialog.ItemData> data = new ArrayList<>();

            for (int i = 0; i < idArray.length; i++) {
                WindowDialog.ItemData itemData = new WindowDialog.ItemData();
                itemData.setItemId(valueArray[i]);
                itemData.setTitle(mContext.getString(idArray[i]));
                data.add(itemData);
            }

            windowDialog.setData(data);

            windowDialog.setTitle(mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_medication_cycle));
        }

        windowDialog.setSelectData(mMedicationCycle);

        windowDialog.show();
    }

    /**
     * The item's data comes from the row's view tag, not from the position. Its id becomes
     * mMedicationCycle and its title fills the cycle field, so value and label stay paired.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (windowDialog != null)
            windowDialog.hide();

        WindowDialog.ItemData itemData = (WindowDialog.ItemData) view.getTag();
        if (itemData != null) {
            mMedicationCycle = itemData.getItemId();
            addReminderView.getMedicationCycle().setText(itemData.getTitle());
        }
    }

    /**
     * Receives the text picked on either wheel; null shows an empty-pick message and changes
     * nothing. --:-- shows the placeholder in the view but stores an empty string, so clearing a
     * time matches what checkParams expects. mWheelType then picks the field: after selectTimeTwo,
     * a pick of 09:15 sets the second time text and mMedicationSecondTime.
     */
    @Override
    public void callback(String txt) {
        if (txt == null) {
            showMsgDialog(mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_empty));
            return;
        }
        String timeString = txt;
        if ("--:--".equals(timeString)) {
            timeString = mContext.getString(com.veldevel.sanlink.R.string.smartlife_health_remind_select_empty_hint);
            txt = "";
        }
        switch (mWheelType) {
            case WHEEL_TYPE_DEFAULT:
                mMedicationDose = txt;
                addReminderView.getMedicationDose().setText(timeString);
                break;
            case WHEEL_TYPE_FIRST:
                addReminderView.getFirstTime().setText(timeString);
                mMedicationFirstTime = txt;
                break;
            case WHEEL_TYPE_SECOND:
                addReminderView.getSecondTime().setText(timeString);
                mMedicationSecondTime = txt;
                break;
            case WHEEL_TYPE_THIRD:
                addReminderView.getThirdTime().setText(timeString);
                mMedicationThirdTime = txt;
                break;
        }
    }
}
