/*
 * Records feature-use events (a page and a function code) in the function_record table and reads
 * them back as FunctionBean objects, through one lazily created instance that obtains its DBHelper
 * once. Writes pass through wrapFunctionBean, which takes page and function from the bean but
 * fills uid from Constant.UID and time from the clock, so a bean's own id, uid and time are
 * ignored on insert. Reads pass through parseFunctionBeanByCursor. Rows are removed by id or all
 * together.
 */
package com.veldevel.sanlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DACode;
import com.veldevel.sanlink.entity.FunctionBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FunctionDBManager {
    private static final String TAG = "FunctionDBManager";
    private static volatile FunctionDBManager mInstance = null;

    private DBHelper mDBHelper;


    /**
     * Later calls get the instance built by the first, whatever context they pass; only the
     * application context of that first context is kept.
     */
    public static FunctionDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FunctionDBManager.class) {
                if (mInstance == null) {
                    mInstance = new FunctionDBManager((context == null) ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private FunctionDBManager(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }


    /**
     * 向数据库中插入一条功能记录
     */
    public synchronized long add(FunctionBean functionBean) {
        // -1 for a null bean mirrors the failure value of SQLiteDatabase.insert, so one check
        // covers both cases.
        if (functionBean == null) {
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = wrapFunctionBean(functionBean);
        if (values == null) {
            return -1;
        }

        long result = db.insert("function_record", null, values);
        // The logged result is the new row id, or -1 if the database rejected the row.
        Log.i(TAG, "add: 添加功能统计到数据库result:" + result);
        return result;
    }

    public synchronized void add(LinkedList<FunctionBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = null;
        for (int i = 0; i < list.size(); i++) {
            FunctionBean bean = list.get(i);
            values = wrapFunctionBean(bean);
            if (values == null) {
                return;
            }
            // When the database rejects a row, the bean is passed to DACode.getInstance().addData
            // rather than being dropped.
            long result = db.insert("function_record", null, values);
            if (result == -1) {
                //保存失败
                DACode.getInstance().addData(bean);
            }
        }
    }

    /**
     * 查询功能记录
     */
    public synchronized List<FunctionBean> query() {
        // Yields null instead of an empty list when function_record has no rows, because the
        // parser creates its list only on the first row.
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("function_record", null, null, null, null, null, null);
        List<FunctionBean> list = parseFunctionBeanByCursor(cursor);
        cursor.close();
        return list;
    }

    /**
     * 获得总共有多少条功能记录
     *
     * @return 表中数据条数
     */
    public synchronized int getCount() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // The count is the size of a cursor over every row of the table.
        Cursor cursor = db.query("function_record", null, null, null, null, null, null);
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
    public synchronized int deleteFunctionRecord(int id) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Returns how many rows were removed, 0 when no row has that id.
        return db.delete("function_record", "id=?", new String[]{id + ""});
    }

    /**
     * 删除表内的所有内容
     */
    public synchronized int deleteAllFunctionRecord() {
        Log.i(TAG, "deleteAllFunctionRecord: 删除功能事件日志");

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // With no where clause, every row in function_record is deleted.
        return db.delete("function_record", null, null);
    }

    /**
     * 包装功能记录
     */
    private ContentValues wrapFunctionBean(FunctionBean functionBean) {
        if (functionBean == null) {
            Log.i(TAG, "wrapNotice: Notice is null");
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("page", functionBean.getPage());
        values.put("uid", Constant.UID);
        values.put("function", functionBean.getFunction());
        // Seconds since the epoch: the millisecond clock divided by 1000, so 1700123 ms is stored
        // as 1700.
        values.put("time", System.currentTimeMillis() / 1000);
        return values;
    }

    /**
     * 根据从数据库中获取的cursor 所存放的数据，来解析成对应的对象
     *
     * @param cursor 从数据库中读取的cursor
     * @return 需要用列表来存放，有可能查询的结果有多个的
     */
    private List<FunctionBean> parseFunctionBeanByCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        // Each column index is found once, before the loop, and reused for all rows.
        int idIndex = cursor.getColumnIndex("id");
        int uidIndex = cursor.getColumnIndex("uid");
        int pageIndex = cursor.getColumnIndex("page");
        int functionIndex = cursor.getColumnIndex("function");
        int timeIndex = cursor.getColumnIndex("time");
        List<FunctionBean> list = null;
        while (cursor.moveToNext()) {
            if (list == null) {
                list = new ArrayList<>();
            }
            FunctionBean functionBean = new FunctionBean();
            functionBean.setId(cursor.getInt(idIndex));
            functionBean.setUid(cursor.getInt(uidIndex));
            // function and page are read as ints, matching the values wrapFunctionBean writes from
            // the bean.
            functionBean.setFunction(cursor.getInt(functionIndex));
            functionBean.setPage(cursor.getInt(pageIndex));
            functionBean.setTime(cursor.getInt(timeIndex));

            list.add(functionBean);
        }
        return list;
    }


}
