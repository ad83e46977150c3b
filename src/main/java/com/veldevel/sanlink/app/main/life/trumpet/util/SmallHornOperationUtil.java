/*
 * Builds device commands for horns and horn tasks, sends them through NetApi, and turns the JSON
 * replies into beans. Each request method puts its fields into a map, serializes it with
 * JSONObject, and wraps it in a Settings object carrying the uid and a TYPE_ command code. It then
 * calls NetApi.getInstance().onSendSettingCMD with a sequence value, and most such methods return
 * that call's int. Each parse method checks the reply's "result" against
 * LifeConstant.CMD_RET_SUCCESS, records failures through LifeUtil.setLastError, and otherwise maps
 * the whole payload with Gson. The SEQ_ values sent with requests are the same values
 * showToastFromNoUIThread switches on to pick an error message.
 */
package com.veldevel.sanlink.app.main.life.trumpet.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;

import rx.functions.Action1;
import rx.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallHornOperationUtil {

    /**
     * Command code that addNewTrumpet sets on its Settings; TYPE_ codes always go into setType,
     * while SEQ_ codes go into the send call.
     */
    public static final int TYPE_ADD_TRUMPET = 1050656;

    /**
     * Command code for getHornTaskRecord, whatever seq the caller passes.
     */
    public static final int TYPE_SEQ_GET_HORNTASK_RECORD = 1050702;
    /**
     * Command code for getSingleHornTaskRecord; it holds the same value, 1050711, as the private
     * TYPE_SEQ_GET_HORNTASK_NAME, so both requests go out with an identical type.
     */
    public static final int TYPE_SEQ_GET_SINGLE_HORNTASK_RECORD = 1050711;

    /**
     * Command code for getFileListFromDevice.
     */
    public static final int TYPE_SEQ_GET_FILE_LIST = 1050664;
    /**
     * Command code for getSingleHorn.
     */
    public static final int TYPE_SEQ_GET_SINGLE_HORN = 1050665;

    /**
     * Log tag used by addNewTrumpet and getRobotDataIconWhenIsNull; other log calls here use their
     * own literal tags.
     */
    private static final String TAG = "SmallHornOperationUtil";

    /**
     * 喇叭单元操作
     */
    public static final int SEQ_HORN_BASE = 11000;

    /**
     * Horn operations count up from the 11000 base (11001 to 11004), and task operations count up
     * from 19000 (19001 to 19010), so the two groups of values never overlap.
     */
    public static final int SEQ_GET_HORN_LIST = SEQ_HORN_BASE + 1;

    public static final int SEQ_GET_SINGLE_HORN = SEQ_HORN_BASE + 2;

    public static final int SEQ_GET_FILE_LIST = SEQ_HORN_BASE + 3;

    /**
     * Equals 11004, and it is also a case in showToastFromNoUIThread, where it gives its own
     * meanings to the -2 and -1 codes.
     */
    public static final int SEQ_ADD_TRUMPET = SEQ_HORN_BASE + 4;

    /**
     * 喇叭任务记录单元操作
     */
    public static final int SEQ_HORN_TASK_BASE = 19000;

    /**
     * 获取喇叭任务记录
     */
    public static final int SEQ_GET_HORNTASK_RECORD = SEQ_HORN_TASK_BASE + 1;

    /**
     * 添加喇叭任务记录
     */
    public static final int SEQ_ADD_HORNTASK_RECORD = SEQ_HORN_TASK_BASE + 2;

    /**
     * 设置喇叭任务记录
     */
    public static final int SEQ_MODIFY_HORNTASK_RECORD = SEQ_HORN_TASK_BASE + 3;

    /**
     * 删除喇叭任务记录
     */
    public static final int SEQ_DELETE_HORNTASK_RECORD = SEQ_HORN_TASK_BASE + 4;

    /**
     * 播放喇叭任务记录
     */
    public static final int SEQ_PAUSE_TO_PLAY_HORNTASK_RECORD = SEQ_HORN_TASK_BASE + 5;

    /**
     * 停止喇叭任务记录
     */
    public static final int SEQ_PLAY_TO_PAUSE_HORNTASK_RECORD = SEQ_HORN_TASK_BASE + 6;

    /**
     * 获取喇叭任务播放状态
     */
    public static final int SEQ_GET_PlAY_STATE_HORNTASK_RECORD = SEQ_HORN_TASK_BASE + 7;

    /**
     * 停止喇叭任务本地播放
     */
    public static final int SEQ_STOP_PlAY_STATE_HORNTASK_RECORD = SEQ_HORN_TASK_BASE + 8;

    /**
     * 根据文件id获取名字
     */
    public static final int SEQ_GET_HORN_NAME = SEQ_HORN_TASK_BASE + 9;

    /**
     * 根据id获取喇叭任务记录
     */
    public static final int SEQ_GET_HORNTASK_NAME = SEQ_HORN_TASK_BASE + 10;



            /**
             * 添加喇叭任务记录
             */
    private static final int TYPE_ADD_HORNTASK_RECORD = 1050703;

    /**
     * 修改喇叭任务记录
     */
    private static final int TYPE_MODIFY_HORNTASK_RECORD = 1050704;

    /**
     * 删除喇叭任务记录
     */
    public static final int TYPE_DELETE_HORNTASK_RECORD = 1050705;

    /**
     * 播放喇叭任务记录
     */
    public static final int TYPE_PAUSE_TO_PLAY_HORNTASK_RECORD = 1050706;

    /**
     * 停止喇叭任务记录
     */
    public static final int TYPE_PLAY_TO_PAUSE_HORNTASK_RECORD = 1050707;

    /**
     * 获取喇叭任务播放状态
     */
    public static final int TYPE_GET_PlAY_STATE_HORNTASK_RECORD = 1050708;

    /**
     * 停止喇叭任务本地播放
     */
    private static final int TYPE_STOP_PlAY_STATE_HORNTASK_RECORD = 1050709;

    /**
     * 根据id获取名字
     */
    public static final int TYPE_SEQ_GET_HORN_NAME = 1050710;

    /**
     * 获取喇叭任务记录
     */
    private static final int TYPE_SEQ_GET_HORNTASK_NAME = 1050711;


    /**
     * Command code sent only by getHornList.
     */
    private static final int TYPE_SEQ_GET_SEQ_GET_HORN_LIST = 1050655;


    /**
     * 获取机器人喇叭列表
     */
    public static void getHornList(int uid, int page, int page_size) {
        // Pages through the horn list. The payload is {"page":p,"page_size":s}, for example page 2
        // with size 20 gives {"page":2,"page_size":20}, although key order in the JSON is not
        // fixed.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", page);
        map.put("page_size", page_size);
        JSONObject mJson = new JSONObject(map);
        String params = mJson.toString();
        Settings settings = new Settings();
        settings.setUid(uid);
        settings.setParams(params);
        settings.setType(TYPE_SEQ_GET_SEQ_GET_HORN_LIST);
        // Unlike most senders here, this method discards the int that onSendSettingCMD returns.
        NetApi.getInstance().onSendSettingCMD(settings, SEQ_GET_HORN_LIST);

    }

    /**
     * Never returns null: a null reply, a non-success result, or a JSONException all yield an
     * empty HornListBean.
     */
    public static HornListBean parseGetHornList(SettingParams params) {
        HornListBean bean = new HornListBean();
        if (params == null) {
            return bean;
        }
        try {
            // The string is parsed twice, first with org.json to read "result" and then by Gson,
            // because the status check has to run before mapping.
            JSONObject object = new JSONObject(params.getParams());
            // getInt throws JSONException when "result" is missing or is not numeric, and the
            // catch below turns that into an empty bean.
            int result = object.getInt("result");
            if (LifeConstant.CMD_RET_SUCCESS != result) {
                // The error is stored in LifeUtil rather than returned, so a caller that gets an
                // empty bean has to query LifeUtil to learn why.
                LifeUtil.setLastError(result);
                return bean;
            }
            Gson gson = new GsonBuilder().create();

            // Gson maps the entire reply, including "result", onto the bean and ignores names with
            // no matching field. A malformed payload throws Gson's own exception, which is not a
            // JSONException and so is not caught here.
            bean = gson.fromJson(params.getParams(), HornListBean.class);

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bean;
    }


    /**
     * 获取 小喇叭任务记录
     *
     * @param page_size 每页条数
     * @param page      当前页
     * @param year      年
     * @param month     月
     * @param day       日
     */
    public static int getHornTaskRecord(int uid, int page, int page_size, int year, int month, int day, int seq) {
        // A seq of 0 means the caller did not supply one, so the fixed SEQ_GET_HORNTASK_RECORD
        // (19001) is used; any other value passes through unchanged.
        if (seq == 0) {
            seq = SEQ_GET_HORNTASK_RECORD;
        }
        // Filters by date as well as page. For example, page 1, size 10, year 2020, month 3, day 5
        // sends those five keys as plain numbers.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", page);
        map.put("page_size", page_size);
        map.put("year", year);
        map.put("month", month);
        map.put("day", day);
        JSONObject mJson = new JSONObject(map);
        String params = mJson.toString();
        Log.i("7777", "getHornTaskRecord:" + params);
        Settings settings = new Settings();
        settings.setUid(uid);
        settings.setParams(params);
        settings.setType(TYPE_SEQ_GET_HORNTASK_RECORD);
        // Returns whatever onSendSettingCMD returns, unchanged.
        return NetApi.getInstance().onSendSettingCMD(settings, seq);
    }

    /**
     * 获取单条喇叭任务
     */
    public static int getSingleHornTaskRecord(int uid, int taskId, int seq) {
        // Unlike getHornTaskRecord, a seq of 0 here takes a fresh value from AndroidUtil.getSEQ(),
        // narrowed from long to int.
        if (seq == 0) {
            seq = (int) AndroidUtil.getSEQ();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", taskId);
        JSONObject mJson = new JSONObject(map);
        String params = mJson.toString();
        Settings settings = new Settings();
        settings.setUid(uid);
        settings.setParams(params);
        settings.setType(TYPE_SEQ_GET_SINGLE_HORNTASK_RECORD);
        return NetApi.getInstance().onSendSettingCMD(settings, seq);
    }


    /**
     * Follows the same steps as parseGetHornList: null or a failed result gives an empty
     * HornTaskListBean, and the error code goes to LifeUtil.setLastError.
     */
    public static HornTaskListBean parseGetHornTaskRecord(SettingParams params) {
        HornTaskListBean bean = new HornTaskListBean();
        if (params == null) {
            return bean;
        }
        try {
            JSONObject object = new JSONObject(params.getParams());
            int result = object.getInt("result");
            if (LifeConstant.CMD_RET_SUCCESS != result) {
                LifeUtil.setLastError(result);
                return bean;
            }

            Gson gson = new GsonBuilder().create();
            bean = gson.fromJson(params.getParams(), HornTaskListBean.class);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bean;
    }


    /**
     * 增加喇叭任务记录
     */
    public static void addHornTaskRecord(int uid, HornTaskListBean.TaskBean bean) {
        // Copies nine fields of the task bean into the payload but not its id. The bean must be
        // non-null, because the first getter dereferences it.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", bean.getName());
        map.put("start_time", bean.getStart_time());
        map.put("end_time", bean.getEnd_time());
        map.put("content", bean.getContent());
        map.put("repeat", bean.getRepeat());
        map.put("touch", bean.getTouch());
        map.put("type", bean.getType());
        map.put("offset", bean.getOffset());
        map.put("state", bean.getState());
        JSONObject mJson = new JSONObject(map);
        String params = mJson.toString();
        Settings settings = new Settings();
        settings.setUid(uid);
        settings.setParams(params);
        settings.setType(TYPE_ADD_HORNTASK_RECORD);
        // The add reply is tied to SEQ_ADD_HORNTASK_RECORD (19002), which showToastFromNoUIThread
        // maps to time-conflict and validation messages.
        NetApi.getInstance().onSendSettingCMD(settings, SEQ_ADD_HORNTASK_RECORD);
    }


    /**
     * 修改小喇叭任务记录
     */
    public static void modifyHornTaskRecord(int uid, HornTaskListBean.TaskBean bean) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Same fields as addHornTaskRecord plus "id", which selects the record to change.
        map.put("id", bean.getId());
        map.put("name", bean.getName());
        map.put("start_time", bean.getStart_time());
        map.put("end_time", bean.getEnd_time());
        map.put("content", bean.getContent());
        map.put("touch", bean.getTouch());
        map.put("type", bean.getType());
        map.put("repeat", bean.getRepeat());
        map.put("offset", bean.getOffset());
        map.put("state", bean.getState());
        JSONObject mJson = new JSONObject(map);
        String params = mJson.toString();
        Settings settings = new Settings();
        settings.setUid(uid);
        settings.setParams(params);
        settings.setType(TYPE_MODIFY_HORNTASK_RECORD);
        NetApi.getInstance().onSendSettingCMD(settings, SEQ_MODIFY_HORNTASK_RECORD);
    }


    /**
     * 删除 小喇叭任务记录
     */
    public static int deleteHornTaskRecord(int uid, HornTaskListBean.TaskBean bean, long seq) {
        // Sends only the bean's id; the other fields of the bean are ignored.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", bean.getId());
        JSONObject mJson = new JSONObject(map);
        String params = mJson.toString();
        Settings settings = new Settings();
        settings.setUid(uid);
        settings.setParams(params);
        settings.setType(TYPE_DELETE_HORNTASK_RECORD);
        // The seq is the caller's long value, passed straight through, so callers decide which
        // reply value to expect. showToastFromNoUIThread handles SEQ_DELETE_HORNTASK_RECORD
        // (19004).
        return NetApi.getInstance().onSendSettingCMD(settings, seq);
    }


    /**
     * Asks for task id to play and sends it under the pause-to-play type code with
     * SEQ_PAUSE_TO_PLAY_HORNTASK_RECORD (19005).
     */
    public static int playHornTask(int uid, int id) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        JSONObject mJson = new JSONObject(map);
        String params = mJson.toString();
        Settings settings = new Settings();
        settings.setUid(uid);
        settings.setParams(params);
        settings.setType(TYPE_PAUSE_TO_PLAY_HORNTASK_RECORD);
        return NetApi.getInstance().onSendSettingCMD(settings, SEQ_PAUSE_TO_PLAY_HORNTASK_RECORD);
    }


    /**
     * Mirror of playHornTask, using the play-to-pause type code with
     * SEQ_PLAY_TO_PAUSE_HORNTASK_RECORD (19006).
     */
    public static int pauseHornTask(int uid, int id) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        JSONObject mJson = new JSONObject(map);
        String params = mJson.toString();
        Settings settings = new Settings();
        settings.setUid(uid);
        settings.setParams(params);
        settings.setType(TYPE_PLAY_TO_PAUSE_HORNTASK_RECORD);
        return NetApi.getInstance().onSendSettingCMD(settings, SEQ_PLAY_TO_PAUSE_HORNTASK_RECORD);
    }

    public static int getPlayStateHornTask(int uid) {
        // The empty map serializes to "{}", so the request carries no arguments beyond uid and
        // type.
        HashMap<String, Object> map = new HashMap<>();
        JSONObject mJson = new JSONObject(map);
        String params = mJson.toString();
        Settings settings = new Settings();
        settings.setUid(uid);
        settings.setParams(params);
        settings.setType(TYPE_GET_PlAY_STATE_HORNTASK_RECORD);
        return NetApi.getInstance().onSendSettingCMD(settings, SEQ_GET_PlAY_STATE_HORNTASK_RECORD);
    }

    /**
     * Same null, result-check and catch steps as the other parsers, returning an empty
     * HornTaskPlayBean on any failure.
     */
    public static HornTaskPlayBean parsePlayStateHornTask(SettingParams params) {
        HornTaskPlayBean bean = new HornTaskPlayBean();
        if (params == null) {
            return bean;
        }
        try {
            JSONObject object = new JSONObject(params.getParams());
            int result = object.getInt("result");
            if (LifeConstant.CMD_RET_SUCCESS != result) {
                LifeUtil.setLastError(result);
                return bean;
            }

            Gson gson = new GsonBuilder().create();
            bean = gson.fromJson(params.getParams(), HornTaskPlayBean.class);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bean;
    }

    /**
     * Sends only the bean's id, under the stop-local-play type code, and drops the send result.
     */
    public static void stopStateHornTask(int uid, HornTaskListBean.TaskBean bean) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", bean.getId());
        JSONObject mJson = new JSONObject(map);
        String params = mJson.toString();
        Settings settings = new Settings();
        settings.setUid(uid);
        settings.setParams(params);
        settings.setType(TYPE_STOP_PlAY_STATE_HORNTASK_RECORD);
        NetApi.getInstance().onSendSettingCMD(settings, SEQ_STOP_PlAY_STATE_HORNTASK_RECORD);
    }


    /**
     * Looks a horn up by its name string rather than by id, tagged SEQ_GET_SINGLE_HORN (11002).
     */
    public static int getSingleHorn(int uid, String name) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        JSONObject mJson = new JSONObject(map);
        String params = mJson.toString();
        Settings settings = new Settings();
        settings.setUid(uid);
        settings.setParams(params);
        settings.setType(TYPE_SEQ_GET_SINGLE_HORN);
        return NetApi.getInstance().onSendSettingCMD(settings, SEQ_GET_SINGLE_HORN);
    }


    /**
     * Same page and page_size payload as getHornList, but with the file-list type code and
     * SEQ_GET_FILE_LIST (11003).
     */
    public static int getFileListFromDevice(Context context, int uid, int page, int page_size) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", page);
        map.put("page_size", page_size);
        JSONObject mJson = new JSONObject(map);
        String params = mJson.toString();
        Settings settings = new Settings();
        settings.setUid(uid);
        settings.setParams(params);
        settings.setType(TYPE_SEQ_GET_FILE_LIST);
        return NetApi.getInstance().onSendSettingCMD(settings, SEQ_GET_FILE_LIST);
    }


    /**
     * Mode is expected to be a value from getNewTrumpetMode, where 0 means no name matched.
     */
    public static int addNewTrumpet(Context context, int uid, String name, String content, int type, int offsetLimit,
                                    String offset, int mode) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("content", content);
        map.put("type", type);
        // The "offset" key is only sent when type is 1 and offsetLimit is at least 4. For example,
        // type 1 with offsetLimit 3, or type 2 with any limit, leaves the key out entirely.
        if (type == 1) {
            if (offsetLimit >= 4) {
                map.put("offset", offset);
            }
        }
        map.put("mode", mode);
        // "remark" is always sent as 1, whatever the arguments.
        map.put("remark", 1);
        JSONObject mJson = new JSONObject(map);
        String params = mJson.toString();
        Log.i(TAG, "addNewTrumpet: 添加小喇叭，传给后台参数:" + params);
        Settings settings = new Settings();
        settings.setUid(uid);
        settings.setParams(params);
        settings.setType(TYPE_ADD_TRUMPET);
        return NetApi.getInstance().onSendSettingCMD(settings, SEQ_ADD_TRUMPET);
    }

    public static void getStateHornRecordName(int uid, String id) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The id is put in as a String, so it serializes quoted, as in "id":"5", unlike the int
        // ids used by playHornTask and pauseHornTask.
        map.put("id", id);
        JSONObject mJson = new JSONObject(map);
        String params = mJson.toString();
        Settings settings = new Settings();
        settings.setUid(uid);
        settings.setParams(params);
        settings.setType(TYPE_SEQ_GET_HORN_NAME);
        NetApi.getInstance().onSendSettingCMD(settings, SEQ_GET_HORN_NAME);
    }

    /**
     * Returns an empty HornTaskNameListBean for a null reply, a failed result, or a JSONException.
     */
    public static HornTaskNameListBean parseGetStateHornRecordName(SettingParams params) {
        HornTaskNameListBean bean = new HornTaskNameListBean();
        if (params == null) {
            return bean;
        }
        try {
            JSONObject object = new JSONObject(params.getParams());
            int result = object.getInt("result");
            if (LifeConstant.CMD_RET_SUCCESS != result) {
                LifeUtil.setLastError(result);
                return bean;
            }
            Gson gson = new GsonBuilder().create();
            bean = gson.fromJson(params.getParams(), HornTaskNameListBean.class);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bean;
    }


    /**
     * Takes a String id like getStateHornRecordName, but sends the private 1050711 type code with
     * SEQ_GET_HORNTASK_NAME (19010).
     */
    public static void getStateHornTaskRecord(int uid, String id) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        JSONObject mJson = new JSONObject(map);
        String params = mJson.toString();
        Settings settings = new Settings();
        settings.setUid(uid);
        settings.setParams(params);
        settings.setType(TYPE_SEQ_GET_HORNTASK_NAME);
        NetApi.getInstance().onSendSettingCMD(settings, SEQ_GET_HORNTASK_NAME);
    }

    public static HornTaskListBean.TaskBean parseGetStateHornTaskRecord(SettingParams params) {
        HornTaskListBean.TaskBean bean = new HornTaskListBean.TaskBean();
        if (params == null) {
            return bean;
        }
        try {
            JSONObject object = new JSONObject(params.getParams());
            int result = object.getInt("result");
            if (LifeConstant.CMD_RET_SUCCESS != result) {
                LifeUtil.setLastError(result);
                return bean;
            }
            Gson gson = new GsonBuilder().create();
            // The task fields are read from the top level of the reply, next to "result", because
            // the whole payload is mapped straight onto TaskBean.
            bean = gson.fromJson(params.getParams(), HornTaskListBean.TaskBean.class);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bean;
    }

    /**
     * Maps a display name to a mode from 1 to 7 by comparing it with string resources in order,
     * and returns 0 when nothing matches. The name must be non-null, because equals is called on
     * it.
     */
    public static int getNewTrumpetMode(Context context, String name) {
        int mode = 0;
        // getString returns text for the current locale, so the same name only matches while the
        // app uses the language it was taken from.
        if (name.equals(context.getString(R.string.model_content_1))) {
            mode = 1;
        } else if (name.equals(context.getString(R.string.model_content_2))) {
            mode = 2;
        } else if (name.equals(context.getString(R.string.model_content_3))) {
            mode = 3;
        } else if (name.equals(context.getString(R.string.model_content_4))) {
            mode = 4;
        } else if (name.equals(context.getString(R.string.model_content_5))) {
            mode = 5;
        } else if (name.equals(context.getString(R.string.model_content_6))) {
            mode = 6;
        } else if (name.equals(context.getString(R.string.model_content_7))) {
            mode = 7;
        }

        return mode;
    }

    public static boolean containsPunctuation(String input) {
        // The class holds ASCII . , ! ? ; : and the full-width ，。？！；：、 marks; the pattern is
        // compiled again on each call.
        Pattern p = Pattern.compile("[\\.,!?;:，。？！；：、]");
        Matcher m = p.matcher(input);
        // find reports any match anywhere in the string: "hi," gives true, while "hi-there" gives
        // false because a hyphen is not in the class.
        return m.find();
    }

    /**
     * Can be called from any thread: the message is built and shown on the Android main thread,
     * where getString and Toast are run.
     */
    public static void showToastFromNoUIThread(final Context context, final int error_code, final int seq, final boolean showToast) {
        // Emits one dummy value and moves it to the main thread with observeOn, so everything
        // inside call runs there; the value itself is never read.
        rx.Observable.just(Integer.valueOf(1))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer iCount) {
                        // An empty string marks "no mapped message" until the fallback below.
                        String error_des = "";
                        // The same error_code means different things per operation. For example,
                        // -3 is "horn on playing" under 1050657 but a delete failure under
                        // SEQ_DELETE_HORNTASK_RECORD.
                        switch (seq) {
                            // 1050657 and 1050658 are matched as literal values, and each has its
                            // own mapping of -3, -2 and -1.
                            case 1050657:
                                switch (error_code) {
                                    case -3:
                                        error_des = context.getString(R.string.horn_on_playing);
                                        break;
                                    case -2:
                                        error_des = context.getString(R.string.page_not_complete);
                                        break;
                                    case -1:
                                        error_des = context.getString(R.string.database_operation_fail);
                                        break;
                                }
                                break;
                            case 1050658:
                                switch (error_code) {
                                    case -3:
                                        error_des = context.getString(R.string.del_horn_fail_2);
                                        break;
                                    case -2:
                                        error_des = context.getString(R.string.horn_on_playing);
                                        break;
                                    case -1:
                                        error_des = context.getString(R.string.database_operation_fail);
                                        break;
                                }
                                break;
                            // Covers deletes only when the caller of deleteHornTaskRecord passed
                            // SEQ_DELETE_HORNTASK_RECORD (19004) as its seq.
                            case SEQ_DELETE_HORNTASK_RECORD:
                                // code for delete horn task record
                                switch (error_code) {
                                    case -3:
                                        error_des = context.getString(R.string.del_horn_fail_4);
                                        break;
                                    case -2:
                                        error_des = context.getString(R.string.del_horn_fail_3);
                                        break;
                                    case -1:
                                        error_des = context.getString(R.string.database_operation_fail);
                                        break;
                                }
                                break;

                            // Add-horn replies only define -2 and -1; any other code drops to the
                            // numeric fallback.
                            case SEQ_ADD_TRUMPET:
                                switch (error_code) {
                                    case -2:
                                        error_des = context.getString(R.string.page_not_complete);
                                        break;
                                    case -1:
                                        error_des = context.getString(R.string.database_operation_fail);
                                        break;
                                }
                                break;
                            // Add and modify share an identical mapping of -1 to -7 and -100, so a
                            // change to one list normally needs the same change in the other.
                            case SEQ_ADD_HORNTASK_RECORD:
                                // code for add horn task
                                switch (error_code) {
                                    case -3:
                                        error_des = context.getString(R.string.start_time_should_less_than_end);
                                        break;
                                    case -4:
                                        error_des = context.getString(R.string.start_time_passed);
                                        break;
                                    case -5:
                                        error_des = context.getString(R.string.time_exist);
                                        break;
                                    case -6:
                                        error_des = context.getString(R.string.del_horn_fail_4);
                                        break;
                                    case -7:
                                        error_des = context.getString(R.string.del_horn_fail_6);
                                        break;
                                    case -1:
                                        error_des = context.getString(R.string.database_operation_fail);
                                        break;
                                    case -2:
                                        error_des = context.getString(R.string.page_not_complete);
                                        break;
                                    case -100:
                                        error_des = context.getString(R.string.del_horn_fail_5);
                                        break;
                                }
                                break;
                            case SEQ_MODIFY_HORNTASK_RECORD:
                                // code for change horn taskrecord
                                switch (error_code) {
                                    case -3:
                                        error_des = context.getString(R.string.start_time_should_less_than_end);
                                        break;
                                    case -4:
                                        error_des = context.getString(R.string.start_time_passed);
                                        break;
                                    case -5:
                                        error_des = context.getString(R.string.time_exist);
                                        break;
                                    case -6:
                                        error_des = context.getString(R.string.del_horn_fail_4);
                                        break;
                                    case -7:
                                        error_des = context.getString(R.string.del_horn_fail_6);
                                        break;
                                    case -1:
                                        error_des = context.getString(R.string.database_operation_fail);
                                        break;
                                    case -2:
                                        error_des = context.getString(R.string.page_not_complete);
                                        break;
                                    case -100:
                                        error_des = context.getString(R.string.del_horn_fail_5);
                                        break;
                                }
                                break;
                        }

                        // Logged before the fallback below, so an unmapped code logs with an empty
                        // str.
                        Log.i("QHSDK", "error_code:" + error_code + " str:" + error_des);

                        // Unmapped seq and code pairs show the raw number instead. For example,
                        // seq SEQ_ADD_TRUMPET with code -9 displays "-9".
                        if (TextUtils.isEmpty(error_des)) {
                            error_des = error_code + "";
                        }
                        // With showToast false the work ends at the log line, and nothing is
                        // shown.
                        if (showToast){
                            ToastUtil.show(context, error_des, Toast.LENGTH_SHORT);
                        }

                    }
                });
    }


    /**
     * 获取机器人喇叭文件夹icon
     */
    public static int getRobotDataIconWhenIsNull(int mode, String robotType) {
        // Assigned on every branch below, so the compiler accepts returning it.
        int drawable_null;

        // Both a null and an empty robotType take this branch, so the endsWith calls below never
        // see null.
        if (TextUtils.isEmpty(robotType)) { //无类型
            drawable_null = R.mipmap.sanbao;
        } else if( robotType.endsWith("_b") || robotType.endsWith("_be")){ // B系列  两种状态
            Log.i(TAG, "robotType: B款");
            switch(mode){
                case 1:
                    drawable_null = R.mipmap.b_no__horn;
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                default:
                    drawable_null = R.mipmap.sanbao;
                    break;
            }
        } else if (robotType.endsWith("_d") || robotType.endsWith("_de")) { // D系列
            Log.i(TAG, "robotType: D款");
            switch (mode) {
                case 0:
                    drawable_null = R.mipmap.sanbao;
                    break;
                case 1:
                    drawable_null = R.mipmap.b_no__horn;
                    break;
                case 2:
                    drawable_null = R.mipmap.xiaobao;
                    break;
                case 3:
                case 4:
                case 5:
                default:
                    drawable_null = R.mipmap.sanbao;
                    break;
            }
        }else { // A系列 or 其他
            Log.i(TAG, "robotType: A款");
            drawable_null = R.mipmap.xiaobao;
        }

        Log.i(TAG, "robotType: type:" + robotType);
        return drawable_null;
    }

    /**
     * ContextCompat.getDrawable chooses the right framework call for the running API level, so the
     * caller doesn't need version checks.
     */
    public static Drawable getResDraw(Context context, int id) {
        // 如果你需要支持5.0以前的版本，需要使用兼容包来做
        Drawable bg = ContextCompat.getDrawable(context, id);
        return bg;
    }
}
