/*
 * Gives the app one shared access point to the appevent table through a single writable
 * connection, opened when the instance is built. Rows go in through insertAppEvent and come back
 * oldest first, either all of them or a leading batch. They can be counted, and removed either
 * wholesale or up to an id, so a batch read by id can be cleared once it has been handled.
 */
package com.veldevel.sanlink.manager.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldevel.sanlink.app.main.life.util.Statistics;

import java.util.ArrayList;
import java.util.List;

public class AppEventDBManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile AppEventDBManager mInstance;

    private AppEventDBHelper helper;
    private SQLiteDatabase db;

    /**
     * 获取AppEventDBManager实例
     */
    public static AppEventDBManager getInstance(Context context) {
        if (null == mInstance) {
            synchronized (AppEventDBManager.class) {
                if (null == mInstance) {
                    // Only the first call's context is used, turned into the application context
                    // so the singleton keeps no Activity alive. Later arguments are ignored.
                    mInstance = new AppEventDBManager(null == context ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private AppEventDBManager(Context context) {
        helper = new AppEventDBHelper(context);
        // Opening the writable database here runs the helper's onCreate on first use and does disk
        // I/O on the calling thread.
        db = helper.getWritableDatabase();
    }

    /**
     * 插入统计
     */
    public int insertAppEvent(Statistics statistics) {
        int result = -1;
        // The event column is not bound, so it stays NULL in inserted rows.
        String sql_insert = "insert into appevent(from_page,event_code,time) VALUES(?, ?, ?)";
        Object[] bindArgs = new Object[]{statistics.getFromPage(), statistics.getEventCode(), statistics.getTime()};
        db.execSQL(sql_insert, bindArgs);
        // last_insert_rowid() is per connection and, since id is INTEGER PRIMARY KEY, equals the
        // new id. The query repeats that value once per table row, so only the first row is read.
        // Example: after ids 1 to 3 are deleted, the next insert returns 4.
        String sql_select = "select last_insert_rowid() from appevent";
        Cursor cursor = db.rawQuery(sql_select, null);
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * 查询所有统计信息
     */
    public List<Statistics> getAllStatisticsInfo() {
        List<Statistics> list = new ArrayList<>();
        // Ids start at 1, so id>0 matches every row, and ascending id is insertion order.
        String sql_select = "select * from appevent where id> 0 order by id asc";
        Cursor cursor = db.rawQuery(sql_select, null);
        while (cursor.moveToNext()) {
            Statistics statistics = new Statistics();
            statistics.setId(cursor.getInt(cursor.getColumnIndex("id")));
            statistics.setFromPage(cursor.getInt(cursor.getColumnIndex("from_page")));
            statistics.setEvent(cursor.getString(cursor.getColumnIndex("event")));
            statistics.setEventCode(cursor.getInt(cursor.getColumnIndex("event_code")));
            statistics.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            list.add(statistics);
        }
        cursor.close();
        return list;
    }

    /**
     * 查询前limit条统计信息
     */
    public List<Statistics> getAllStatisticsInfo(int limit) {
        List<Statistics> list = new ArrayList<>();
        // limit 0,N skips no rows and returns at most N. For example, a limit of 50 over 120 rows
        // gives the 50 oldest.
        String sql_select = "select * from appevent where id> 0 order by id asc limit 0," + limit;
        Cursor cursor = db.rawQuery(sql_select, null);
        while (cursor.moveToNext()) {
            Statistics statistics = new Statistics();
            statistics.setId(cursor.getInt(cursor.getColumnIndex("id")));
            statistics.setFromPage(cursor.getInt(cursor.getColumnIndex("from_page")));
            statistics.setEvent(cursor.getString(cursor.getColumnIndex("event")));
            statistics.setEventCode(cursor.getInt(cursor.getColumnIndex("event_code")));
            statistics.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            list.add(statistics);
        }
        cursor.close();
        return list;
    }

    /**
     * 统计信息数量
     */
    public int getAllStatisticsInfoCount() {
        int count = 0;
        // count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table,
        // giving 0.
        String sql_select = "select count(*) from appevent where id> 0 order by id asc";
        Cursor cursor = db.rawQuery(sql_select, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * 删除所有统计信息
     */
    public void deleteAllStatistics() {
        // The AUTOINCREMENT counter survives this delete, so new ids keep rising from the last one
        // used.
        String sql_delete = "delete from appevent where id>?";
        Object[] bindArgs = new Object[]{0};
        db.execSQL(sql_delete, bindArgs);
    }

    /**
     * 删除id小于等于指定值的统计信息
     */
    public void deleteAllStatisticsById(long id) {
        // The bound is inclusive. Passing the last id returned by getAllStatisticsInfo(limit)
        // removes exactly that batch, while rows added later stay.
        String sql_delete = "delete from appevent where id <=?";
        Object[] bindArgs = new Object[]{id};
        db.execSQL(sql_delete, bindArgs);
    }

    /**
     * 关闭数据库
     */
    public void close() {
        if (db.isOpen()) {
            db.close();
        }
    }

}
