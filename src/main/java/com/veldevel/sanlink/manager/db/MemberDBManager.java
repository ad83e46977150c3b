/*
 * Reads and writes the local SQLite "member" table, which records each user's membership in a
 * company and department with a permission and title, scoped to the logged-in owner held in
 * Constant.UID. Queries bind Constant.UID to c_owner_id (and to user_info's f_owner_id when the
 * table is joined), then turn each cursor row into a DBMember through one of two parsers. Both
 * parsers also derive a pinyin spelling and an index letter for sorting by name. Writes build
 * their columns in wrapMember, which stamps the owner id, and every write returns -1 while no
 * owner is logged in (UID <= 0).
 */
package com.veldevel.sanlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.veldevel.lib.util.Pinyin;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员表管理
 */
public class MemberDBManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile MemberDBManager mInstance;
    private DBHelper mDBHelper;
    /**
     * Application context kept so parseMemberByCursor can reach UserInfoDBManager when a row
     * carries no joined user columns.
     */
    private Context mContext;
    private static final String TAG = "MemberDBManager";

    /**
     * Bind order: company, department, owner, owner. Because the WHERE clause tests b.f_owner_id,
     * members with no user_info row for this owner are dropped despite the left join.
     */
    private static final String QUERY_DEPART_ALL_MEMBERS_STR = "select DISTINCT a.*, b.* from member a left join user_info b on a.c_uid = b.f_uid where a.c_company_id=? and a.c_depart_id=? and a.c_owner_id=? and b.f_owner_id=?";

    /**
     * Bind order: company, department, permission, owner, owner.
     */
    private static final String QUERY_DEPART_MEMBERS_STR = "select DISTINCT a.*, b.* from member a left join user_info b on a.c_uid = b.f_uid where a.c_company_id=? and a.c_depart_id=? and a.c_permission=? and a.c_owner_id=? and b.f_owner_id=?";


    /**
     * Bind order: company, owner, owner.
     */
    private static final String QUERY_STR = "select DISTINCT a.*, b.* from member a left join user_info b on a.c_uid = b.f_uid where a.c_company_id=? and a.c_owner_id=? and b.f_owner_id=?";

    /**
     * 查询机构下权限不为5的所有人员
     */
    private static final String QUERY_DEPART_MEMBERS_NOT_TEACHER_AND_STUDENT_STR = "select DISTINCT a.*, b.* from member a left join user_info b on a.c_uid = b.f_uid where a.c_company_id=? and a.c_permission!=5 and a.c_owner_id=? and b.f_owner_id=?";

    /**
     * 查询机构下权限不等于指定值的所有人员
     */
    private static final String QUERY_COMPANY_STR = "select DISTINCT a.*, b.* from member a left join user_info b on a.c_uid = b.f_uid where a.c_company_id=? and a.c_owner_id=? and b.f_owner_id=? and c_permission!=?";

    /**
     * 查询机构某个班级内某种权限的成员（不关联用户信息）
     */
    private static final String QUERY_DEPART_STUDENTS_STR = "select DISTINCT * from member where c_company_id=? and c_depart_id=? and c_permission=? and c_owner_id=?";


    /**
     * Selection for SQLiteDatabase.query; bind order company, department, permission, owner.
     */
    private static final String SQL_BY_DEPART_MEMBERS_STR = "c_company_id=? and c_depart_id=? and c_permission=? and c_owner_id=?";
    /**
     * The owner comes first here, before the company, unlike the join queries.
     */
    private static final String SQL_BY_COMPANY = "c_owner_id=? and c_company_id=?";
    /**
     * The first call creates the instance and fixes its context; the contexts of later calls are
     * ignored. A null context is passed on to DBHelper as null.
     */
    public static MemberDBManager getInstance(Context appContext) {
        if (mInstance == null) {
            synchronized (MemberDBManager.class) {
                if (mInstance == null) {
                    mInstance = new MemberDBManager(appContext == null ? null : appContext.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private MemberDBManager(Context appContext) {
        mContext = appContext;
        mDBHelper = DBHelper.getInstance(appContext);
    }

    /**
     * No owner filter, so this deletes the rows of every owner, not just the current one.
     */
    public synchronized void clean() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.execSQL("delete from member");

    }

    /**
     * 根据机构id查询该机构下所有人员
     *
     * @param companyId
     * @return
     */
    public synchronized List<DBMember> query(int companyId) {
        // Constant.UID is bound twice, once for each table's owner column, and needUserInfo is
        // true because the join supplies the user fields.
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        Cursor cursorA = db.rawQuery(QUERY_STR, new String[]{
                String.valueOf(companyId), String.valueOf(Constant.UID),
                String.valueOf(Constant.UID),
        });
        List<DBMember> members = parseMemberByCursor(cursorA, true);
        cursorA.close();
        return members;
    }

    /**
     * 查询机构下权限不为5的所有人员
     *
     * @param companyId
     * @return
     */
    public synchronized List<DBMember> queryCompanyMember(int companyId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        // Passes 5 as the permission to exclude, so the result is every member of the company
        // whose permission is not 5.
        Cursor cursorA = db.rawQuery(QUERY_COMPANY_STR, new String[]{
                String.valueOf(companyId), String.valueOf(Constant.UID),
                String.valueOf(Constant.UID),
                String.valueOf(5)
        });
        List<DBMember> members = parseMemberByCursor(cursorA, true);
        cursorA.close();
        return members;
    }

    /**
     * 查询机构内某个班级某种类型的人员
     *
     * @param companyId  机构id
     * @param departId   班级id
     * @param permission 权限
     * @return
     */
    public synchronized List<DBMember> queryMembersByDepart(int companyId, int departId, int permission) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        // Returns an empty list when nothing matches or when no owner is logged in.
        Cursor cursorA = db.rawQuery(QUERY_DEPART_MEMBERS_STR, new String[]{
                String.valueOf(companyId), String.valueOf(departId),
                String.valueOf(permission), String.valueOf(Constant.UID),
                String.valueOf(Constant.UID),
        });
        List<DBMember> members = parseMemberByCursor(cursorA, true);
        cursorA.close();
        return members;
    }

    /**
     * 查询机构内某个班级某种类型的人员
     *
     * @param companyId  机构id
     * @param departId   班级id
     * @param permission 权限
     * @return
     */
    public synchronized List<DBMember> queryStudentsByDepart(int companyId, int departId, int permission) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursorA = db.rawQuery(QUERY_DEPART_STUDENTS_STR, new String[]{
                String.valueOf(companyId), String.valueOf(departId),
                String.valueOf(permission), String.valueOf(Constant.UID)
        });
        // The members come back with no joined user data, because this parser never reads the f_
        // columns or looks up user info.
        List<DBMember> members = parseMemberByCursor2(cursorA);
        cursorA.close();
        return members;
    }

    /**
     * 查询机构内某个班级的所有人员
     *
     * @param companyId
     * @param departId
     * @return
     */
    public synchronized List<DBMember> queryMembersByDepart(int companyId, int departId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        Cursor cursorA = db.rawQuery(QUERY_DEPART_ALL_MEMBERS_STR, new String[]{
                String.valueOf(companyId), String.valueOf(departId),
                String.valueOf(Constant.UID),
                String.valueOf(Constant.UID),
        });
        List<DBMember> members = parseMemberByCursor(cursorA, true);
        cursorA.close();
        return members;
    }

    /**
     * 查询机构下权限不为5的所有人员
     *
     * @param companyId
     * @return
     */
    public synchronized List<DBMember> queryMembersByNotTeacherAndStudent(int companyId, int departId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        // Only three values are bound, matching the three placeholders of the query.
        Cursor cursorA = db.rawQuery(QUERY_DEPART_MEMBERS_NOT_TEACHER_AND_STUDENT_STR, new String[]{
                String.valueOf(companyId),
                String.valueOf(Constant.UID), String.valueOf(Constant.UID),
        });
        List<DBMember> members = parseMemberByCursor(cursorA, true);
        cursorA.close();
        return members;
    }

    public synchronized int queryCountByDepart(int companyId, int departId, int permission) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("member", null, SQL_BY_DEPART_MEMBERS_STR,
                new String[]{String.valueOf(companyId), String.valueOf(departId),
                        String.valueOf(permission), String.valueOf(Constant.UID)}, null, null, null);
        // Counts by parsing every row. With needUserInfo false, each row also triggers a user_info
        // lookup before size() is taken.
        List<DBMember> members = parseMemberByCursor(cursor, false);
        cursor.close();
        return members != null ? members.size() : 0;
    }

    public synchronized int queryCount(int companyId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Argument order owner, company follows SQL_BY_COMPANY.
        Cursor cursor = db.query("member", null, SQL_BY_COMPANY,
                new String[]{String.valueOf(Constant.UID), String.valueOf(companyId)}, null, null, null);
        List<DBMember> members = parseMemberByCursor(cursor, false);
        cursor.close();
        return members != null ? members.size() : 0;
    }

    public synchronized List<DBMember> query2(int companyId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Filters on company only, so rows of every owner for that company are returned.
        String sql = String.format("select * from %s where %s =?",
                "member", "c_company_id");

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(companyId)});
        List<DBMember> members = parseMemberByCursor(cursor, false);
        cursor.close();
        return members;
    }

    /**
     * Returns -1 for a null member or when wrapMember refuses (no owner logged in); otherwise it
     * returns SQLiteDatabase.insert's result, which is the new row id or -1 on failure.
     */
    public synchronized long insert(DBMember member) {
        if (member == null) {
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        ContentValues values = wrapMember(member);
        if (values == null) {
            return -1;
        }

        return db.insert("member", null, values);

    }

    private static final String SQL_BY_COMPANY_ID = "c_owner_id=? and c_company_id=? and c_uid=?";
    private static final String SQL_BY_COMPANY_ID_DEPART = "c_owner_id=? and c_company_id=? and c_uid=? and c_depart_id=?";
    /**
     * A department id of 0 marks a company-level row; this clause skips it, while
     * SQL_BY_MEMBER_PERMISSION keeps only ids above 0.
     */
    private static final String SQL_BY_UID = "c_owner_id=? and c_uid=? and c_depart_id!=0" + " and c_company_id=?";
    private static final String SQL_BY_MEMBER_PERMISSION = "c_owner_id=? and c_uid=? and c_permission=? and c_company_id=? and c_depart_id> 0";
    private static final String SQL_BY_COMPANY_DEPART_ID = "c_owner_id=? and c_company_id=? and c_uid=? and c_depart_id=?";
    /**
     * Matches on owner, company, uid and department, and returns the first matching row or null.
     * update uses it to choose between update and insert.
     */
    public synchronized DBMember queryByMemberUId(int companyId, int uid, int departId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sqlWhere = SQL_BY_COMPANY_DEPART_ID;
        Cursor cursor = db.query("member", null, sqlWhere,
                new String[]{String.valueOf(Constant.UID), String.valueOf(companyId),
                        String.valueOf(uid), String.valueOf(departId)}, null, null, null);
        List<DBMember> members = parseMemberByCursor(cursor, false);
        cursor.close();
        return (members == null || members.isEmpty()) ? null : members.get(0);
    }


    /**
     * 根据uid和权限查询成员
     * @param companyId
     * @param uid
     * @param permission
     * @return
     */
    public synchronized DBMember queryByMemberPermission(int companyId, int uid, int permission){
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sqlWhere = SQL_BY_MEMBER_PERMISSION;
        // Bind order owner, uid, permission, company follows SQL_BY_MEMBER_PERMISSION; only rows
        // with a positive department id can match.
        Cursor cursor = db.query("member", null, sqlWhere,
                new String[]{String.valueOf(Constant.UID),String.valueOf(uid), String.valueOf(permission),String.valueOf(companyId)}, null, null, null);
        List<DBMember> members = parseMemberByCursor(cursor, false);
        cursor.close();
        return (members == null || members.isEmpty()) ? null : members.get(0);
    }


    /**
     * With no department filter, any of the user's rows in the company can match, including
     * department 0; the first row the cursor yields is returned.
     */
    public synchronized DBMember queryByMemberUId(int companyId, int uid) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sqlWhere = SQL_BY_COMPANY_ID;
        Cursor cursor = db.query("member", null, sqlWhere,
                new String[]{String.valueOf(Constant.UID), String.valueOf(companyId),
                        String.valueOf(uid)}, null, null, null);
        List<DBMember> members = parseMemberByCursor(cursor, false);
        cursor.close();
        return (members == null || members.isEmpty()) ? null : members.get(0);
    }

    /**
     * 获取某个uid在机构内depart_id非0的成员记录
     * @param companyId
     * @param uid
     * @return
     */
    public List<DBMember> getMembersByUid(int companyId, int uid) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sqlWhere = SQL_BY_UID;
        // Returns an empty list, never null, when the user has no department rows here.
        Cursor cursor = db.query("member", null, sqlWhere,
                new String[]{String.valueOf(Constant.UID), String.valueOf(uid), String.valueOf(companyId)}, null, null, null);
        List<DBMember> members = parseMemberByCursor(cursor, false);
        cursor.close();
        return members;
    }

    public int deleteByCompanyId(int companyId) {
        // Without a logged-in owner nothing is deleted and -1 is returned; otherwise the count of
        // deleted rows comes back.
        if (Constant.UID <= 0) {
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String whereClause = "c_owner_id=? and c_company_id=?";
        int result = db.delete("member", whereClause, new String[]{String.valueOf
                (Constant.UID), String.valueOf(companyId)});
        return result;
    }

    /**
     * Upserts keyed by owner, company, uid and department. For an existing row it returns the
     * count of rows updated (for example 1); otherwise it returns the new row id, or -1 for a null
     * member or no owner.
     */
    public synchronized long update(DBMember member) {
        if(member == null){
            return -1;
        }
        // Calling a synchronized method while already holding this object's lock is allowed,
        // because Java monitors are reentrant.
        DBMember existing = queryByMemberUId(member.getCompanyId(), member.getUid(), member.getDepartmentId());
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = wrapMember(member);
        if (values == null) {
            return -1;
        }
        // The update uses the same four keys that the lookup just matched, so it rewrites exactly
        // the rows found.
        long result = existing != null ? db.update("member", values, SQL_BY_COMPANY_ID_DEPART,
                new String[]{String.valueOf(Constant.UID), String.valueOf(member.getCompanyId()),
                        String.valueOf(member.getUid()), String.valueOf(member.getDepartmentId())}) :
                db.insert("member", null, values);
        return result;
    }
    /**
     * Arguments are (uid, companyId) in that order. This removes the user's rows in every
     * department of the company.
     */
    public synchronized long deleteByMemberId(int uid, int companyId) {
        if (Constant.UID <= 0) {
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String whereClause = "c_owner_id=? and c_company_id=? and c_uid=?";
        long result = db.delete("member", whereClause, new String[]{String.valueOf(Constant.UID), String.valueOf(companyId), String.valueOf(uid)});
        return result;
    }

    /**
     * Arguments are (uid, departId, companyId); only the one department row is removed.
     */
    public synchronized long deleteByMemberId(int uid, int departId, int companyId) {
        if (Constant.UID <= 0) {
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String whereClause = "c_owner_id=? and c_company_id=? and c_uid=? and c_depart_id=?";
        long result = db.delete("member", whereClause, new String[]{String.valueOf(Constant.UID), String.valueOf(companyId), String.valueOf(uid), String.valueOf(departId)});
        return result;
    }


    /**
     * c_id is not written, so an update leaves it unchanged and an insert gets whatever the table
     * definition supplies. No user_info fields are stored here.
     */
    private ContentValues wrapMember(DBMember member) {
        if (member == null || Constant.UID <= 0) {
            Log.i(TAG, "wrapSession: session is null or uid=" + Constant.UID);
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("c_owner_id", Constant.UID);
        values.put("c_company_id", member.getCompanyId());
        values.put("c_title", member.getTitle());
        values.put("c_name", member.getName());
        values.put("c_permission", member.getPermission());
        values.put("c_uid", member.getUid());
        values.put("c_version", member.getVersion());
        values.put("c_depart_id", member.getDepartmentId());
        values.put("c_student_no", member.getStudentNo());
        return values;

    }

    /**
     * Reads member columns only and leaves the user info unset. The caller owns the cursor and
     * closes it after this returns; a null cursor or no owner gives an empty list.
     */
    private List<DBMember> parseMemberByCursor2(Cursor cursor) {
        List<DBMember> members = new ArrayList<>();
        if (cursor == null || Constant.UID <= 0) {
            return members;
        }
        int idIndex = cursor.getColumnIndex("c_id");
        int companyIdIndex = cursor.getColumnIndex("c_company_id");
        int nameIndex = cursor.getColumnIndex("c_name");
        int permissionIndex = cursor.getColumnIndex("c_permission");
        int titleIndex = cursor.getColumnIndex("c_title");
        int uidIndex = cursor.getColumnIndex("c_uid");
        int versionIndex = cursor.getColumnIndex("c_version");
        int departIdIndex = cursor.getColumnIndex("c_depart_id");
        int studentNoIndex = cursor.getColumnIndex("c_student_no");
        while (cursor.moveToNext()) {
            DBMember member = new DBMember();
            member.setCompanyId(cursor.getInt(companyIdIndex));
            member.setTitle(cursor.getString(titleIndex));
            member.setName(cursor.getString(nameIndex));
            member.setUid(cursor.getInt(uidIndex));
            member.setPermission(cursor.getInt(permissionIndex));
            member.setVersion(cursor.getInt(versionIndex));
            member.setId(cursor.getInt(idIndex));
            member.setDepartmentId(cursor.getInt(departIdIndex));
            member.setStudentNo(cursor.getString(studentNoIndex));

            // The index letter is the first pinyin character in upper case, replaced by "#" when
            // StringUtil.checkNumber accepts it. For example, pinyin "li" gives "L", and an empty
            // spelling gives "#".
            String pinyin = Pinyin.getSelling(member.getName());
            member.setPinyin(pinyin);
            if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) {
                String letter = pinyin.substring(0, 1).toUpperCase();
                if (StringUtil.checkNumber(letter)) {
                    letter = "#";
                }
                member.setLetter(letter);
            } else {
                member.setLetter("#");
            }

            members.add(member);
        }
        return members;
    }

    /**
     * With needUserInfo true, the cursor must hold the user_info f_ columns from one of the join
     * queries. With false, those column indexes go unused and user info is fetched per row by uid.
     */
    private List<DBMember> parseMemberByCursor(Cursor cursor, boolean needUserInfo) {
        List<DBMember> members = new ArrayList<>();
        if (cursor == null || Constant.UID <= 0) {
            return members;
        }
        int idIndex = cursor.getColumnIndex("c_id");
        int companyIdIndex = cursor.getColumnIndex("c_company_id");
        int nameIndex = cursor.getColumnIndex("c_name");
        int permissionIndex = cursor.getColumnIndex("c_permission");
        int titleIndex = cursor.getColumnIndex("c_title");
        int uidIndex = cursor.getColumnIndex("c_uid");
        int versionIndex = cursor.getColumnIndex("c_version");
        int departIdIndex = cursor.getColumnIndex("c_depart_id");
        int avatarIdIndex = cursor.getColumnIndex("f_avatar_id");
        int typeIndex = cursor.getColumnIndex("f_type");
        int accountIndex = cursor.getColumnIndex("f_account");
        int phoneIndex = cursor.getColumnIndex("f_tel");
        int nickNameIndex = cursor.getColumnIndex("f_nickname");
        int remarkIndex = cursor.getColumnIndex("f_remark");
        int studentNoIndex = cursor.getColumnIndex("c_student_no");


        while (cursor.moveToNext()) {
            DBMember member = new DBMember();
            member.setCompanyId(cursor.getInt(companyIdIndex));
            member.setTitle(cursor.getString(titleIndex));
            member.setName(cursor.getString(nameIndex));
            member.setUid(cursor.getInt(uidIndex));
            member.setPermission(cursor.getInt(permissionIndex));
            member.setVersion(cursor.getInt(versionIndex));
            member.setId(cursor.getInt(idIndex));
            member.setDepartmentId(cursor.getInt(departIdIndex));
            member.setStudentNo(cursor.getString(studentNoIndex));

            if (needUserInfo) {
                // A single avatar id and type feed both the DBMember fields and its UserInfo, so
                // the two always agree for a joined row.
                int avatarId = cursor.getInt(avatarIdIndex);
                String type = cursor.getString(typeIndex);
                member.setAvrId(avatarId);
                member.setUserType(type);

                UserInfo info = new UserInfo();
                info.setRemark(cursor.getString(remarkIndex));
                info.setNickname(cursor.getString(nickNameIndex));
                info.setAvatarId(avatarId);
                info.setAccount(cursor.getString(accountIndex));
                info.setTel(cursor.getString(phoneIndex));
                // The UserInfo uid is taken from the member's c_uid rather than from a joined
                // column.
                info.setUid(member.getUid());
                info.setType(type);
                member.setUserInfo(info);
            } else {
                // One UserInfoDBManager lookup per row, so for large results this adds one extra
                // query per member.
                member.setUserInfo(UserInfoDBManager.getInstance(mContext).queryByUid(member.getUid()));
            }

            // Same index-letter rule as parseMemberByCursor2: first pinyin character upper-cased,
            // with "#" for a numeric or empty start.
            String pinyin = Pinyin.getSelling(member.getName());
            member.setPinyin(pinyin);
            if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) {
                String letter = pinyin.substring(0, 1).toUpperCase();
                if (StringUtil.checkNumber(letter)) {
                    letter = "#";
                }
                member.setLetter(letter);
            } else {
                member.setLetter("#");
            }

            members.add(member);
        }
        return members;
    }

}
