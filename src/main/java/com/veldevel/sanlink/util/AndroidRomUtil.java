package com.veldevel.sanlink.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;

/**
 * The phone's make (MIUI, EMUI, Flyme), its id, and the push token that the vendor's push
 * service gives: it is kept under "push_token" and sent to the server, which pushes to it.
 */
public class AndroidRomUtil {

    private static final String KEY_TOKEN = "push_token";
    private static final String KEY_CHANNEL = "push_channel";
    private static final String KEY_SERVICE = "push_service";

    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isEMUI() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER) || Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /** The device's Android id, "" when it has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Keeps the token that push channel (1 Huawei, 2 Meizu) gave and sends it to the server. */
    public static void onSaveAPNToken(Context context, int channel, String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance();
        preferences.writeSharedPreferences(context);
        preferences.putValue(KEY_TOKEN, token);
        preferences.putValue(KEY_CHANNEL, channel);
        preferences.commit();
        NetApi.getInstance().setAPNS(token, AndroidUtil.getSEQ());
    }

    /** After sign-in: sends the kept push token, if any, to the server. */
    public static void onInitPush(Context context) {
        SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance();
        preferences.readSharedPreferences(context);
        String token = preferences.getValue(KEY_TOKEN, "");
        if (!TextUtils.isEmpty(token)) {
            NetApi.getInstance().setAPNS(token, AndroidUtil.getSEQ());
        }
    }

    /** At sign-out: the server forgets the push token, so no more pushes come. */
    public static void unPush(Context context) {
        NetApi.getInstance().setAPNS("", AndroidUtil.getSEQ());
    }

    /** Switches the push channel by name (the hidden key in About). */
    public static void pushFromGoogle(Context context, String channel) {
        SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance();
        preferences.writeSharedPreferences(context);
        preferences.putValue(KEY_SERVICE, channel);
        preferences.commit();
    }
}
