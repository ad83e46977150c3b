/*
 * Singleton wrapper around one private preferences file, with typed put and get overloads plus
 * account helpers. Getters and contains need readSharedPreferences or writeSharedPreferences to
 * have run first. Puts, removeKey and the account setters need writeSharedPreferences, because
 * they stage changes on the stored editor, and staged changes reach storage only on commit. The
 * account password is encrypted with SecurityUtil before staging and decrypted on read.
 */
package com.veldevel.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SharePreferences 工具类
 *
 * @ClassName: SharedPreferencesUtil
 */
public class SharedPreferencesUtil {

    public static final String TAG = "SharedPreferencesUtil";

    public static final String APP_NAME = "qlink";
    private SharedPreferences mSharePreferences;
    private SharedPreferences.Editor mEditor;

    private SharedPreferencesUtil() {
    }

    /**
     * Double-checked locking; the volatile field lets other threads see a fully constructed
     * instance.
     */
    public static SharedPreferencesUtil getInstance() {
        if (mInstance == null) {
            synchronized (SharedPreferencesUtil.class) {
                if (mInstance == null) {
                    mInstance = new SharedPreferencesUtil();
                }
            }
        }

        return mInstance;
    }

    private static volatile SharedPreferencesUtil mInstance;


    /**
     * 读取配置信息
     */
    public void readSharedPreferences(Context pContext) {
        // Sets only the preferences handle, so editor-based methods still require
        // writeSharedPreferences.
        mSharePreferences = pContext.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 写入配置信息
     */
    @SuppressLint("CommitPrefEdits")
    public void writeSharedPreferences(Context pContext) {
        mSharePreferences = pContext.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
        // Each call replaces the editor, so changes staged on the previous editor and not
        // committed are dropped.
        mEditor = mSharePreferences.edit();
    }

    public void putValue(String pKey, int pValue) {
        mEditor.putInt(pKey, pValue);
    }

    public void putValue(String pKey, boolean pValue) {
        mEditor.putBoolean(pKey, pValue);
    }

    public void putValue(String pKey, String pValue) {
        mEditor.putString(pKey, pValue);
    }

    public void putValue(String pKey, long pValue) {
        mEditor.putLong(pKey, pValue);
    }

    public void putValue(String pKey, float pValue) {
        mEditor.putFloat(pKey, pValue);
    }

    public void commit() {
        // commit writes synchronously and returns whether it succeeded; that result is not passed
        // on.
        mEditor.commit();
    }


    public int getValue(String pKey, int pValue) {
        return mSharePreferences.getInt(pKey, pValue);
    }

    public boolean getValue(String pKey, boolean pValue) {
        return mSharePreferences.getBoolean(pKey, pValue);
    }

    public String getValue(String pKey, String pValue) {
        return mSharePreferences.getString(pKey, pValue);
    }

    public long getValue(String pKey, long pValue) {
        return mSharePreferences.getLong(pKey, pValue);
    }

    public float getValue(String pKey, float pValue) {
        return mSharePreferences.getFloat(pKey, pValue);
    }

    /**
     * 用于删除指定key对应的value
     */
    public void removeKey(String pKey) {
        mEditor.remove(pKey);
    }

    /**
     * 清空配置信息
     */
    public void clear(Context pContext) {
        // Gets a fresh editor, clears every key and commits at once, so earlier uncommitted puts
        // are also lost.
        writeSharedPreferences(pContext);
        mEditor.clear();
        commit();
    }

    /**
     * 判断配置信息是否存在
     */
    public boolean contains(String pKey) {
        return mSharePreferences.contains(pKey);
    }


    public void setAutoLogin(int pValue) {
        mEditor.putInt("auto_login", pValue);
    }

    public int getAutoLogin() {
        return mSharePreferences.getInt("auto_login", 0);
    }

    public void saveAccountInfo(String accountUser, String accountPassword) {
        // An empty password is stored unchanged; if encryption throws, an empty string is stored
        // instead.
        if (!TextUtils.isEmpty(accountPassword)) {
            try {
                accountPassword = SecurityUtil.encrypt(accountPassword);
            } catch (Exception e) {
                e.printStackTrace();
                accountPassword = "";
            }
        }

        mEditor.putString("remote_user", accountUser);
        mEditor.putString("remote_password", accountPassword);
    }

    public String getAccountUser() {
        return mSharePreferences.getString("remote_user", "");
    }

    public String getAccountPassword() {
        String password = mSharePreferences.getString("remote_password", "");
        // If decryption throws, the stored hex text is returned as it is.
        if (!TextUtils.isEmpty(password)) {
            try {
                password = SecurityUtil.decrypt(password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return password;
    }
}
