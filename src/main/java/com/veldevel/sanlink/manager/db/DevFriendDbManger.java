/*
 * Keeps two SQLite tables behind one lazily created instance: devfriends_table records a base
 * version per user uid, so callers can tell whether that user's data changed, and robotsms_info
 * holds robot SMS entries grouped by sms_type. getInstance builds the manager, which obtains its
 * DBHelper once, and every method then opens the database through that helper. isNeedUpdate reads
 * through isExist before it writes. initRobotSms checks querySmsCount, so a type is seeded only
 * while it has no rows. Rows in robotsms_info are read, updated and deleted by column_id, which
 * the query methods copy into the bean's id.
 */
package com.veldevel.sanlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.entity.RobotSmsBean;

import java.util.ArrayList;

/**
 * class describe:  数据库管理类
 */
public class DevFriendDbManger {
    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile DevFriendDbManger mInstance = null;
    private DBHelper mDBHelper;


    /**
     * Only the first call's context is used; later calls return the same manager whatever context
     * they pass. The application context is kept rather than the caller's, so the manager holds no
     * reference to a shorter-lived component.
     */
    public static DevFriendDbManger getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DevFriendDbManger.class) {
                if (mInstance == null) {
                    mInstance = new DevFriendDbManger((context == null) ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private DevFriendDbManger(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }


    /**
     * 判断是否需要更新
     */
    public synchronized boolean isNeedUpdate(int uid, int baseVersion) {
        // Combines the lookup and the write. A new uid is inserted with the given version, and a
        // known uid with a different version is overwritten; both cases return true. Example: with
        // version 3 stored, a call with 5 updates the row to 5 and returns true, and a second call
        // with 5 finds a match and returns false.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        //判断是否需要添加
        boolean[] isNeedUpdateAndIsExit = isExist(uid, baseVersion);
        // Index 0 says the uid has a row. Index 1 says the stored version equals baseVersion, and
        // it stays false whenever index 0 is false.
        if (isNeedUpdateAndIsExit[0]) {
            //存在但版本不同：更新
            if (!isNeedUpdateAndIsExit[1]) {
                db.execSQL("update devfriends_table set user_baseversion=? where user_uid=?", new String[]{baseVersion + "", uid + ""});
            }
        } else {
            //不存在：添加
            db.execSQL("insert into devfriends_table(user_uid,user_baseversion) values(?,?)", new String[]{uid + "", baseVersion + ""});
        }

        //版本不一致时需要更新
        return !isNeedUpdateAndIsExit[1];
    }

    /**
     * 判断是否需要更新和是否存在
     */
    private boolean[] isExist(int uid, int baseVersion) {
        // Builds a two-element answer: [0] whether a row exists for uid, [1] whether its
        // user_baseversion equals baseVersion. Only the first matching row is compared. If the
        // query throws, both stay false, so isNeedUpdate treats the uid as absent and inserts it.
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        boolean[] isNeedUpdateAndIsExit = new boolean[2];
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select user_baseversion from devfriends_table where user_uid=?", new String[]{uid + ""});
            if (cursor == null || cursor.getCount() == 0) {
                isNeedUpdateAndIsExit[0] = false;//表示不存在：需要添加
            } else {
                isNeedUpdateAndIsExit[0] = true;//表示存在：需要更新
                //需要判断是否需要更新
                cursor.moveToFirst();
                isNeedUpdateAndIsExit[1] = cursor.getInt(cursor.getColumnIndex("user_baseversion")) == baseVersion;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return isNeedUpdateAndIsExit;
    }

    /**
     * 初始化机器人短信数据
     */
    public synchronized void initRobotSms(ArrayList<RobotSmsBean> smsBeans, int smsType) {
        // A null or empty list leaves the table unchanged.
        if (smsBeans == null || smsBeans.size() == 0) return;

        // Seeding runs only while no row of smsType exists, so repeating a call with the same type
        // does not duplicate entries.
        int count = querySmsCount(smsType);
        if (count > 0) return;

        ContentValues values = null;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        for (RobotSmsBean robotSmsBean : smsBeans) {
            values = new ContentValues();
            values.put("sms_id", robotSmsBean.getDataId());
            values.put("sms_type", robotSmsBean.getType());
            values.put("sms_content", robotSmsBean.getContent());
            values.put("sms_motion_text", robotSmsBean.getMotionText());
            values.put("sms_motion_value", robotSmsBean.getMotionValue());
            values.put("sms_action_text", robotSmsBean.getActionText());
            values.put("sms_action_value", robotSmsBean.getActionValue());
            values.put("sms_color_text", robotSmsBean.getColorText());
            values.put("sms_color_value", robotSmsBean.getColorValue());
            // insert yields the new row id, or -1 when the row is rejected. The result is only
            // logged, so a failed row does not stop the loop.
            long lRet = db.insert("robotsms_info", null, values);
            Log.i("initRobotSms", "lRet=" + lRet);
        }
    }

    /**
     * 查询该类短信的数量
     */
    private synchronized int querySmsCount(int smsType) {
        // count(*) always yields one row with one column, so reading column 0 of the first row
        // gives the number of rows of that type; 0 means the type has not been seeded.
        int count = 0;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from robotsms_info where sms_type=" + smsType, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);//count(*),只有一列
            cursor.close();
        }
        return count;
    }

    /**
     * 查询该类型的机器人短信
     */
    public synchronized ArrayList<RobotSmsBean> queryRobotSms(int smsType) {
        // Returns an empty list rather than null when nothing matches.
        ArrayList<RobotSmsBean> smsBeans = new ArrayList<>();
        RobotSmsBean smsBean = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from robotsms_info where sms_type=" + smsType, null);
        if (cursor == null) {
            return smsBeans;
        }
        while (cursor.moveToNext()) {
            try {
                smsBean = new RobotSmsBean();
                smsBean.setId(cursor.getLong(cursor.getColumnIndex("column_id")));
                smsBean.setDataId(cursor.getInt(cursor.getColumnIndex("sms_id")));
                smsBean.setType(cursor.getInt(cursor.getColumnIndex("sms_type")));
                smsBean.setContent(cursor.getString(cursor.getColumnIndex("sms_content")));
                smsBean.setActionText(cursor.getString(cursor.getColumnIndex("sms_action_text")));
                smsBean.setActionValue(cursor.getString(cursor.getColumnIndex("sms_action_value")));
                smsBean.setColorText(cursor.getString(cursor.getColumnIndex("sms_color_text")));
                smsBean.setColorValue(cursor.getString(cursor.getColumnIndex("sms_color_value")));
                smsBean.setMotionText(cursor.getString(cursor.getColumnIndex("sms_motion_text")));
                smsBean.setMotionValue(cursor.getString(cursor.getColumnIndex("sms_motion_value")));

                smsBeans.add(smsBean);
            } catch (Exception e) {
                // A row whose mapping throws is logged and skipped, and the remaining rows are
                // still read.
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return smsBeans;
    }

    /**
     * Looks up one entry by its column_id and returns the first mapped row, or null when no row
     * matches or every mapping failed.
     */
    public RobotSmsBean getRobotSmsBean(long id) {
        ArrayList<RobotSmsBean> smsBeans = new ArrayList<>();
        RobotSmsBean smsBean = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from robotsms_info where column_id=" + id, null);
        if (cursor == null) {
            return null;
        }
        while (cursor.moveToNext()) {
            try {
                smsBean = new RobotSmsBean();
                smsBean.setId(cursor.getLong(cursor.getColumnIndex("column_id")));
                smsBean.setDataId(cursor.getInt(cursor.getColumnIndex("sms_id")));
                smsBean.setType(cursor.getInt(cursor.getColumnIndex("sms_type")));
                smsBean.setContent(cursor.getString(cursor.getColumnIndex("sms_content")));
                smsBean.setActionText(cursor.getString(cursor.getColumnIndex("sms_action_text")));
                smsBean.setActionValue(cursor.getString(cursor.getColumnIndex("sms_action_value")));
                smsBean.setColorText(cursor.getString(cursor.getColumnIndex("sms_color_text")));
                smsBean.setColorValue(cursor.getString(cursor.getColumnIndex("sms_color_value")));
                smsBean.setMotionText(cursor.getString(cursor.getColumnIndex("sms_motion_text")));
                smsBean.setMotionValue(cursor.getString(cursor.getColumnIndex("sms_motion_value")));

                smsBeans.add(smsBean);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return smsBeans == null || smsBeans.isEmpty() ? null : smsBeans.get(0);
    }

    /**
     * 修改机器人短信
     */
    public synchronized int updateRobotSms(RobotSmsBean smsBean) {
        // Every content column is overwritten from the bean. The row is chosen by smsBean.getId(),
        // which must hold the column_id read back by the query methods, not the sms_id data id.
        // The result is the number of rows changed, 0 when no row has that id.
        ContentValues values = new ContentValues();
        values.put("sms_id", smsBean.getDataId());
        values.put("sms_type", smsBean.getType());
        values.put("sms_content", smsBean.getContent());
        values.put("sms_action_text", smsBean.getActionText());
        values.put("sms_action_value", smsBean.getActionValue());
        values.put("sms_color_text", smsBean.getColorText());
        values.put("sms_color_value", smsBean.getColorValue());
        values.put("sms_motion_text", smsBean.getMotionText());
        values.put("sms_motion_value", smsBean.getMotionValue());
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.update("robotsms_info", values, "column_id=?", new String[]{smsBean.getId() + ""});
    }

    /**
     * 删除机器人短信
     */
    public synchronized int deleteRobotSms(long id) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Returns the number of rows removed, 0 when id matches nothing.
        return db.delete("robotsms_info", "column_id=?", new String[]{id + ""});
    }

    /**
     * 添加机器人短信
     */
    public synchronized long insertRobotSms(RobotSmsBean smsBean) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sms_id", smsBean.getDataId());
        values.put("sms_type", smsBean.getType());
        values.put("sms_content", smsBean.getContent());
        values.put("sms_action_text", smsBean.getActionText());
        values.put("sms_action_value", smsBean.getActionValue());
        values.put("sms_color_text", smsBean.getColorText());
        values.put("sms_color_value", smsBean.getColorValue());
        values.put("sms_motion_text", smsBean.getMotionText());
        values.put("sms_motion_value", smsBean.getMotionValue());
        // Returns the new row id, or -1 if the insert fails.
        return db.insert("robotsms_info", null, values);
    }
}
