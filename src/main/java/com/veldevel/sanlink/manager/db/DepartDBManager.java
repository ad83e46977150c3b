/*
 * Reads and writes department rows in the depart table through the shared DBHelper. Every query,
 * update and delete is restricted to rows whose owner id equals Constant.UID, and wrapMember
 * stamps that id on each row written. When UID is zero or negative, writes return -1 and
 * parseMemberByCursor returns an empty list, even after a query has run. DBDepart objects are
 * turned into column values by wrapMember and rebuilt from cursor rows by parseMemberByCursor.
 * update looks a department up by company and department id, then inserts or updates it.
 */
package com.veldevel.sanlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBDepart;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作API：部门
 */

public class DepartDBManager {
    private static final String TAG = "DepartDBManager";

    /**
     * The placeholders bind owner id first, then company id; every argument array built for this
     * selection uses that order.
     */
    private static final String SQL_BY_COMPANY = "c_owner_id=? and c_company_id=?";
    /**
     * Binds owner id, company id and department id, in that order.
     */
    private static final String SQL_BY_COMPANY_DEPART_ID = "c_owner_id=? and c_company_id=? and c_depart_id=?";

    /**
     * Binds company id first and owner id second, the reverse of the SQL_BY_* selections, so its
     * argument arrays are built differently.
     */
    private static final String QUERY_STR = "select DISTINCT * from depart where c_company_id=? and c_owner_id=?";
    /**
     * Adds a match on c_up_depart_id, selecting the departments whose parent is the given
     * department id.
     */
    private static final String QUERY_DEPART_STR = "select DISTINCT * from depart where c_company_id=? and c_owner_id=? and c_up_depart_id=?";

    private Context mContext;
    private DBHelper mDBHelper;

    /**
     * A lazily created single instance, guarded by the same volatile double-checked locking as
     * DBHelper.
     */
    private static volatile DepartDBManager mInstance = null;

