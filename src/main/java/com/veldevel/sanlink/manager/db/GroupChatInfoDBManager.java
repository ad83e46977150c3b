/*
 * Reads and writes the current user's group chat records in the "group_chat_info" table through a
 * shared DBHelper. Each query, update and delete is limited to rows whose owner is Constant.UID,
 * except clean, which empties the whole table. Writes that take a whole GroupChatInfo first look
 * up the existing row by group id, then insert or update it. Every read goes through
 * parseGroupChatInfoByCursor, which builds the entities, falls back to the temporary name, can
 * drop unnamed or non-member groups, and builds an avatar string from GroupChatMemberDBManager
 * when none is stored. All public methods synchronize on the singleton, so the nested
 * queryByGroupId call inside an upsert re-enters the lock it already holds.
 */
package com.veldevel.sanlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.Pinyin;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 群聊信息的数据库操作
 */

public class GroupChatInfoDBManager {
    private static final String TAG = "GroupChatInfoDBManager";
    /**
     * Matches a row by owner and by its own record id gci_id, not by the group id. queryById,
     * delete and the update branch of each upsert use it.
     */
    private static final String SQL_BY_ID = "gci_owner_id=? and gci_id=?";
    private DBHelper mDBHelper;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile GroupChatInfoDBManager mInstance;

