package com.veldevel.sanlink.app.main.life;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.app.main.life.util.Statistics;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.db.AppEventDBManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Shared helpers of the life apps: sending a command to a robot and reading its reply
 * ({"result": 1 on success, "error_code": ...}), names, times, dialogs and app events.
 */
public class LifeUtil {

    private static final Pattern PUNCTUATION = Pattern.compile("[\\p{P}\\p{S}]");

    private static int sLastError;

    /**
     * Sends the task's command to the robot uid (of company companyId, 0 for none) with the
     * parameters as JSON; the reply comes back under seq. 0 when sent, else an error code.
     */
    public static int sendCmd(TaskParams task, int uid, long seq, Map params, int companyId) {
        Settings settings = new Settings();
        settings.setUid(uid);
        settings.setType(task.getCmd());
        settings.setParams(params == null ? "{}" : new JSONObject(params).toString());
        settings.setCompanyId(companyId);
        settings.setCompanyMode(companyId > 0 ? 1 : 0);
        return NetApi.getInstance().onSendSettingCMD(settings, seq);
    }

    private static JSONObject json(SettingParams params) {
        if (params == null || TextUtils.isEmpty(params.getParams())) {
            return new JSONObject();
        }
        try {
            return new JSONObject(params.getParams());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The reply's "result"; -1 when it has none. */
    public static int getResultCode(SettingParams params) {
        return json(params).optInt("result", -1);
    }

    /** True when the reply's "result" is success. */
    public static boolean parseBoolResult(SettingParams params) {
        return getResultCode(params) == LifeConstant.CMD_RET_SUCCESS;
    }

    /** The reply's "error_code" when it gives one, else its "result". */
    public static int getErrorCode(SettingParams params) {
        JSONObject object = json(params);
        int error = object.optInt("error_code", 0);
        return error != 0 ? error : object.optInt("result", -1);
    }

    /** False when the reply says the user may only read ("permission": 0). */
    public static boolean havePermission(SettingParams params) {
        return json(params).optInt("permission", 1) != 0;
    }

    /** The "version" of a robot's JSON reply, 0 when it has none. */
    public static int getVersion(Context context, String json) {
        try {
            return new JSONObject(json).optInt("version", 0);
        } catch (JSONException | NullPointerException e) {
            return 0;
        }
    }

    public static void setLastError(int error) {
        sLastError = error;
    }

    /** The user's remark, else nickname, else account. */
    public static String checkName(UserInfo info) {
        if (info == null) {
            return "";
        }
        if (!TextUtils.isEmpty(info.getRemark())) {
            return info.getRemark();
        }
        if (!TextUtils.isEmpty(info.getNickname())) {
            return info.getNickname();
        }
        return info.getAccount() == null ? "" : info.getAccount();
    }

    /** True when the text holds a punctuation mark or symbol. */
    public static boolean containsPunctuation(String text) {
        return text != null && PUNCTUATION.matcher(text).find();
    }

    /** A time in milliseconds (the robot's media positions and lengths) as "mm:ss". */
    public static String formatSecond(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatSecond(String millis) {
        try {
            return formatSecond(Long.parseLong(millis.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return formatSecond(0L);
        }
    }

    /** "HH:mm". */
    public static String getFormatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /** The day's short name followed by a space, 1 Monday to 7 Sunday. */
    public static String getWeek(int day) {
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        return names[day % 7 + 1] + " ";
    }

    public static long getCurrTime() {
        return System.currentTimeMillis();
    }

    /** The name without its extension. */
    public static String getFileNameNoEx(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static Message getMessage(int what) {
        Message message = Message.obtain();
        message.what = what;
        return message;
    }

    /** The app market's base address. */
    public static String getMarketPath(Context context) {
        return LifeConstant.DISPATH;
    }

    /** The listening-content SDK's request object, set up with the page size of its lists. */
    public static CommonRequest getCommonRequest(Context context, int pageSize) {
        CommonRequest request = CommonRequest.getInstanse();
        request.init(context, "");
        request.setDefaultPagesize(pageSize);
        return request;
    }

    /** Stores an app event (where it came from, what it was, when) for the statistics upload. */
    public static void recordAppEvent(int fromPage, int eventCode, long time, Context context) {
        Statistics statistics = new Statistics();
        statistics.setFromPage(fromPage);
        statistics.setEventCode(eventCode);
        statistics.setTime(time);
        AppEventDBManager.getInstance(context).insertAppEvent(statistics);
    }

    public static boolean getNetworkStatus(Context context) {
        return NetworkUtil.isConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isConnected(context);
    }

    public static void hideKeyBoard(Activity activity) {
        KeyboardUtil.hideSoftInput(activity);
    }

    /** Dims (alpha below 1) or restores the activity's window behind a popup. */
    public static void backgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static Dialog createDialog(Activity activity, View layout) {
        return AndroidUtil.createDialog(activity, layout);
    }

    public static void StartActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /** Starts the screen for a result, handing it the text under "content_reminder_info". */
    public static void StartActivityForResult(Activity activity, Class<?> cls, String content, int requestCode) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("content_reminder_info", content);
        activity.startActivityForResult(intent, requestCode);
    }
}
