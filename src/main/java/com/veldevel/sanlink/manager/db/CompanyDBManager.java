/*
 * Stores the signed-in user's companies in the SQLite "company" table through the shared DBHelper.
 * Every read, update and single delete is scoped by c_owner_id = Constant.UID, so rows of several
 * owners can share the table. Reads build their results in parseSessionByCursor, which returns
 * null, not an empty list, when nothing matches. update looks the company up first and then
 * inserts or updates. deleteByCompanyId removes that company's robots through
 * CompanyRobotDBManager before it deletes the company row.
 */
package com.veldevel.sanlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *通讯录公司管理
 */
public class CompanyDBManager {
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile CompanyDBManager mInstance;
    private DBHelper mDBHelper;
    private Context mContext;
    private static final String TAG = "CompanyDBManager";

    private CompanyDBManager(Context context) {
        mContext = context;
        mDBHelper = DBHelper.getInstance(mContext);
    }

    public static CompanyDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (CompanyDBManager.class) {
                if (mInstance == null) {
                    // Only the first caller's context is used, and later context arguments are
                    // ignored; the application context is kept so the singleton holds no
                    // short-lived context.
                    mInstance = new CompanyDBManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Placeholders are bound in order, so argument arrays must list owner id first and then the
     * remaining values in the order they appear here.
     */
    private static final String SQL_BY_COMPANY_ID ="c_owner_id=? and c_company_id=?";
    private static final String SQL_BY_COMPANY_PERMISSION ="c_owner_id=? and c_permission=?";
    private static final String SQL_BY_COMPANY_TYPE ="c_owner_id=? and c_type=? and c_permission=?";

    /**
     * Sorting by c_type DESC puts companies with the highest type value first.
     */
    private static final String QUERY_COMPANY =
            "select * from company where c_owner_id=? order by c_type DESC";

    /**
     * Returns null, not an empty list, when no row matches or Constant.UID is not positive.
     */
    public synchronized List<DBCompanyInfo> query(){
        Cursor cursor = mDBHelper.getReadableDatabase().
                rawQuery(QUERY_COMPANY,new String[]{String.valueOf(Constant.UID)});
        List<DBCompanyInfo> list = parseSessionByCursor(cursor, true);
        cursor.close();
        return list;
    }

    /**
     * Only the first matching row is returned; if several companies share the type and permission,
     * which one comes back is up to SQLite's row order.
     */
    public synchronized DBCompanyInfo queryByCompanyType(int companyType,int companyPermission){
        Cursor c = mDBHelper.getReadableDatabase().query("company",
                null, SQL_BY_COMPANY_TYPE,
                new String[]{String.valueOf(Constant.UID),String.valueOf(companyType),String.valueOf(companyPermission)},
                null, null, null);
        List<DBCompanyInfo> list = parseSessionByCursor(c, true);
        c.close();
        return list!=null&&!list.isEmpty()? list.get(0):null;
    }

    /**
     * The same lookup as queryByCompanyType with the permission fixed at 1.
     */
    public synchronized DBCompanyInfo queryYuyiCompanyType(int companyType){
        Cursor c = mDBHelper.getReadableDatabase().query("company",
                null, SQL_BY_COMPANY_TYPE,
                new String[]{String.valueOf(Constant.UID),String.valueOf(companyType),String.valueOf(1)},
                null, null, null);
        List<DBCompanyInfo> list = parseSessionByCursor(c, true);
        c.close();
        return list!=null&&!list.isEmpty()? list.get(0):null;
    }

    /**
     * Like query, this yields null rather than an empty list when nothing matches.
     */
    public synchronized List<DBCompanyInfo> queryCompanyByPermission(int permission){
        Cursor c = mDBHelper.getReadableDatabase().query("company",
                null, SQL_BY_COMPANY_PERMISSION,
                new String[]{String.valueOf(Constant.UID),String.valueOf(permission)},
                null, null, null);
        List<DBCompanyInfo> list = parseSessionByCursor(c, true);
        c.close();
        return list;
    }

    public synchronized DBCompanyInfo queryByCompanyId(int companyId){
        Cursor c = mDBHelper.getReadableDatabase().query("company",
                null, SQL_BY_COMPANY_ID,
                new String[]{String.valueOf(Constant.UID),String.valueOf(companyId)},
                null, null, null);
        List<DBCompanyInfo> list = parseSessionByCursor(c, true);
        c.close();
        return list!=null&&!list.isEmpty()? list.get(0):null;
    }
    /**
     * 根据companyId更新公司，不存在时插入
     *
     * @return 插入时返回行id，否则返回影响的行数
     */
    public synchronized long update(DBCompanyInfo s){
        if (s == null) {
            return -1;
        }
        // The existence check decides between insert and update; with a non-positive UID it yields
        // null, but wrapSession below then stops the write anyway.
        DBCompanyInfo existing = queryByCompanyId(s.getCompanyId());
        long i=-1;
        SQLiteDatabase db  = mDBHelper.getWritableDatabase();
        ContentValues values=wrapSession(s);
        // wrapSession returns null when Constant.UID is not positive, so nothing is written and -1
        // is returned.
        if (values == null) {
            return -1;
        }
        if (existing == null) {
            i = db.insert("company", null, values);
        } else{
             // The row is matched by owner and company id, so a company stored under another owner
             // is neither found nor changed.
             i = db.update("company", values, SQL_BY_COMPANY_ID,
                    new String[]{String.valueOf(String.valueOf(Constant.UID)), String.valueOf(s.getCompanyId())});
        }
        return i;
    }

    /**
     * No existence check is made, so a caller that may already hold the row should use update
     * instead.
     */
    public synchronized long insert(DBCompanyInfo s){
        if (s == null) {
            return -1;
        }
        long i=-1;
        SQLiteDatabase db  = mDBHelper.getWritableDatabase();
        ContentValues values=wrapSession(s);
        if (values == null) {
            return -1;
        }
        i = db.insert("company", null, values);
        return i;
    }

    public synchronized long deleteByCompanyId(int companyId){
        // Without a valid owner id the delete would match nothing useful, so it returns -1 before
        // touching either table.
        if (Constant.UID <= 0) {
            return -1;
        }
        // The company's robots are removed first, through the robot manager's own owner-scoped
        // delete.
        CompanyRobotDBManager.getInstance(mContext).deleteRobotByCompanyId(companyId);
        return  mDBHelper.getWritableDatabase().delete("company",
                SQL_BY_COMPANY_ID,
                new String[]{String.valueOf(Constant.UID), String.valueOf(companyId)});
    }

    /**
     * 清空数据
     */
    public synchronized void clean(){
        // Removes rows of every owner; clearAboutMe removes only the current owner's.
        mDBHelper.getWritableDatabase().execSQL("delete from company");
    }

    /**
     * c_id is not set here, so its value is left to the database on insert.
     */
    private ContentValues wrapSession(DBCompanyInfo s) {
        if (s == null || Constant.UID <= 0) {
            Log.i(TAG, "wrapSession: session is null or uid=" + Constant.UID);
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("c_owner_id", Constant.UID);
        values.put("c_company_id", s.getCompanyId());
        values.put("c_logo_url", s.getLogoUrl());
        values.put("c_name", s.getName());
        values.put("c_permission", s.getPermission());
        values.put("c_size", s.getSize());
        values.put("c_yuyi_status", s.getYuyiStatus());
        values.put("c_yuyi_type", s.getYuyiType());
        values.put("c_type", s.getType());
        return values;
    }

    /**
     * Returns null for a null cursor, a non-positive UID, or a cursor with no rows, because the
     * list is only created once a row is read.
     */
    private List<DBCompanyInfo> parseSessionByCursor(Cursor c, boolean showOther) {
        if (c == null) {
            return null;
        }

        if (Constant.UID <= 0) {
            return null;
        }
        List<DBCompanyInfo> kvalues = null;
        // Indexes are looked up once per cursor rather than once per row; these queries select
        // every column, so each name is expected to be present.
        int id = c.getColumnIndex("c_id");
        int ownerId = c.getColumnIndex("c_owner_id");
        int companyId = c.getColumnIndex("c_company_id");
        int name = c.getColumnIndex("c_name");
        int permission = c.getColumnIndex("c_permission");
        int size = c.getColumnIndex("c_size");
        int yuyiStatus = c.getColumnIndex("c_yuyi_status");
        int yuyiType = c.getColumnIndex("c_yuyi_type");
        int type = c.getColumnIndex("c_type");
        int logoUrl = c.getColumnIndex("c_logo_url");


        while(c.moveToNext()){
            if (kvalues == null) {
                kvalues = new ArrayList<>();
            }
            DBCompanyInfo s = new DBCompanyInfo();
            s.setId(c.getInt(id));
            s.setOwnerId(c.getInt(ownerId));
            s.setCompanyId(c.getInt(companyId));
            s.setLogoUrl(c.getString(logoUrl));
            s.setName(c.getString(name));
            s.setPermission(c.getInt(permission));
            s.setSize(c.getInt(size));
            s.setType(c.getInt(type));
            s.setYuyiType(c.getInt(yuyiType));
            s.setYuyiStatus(c.getInt(yuyiStatus));
            kvalues.add(s);
        }

        return kvalues;
    }

    /**
     * Removes only the current owner's companies and leaves their company_robot rows in place.
     */
    public void clearAboutMe() {
        mDBHelper.getWritableDatabase().delete("company",
                "c_owner_id=?", new String[]{String.valueOf(Constant.UID)});
    }
}