    public static GroupChatInfoDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (GroupChatInfoDBManager.class) {
                if (mInstance == null) {
                    // Only the context from the first call is used; later calls return the
                    // existing instance and ignore their argument. The application context is
                    // stored rather than the caller's, and a null context is passed on as null.
                    mInstance = new GroupChatInfoDBManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private GroupChatInfoDBManager(Context context) {
        mDBHelper = DBHelper.getInstance(context);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(context);
    }

    /**
     * 从数据库查询当前用户的所有群聊信息, 只返回当前用户为成员的群聊
     *
     * @param filterNoName 是否过滤未设置名称的群聊
     * @return
     */
    public synchronized List<GroupChatInfo> query(boolean filterNoName) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("group_chat_info", null,
                "gci_owner_id=?",
                new String[]{String.valueOf(Constant.UID)}, null, null, null);
        // Passing true for isCheckMember returns only groups where the current user is in the
        // member table. The result is null, not an empty list, when nothing matches or when UID is
        // not positive.
        List<GroupChatInfo> list = parseGroupChatInfoByCursor(cursor, filterNoName, true);
        cursor.close();
        return list;
    }

    /**
     * 从数据库查询当前用户的所有群聊信息
     *
     * @return
     */
    public synchronized List<GroupChatInfo> query() {
        // Defaults to hiding groups that have neither a name nor a temporary name.
        return query(true);
    }

    /**
     * 从数据库查询当前用户的某个群聊信息
     *
     * @param groupId 群聊id
     * @return
     */
    public synchronized GroupChatInfo queryByGroupId(long groupId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("group_chat_info", null,
                "gci_owner_id=? and gci_group_id=?",
                new String[]{String.valueOf(Constant.UID), String.valueOf(groupId)},
                null, null, null);
        // Uses neither the name filter nor the membership check, and returns only the first row if
        // several share the group id.
        List<GroupChatInfo> list = parseGroupChatInfoByCursor(cursor, false);
        cursor.close();
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * 从数据库查询当前用户的某个群聊信息
     *
     * @param id 群聊信息记录id
     * @return
     */
    public synchronized GroupChatInfo queryById(long id) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("group_chat_info", null,
                SQL_BY_ID,
                new String[]{String.valueOf(Constant.UID), String.valueOf(id)},
                null, null, null);
        List<GroupChatInfo> list = parseGroupChatInfoByCursor(cursor, false);
        cursor.close();
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * 更新群聊信息
     *
     * @param info
     * @return >0表示操作成功
     */
    public synchronized long update(GroupChatInfo info) {
        if (info == null) {
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Upsert: with no existing row, insert returns the new row id (-1 on failure). Otherwise
        // update returns the number of rows changed, so a positive result means different things
        // in each branch.
        GroupChatInfo oldInfo = queryByGroupId(info.getGroupId());
        ContentValues values = wrapGroupChatInfo(info);
        // wrapGroupChatInfo returns null when UID is not positive, so nothing is written without a
        // current user.
        if (values == null) {
            return -1;
        }
        return oldInfo == null ? db.insert("group_chat_info", null, values) :
                db.update("group_chat_info", values, SQL_BY_ID,
                        new String[]{String.valueOf(Constant.UID), String.valueOf(oldInfo.getId())});
    }

    /**
     * 更新群聊群名称/图像/管理员/
     *
     * @param info
     * @return >0表示操作成功
     */
    public synchronized long updateBaseInfo(GroupChatInfo info) {
        if (info == null) {
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        GroupChatInfo oldInfo = queryByGroupId(info.getGroupId());
        // Writes only the admin, name, temporary name, avatar and announcement columns. On update,
        // versions, gci_distub and gci_status keep their stored values; on insert they get the
        // table's defaults. Unlike update, there is no UID check here.
        ContentValues values = new ContentValues();
        values.put("gci_owner_id", Constant.UID);
        values.put("gci_group_id", info.getGroupId());
        values.put("gci_admin_id", info.getAdminId());
        values.put("gci_name", info.getName());
        values.put("gci_tamp_name", info.getTempName());
        values.put("gci_avatar", info.getAvatar());
        values.put("gci_announcement", info.getAnnouncement());
        return oldInfo == null ? db.insert("group_chat_info", null, values) :
                db.update("group_chat_info", values, SQL_BY_ID,
                        new String[]{String.valueOf(Constant.UID), String.valueOf(oldInfo.getId())});
    }

    /**
     * 更新群聊管理员更新
     *
     * @param groupId 群聊id
     * @param newAdmin 新的管理员id
     * @return >0表示操作成功
     */
    public synchronized long updateAdmin(int groupId, int newAdmin) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("gci_owner_id", Constant.UID);
        values.put("gci_group_id", groupId);
        values.put("gci_admin_id", newAdmin);
        // A plain update with no insert, so it returns 0 when the group has no row. Putting owner
        // and group id into the values rewrites them with the same values the where clause
        // matched.
        return db.update("group_chat_info", values,
                "gci_owner_id=? and gci_group_id=?",
                new String[]{String.valueOf(Constant.UID), String.valueOf(groupId)});
    }

    /**
     * 修改群聊名称
     *
     * @param groupId 群聊id
     * @param newName 群聊名称
     * @return >0表示操作成功
     */
    public synchronized long updateName(int groupId, String newName) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("gci_owner_id", Constant.UID);
        values.put("gci_group_id", groupId);
        values.put("gci_name", newName);
        // As with updateAdmin, returns 0 and creates nothing when the group has no row for this
        // owner.
        return db.update("group_chat_info", values,
                "gci_owner_id=? and gci_group_id=?",
                new String[]{String.valueOf(Constant.UID), String.valueOf(groupId)});
    }

    /**
     * 发布群公告
     *
     * @param groupId 群聊id
     * @param newAnn 新的群公告
     * @return >0表示操作成功
     */
    public synchronized long updateAnnouncement(int groupId, String newAnn) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("gci_owner_id", Constant.UID);
        values.put("gci_group_id", groupId);
        values.put("gci_announcement", newAnn);
        // Only the announcement column changes. A missing row yields 0.
        return db.update("group_chat_info", values,
                "gci_owner_id=? and gci_group_id=?",
                new String[]{String.valueOf(Constant.UID), String.valueOf(groupId)});
    }

    /**
     * 更新本地数据库群基本信息/成员信息的版本号
     *
     * @param info
     * @return >0表示操作成功
     */
    public synchronized long updateVersion(GroupChatInfo info) {
        if (info == null) {
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        GroupChatInfo oldInfo = queryByGroupId(info.getGroupId());
        Log.i(TAG, "updateVersion, has=" + (oldInfo == null) + ",groupId=" + info.getGroupId());

        // Only the two version columns are written, so an existing row keeps its name, avatar and
        // other base fields.
        ContentValues values = new ContentValues();
        values.put("gci_owner_id", Constant.UID);
        values.put("gci_group_id", info.getGroupId());
        values.put("gci_base_version", info.getBaseVersion());
        values.put("gci_member_version", info.getMemberVersion());
        return oldInfo == null ? db.insert("group_chat_info", null, values) :
                db.update("group_chat_info", values, SQL_BY_ID,
                        new String[]{String.valueOf(Constant.UID), String.valueOf(oldInfo.getId())});
    }

    /**
     * 从数据库删除当前用户的某个群聊信息
     *
     * @param id 群聊信息记录id
     * @return >0表示操作成功
     */
    public synchronized long delete(long id) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Deletes by record id. deleteByGroupId below deletes by group id instead. Both return the
        // number of rows removed.
        return db.delete("group_chat_info", SQL_BY_ID,
                new String[]{String.valueOf(Constant.UID), String.valueOf(id)});
    }

    /**
     * 从数据库删除当前用户的某个群聊信息
     *
     * @param groupId 群聊id
     * @return >0表示操作成功
     */
    public synchronized long deleteByGroupId(int groupId) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.delete("group_chat_info",
                "gci_owner_id=? and gci_group_id=?",
                new String[]{String.valueOf(Constant.UID), String.valueOf(groupId)});
    }

