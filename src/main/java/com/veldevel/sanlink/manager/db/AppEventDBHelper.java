/*
 * Creates the local statistics.db SQLite database at schema version 1. When the database is first
 * created, it builds the appevent table that AppEventDBManager reads and writes.
 */
package com.veldevel.sanlink.manager.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressLint("SdCardPath")
class AppEventDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "statistics.db";
    public static final int DATABASE_VERSION = 1;

    //统计表
    public static final String TAB_NAME = "appevent";
    public static final String COL_ID = "id";
    public static final String COL_FROM_PAGE = "from_page";
    public static final String COL_EVENT = "event";
    public static final String COL_EVENT_CODE = "event_code";
    public static final String COL_TIME = "time";
    public static final String COL_APP_VERSION = "app_version";
    public static final String COL_SYS_VERSION = "sys_version";

    /**
     * The null cursor factory selects the default cursor. The file is not opened until
     * getReadableDatabase or getWritableDatabase is first called.
     */
    public AppEventDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so the
        // table is built once per install.
        onCreateAppEvent(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * 创建统计表
     */
    private void onCreateAppEvent(SQLiteDatabase sqLiteDatabase) {
        String sql_drop = "DROP TABLE IF EXISTS " + DATABASE_NAME;
        sqLiteDatabase.execSQL(sql_drop);
        // AUTOINCREMENT keeps ids rising and never reuses them after deletes, which lets callers
        // use an id as an insertion-order watermark.
        String sql_create = "CREATE TABLE " + TAB_NAME + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_FROM_PAGE + " INT, "
                + COL_EVENT + " TEXT, "
                + COL_EVENT_CODE + " INT, "
                + COL_TIME + " TEXT )";
        sqLiteDatabase.execSQL(sql_create);
    }

}
