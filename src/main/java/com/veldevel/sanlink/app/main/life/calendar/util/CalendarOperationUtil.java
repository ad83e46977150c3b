/*
 * Builds and sends calendar schedule requests and parses their replies. Each request method puts
 * its arguments into a map and serializes it to a JSON string. It wraps that string in a Settings
 * with the user id and a command type code, then hands it to the NetApi singleton together with a
 * sequence number. The two parse methods turn a reply's JSON into bean lists with Gson. Through
 * setError they also record the reply's failure code in the shared static mLastError, which
 * callers read after parsing.
 */
package com.veldevel.sanlink.app.main.life.calendar.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.util.ScheduleBean;
import com.veldevel.sanlink.app.main.life.util.ScheduleDetailBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarOperationUtil {
    /**
     * Each operation gets the base plus 1 to 5 (9001 to 9005) as the sequence number sent with its
     * request.
     */
    private static final int SEQ_BASE_SCHEDULE = 9000;
    public static final int SEQ_GET_MON_SCHEDULE = SEQ_BASE_SCHEDULE + 1;
    public static final int SEQ_SCHEDULE_LIST = SEQ_BASE_SCHEDULE + 2;
    public static final int SEQ_SCHEDULE_ADD = SEQ_BASE_SCHEDULE + 3;
    public static final int SEQ_SCHEDULE_MOD = SEQ_BASE_SCHEDULE + 4;
    public static final int SEQ_SCHEDULE_DELETE = SEQ_BASE_SCHEDULE + 5;

    /**
     * Command type codes set on the Settings of each request; each request method uses exactly one
     * of them.
     */
    private static final int SCHEDULE_QUARRY_BY_MONTH = 1050644;
    private static final int SCHEDULE_QUARRY_BY_DAY = 1050645;
    private static final int SCHEDULE_QUARRY_ADD = 1050646;
    private static final int SCHEDULE_QUARRY_MODIFY = 1050647;
    private static final int SCHEDULE_QUARRY_DELETE = 1050648;

    /**
     * 查询日程的参数节点
     */
    private static final String JSON_NODE_REQ_SCHEDULE_YEAR = "year";
    private static final String JSON_NODE_REQ_SCHEDULE_MONTH = "month";
    private static final String JSON_NODE_REQ_SCHEDULE_DAY = "day";
    private static final String JSON_NODE_REQ_SCHEDULE_PAGE = "page";
    private static final String JSON_NODE_REQ_SCHEDULE_PAGE_SIZE = "page_size";

    /**
     * 添加修改日程的参数节点
     */
    private static final String JSON_NODE_REQ_SCHEDULE_ID = "id";
    private static final String JSON_NODE_REQ_SCHEDULE_START_TIME = "start_time";
    private static final String JSON_NODE_REQ_SCHEDULE_END_TIME = "end_time";
    private static final String JSON_NODE_REQ_SCHEDULE_MODE = "mode";
    private static final String JSON_NODE_REQ_SCHEDULE_VALUE = "value";
    private static final String JSON_NODE_REQ_SCHEDULE_DES = "des";
    private static final String JSON_NODE_REQ_SCHEDULE_REPEAT = "repeat";
    private static final String JSON_NODE_REQ_SCHEDULE_CONTENT = "content";
    private static final String JSON_NODE_REQ_SCHEDULE_TIMEZONE = "time_zone";


    private static final String JSON_NODE_REQ_DEVICE_ONOFF = "onoff";

    /**
     * 返回参数解析节点
     */
    private static final String JSON_NODE_RES_DATE = "date";
    private static final String JSON_NODE_RES_SCHEDULES = "schedules";
    private static final String JSON_NODE_RES_LIST = "list";


    /**
     * 错误标识
     */
    public static int mLastError;

    /**
     * 获取月固定的日程
     */
    public static int getMonthlySchedule(int uid, int year, int month) {
        // Only year and month are sent; HashMap gives no fixed key order in the JSON.
        Map<String, Object> params = new HashMap<>();
        params.put(JSON_NODE_REQ_SCHEDULE_YEAR, year);
        params.put(JSON_NODE_REQ_SCHEDULE_MONTH, month);
        String jsonParams = new JSONObject(params).toString();
        Settings settings = new Settings();
        settings.setParams(jsonParams);
        settings.setUid(uid);
        settings.setType(SCHEDULE_QUARRY_BY_MONTH);
        // Returns onSendSettingCMD's result unchanged.
        return NetApi.getInstance().onSendSettingCMD(settings, SEQ_GET_MON_SCHEDULE);
    }


    /**
     * Returns null when settingParams is null, when the reply has no date array, or when its JSON
     * cannot be parsed or lacks an integer result. An empty date array gives an empty list.
     */
    public static List<ScheduleBean> parseMonthlyScheduleResult(SettingParams settingParams) {
        if (settingParams == null) return null;
        List<ScheduleBean> scheduleBeanList = null;
        try {
            JSONObject jsonObject = new JSONObject(settingParams.getParams());
            JSONArray array = jsonObject.optJSONArray(JSON_NODE_RES_DATE);
            // setError runs before the array check, so mLastError is updated even when date is
            // absent. If result is missing, getInt throws and the method returns null, with the
            // error left at 0 from the reset.
            setError(jsonObject);
            if (array != null) {
                // The anonymous TypeToken subclass keeps the generic element type, letting Gson
                // build ScheduleBean objects rather than plain maps.
                Type type = new TypeToken<List<ScheduleBean>>() {
                }.getType();
                Gson convertGson = new GsonBuilder().create();
                scheduleBeanList = convertGson.fromJson(array.toString(), type);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return scheduleBeanList;
    }

    public static int getSchedule(int uid, int year, int month, int day, int page, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put(JSON_NODE_REQ_SCHEDULE_YEAR, year);
        params.put(JSON_NODE_REQ_SCHEDULE_MONTH, month);
        params.put(JSON_NODE_REQ_SCHEDULE_DAY, day);
        // Zero page or page size fall back to defaults: page 0 becomes 1 and pageSize 0 becomes
        // 20. So a call with page 0 and pageSize 0 asks for page 1 with 20 entries, while negative
        // values are sent as given.
        params.put(JSON_NODE_REQ_SCHEDULE_PAGE, page == 0 ? 1 : page);
        params.put(JSON_NODE_REQ_SCHEDULE_PAGE_SIZE, pageSize == 0 ? 20 : pageSize);
        String jsonParams = new JSONObject(params).toString();
        Settings settings = new Settings();
        settings.setParams(jsonParams);
        settings.setUid(uid);
        settings.setType(SCHEDULE_QUARRY_BY_DAY);
        return NetApi.getInstance().onSendSettingCMD(settings, SEQ_SCHEDULE_LIST);
    }

    /**
     * Same flow as parseMonthlyScheduleResult, but it reads the schedules array into
     * ScheduleDetailBean objects; the same null cases apply.
     */
    public static ArrayList<ScheduleDetailBean> parseScheduleDetailBeanResult(SettingParams settingParams) {
        if (settingParams == null) return null;
        ArrayList<ScheduleDetailBean> scheduleDetailBeans = null;
        try {
            JSONObject jsonObject = new JSONObject(settingParams.getParams());
            JSONArray array = jsonObject.optJSONArray(JSON_NODE_RES_SCHEDULES);
            setError(jsonObject);
            if (array != null) {
                Type type = new TypeToken<List<ScheduleDetailBean>>() {
                }.getType();
                Gson convertGson = new GsonBuilder().create();
                scheduleDetailBeans = convertGson.fromJson(array.toString(), type);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return scheduleDetailBeans;
    }

    /**
     * Sends every editable field of the bean but no id. scheduleDetailBean must not be null, since
     * each getter is called on it.
     */
    public static int addSchedule(int uid, ScheduleDetailBean scheduleDetailBean) {
        Map<String, Object> params = new HashMap<>();
        params.put(JSON_NODE_REQ_SCHEDULE_START_TIME, scheduleDetailBean.getStart_time());
        params.put(JSON_NODE_REQ_SCHEDULE_END_TIME, scheduleDetailBean.getEnd_time());
        params.put(JSON_NODE_REQ_SCHEDULE_MODE, scheduleDetailBean.getMode());
        params.put(JSON_NODE_REQ_SCHEDULE_VALUE, scheduleDetailBean.getValue());
        params.put(JSON_NODE_REQ_SCHEDULE_DES, scheduleDetailBean.getDes());
        params.put(JSON_NODE_REQ_SCHEDULE_REPEAT, scheduleDetailBean.getRepeat());
        params.put(JSON_NODE_REQ_SCHEDULE_CONTENT, scheduleDetailBean.getContent());
        params.put(JSON_NODE_REQ_SCHEDULE_TIMEZONE, scheduleDetailBean.getTime_zone());
        String jsonParams = new JSONObject(params).toString();
        Settings settings = new Settings();
        settings.setParams(jsonParams);
        settings.setUid(uid);
        settings.setType(SCHEDULE_QUARRY_ADD);
        return NetApi.getInstance().onSendSettingCMD(settings, SEQ_SCHEDULE_ADD);
    }

    public static int modifySchedule(int uid, ScheduleDetailBean scheduleDetailBean) {
        Map<String, Object> params = new HashMap<>();
        // Unlike addSchedule, the request carries the bean's id, naming the schedule to change;
        // the other eight fields match addSchedule.
        params.put(JSON_NODE_REQ_SCHEDULE_ID, scheduleDetailBean.getId());
        params.put(JSON_NODE_REQ_SCHEDULE_START_TIME, scheduleDetailBean.getStart_time());
        params.put(JSON_NODE_REQ_SCHEDULE_END_TIME, scheduleDetailBean.getEnd_time());
        params.put(JSON_NODE_REQ_SCHEDULE_MODE, scheduleDetailBean.getMode());
        params.put(JSON_NODE_REQ_SCHEDULE_VALUE, scheduleDetailBean.getValue());
        params.put(JSON_NODE_REQ_SCHEDULE_DES, scheduleDetailBean.getDes());
        params.put(JSON_NODE_REQ_SCHEDULE_REPEAT, scheduleDetailBean.getRepeat());
        params.put(JSON_NODE_REQ_SCHEDULE_CONTENT, scheduleDetailBean.getContent());
        params.put(JSON_NODE_REQ_SCHEDULE_TIMEZONE, scheduleDetailBean.getTime_zone());
        String jsonParams = new JSONObject(params).toString();
        Settings settings = new Settings();
        settings.setParams(jsonParams);
        settings.setUid(uid);
        settings.setType(SCHEDULE_QUARRY_MODIFY);
        return NetApi.getInstance().onSendSettingCMD(settings, SEQ_SCHEDULE_MOD);
    }

    /**
     * Sends only the id; the value returned by onSendSettingCMD is not passed back to the caller.
     */
    public static void deleteSchedule(int uid, int scheduleId) {
        Map<String, Object> params = new HashMap<>();
        params.put(JSON_NODE_REQ_SCHEDULE_ID, scheduleId);
        String jsonParams = new JSONObject(params).toString();
        Settings settings = new Settings();
        settings.setParams(jsonParams);
        settings.setUid(uid);
        settings.setType(SCHEDULE_QUARRY_DELETE);
        NetApi.getInstance().onSendSettingCMD(settings, SEQ_SCHEDULE_DELETE);
    }

    /**
     * Resets mLastError to 0, then records a non-success result, then a non-zero error_code, which
     * overrides it. A failing result r with error_code 7 leaves 7, and with no error_code it
     * leaves r. A missing or non-integer result throws JSONException to the caller.
     */
    public static void setError(JSONObject jsonObject) throws JSONException {
        setLastError(0);
        int result = jsonObject.getInt("result");
        if (LifeConstant.CMD_RET_SUCCESS != result) {
            setLastError(result);
        }
        // optInt treats a missing error_code as 0, so its absence leaves the result-based value in
        // place.
        int error = jsonObject.optInt("error_code", 0);
        if (error != 0) {
            setLastError(error);
        }
    }


    public static void setLastError(int mLastError) {
        CalendarOperationUtil.mLastError = mLastError;
    }


}
