/*
 * Reads and writes rows of the SQLite "notice" table, scoping each query to the current user by
 * storing Constant.UID in n_owner_id. A lazily created singleton shares one DBHelper and the
 * friend and user-info managers, and each public instance method is synchronized on it, so reads
 * and writes from different threads do not interleave. A notice is identified by two user ids
 * (matched in either direction) plus a device id. The update methods first find the stored row
 * with queryById, then insert or update by its n_id. parseNoticeByCursor turns rows into Notice
 * objects, and for type 1 device notices it takes the description from friend or user records
 * instead of the stored column.
 */
package com.veldevel.sanlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Notice;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class NoticeDBManager {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile NoticeDBManager mInstance;
    private static final String TAG = "NoticeDBManager";

    private DBHelper mDBHelper;
    private FriendDBManager mFriendDBManager;
    private UserInfoDBManager mUserInfoDBManager;

    private NoticeDBManager(Context context) {
        mDBHelper = DBHelper.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(context);
        mUserInfoDBManager = UserInfoDBManager.getInstance(context);
    }

    /**
     * Only the context from the first call is used; later calls return the same instance and
     * ignore their argument. Taking the application context keeps the singleton from holding an
     * Activity, and a null context is passed on as null.
     */
    public static NoticeDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NoticeDBManager.class) {
                if (mInstance == null) {
                    mInstance = new NoticeDBManager(context != null ? context.getApplicationContext() : null);
                }
            }
        }
        return mInstance;
    }

    /**
     * Selects one row of the current owner; the arguments must be given in this order: owner id,
     * then n_id.
     */
    private static final String SQL_BY_ID = "n_owner_id=? and n_id=?";

    /**
     * Rows come back newest first by n_update_date. When there are no rows, or Constant.UID is not
     * positive, the result is null rather than an empty list.
     */
    public synchronized List<Notice> query() {
        List<Notice> noticeList = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("notice", null, "n_owner_id=?",
                new String[]{String.valueOf(Constant.UID)}, null, null, "n_update_date DESC");
        noticeList = parseNoticeByCursor(cursor);
        cursor.close();
        return noticeList;
    }

    /**
     * The id pair matches in either direction: one=5, other=9 finds a row sent from 5 to 9 or from
     * 9 to 5, but only with the same devId. There is no ORDER BY, so if several rows match, which
     * one comes first is not fixed.
     */
    public synchronized Notice queryById(int one, int other, int devId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("notice", null, "n_owner_id=? and " +
            "((n_from_id=? and n_to_id=?) or " +
            "(n_from_id=? and n_to_id=?)) " +
            "and n_dev_id=?",
            new String[]{String.valueOf(Constant.UID), String.valueOf(one), String.valueOf(other),
                String.valueOf(other), String.valueOf(one), String.valueOf(devId)}, null, null, null);
        List<Notice> list = NoticeDBManager.this.parseNoticeByCursor(cursor);
        cursor.close();
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * Counts by fetching every matching row and taking the cursor size.
     */
    public synchronized int queryUnreadCount(){
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("notice", null, "n_owner_id=? and n_is_read=0",
            new String[]{String.valueOf(Constant.UID)}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        Log.e(TAG, "count:" + count);
        return count;
    }

    /**
     * Unlike queryById, this match is one-way (from one to other only) and limited to rows with
     * n_dev_id 0 and n_state -1.
     */
    public synchronized boolean isApply(int one, int other) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("notice", null,
            "n_owner_id=? and n_from_id=? and n_to_id=? and n_dev_id=0 and n_state=-1",
            new String[]{String.valueOf(Constant.UID), String.valueOf(one), String.valueOf(other)}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Sets n_is_read to 1 on all of the owner's rows. The returned value is the number of rows
     * changed, not a row id.
     */
    public synchronized long updateAllRead() {
        long rowId = -1;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("n_is_read", 1);
        rowId = db.update("notice", values, "n_owner_id=?",
            new String[]{String.valueOf(Constant.UID)});
        return rowId;
    }

    /**
     * Inserts or updates. It returns the new row id after an insert, or the count of changed rows
     * after an update. It returns -1 for a null notice, when Constant.UID is not positive, or when
     * the insert fails.
     */
    public synchronized long update(Notice notice) {
        if (notice == null) {
            return -1;
        }
        long rowId = -1;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // The stored creation date is copied onto the incoming notice, so updating a notice never
        // replaces the date it was first created.
        Notice dbNotice = queryById(notice.getFromId(), notice.getToId(), notice.getDevId());
        if (dbNotice != null) {
            notice.setCreateDate(dbNotice.getCreateDate());
        }
        ContentValues values = wrapNotice(notice);
        if (values == null) {
            return rowId;
        }
        // wrapNotice leaves n_id out, so an insert gets a fresh id and an update keeps the
        // existing one.
        if (dbNotice == null) {
            rowId = db.insert("notice", null, values);
        } else {
            rowId = db.update("notice", values, SQL_BY_ID,
                new String[]{String.valueOf(String.valueOf(Constant.UID)), String.valueOf(dbNotice.getId())});
        }
        Log.e(TAG, "update");
        return rowId;
    }

    /**
     * Changes only n_is_read. If no stored row matches, nothing is inserted and -1 is returned.
     */
    public synchronized long updateToRead(int one, int other, int devId, boolean isRead) {
        long rowId = -1;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("n_is_read", isRead ? 1 : 0);
        Notice dbNotice = queryById(one, other, devId);
        if (dbNotice != null) {
            rowId = db.update("notice", values, SQL_BY_ID,
                new String[]{String.valueOf(String.valueOf(Constant.UID)), String.valueOf(dbNotice.getId())});
        }
        Log.e(TAG, "updateToRead");
        return rowId;
    }

    /**
     * Non-positive ids are rejected before any lookup.
     */
    public synchronized long updateToState(int one, int other, int devId, int state) {
        long rowId = -1;
        if (one <= 0 || other <= 0) {
            return rowId;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Notice dbNotice = queryById(one, other, devId);
        if (dbNotice != null) {
            // The whole row is rewritten from the parsed notice with only the state changed. For a
            // type 1 notice, this saves the remark or nickname that parsing put in place of the
            // description into n_desc.
            dbNotice.setState(state);
            ContentValues values = wrapNotice(dbNotice);
            if (values == null) {
                return rowId;
            }
            rowId = db.update("notice", values, SQL_BY_ID,
                new String[]{String.valueOf(String.valueOf(Constant.UID)), String.valueOf(dbNotice.getId())});
        }
        return rowId;
    }

    /**
     * id is the row's n_id. The result is the number of deleted rows, so 0 means none matched.
     */
    public synchronized long deleteById(int id) {
        if (Constant.UID <= 0) {
            return -1;
        }
        long rowId = -1;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        rowId = db.delete("notice", SQL_BY_ID,
            new String[]{String.valueOf(Constant.UID), String.valueOf(id)});
        return rowId;
    }

    /**
     * Unlike the other methods, this deletes rows of every owner, not just Constant.UID.
     */
    public synchronized void clean() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String sql = "delete from notice";
        db.execSQL(sql);
        Log.i(TAG, "clean notice uid=" + Constant.UID);
    }

    /**
     * Returns null when Constant.UID is not positive; the callers then return -1 without writing.
     */
    private ContentValues wrapNotice(Notice notice) {
        if (notice == null || Constant.UID <= 0) {
            Log.i(TAG, "wrapNotice: Notice is null or uid=" + Constant.UID);
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("n_owner_id", Constant.UID);
        values.put("n_from_id", notice.getFromId());
        values.put("n_to_id", notice.getToId());
        values.put("n_dev_id", notice.getDevId());
        values.put("n_msg_id", notice.getMsgId());
        values.put("n_avatar_id", notice.getAvatarId());
        values.put("n_title", notice.getTitle());
        values.put("n_desc", notice.getDesc());
        values.put("n_create_date", notice.getCreateDate());
        values.put("n_update_date", notice.getUpdateDate());
        values.put("n_user_type", notice.getUserType());
        values.put("n_type", notice.getType());
        values.put("n_state", notice.getState());
        values.put("n_permission", notice.getPermission());
        values.put("n_is_read", notice.isRead() ? 1 : 0);
        return values;
    }

    /**
     * Column indices are looked up once, before the loop. The list is created only when the first
     * row arrives, so an empty cursor gives null.
     */
    private List<Notice> parseNoticeByCursor(Cursor cursor) {
        if (cursor == null || Constant.UID <= 0) {
            Log.e(this.getClass().getSimpleName(), " parseNoticeByCursor list is empty " + "Constant.UID:" + Constant.UID);
            return null;
        }
        int idIndex = cursor.getColumnIndex("n_id");
        int fromIdIndex = cursor.getColumnIndex("n_from_id");
        int toIdIndex = cursor.getColumnIndex("n_to_id");
        int devIdIndex = cursor.getColumnIndex("n_dev_id");
        int msgIdIndex = cursor.getColumnIndex("n_msg_id");
        int avatarIdIndex = cursor.getColumnIndex("n_avatar_id");
        int titleIndex = cursor.getColumnIndex("n_title");
        int descIndex = cursor.getColumnIndex("n_desc");
        int createDateIndex = cursor.getColumnIndex("n_create_date");
        int updateDateIndex = cursor.getColumnIndex("n_update_date");
        int userTypeIndex = cursor.getColumnIndex("n_user_type");
        int typeIndex = cursor.getColumnIndex("n_type");
        int stateIndex = cursor.getColumnIndex("n_state");
        int permissionIndex = cursor.getColumnIndex("n_permission");
        int isReadIndex = cursor.getColumnIndex("n_is_read");

        List<Notice> list = null;
        while (cursor.moveToNext()) {
            list = list != null ? list : new ArrayList<Notice>();
            Notice notice = new Notice();
            notice.setId(cursor.getInt(idIndex));
            notice.setFromId(cursor.getInt(fromIdIndex));
            notice.setToId(cursor.getInt(toIdIndex));
            notice.setDevId(cursor.getInt(devIdIndex));
            notice.setMsgId(cursor.getInt(msgIdIndex));
            notice.setAvatarId(cursor.getLong(avatarIdIndex));
            notice.setTitle(cursor.getString(titleIndex));
            notice.setCreateDate(cursor.getLong(createDateIndex));
            notice.setUpdateDate(cursor.getLong(updateDateIndex));
            notice.setUserType(cursor.getString(userTypeIndex));
            notice.setType(cursor.getInt(typeIndex));
            notice.setState(cursor.getInt(stateIndex));
            notice.setPermission(cursor.getInt(permissionIndex));
            notice.setRead(cursor.getInt(isReadIndex) > 0);
            // Type 1 notices take their description from the device user's remark or nickname
            if (notice.getType() == 1 && notice.getDevId() > 0) {
                // The friend record is checked first, so a friend's remark wins. The user-info
                // table is the fallback. If neither has the user, the description stays unset and
                // the stored n_desc is not read.
                UserInfo user = mFriendDBManager.queryByUid(notice.getDevId());
                if (user == null) {
                    user = mUserInfoDBManager.queryByUid(notice.getDevId());
                }
                if (user != null) {
                    String title = user.getRemark();
                    // An empty or null remark falls back to the nickname.
                    title = (TextUtils.isEmpty(title) ? user.getNickname() : title);
                    notice.setDesc(title);
                }
            } else {
                notice.setDesc(cursor.getString(descIndex));
            }
            list.add(notice);
        }
        return list;
    }
}
