/*
 * Stores error log entries in the error_record table and reads them back as ErrorBean objects,
 * through one lazily created instance that obtains its DBHelper once. Inserts go through
 * wrapErrorBean, which takes level and message from the bean but stamps uid from Constant.UID and
 * the current time, so a bean's own id, uid and time are not written. Reads go through
 * parseErrorBeanByCursor. Rows are removed one at a time by id or all at once.
 */
package com.veldevel.sanlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DACode;
import com.veldevel.sanlink.entity.ErrorBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ErrorDBManager {
    private static final String TAG = "ErrorDBManager";
    private static volatile ErrorDBManager mInstance = null;

    private DBHelper mDBHelper;


    /**
     * Only the first call's context counts, and it is reduced to the application context before
     * the manager keeps it.
     */
    public static ErrorDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ErrorDBManager.class) {
                if (mInstance == null) {
                    mInstance = new ErrorDBManager((context == null) ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }



    private ErrorDBManager(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }


    /**
     * 向数据库中插入一条错误记录
     */
    public synchronized long add(ErrorBean errorBean) {
        // A null bean gives -1, the same value SQLiteDatabase.insert uses for a failed insert, so
        // callers check one sentinel.
        if (errorBean == null) {
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = wrapErrorBean(errorBean);
        if (values == null) {
            return -1;
        }

        long result = db.insert("error_record", null, values);
        Log.i(TAG, "add: 插入日志到数据库，result:" + result);
        return result;
    }

    public synchronized void add(LinkedList<ErrorBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = null;
        for (int i = 0; i < list.size(); i++) {
            ErrorBean bean = list.get(i);
            values = wrapErrorBean(bean);
            if (values == null) {
                return;
            }
            // A row the database rejects is passed to DACode.getInstance().addData instead of
            // being dropped.
            long result = db.insert("error_record", null, values);
            if (result == -1) {
                //保存失败
                DACode.getInstance().addData(bean);
            }
        }
    }

    /**
     * 查询错误记录
     */
    public synchronized List<ErrorBean> query() {
        // Returns null, not an empty list, when the table has no rows; the log then reports 0.
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("error_record", null, null, null, null, null, null);
        List<ErrorBean> list = parseErrorBeanByCursor(cursor);
        cursor.close();
        Log.i(TAG, "query: 日志记录总数:" + (list == null ? 0 : list.size()));
        return list;
    }

    /**
     * 获得总共有多少条错误日志
     *
     * @return 表中数据条数
     */
    public synchronized int getCount() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Counts by loading every row into a cursor and reading its size.
        Cursor cursor = db.query("error_record", null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * 删除一条数据
     *
     * @param id 数据的ID
     * @return 删除数据条数
     */
    public synchronized int deleteErrorRecord(int id) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Returns the number of rows removed, 0 when no row has that id.
        return db.delete("error_record", "id=?", new String[]{id + ""});
    }

    /**
     * 删除表内的所有内容
     */
    public synchronized int deleteAllErrorRecord() {
        Log.i(TAG, "deleteAllErrorRecord: 删除错误日志");
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // A null where clause removes every row in error_record.
        return db.delete("error_record", null, null);
    }

    /**
     * 包装错误日志
     */
    private ContentValues wrapErrorBean(ErrorBean errorBean) {
        if (errorBean == null) {
            Log.i(TAG, "wrapErrorBean: errorBean is null");
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("level", errorBean.getLevel());
        values.put("uid", Constant.UID);
        values.put("message", errorBean.getMessage());
        // Time is stored in whole seconds, so 1700123 ms becomes 1700.
        values.put("time", System.currentTimeMillis() / 1000);
        return values;
    }

    /**
     * 根据从数据库中获取的cursor 所存放的数据，来解析成对应的对象
     *
     * @param cursor 从数据库中读取的cursor
     * @return 需要用列表来存放，有可能查询的结果有多个的
     */
    private List<ErrorBean> parseErrorBeanByCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        // Column indexes are looked up once before the loop and reused for every row.
        int idIndex = cursor.getColumnIndex("id");
        int uidIndex = cursor.getColumnIndex("uid");
        int levelIndex = cursor.getColumnIndex("level");
        int messageIndex = cursor.getColumnIndex("message");
        int timeIndex = cursor.getColumnIndex("time");
        // The list is created only when the first row is read, which is why an empty cursor yields
        // null.
        List<ErrorBean> list = null;
        while (cursor.moveToNext()) {
            if (list == null) {
                list = new ArrayList<>();
            }
            ErrorBean errorBean = new ErrorBean();
            errorBean.setId(cursor.getInt(idIndex));
            errorBean.setUid(cursor.getInt(uidIndex));
            errorBean.setLevel(cursor.getInt(levelIndex));
            errorBean.setMessage(cursor.getString(messageIndex));
            errorBean.setTime(cursor.getInt(timeIndex));

            list.add(errorBean);
        }
        return list;
    }


}