    /**
     * As with DBHelper, only the first caller's context is kept, as its application context.
     */
    public static DepartDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DepartDBManager.class) {
                if (mInstance == null) {
                    mInstance = new DepartDBManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private DepartDBManager(Context context) {
        this.mContext = context;
        // Uses the DBHelper singleton, so every manager shares one database file and connection
        // helper.
        this.mDBHelper = DBHelper.getInstance(context);
    }

    /**
     * 根据部门层级查找
     */
    public synchronized List<DBDepart> query(int companyId, int departId) {
        // Returns the direct child departments of departId in a company, by matching
        // c_up_depart_id rather than c_depart_id.
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // The argument order of company id, UID, departId follows the placeholders of
        // QUERY_DEPART_STR.
        Cursor cursor = db.rawQuery(QUERY_DEPART_STR, new String[]{String.valueOf(companyId), String.valueOf(Constant.UID), String.valueOf(departId)});

        // The list is empty if UID is zero or negative, or if no row matched.
        List<DBDepart> companyMemberList = parseMemberByCursor(cursor);

        cursor.close();

        return companyMemberList;
    }

    /**
     * Returns every department of the company at every level, not only the top ones.
     */
    public synchronized List<DBDepart> query(int companyId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(QUERY_STR, new String[]{String.valueOf(companyId),String.valueOf(Constant.UID)});

        List<DBDepart> companyMemberList = parseMemberByCursor(cursor);

        cursor.close();

        return companyMemberList;
    }

    /**
     * 插入部门
     */
    public synchronized long insert(DBDepart companyMember){
        // Returns -1, the same value SQLiteDatabase.insert returns on failure.
        if(companyMember == null){
            return -1;
        }

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues contentValues = wrapMember(companyMember);
        // wrapMember returns null when there is no logged-in UID, so nothing is written.
        if(contentValues == null){
            return -1;
        }

        Log.i(TAG, "insert memeber:" + companyMember.toString());
        // Nothing checks for an existing row here, so inserting the same department twice stores
        // two rows. update() looks the row up first.
        long ret = db.insert("depart", null, contentValues);
        return ret;
    }

    /**
     * 更新部门信息 若不存在则创建
     */
    public synchronized long update(DBDepart departInfo){
        // Works as an upsert. It returns the new row id when it inserts and the count of changed
        // rows when it updates. For example, company 3 and department 7 with no stored row are
        // inserted; with one stored row the method returns 1.
        if(departInfo == null){
            return -1;
        }

        // The lookup uses the current UID together with the company and department ids. The lock
        // on this method also covers this private call.
        DBDepart sessionFound = queryByDBDepartId(departInfo.getCompanyId(),departInfo.getDepartId());

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int ret;

        ContentValues contentValues = wrapMember(departInfo);
        if(contentValues == null){
            return -1;
        }

        if (sessionFound == null) {
            return db.insert("depart", null, contentValues);
        } else {
            // Updates every row that matches the owner, company and department, so duplicates left
            // by insert() all receive the same values.
            ret = db.update("depart", contentValues, SQL_BY_COMPANY_DEPART_ID, new String[]{String.valueOf( String.valueOf(Constant.UID)),String.valueOf(departInfo.getCompanyId()), String.valueOf(departInfo.getDepartId())});
        }
        return ret;
    }

    /**
     * Not synchronized itself; it is called from the synchronized update.
     */
    private DBDepart queryByDBDepartId(int companyId, int DepartId){
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("depart", null, SQL_BY_COMPANY_DEPART_ID, new String[]{String.valueOf(Constant.UID), String.valueOf(companyId), String.valueOf(DepartId)}, null,null,null);

        List<DBDepart> listSession = parseMemberByCursor(cursor);

        cursor.close();

        // Returns the first matching row when several exist, or null when there are none.
        return (listSession == null || listSession.isEmpty()) ? null : listSession.get(0);
    }

    /**
     * Removes the department rows of every owner, unlike the delete methods below, which are
     * limited to the current UID.
     */
    public synchronized void clean(){
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        database.execSQL("delete from depart");
    }

    /**
     * 根据公司id清除部门数据
     */
    public int deleteByCompanyId(int companyId){
        // Returns -1 when no user is set; otherwise returns the number of rows deleted, which is 0
        // when none matched.
        if (Constant.UID <= 0){
            return -1;
        }
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        return database.delete("depart", SQL_BY_COMPANY, new String[]{ String.valueOf(Constant.UID), String.valueOf(companyId) });
    }

    /**
     * 根据id清除部门数据
     */
    public int deleteById(int companyId, int DepartId){
        // Returns -1 without a user. Otherwise it deletes only the one department, or every
        // duplicate of it, under the current owner.
        if (Constant.UID <= 0){
            return -1;
        }
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        return database.delete("depart", SQL_BY_COMPANY_DEPART_ID, new String[]{String.valueOf(Constant.UID), String.valueOf(companyId), String.valueOf(DepartId)});
    }

    /**
     * c_id is left out, so insert takes a new autoincrement id and update keeps the existing one.
     * The owner id always comes from Constant.UID, not from the entity.
     */
    private ContentValues wrapMember(DBDepart departInfo){
        if(departInfo == null || Constant.UID <= 0) {
            Log.i(TAG, "wrapSession: session is null or uid=" + Constant.UID);
            return null;
        }

        ContentValues cv = new ContentValues();
        cv.put("c_owner_id", Constant.UID);
        cv.put("c_company_id", departInfo.getCompanyId());
        cv.put("c_name", departInfo.getName());
        cv.put("c_depart_id", departInfo.getDepartId());
        cv.put("c_size", departInfo.getSize());
        cv.put("c_description", departInfo.getDesc());
        cv.put("c_admin_uid", departInfo.getAdminUid());
        // The entity's source department id is stored as the parent column c_up_depart_id, which
        // the child query in QUERY_DEPART_STR matches on.
        cv.put("c_up_depart_id", departInfo.getSourceDepartId());
        return cv;
    }

    private List<DBDepart> parseMemberByCursor(Cursor cursor){
        List<DBDepart> sessionList = new ArrayList<>();
        // Returns an empty list rather than null, so callers can iterate without a null check.
        if(cursor == null || Constant.UID <=0){
            return sessionList;
        }

        // Column indexes are looked up once before the loop. Every column here is part of the
        // depart table, so a select * supplies them all.
        int idIndex = cursor.getColumnIndex("c_id");
        int departIdIndex = cursor.getColumnIndex("c_depart_id");
        int companyIdIndex = cursor.getColumnIndex("c_company_id");

        int sizeIndex = cursor.getColumnIndex("c_size");
        int nameIndex = cursor.getColumnIndex("c_name");
        int adminIndex = cursor.getColumnIndex("c_admin_uid");
        int descIndex = cursor.getColumnIndex("c_description");
        // titleIndex holds the c_up_depart_id column, which is read back into the source
        // department id.
        int titleIndex = cursor.getColumnIndex("c_up_depart_id");

        // A new cursor is positioned before its first row, so moveToNext visits every row. A
        // cursor with no rows leaves the list empty.
        while (cursor.moveToNext()) {
            DBDepart departInfo = new DBDepart();
            departInfo.setId(cursor.getInt(idIndex));
            departInfo.setDepartId(cursor.getInt(departIdIndex));
            departInfo.setSize(cursor.getInt(sizeIndex));

            departInfo.setAdminUid(cursor.getInt(adminIndex));
            departInfo.setCompanyId(cursor.getInt(companyIdIndex));
            departInfo.setName(cursor.getString(nameIndex));
            departInfo.setDesc(cursor.getString(descIndex));
            departInfo.setSourceDepartId(cursor.getInt(titleIndex));
            sessionList.add(departInfo);
        }

        return sessionList;
    }
}