    /**
     * 清空所有群聊基本信息列表
     */
    public synchronized void clean() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Removes every row regardless of gci_owner_id, not just the current user's.
        db.execSQL("delete from group_chat_info");
    }

    /**
     * 将群聊基本信息包装为ContentValues
     *
     * @param info 群聊基本信息
     * @return
     */
    private ContentValues wrapGroupChatInfo(GroupChatInfo info) {
        // Null input or a non-positive UID yields null, which the callers turn into -1.
        if (info == null || Constant.UID <= 0) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("gci_owner_id", Constant.UID);
        values.put("gci_group_id", info.getGroupId());
        values.put("gci_admin_id", info.getAdminId());
        values.put("gci_name", info.getName());
        values.put("gci_tamp_name", info.getTempName());
        values.put("gci_avatar", info.getAvatar());
        values.put("gci_announcement", info.getAnnouncement());
        values.put("gci_base_version", info.getBaseVersion());
        values.put("gci_member_version", info.getMemberVersion());
        values.put("gci_distub", info.getDistub());
        values.put("gci_status", info.getStatus());
        return values;
    }

    /**
     * 根据游标解析全部的群聊信息, 不检测当前用户是否存在该群聊
     *
     * @param cursor 查询结果游标
     * @param filterNoName 是否过滤未设置名称的群聊
     * @return
     */
    private List<GroupChatInfo> parseGroupChatInfoByCursor(Cursor cursor, boolean filterNoName) {
        // Parses without the membership check, as the single-row lookups need.
        return parseGroupChatInfoByCursor(cursor, filterNoName, false);
    }

    /**
     * 根据游标解析全部的群聊信息
     *
     * @param cursor 查询结果游标
     * @param filterNoName 是否过滤未设置名称的群聊
     * @param isCheckMember 是否检测当前用户为该群聊的成员, 才返回结果
     * @return
     */
    private List<GroupChatInfo> parseGroupChatInfoByCursor(Cursor cursor, boolean filterNoName,
                                                           boolean isCheckMember) {
        // The list is created only when the first row is read, so an empty cursor also returns
        // null. Callers must check for null.
        if (cursor == null || Constant.UID <= 0) {
            return null;
        }
        // Column indexes are resolved once, before the loop, rather than per row.
        int idIndex = cursor.getColumnIndex("gci_id");
        int groudIdIndex = cursor.getColumnIndex("gci_group_id");
        int adminIdIndex = cursor.getColumnIndex("gci_admin_id");
        int nameIndex = cursor.getColumnIndex("gci_name");
        int tempNameIndex = cursor.getColumnIndex("gci_tamp_name");
        int avatarIndex = cursor.getColumnIndex("gci_avatar");
        int announcementIndex = cursor.getColumnIndex("gci_announcement");
        int baseVersionIndex = cursor.getColumnIndex("gci_base_version");
        int memberVersionIndex = cursor.getColumnIndex("gci_member_version");
        int distubIndex = cursor.getColumnIndex("gci_distub");
        int statusIndex = cursor.getColumnIndex("gci_status");
        List<GroupChatInfo> list = null;
        GroupChatInfo info;
        while (cursor.moveToNext()) {
            if (list == null) {
                list = new ArrayList<>();
            }
            info = new GroupChatInfo();
            info.setId(cursor.getLong(idIndex));
            info.setGroupId(cursor.getInt(groudIdIndex));
            info.setAdminId(cursor.getInt(adminIdIndex));
            info.setName(cursor.getString(nameIndex));
            info.setTempName(cursor.getString(tempNameIndex));
            info.setAvatar(cursor.getString(avatarIndex));
            info.setAnnouncement(cursor.getString(announcementIndex));
            info.setBaseVersion(cursor.getInt(baseVersionIndex));
            info.setMemberVersion(cursor.getInt(memberVersionIndex));
            info.setDistub(cursor.getInt(distubIndex));
            info.setStatus(cursor.getInt(statusIndex));
            //-- 群聊名称为空, 显示群成员组合的临时名称
            String name = info.getName();
            if (name == null || TextUtils.isEmpty(name.trim())) {
                name = info.getTempName();
            }

            // A row is skipped only when filtering is on and both names are empty. With filtering
            // off, it is kept even with an empty display name.
            if (TextUtils.isEmpty(name) && filterNoName) {
                continue;
            }else {
                // The membership check runs after the name filter, costing one member-table query
                // per remaining row.
                if (isCheckMember && !mGroupChatMemberDBManager.exists(info.getGroupId(),
                        Constant.UID)) {
                    continue;
                }
                // With no stored avatar, builds "uid#avatarId" entries joined by "|". Example:
                // members (1, avatar 5) and (2, avatar 9) give "1#5|2#9". The string is set only
                // on the returned object, not written back to the table.
                if (TextUtils.isEmpty(info.getAvatar())) {
                    List<UserInfo> members = mGroupChatMemberDBManager
                            .queryAllByGroupId(info.getGroupId());
                    //-- 分别取不超过7个成员的id和头像组合起来作为头像拼接
                    if (members != null && !members.isEmpty()) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < members.size(); i++) {
                            UserInfo userInfo = members.get(i);
                            if (stringBuilder.length() != 0) {
                                stringBuilder.append("|");
                            }
                            stringBuilder.append(userInfo.getUid());
                            stringBuilder.append("#");
                            stringBuilder.append(userInfo.getAvatarId());
                            // The break comes after appending, so indexes 0 through 6 are
                            // included: at most seven members.
                            if (i >= 6) {
                                break;
                            }
                        }
                        info.setAvatar(stringBuilder.toString());
                    }
                }
            }

            // Pinyin is computed from the display name, which may be the temporary name or empty
            // when filtering is off.
            info.setPinyin(Pinyin.getSelling(name));
            list.add(info);
        }
        return list;
    }
}
