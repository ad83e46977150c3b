/*
 * Loads and saves up to three timed spoken reminders plus an on/off flag for a device through
 * command codes picked by the view's type, then fills the view from the reply. queryRestInfo and
 * updateRestInfo send a command on an IO thread and keep the loading indicator up until
 * handlerResponse gets a reply with a matching seq. handlerResponse passes successful replies to
 * doMsgReq, which routes them by command code to handlerRestInfo or a save message. One shared
 * WheelDialog serves all three time fields, and mWheelType tells callback which field to fill.
 */
package com.veldevel.sanlink.app.main.life.health;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;


import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.dialog.WheelDialog;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderPresenter extends BasePresenter implements WheelDialog.WheelDialogCallback {

    private Context mContext;
    private ReminderView mRestView;
    /**
     * Switch state, 0 or 1; set from the device reply, toggled by clickCheckBox and sent as
     * "enabled" on the next save.
     */
    private int isEnabled = 0;
    /**
     * Indexed by mRestView.getType(), so the type must be 0 to 2; entry i here pairs with entry i
     * of SET_CMD_LIST, and doMsgReq lists the same codes.
     */
    public int[] GET_CMD_LIST = {2099320, 2099322, 2099318};
    public int[] SET_CMD_LIST = {2099321, 2099323, 2099319};

    public ReminderPresenter(Context context, ReminderView restView) {
        super(context);
        mContext = context;
        mRestView = restView;
        // Starts as off until a query reply sets the real state.
        mRestView.getCheckBox().setImageResource(R.mipmap.switch_off_controls);
        queryRestInfo();
    }

    /**
     * 查询休息提醒的信息.
     */
    public void queryRestInfo() {
        mRestView.showLoadding();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
                TaskParams taskParams = new TaskParams();
                taskParams.setCmd(GET_CMD_LIST[mRestView.getType()]);
                // The seq is passed to sendCmd; handlerResponse later looks it up with getObject
                // and ignores replies it does not find.
                long seq = getSeq(map);
                return LifeUtil.sendCmd(taskParams, LifeConstant.CURRENT_UID, seq, map, LifeConstant.CURRENT_COMPANY);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // Zero means the command went out, so the spinner stays until handlerResponse
                // hides it; any other code is shown at once and ends the loading state.
                if (integer != 0) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, integer));
                    mRestView.hideLoadding();
                }

            }
        }));
    }

    /**
     * 修改提醒信息.
     */
    public void updateRestInfo() {
        // The placeholder hint shown for an unset time is stripped, so an empty slot is sent as an
        // empty string.
        final String time1 = mRestView.getOneTime().getText().toString().replaceAll(mContext.getString(R.string.smartlife_health_remind_select_empty_hint), "");
        final String speech1 = mRestView.getOneText().getText().toString();
        final String time2 = mRestView.getTwoTime().getText().toString().replaceAll(mContext.getString(R.string.smartlife_health_remind_select_empty_hint), "");
        final String speech2 = mRestView.getTwoText().getText().toString();
        final String time3 = mRestView.getThirdTime().getText().toString().replaceAll(mContext.getString(R.string.smartlife_health_remind_select_empty_hint), "");
        final String speech3 = mRestView.getThirdText().getText().toString();
        // At least one speech text is required; times alone are rejected.
        if (TextUtils.isEmpty(speech1) && TextUtils.isEmpty(speech2) && TextUtils.isEmpty(speech3)) {
            showMsgDialog(mContext.getString(R.string.smartlife_health_remind_speech_empty));
            return;
        }
        Log.i(BasePresenter.class.getSimpleName(), (time1.equals(time2)) + " " + (!TextUtils.isEmpty(time1)));
        Log.i(BasePresenter.class.getSimpleName(), (time3.equals(time2)) + " " + (!TextUtils.isEmpty(time3)));
        Log.i(BasePresenter.class.getSimpleName(), (time1.equals(time3)) + " " + (!TextUtils.isEmpty(time3)));
        // Two filled slots may not share a time, e.g. "08:00" in slots one and two shows the tip,
        // while two empty slots pass because each test requires a non-empty time.
        if ((time1.equals(time2) && !TextUtils.isEmpty(time1))
                || (time3.equals(time2) && !TextUtils.isEmpty(time3))
                || (time1.equals(time3) && !TextUtils.isEmpty(time3))) {
            showMsgDialog(mContext.getString(R.string.smartlife_health_remind_same_time_tip));
            return;
        }
        mRestView.showLoadding();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                Map<String, Object> map = new ConcurrentHashMap<String, Object>();
                map.put("enabled", isEnabled);
                map.put("remind_one", time1);
                map.put("remind_one_speech", speech1);
                map.put("remind_two", time2);
                map.put("remind_two_speech", speech2);
                // Only the live type has a third slot; for other types its fields are left out of
                // the request.
                if (mRestView.getType() == ReminderActivity.LIVE_TYPE) {
                    map.put("remind_three", time3);
                    map.put("remind_three_speech", speech3);
                }
                TaskParams taskParams = new TaskParams();
                taskParams.setCmd(SET_CMD_LIST[mRestView.getType()]);
                long seq = getSeq(map);
                return LifeUtil.sendCmd(taskParams, LifeConstant.CURRENT_UID, seq, map, LifeConstant.CURRENT_COMPANY);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, integer));
                    mRestView.hideLoadding();
                }

            }
        }));
    }

    public void handlerResponse(JniResponse jniResponse) {
        // The spinner is hidden before the seq check, so even an unmatched reply ends the loading
        // state.
        mRestView.hideLoadding();
        Object obj = getObject(jniResponse.getSeq());
        if (obj == null) {
            return;
        }
        // The key is removed so a repeated reply with the same seq is ignored.
        removeKey(jniResponse.getSeq());
        if (jniResponse.getResult() == 0) {
            mRestView.onSuccess();
            doMsgReq(jniResponse.getObj());
        } else {
            showMsgDialog(ErrorMsgManager.getString(mContext, jniResponse.getResult()));
            if (jniResponse.getResult() != 105012) {
                jniResponse.getResult();
            }
        }
    }

    /**
     * Returns false and shows the error only when the JSON has a "result" other than
     * CMD_RET_SUCCESS, where a missing "result" reads as 1; a null param or unparseable JSON
     * returns true.
     */
    public boolean isNoError(SettingParams param) {
        int code = LifeConstant.CMD_RET_SUCCESS;
        if (param != null) {
            String json = param.getParams();
            try {
                JSONObject jsonObject = new JSONObject(json);
                code = jsonObject.optInt("result", 1);
                if (code != LifeConstant.CMD_RET_SUCCESS) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, code));
                    return false;
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return true;
    }

    public void doMsgReq(Object response) {
        if (response == null) {
            return;
        }
        SettingParams param = (SettingParams) response;
        if (!isNoError(param)) {
            return;
        }
        // Query codes carry the stored reminders to display, while save codes only confirm
        // success.
        switch (param.getType()) {
            case 2099318:
            case 2099320:
            case 2099322:
                handlerRestInfo(param.getParams());
                break;
            case 2099319:
            case 2099321:
            case 2099323:
                showMsgDialog(mContext.getString(R.string.qh_success_save));
                break;
            default:
                break;
        }
    }

    public int getIsEnabled() {
        return isEnabled;
    }

    /**
     * Reads the "data" object; if it is missing, the view and isEnabled stay unchanged. Empty
     * times show the placeholder through getTime(String).
     */
    private void handlerRestInfo(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject = jsonObject.optJSONObject("data");
            if (jsonObject != null) {
                isEnabled = jsonObject.optInt("enabled");
                String time1 = jsonObject.optString("remind_one");
                String speech1 = jsonObject.optString("remind_one_speech");
                String time2 = jsonObject.optString("remind_two");
                String speech2 = jsonObject.optString("remind_two_speech");
                String time3 = jsonObject.optString("remind_three");
                String speech3 = jsonObject.optString("remind_three_speech");
                mRestView.getOneTime().setText(getTime(time1));
                mRestView.getOneText().setText(speech1);
                mRestView.getOneText().findFocus();
                // Puts the caret at the end of the loaded first speech text.
                mRestView.getOneText().setSelection(mRestView.getOneText().getText().toString().length());
                mRestView.getTwoText().setText(speech2);
                mRestView.getTwoTime().setText(getTime(time2));
                if (mRestView.getType() == ReminderActivity.LIVE_TYPE) {
                    mRestView.getThirdText().setText(speech3);
                    mRestView.getThirdTime().setText(getTime(time3));
                }
                mRestView.getCheckBox().setImageResource((isEnabled == 1) ? R.mipmap.switch_on_controls
                        : R.mipmap.switch_off_controls);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Maps an empty or null time to the placeholder hint, which updateRestInfo strips back to ""
     * on save.
     */
    public String getTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            return time;
        }
        return mContext.getString(R.string.smartlife_health_remind_select_empty_hint);
    }

    /**
     * Only changes local state and the icon; nothing is sent until updateRestInfo runs.
     */
    public void clickCheckBox() {
        isEnabled = (isEnabled == 1) ? 0 : 1;
        mRestView.getCheckBox().setImageResource((isEnabled == 1) ? R.mipmap.switch_on_controls
                : R.mipmap.switch_off_controls);
    }

    private WheelDialog timeWheelDialog;
    /**
     * Which time field callback fills: 1, 2 or 3; 0 means no picker has been opened yet.
     */
    private int mWheelType = 0;

    /**
     * Formats with a 24-hour clock, e.g. 7:05 pm gives "19:05".
     */
    private String getTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    public void selectTimeOne() {
        mWheelType = 1;
        String time = mRestView.getOneTime().getText().toString();
        // The dialog is created once and shared by all three pickers, so the title is set again
        // below on every open.
        if (timeWheelDialog == null) {
            timeWheelDialog = new WheelDialog(mContext);
            timeWheelDialog.setTitle(mContext.getString(R.string.smartlife_health_remind_first_time));
            timeWheelDialog.setWheelDialogCallback(this);
            timeWheelDialog.initHours();
        }
        timeWheelDialog.setTitle(mContext.getString(R.string.smartlife_health_remind_first_time));
        timeWheelDialog.setType(1);
        timeWheelDialog.show();
        // The current field text sets the wheel's start position; the placeholder does not parse,
        // so the wheel then starts at the current time.
        Calendar calendar = parseCalendar(time);
        timeWheelDialog.setHours(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public void selectTimeTwo() {
        mWheelType = 2;
        String time = mRestView.getTwoTime().getText().toString();
        if (timeWheelDialog == null) {
            timeWheelDialog = new WheelDialog(mContext);
            timeWheelDialog.setTitle(mContext.getString(R.string.smartlife_health_remind_second_time));
            timeWheelDialog.setWheelDialogCallback(this);
            timeWheelDialog.initHours();
        }
        timeWheelDialog.setTitle(mContext.getString(R.string.smartlife_health_remind_second_time));
        timeWheelDialog.setType(1);
        timeWheelDialog.show();
        Calendar calendar = parseCalendar(time);
        timeWheelDialog.setHours(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * "08:30" gives hour 8 and minute 30; on a ParseException the calendar keeps the current time,
     * which the three pickers rely on for unset fields.
     */
    public Calendar parseCalendar(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            calendar.setTime(sdf.parse(time));
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return calendar;
    }

    public void selectThirdTwo() {
        mWheelType = 3;
        String time = mRestView.getThirdTime().getText().toString();
        if (timeWheelDialog == null) {
            timeWheelDialog = new WheelDialog(mContext);
            timeWheelDialog.setTitle(mContext.getString(R.string.smartlife_health_remind_last_time));
            timeWheelDialog.setWheelDialogCallback(this);
            timeWheelDialog.initHours();
        }
        timeWheelDialog.setTitle(mContext.getString(R.string.smartlife_health_remind_last_time));
        timeWheelDialog.setType(1);
        timeWheelDialog.show();
        Calendar calendar = parseCalendar(time);
        timeWheelDialog.setHours(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    @Override
    public void callback(String time) {
        // A null selection shows the "empty" tip and leaves all fields unchanged.
        if (time == null) {
            showMsgDialog(mContext.getString(R.string.smartlife_health_remind_empty));
            return;
        }
        // "--:--" is stored as the placeholder hint, which marks the slot as unset when saving.
        if ("--:--".equals(time)) {
            time = mContext.getString(R.string.smartlife_health_remind_select_empty_hint);
        }
        switch (mWheelType) {
            case 1:
                mRestView.getOneTime().setText(time);
                break;
            case 2:
                mRestView.getTwoTime().setText(time);
                break;
            case 3:
                mRestView.getThirdTime().setText(time);
                break;
            default:
                break;
        }
    }
}
