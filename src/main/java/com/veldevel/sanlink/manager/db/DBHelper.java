/*
 * Owns the app's one SQLite database file and its schema. getInstance hands out a single
 * process-wide helper, created lazily. SQLiteOpenHelper calls onCreate for a file with no schema
 * yet, or onUpgrade when the stored version is below 38. onCreate builds every table at its
 * current layout. onUpgrade brings an older file forward through independent steps keyed on the
 * old version, then passes to upgradeDevTables for the group chat and device tables. Many tables
 * carry an owner id or uid column, so rows for different logged-in users share one file.
 */
package com.veldevel.sanlink.manager.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Extends SQLiteOpenHelper, so the file is opened, created or upgraded on the first
 * getReadableDatabase or getWritableDatabase call, not when the constructor runs.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";
    /**
     * Volatile for the double-checked locking in getInstance: a thread that reads a non-null value
     * also sees the fully constructed helper.
     */
    private static volatile DBHelper mInstance = null;

    /**
     * Only the first call's context is used; contexts passed later are ignored. The application
     * context is kept because the helper lives as long as the process and would otherwise hold on
     * to an Activity. A null context is passed through as null.
     */
    public static DBHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DBHelper.class) {
                // Checked a second time under the lock, so two threads that both passed the first
                // check still build only one helper.
                if (mInstance == null) {
                    mInstance = new DBHelper(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private DBHelper(Context context) {
        // Fixes the file name and schema version 38. Raising the number makes SQLiteOpenHelper
        // call onUpgrade with the stored older version on the next open. onCreate must be kept at
        // the newest layout so fresh files need no upgrade.
        this(context, "qlink.db", 38);
    }

    private DBHelper(Context context, String name, int version) {
        // A null cursor factory makes queries return the standard SQLite cursor.
        this(context, name, null, version);
    }

    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // A null error handler leaves SQLite's default handling of a corrupt database file in
        // place.
        this(context, name, factory, version, null);
    }

    /**
     * Every constructor is private and funnels here, so getInstance is the only way to obtain a
     * helper.
     */
    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler)  {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * SQLiteOpenHelper runs this only for a file that has no schema version yet, so the plain
     * create table statements meet no existing tables. The friend, user_info and group_chat_member
     * tables share one user layout; group_chat_member adds a group id and a state column. The
     * depart column names must match those read and written by DepartDBManager. group_chat_info
     * already has gci_distub and gci_status, so a fresh file needs no upgrade step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        /** 创建好友表 */
        db.execSQL("create table if not exists friend(" +
                "f_id integer primary key autoincrement," +
                "f_owner_id integer," +
                "f_uid integer," +
                "f_account text," +
                "f_tel text," +
                "f_nickname text," +
                "f_remark text," +
                "f_sex integer," +
                "f_birthday text," +
                "f_height integer," +
                "f_weight integer," +
                "f_email text," +
                "f_avatar_id integer," +
                "f_type text," +
                "f_account_type integer," +
                "f_permission integer," +
                "f_remark_version integer," +
                "f_base_info_version integer" +
                ");");
        /** 聊天记录表 */
        db.execSQL("create table if not exists chat(" +
                "c_id integer primary key autoincrement," +
                "c_owner_id integer," +
                "c_room_id integer," +
                "c_room_type integer," +
                "c_company_id integer," +
                "c_from_id integer," +
                "c_to_id integer," +
                "c_data text," +
                "c_date integer," +
                "c_type integer," +
                "c_seq integer," +
                "c_state integer," +
                "c_is_read integer" +
                ");");
        /** 聊天会话表 */
        db.execSQL("create table if not exists session(" +
                "s_id integer primary key autoincrement," +
                "s_owner_id integer," +
                "s_room_id integer," +
                "s_company_id integer," +
                "s_room_type integer," +
                "s_mute_notification integer," +
                "s_drafts text," +
                "s_remind integer," +
                "s_update_date integer" +
                ");");
        /** 通知中心表 */
        db.execSQL("create table if not exists notice(" +
                "n_id integer primary key autoincrement," +
                "n_owner_id integer," +
                "n_from_id integer," +
                "n_to_id integer," +
                "n_dev_id integer," +
                "n_msg_id integer," +
                "n_avatar_id integer," +
                "n_title text," +
                "n_desc text," +
                "n_create_date integer," +
                "n_update_date integer," +
                "n_user_type text," +
                "n_type integer," +
                "n_state integer," +
                "n_permission integer," +
                "n_is_read integer" +
                ");");
        /** 群聊信息 */
        db.execSQL("create table if not exists group_chat_info(" +
                "gci_id integer primary key autoincrement," +
                "gci_owner_id integer," +
                "gci_group_id integer," +
                "gci_admin_id integer," +
                "gci_name text," +
                "gci_tamp_name text," +
                "gci_announcement text," +
                "gci_avatar text," +
                "gci_base_version integer," +
                "gci_member_version integer," +
                "gci_distub integer," +
                "gci_status integer" +
                ");");
        /** 群聊成员表 */
        db.execSQL("create table if not exists group_chat_member(" +
                "gcm_id integer primary key autoincrement," +
                "gcm_owner_id integer," +
                "gcm_uid integer," +
                "gcm_group_id integer," +
                "gcm_account text," +
                "gcm_tel text," +
                "gcm_nickname text," +
                "gcm_remark text," +
                "gcm_sex integer," +
                "gcm_birthday text," +
                "gcm_height integer," +
                "gcm_weight integer," +
                "gcm_email text," +
                "gcm_avatar_id integer," +
                "gcm_type text," +
                "gcm_account_type integer," +
                "gcm_permission integer," +
                "gcm_state integer," +
                "gcm_remark_version integer," +
                "gcm_base_info_version integer" +
                ");");

        /** 上传历史表 */
        db.execSQL("CREATE TABLE mps_upload_record (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "uid INTEGER, " +
                "fileid INTEGER, " +
                "type INTEGER, " +
                "title TEXT, " +
                "date TEXT, "+
                "filepath TEXT, "+
                "duration TEXT, "+
                "uploadstatus INTEGER, "+
                "uploadedsize TEXT, "+
                "filesize TEXT, "+
                "timestap TEXT, "+
                "progress INTEGER" +
                ")");

        /** 常用功能表 */
        db.execSQL("create table if not exists function_record(" +
                "id integer primary key autoincrement," +
                "page integer," +
                "function integer," +
                "uid integer," +
                "time integer" +
                ");");

        /** 错误日志表 */
        db.execSQL("create table if not exists error_record(" +
                "id integer primary key autoincrement," +
                "uid integer," +
                "level integer," +
                "message TEXT," +
                "time integer" +
                ");");

        /** 设备好友缓存表 */
        db.execSQL("create table devfriends_table(" +
                "column_id integer primary key autoincrement," +
                "user_uid integer," +
                "user_baseversion integer);");

        /** 设备状态表 */
        db.execSQL("create table devicestate_table(" +
                "column_id integer primary key autoincrement," +
                "device_uid integer," +
                "online_status integer);");

        /** 设备表情表 */
        db.execSQL("create table robotsms_info(" +
                "column_id integer primary key autoincrement," +
                "sms_id integer," +
                "sms_type integer," +
                "sms_content varchar(100)," +
                "sms_color_text varchar(100)," +
                "sms_color_value varchar(100)," +
                "sms_action_text varchar(100)," +
                "sms_action_value varchar(100)," +
                "sms_motion_text varchar(100)," +
                "sms_motion_value varchar(100))");

        // 企业表
        db.execSQL("create table if not exists company(" +
                "c_id integer primary key autoincrement," +
                "c_owner_id integer," +
                "c_company_id integer," +
                "c_name varchar(50)," +
                "c_type integer," +
                "c_yuyi_type integer," +
                "c_yuyi_status integer," +
                "c_permission integer," +
                "c_size integer," +
                "c_logo_url text" +
                ");");

        // 企业机器人表
        db.execSQL("create table if not exists company_robot(" +
                "c_id integer primary key autoincrement," +
                "c_owner_id integer," +
                "c_robot_id integer," +
                "c_company_id integer," +
                "c_dept_id integer," +
                "c_robot_name varchar(50)," +
                "c_robot_type varchar(50)," +
                "c_robot_version integer," +
                "c_robot_online integer" +
                ");");

        // 企业成员表
        db.execSQL("create table if not exists member(" +
                "c_id integer primary key autoincrement," +
                "c_owner_id integer," +
                "c_company_id integer," +
                "c_name varchar(50)," +
                "c_uid integer," +
                "c_permission integer," +
                "c_version integer," +
                "c_depart_id integer," +
                "c_student_no varchar(50)," +
                "c_title text" +
                ");");

        // 用户信息
        db.execSQL("create table if not exists user_info(" +
                "f_id integer primary key autoincrement," +
                "f_owner_id integer," +
                "f_uid integer," +
                "f_account text," +
                "f_tel text," +
                "f_nickname text," +
                "f_remark text," +
                "f_sex integer," +
                "f_birthday text," +
                "f_height integer," +
                "f_weight integer," +
                "f_email text," +
                "f_avatar_id integer," +
                "f_type text," +
                "f_account_type integer," +
                "f_permission integer," +
                "f_remark_version integer," +
                "f_base_info_version integer" +
                ");");

        // 部门信息表
        db.execSQL("create table if not exists depart(" +
                "c_id integer primary key autoincrement," +
                "c_owner_id integer," +
                "c_company_id integer," +
                "c_depart_id integer," +
                "c_up_depart_id integer," +
                "c_size integer," +
                "c_name varchar(50)," +
                "c_description varchar(255),"+
                "c_admin_uid integer" +
                ");");
        // Reached only if every statement above succeeded. An exception from any of them
        // propagates to SQLiteOpenHelper, which does not record the version, so creation is tried
        // again on the next open.
        Log.i(TAG, "onCreate: ");
    }

    /**
     * Each step is keyed on the old version and wrapped in its own try. A failing statement, such
     * as adding a column that already exists, goes to ThrowableExtension.printStackTrace, and the
     * remaining steps still run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With equal versions, e.g. old 38 and new 38, nothing is changed.
        if (newVersion <= oldVersion) {
            return;
        }
        // Adds the online flag with DEFAULT 0, so robots stored before the upgrade read 0 instead
        // of NULL.
        if(oldVersion <= 37){
            try {
                db.execSQL("alter table company_robot add c_robot_online INTEGER DEFAULT 0");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // The guards are independent and not in version order; order matters only where two steps
        // touch one table. Here depart is created before the step at 325 alters it. Because the
        // new table already has c_up_depart_id, that later alter fails for old versions up to 34
        // and is caught. For example, old version 30 runs every step in this method: depart is
        // created, the column add is rejected and logged, and robotsms_info is rebuilt. "if not
        // exists" leaves a depart table that is already present untouched.
        if(oldVersion <= 34){
            try {
                db.execSQL("create table if not exists depart(" +
                        "c_id integer primary key autoincrement," +
                        "c_owner_id integer," +
                        "c_company_id integer," +
                        "c_depart_id integer," +
                        "c_up_depart_id integer," +
                        "c_size integer," +
                        "c_name varchar(50)," +
                        "c_description varchar(255),"+
                        "c_admin_uid integer" +
                        ");");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // Applies to old versions 35 and 36, where the depart table exists but lacks the column.
        // For lower versions the table was just created with the column, so this statement throws
        // a duplicate-column error, which is caught at 331.
        if(oldVersion <= 36){
            /** 部门表新增字段 */
            try {
                db.execSQL("alter table depart " +
                        "add c_up_depart_id int");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // Drops and recreates robotsms_info empty, discarding its stored rows. The drop and the
        // create each have their own catch, so a failed drop does not stop the create from
        // running.
        if(oldVersion <= 33) {
            try {
                try {
                    db.execSQL("drop table if exists robotsms_info");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                try {
                    db.execSQL("create table robotsms_info(" +
                            "column_id integer primary key autoincrement," +
                            "sms_id integer," +
                            "sms_type integer," +
                            "sms_content varchar(100)," +
                            "sms_color_text varchar(100)," +
                            "sms_color_value varchar(100)," +
                            "sms_action_text varchar(100)," +
                            "sms_action_value varchar(100)," +
                            "sms_motion_text varchar(100)," +
                            "sms_motion_value varchar(100))");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // Runs after all the steps above, on every upgrade that passed the version check.
        upgradeDevTables(db, oldVersion);
    }

    /**
     * Has two paths. For old versions below 38 it adds group_chat_info columns and stops.
     * Otherwise it rebuilds the three device tables, keeping or discarding their data depending on
     * whether the old version is at least 20.
     */
    private void upgradeDevTables(SQLiteDatabase db, int oldVersion) {

        // The return at 379 ends the method here, so for these versions the device-table rebuild
        // below is skipped.
        if(oldVersion < 38) {

            try {
                // No type is declared, so under SQLite's rules this column has no type affinity
                // and stores each value in the class it is written with. In onCreate the same
                // column is declared integer.
                db.execSQL("alter table group_chat_info add gci_distub");
            } catch (Exception e){
                ThrowableExtension.printStackTrace(e);
            }

            try {
                db.execSQL("alter table group_chat_info add gci_status integer");
            } catch (Exception e){
                ThrowableExtension.printStackTrace(e);
            }
            return;
        }

        // Rebuilds each device table through a backup. It renames the table to a _bak name,
        // creates a fresh one, copies the named columns and drops the backup. None of these
        // statements is wrapped in a try, so a failure propagates out of onUpgrade to
        // SQLiteOpenHelper.
        if (oldVersion >= 20) {
            /** 设备好友表 */
            db.execSQL("alter table devfriends_table rename to devfriends_table_bak");
            db.execSQL("create table devfriends_table(" +
                    "column_id integer primary key autoincrement," +
                    "user_uid integer," +
                    "user_baseversion integer);");
            // column_id is not copied, so copied rows get new ids from autoincrement rather than
            // keeping the old ones.
            db.execSQL("insert into devfriends_table(user_uid,user_baseversion)" +
                    " select user_uid,user_baseversion from devfriends_table_bak");
            db.execSQL("drop table if exists devfriends_table_bak");

            /** 创建设备状态表 */
            db.execSQL("alter table devicestate_table rename to devicestate_table_bak");
            db.execSQL("create table devicestate_table(" +
                    "column_id integer primary key autoincrement," +
                    "device_uid integer," +
                    "online_status integer);");
            db.execSQL("insert into devicestate_table(device_uid,online_status)" +
                    " select device_uid,online_status from devicestate_table_bak");
            db.execSQL("drop table if exists devicestate_table_bak");

            /** 创建设备预设表情表 */
            db.execSQL("alter table robotsms_info rename to robotsms_info_bak");
            db.execSQL("create table robotsms_info(" +
                    "column_id integer primary key autoincrement," +
                    "sms_id integer," +
                    "sms_type integer," +
                    "sms_content varchar(100)," +
                    "sms_color_text varchar(100)," +
                    "sms_color_value varchar(100)," +
                    "sms_action_text varchar(100)," +
                    "sms_action_value varchar(100)," +
                    "sms_motion_text varchar(100)," +
                    "sms_motion_value varchar(100))");
            // Only sms_id, sms_type and sms_content are carried over. The color, action and motion
            // columns of copied rows are NULL in the rebuilt table.
            db.execSQL("insert into robotsms_info(sms_id,sms_type,sms_content)" +
                    " select sms_id,sms_type,sms_content from robotsms_info_bak");
            db.execSQL("drop table if exists robotsms_info_bak");

            /** 删除预设表情 */
            db.execSQL("drop table if exists robotsms_table");
        } else {
            /** 设备好友表 */
            db.execSQL("drop table if exists devfriends_table");
            // Follows a plain drop with no backup, so all stored device friend rows are discarded
            // and the table starts empty. The two tables below are handled the same way.
            db.execSQL("create table devfriends_table(" +
                    "column_id integer primary key autoincrement," +
                    "user_uid integer," +
                    "user_baseversion integer);");
            /** 创建设备状态表 */
            db.execSQL("drop table if exists devicestate_table");
            // The device online states are dropped with the old table and this one starts empty.
            db.execSQL("create table devicestate_table(" +
                    "column_id integer primary key autoincrement," +
                    "device_uid integer," +
                    "online_status integer);");
            /** 创建设备预设表情表 */
            db.execSQL("drop table if exists robotsms_info");
            // Recreated empty. Its preset expression rows are not copied from the dropped table.
            db.execSQL("create table robotsms_info(" +
                    "column_id integer primary key autoincrement," +
                    "sms_id integer," +
                    "sms_type integer," +
                    "sms_content varchar(100)," +
                    "sms_color_text varchar(100)," +
                    "sms_color_value varchar(100)," +
                    "sms_action_text varchar(100)," +
                    "sms_action_value varchar(100)," +
                    "sms_motion_text varchar(100)," +
                    "sms_motion_value varchar(100))");
            /** 删除预设表情 */
            db.execSQL("drop table if exists robotsms_table");
        }
    }
}
