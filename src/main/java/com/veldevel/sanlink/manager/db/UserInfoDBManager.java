/*
 * Caches user and contact records in the SQLite table user_info. Each row belongs to an owner: the
 * logged-in account (Constant.UID), or -1 for shared robots, and an f_account of exactly 32
 * characters marks a robot. A lazily created singleton wraps DBHelper, and creating it deletes
 * every shared-robot row first. Queries build selection strings, run them on the readable database
 * and turn the cursor into UserInfo objects. That parsing also derives display fields: pinyin, an
 * index letter and a search string. Writes build ContentValues and mostly upsert: they look up
 * owner plus uid, then insert if absent or update if present.
 */
package com.veldevel.sanlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Pinyin;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.me.wxpay.RobotItemInfo;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情数据库操作类
 */
public class UserInfoDBManager {

    /**
     * Tag for the single log line written by wrapUserInfo.
     */
    private final static String TAG = "UserInfoDBManager";
    /**
     * Selection for one owner and one uid; the bind arguments must be given in that order, with
     * the owner being Constant.UID or -1 for shared robots.
     */
    private static final String SQL_BY_UID = "f_owner_id=? and f_uid=?";
    /**
     * volatile is required by the double-checked locking in getInstance, so other threads never
     * see a partly built instance.
     */
    private static volatile UserInfoDBManager mInstance;
    private DBHelper mDBHelper;

    /**
     * Double-checked lazy creation that keeps the application context, not the caller's context.
     * Shared-robot rows left from an earlier run are purged once, when the instance is first
     * built.
     */
    public static UserInfoDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (UserInfoDBManager.class) {
                if (mInstance == null) {
                    Context c = context == null ? null : context.getApplicationContext();
                    UserInfoDBManager instance = new UserInfoDBManager(c);
                    // The purge runs before mInstance is published, so no caller can reach the
                    // instance until the shared-robot rows are gone.
                    instance.deleteShareRobot();
                    mInstance = instance;
                }
            }
        }
        return mInstance;
    }

    /**
     * Only reachable through getInstance; the DB helper is the single shared database handle for
     * every method here.
     */
    private UserInfoDBManager(Context context) {
        this.mDBHelper = DBHelper.getInstance(context);
    }


    /**
     * All rows owned by the current account, its own uid row included.
     */
    public synchronized List<UserInfo> query() {
        return query(false);
    }

    /**
     * With isOnly true, the account's own uid is appended as a numeric literal, so its own row is
     * excluded. For example, UID 1001 gives "f_owner_id=? and f_uid!=1001".
     */
    public synchronized List<UserInfo> query(boolean isOnly) {
        String sql = "f_owner_id=?" + (isOnly ? " and f_uid!=" + Constant.UID : "");
        String[] params = new String[]{String.valueOf(Constant.UID)};
        // A null projection returns every column, which the parser needs because it looks each
        // column up by name.
        Cursor cursor = mDBHelper.getReadableDatabase()
                .query("user_info",
                        null,
                        sql,
                        params, null, null, null);
        // The parser returns an empty list without reading when Constant.UID <= 0; the cursor is
        // closed here because the parser never closes it.
        List<UserInfo> rows = parseUserInfoByCursor(cursor);
        cursor.close();
        return rows;
    }


    /**
     * Substring search over remark or nickname in pages of 15, newest f_id first; offset counts
     * rows, so offset 30 returns the third page. The key is wrapped in % wildcards, and under LIKE
     * rules any % or _ inside it also act as wildcards.
     */
    public synchronized List<UserInfo> queryByKey(String key, int offset) {
        String sql = "f_owner_id=? and (f_remark like ? or f_nickname like ?)";
        String[] params = new String[]{String.valueOf(Constant.UID), "%" + key + "%", "%" + key + "%"};
        Cursor cursor = mDBHelper.getReadableDatabase()
                .query("user_info",
                        null,
                        sql,
                        params,
                        null,
                        null,
                        "f_id DESC limit 15 offset " + offset);
        List<UserInfo> rows = parseUserInfoByCursor(cursor);
        cursor.close();
        return rows;
    }

    /**
     * 查询账号
     */
    public synchronized UserInfo queryByAccount(String account) {
        // Looks the account up among the current owner's rows only; returns null when nothing
        // matches.
        String sql = "f_owner_id=? and f_account=?";
        String[] params = new String[]{String.valueOf(Constant.UID), account};
        Cursor cursor = mDBHelper.getReadableDatabase()
                .query("user_info",
                        null,
                        sql,
                        params, null, null, null);
        UserInfo info = null;
        List<UserInfo> rows = parseUserInfoByCursor(cursor);
        cursor.close();
        // The parser never returns null; if several rows match, the first one SQLite returns wins,
        // since no order is given.
        if (rows != null && !rows.isEmpty()) {
            info = rows.get(0);
        }
        return info;
    }

    /**
     * Same as the two-argument overload with isShareRobot false, so the owner is Constant.UID.
     */
    public synchronized UserInfo queryByUid(int userId) {
        return queryByUid(userId, false);
    }

    /**
     * The owner comes from CommonUtil.getUid(context) rather than Constant.UID. The parser still
     * yields nothing while Constant.UID <= 0.
     */
    public synchronized UserInfo queryByUid(int userId, Context context) {
        String sql = "f_owner_id=? and f_uid=?";
        String[] params = new String[]{String.valueOf(CommonUtil.getUid(context)), String.valueOf(userId)};
        Cursor cursor = mDBHelper.getReadableDatabase()
                .query("user_info",
                        null,
                        sql,
                        params,
                        null,
                        null,
                        null);
        UserInfo info = null;
        List<UserInfo> rows = parseUserInfoByCursor(cursor);
        cursor.close();
        if (rows != null && !rows.isEmpty()) {
            info = rows.get(0);
        }
        return info;
    }

    /**
     * isShareRobot switches the owner bind value from Constant.UID to -1, so own and shared rows
     * with the same uid stay separate.
     */
    public synchronized UserInfo queryByUid(int userId, boolean isShareRobot) {
        String sql = "f_owner_id=? and f_uid=?";
        String[] params = new String[]{String.valueOf(isShareRobot ? -1 : Constant.UID), String.valueOf(userId)};
        Cursor cursor = mDBHelper.getReadableDatabase()
                .query("user_info",
                        null,
                        sql,
                        params,
                        null,
                        null,
                        null);
        UserInfo info = null;
        List<UserInfo> rows = parseUserInfoByCursor(cursor);
        cursor.close();
        if (rows != null && !rows.isEmpty()) {
            info = rows.get(0);
        }
        return info;
    }

    /**
     * No owner condition here: a phone number can match a row of any owner, shared robots
     * included.
     */
    public synchronized UserInfo queryByPhone(String phone) {
        String sql = "f_tel=?";
        String[] params = new String[]{phone};
        Cursor cursor = mDBHelper.getReadableDatabase()
                .query("user_info",
                        null,
                        sql,
                        params, null, null, null);
        UserInfo info = null;
        List<UserInfo> rows = parseUserInfoByCursor(cursor);
        cursor.close();
        if (rows != null && !rows.isEmpty()) {
            info = rows.get(0);
        }
        return info;
    }

    /**
     * Searches own rows and shared-robot rows together. When both hold this uid, whichever row
     * SQLite returns first is used, since there is no ORDER BY.
     */
    public synchronized UserInfo queryAllByUid(int userId) {
        String sql = "(f_owner_id=? or f_owner_id=?) and f_uid=?";
        String[] params = new String[]{String.valueOf(Constant.UID), String.valueOf(-1), String.valueOf(userId)};
        Cursor cursor = mDBHelper.getReadableDatabase()
                .query("user_info",
                        null,
                        sql,
                        params,
                        null,
                        null,
                        null);
        UserInfo info = null;
        List<UserInfo> rows = parseUserInfoByCursor(cursor);
        cursor.close();
        if (rows != null && !rows.isEmpty()) {
            info = rows.get(0);
        }
        return info;
    }

    /**
     * Returns the account's own robots when getCount(false) finds any; otherwise it falls back to
     * the shared robots stored under owner -1.
     */
    public synchronized List<UserInfo> queryRobot() {
        List<UserInfo> list;
        if (getCount(false) > 0) {
            list = queryMyRobot();
        } else {
            list = queryShareRobot();
        }
        return list;
    }

    /**
     * Robots are recognised purely by a 32-character f_account.
     */
    public synchronized List<UserInfo> queryMyRobot() {
        String sql = "f_owner_id=? and length(f_account) = 32";
        String[] params = new String[]{String.valueOf(Constant.UID)};
        Cursor cursor = mDBHelper.getReadableDatabase()
                .query("user_info",
                        null,
                        sql,
                        params, null, null, null);
        List<UserInfo> rows = parseUserInfoByCursor(cursor);
        cursor.close();
        return rows;
    }

    /**
     * Same robot filter, but bound to owner -1.
     */
    public synchronized List<UserInfo> queryShareRobot() {
        String sql = "f_owner_id=? and length(f_account) = 32";
        String[] params = new String[]{String.valueOf(-1)};
        Cursor cursor = mDBHelper.getReadableDatabase()
                .query("user_info",
                        null,
                        sql,
                        params, null, null, null);
        List<UserInfo> rows = parseUserInfoByCursor(cursor);
        cursor.close();
        return rows;
    }

    /**
     * Removes all shared-robot rows; it is also called from getInstance before the instance is
     * published.
     */
    public void deleteShareRobot() {
        SQLiteDatabase wdb = mDBHelper.getWritableDatabase();
        wdb.delete("user_info", "f_owner_id=?", new String[]{"-1"});
    }

    /**
     * Delegates with isonlyUser false.
     */
    public synchronized List<UserInfo> queryUserInfo() {
        return queryUserInfo(false);
    }

    /**
     * Contacts only: the account's own row and robots (length 32) are excluded. A NULL f_account
     * also drops out, because length(NULL) is NULL. isonlyUser adds f_account_type=0.
     */
    public synchronized List<UserInfo> queryUserInfo(boolean isonlyUser) {
        String sql = "f_owner_id=? and f_uid!=? and length(f_account) < 32" + (isonlyUser ? " and f_account_type=0" : "");
        String[] params = new String[]{String.valueOf(Constant.UID), String.valueOf(Constant.UID)};
        Cursor cursor = mDBHelper.getReadableDatabase()
                .query("user_info",
                        null,
                        sql,
                        params,
                        null,
                        null, null);
        List<UserInfo> rows = parseUserInfoByCursor(cursor);
        cursor.close();
        return rows;
    }

    /**
     * 通过uid集合查询列表
     *
     * @param uids
     */
    public List<UserInfo> querybyFilter(String uids) {

        // uids is one string with ids joined by "','", e.g. "12','34','56" splits into 12, 34 and
        // 56. The -1 limit keeps empty pieces, so "" still yields one empty id. A null argument
        // becomes the text "null".
        String[] ids = String.valueOf(uids).split("','", -1);
        StringBuilder placeholders = new StringBuilder();
        // Builds one ? per id, comma separated, e.g. "?,?,?" for three ids, so every id is passed
        // as a bind argument.
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        // Only the table name, column names and the numeric owner are formatted into the SQL; the
        // ids stay bound.
        Cursor cursor = mDBHelper.getReadableDatabase()
                .rawQuery(String.format("select * from %s where %s=%d and %s in (%s)",
                        "user_info", "f_owner_id", Constant.UID, "f_uid", placeholders.toString()),
                        ids);

        List<UserInfo> rows = parseUserInfoByCursor(cursor);
        cursor.close();
        return rows;
    }


    /**
     * Existence test for a uid under the current owner, using the cursor's row count.
     */
    public synchronized boolean has(int userId) {
        String sql = "f_owner_id=? and f_uid=?";
        String[] params = new String[]{String.valueOf(Constant.UID), String.valueOf(userId)};
        Cursor cursor = mDBHelper.getReadableDatabase()
                .query("user_info",
                        null,
                        sql,
                        params, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * With false, it counts the owner's robots (account length = 32). With true, it counts rows
     * whose account is shorter than 32 characters and then subtracts one.
     */
    public synchronized int getCount(boolean isContainsShareRobot) {
        String sql = "f_owner_id=? and length(f_account)" + (isContainsShareRobot ? "<" : "=") + " 32";
        String[] params = new String[]{String.valueOf(Constant.UID)};
        Cursor cursor = mDBHelper.getReadableDatabase()
                .query("user_info",
                        null,
                        sql,
                        params,
                        null,
                        null, null);
        int count = cursor.getCount();
        cursor.close();
        // The subtraction only happens when count > 0, so the result never goes negative; for
        // example, 5 matching rows return 4 and 0 returns 0.
        if (isContainsShareRobot && count > 0) {
            count = count - 1;
        }
        return count;
    }

    /**
     * Returns the number of rows deleted for this uid under the current owner; shared rows are
     * untouched.
     */
    public synchronized int deleteUserInfo(int uid) {
        return mDBHelper.getWritableDatabase().delete("user_info", "f_uid=? and f_owner_id=?", new String[]{uid + "", Constant.UID + ""});

    }

    /**
     * Upsert into the current owner's rows.
     */
    public synchronized long update(UserInfo userInfo) {
        return update(userInfo, false);
    }

    /**
     * 只有修改不会做插入
     */
    public synchronized long onlyUpdate(UserInfo userInfo, boolean isShareRobot) {
        // Update without insert. It returns the number of rows changed, which is 0 when no row
        // matches, or -1 for null input or when wrapUserInfo returns null.
        if (userInfo == null) {
            return -1;
        }

        SQLiteDatabase wdb = mDBHelper.getWritableDatabase();

        ContentValues cv = wrapUserInfo(userInfo, isShareRobot);
        if (cv == null) {
            return -1;
        }
        return wdb.update("user_info", cv, SQL_BY_UID,
                new String[]{String.valueOf(isShareRobot ? -1 : Constant.UID), String.valueOf(userInfo.getUid())});
    }

    /**
     * Upsert. The returned long is a new row id, or -1 from insert, when the row was missing;
     * otherwise it is the updated-row count. It is -1 for null input or null values.
     */
    public synchronized long update(UserInfo userInfo, boolean isShareRobot) {
        if (userInfo == null) {
            return -1;
        }

        SQLiteDatabase wdb = mDBHelper.getWritableDatabase();
        // The lookup uses the same owner choice as the write below, so the existence check and the
        // update target the same row.
        UserInfo oldInfo = queryByUid(userInfo.getUid(), isShareRobot);
        ContentValues cv = wrapUserInfo(userInfo, isShareRobot);
        if (cv == null) {
            return -1;
        }
        if (oldInfo == null) {
            return wdb.insert("user_info", null, cv);
        }

        return wdb.update("user_info", cv, SQL_BY_UID,
                new String[]{String.valueOf(isShareRobot ? -1 : Constant.UID), String.valueOf(userInfo.getUid())});
    }


    /**
     * Changes only the phone number of an existing row and never inserts; it returns -1 for a uid
     * <= 0.
     */
    public synchronized long updateTel(int userId, String tel) {
        if (userId <= 0) {
            return -1;
        }
        SQLiteDatabase wdb = mDBHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("f_owner_id", Constant.UID);
        cv.put("f_uid", userId);
        cv.put("f_tel", tel);
        return wdb.update("user_info", cv, SQL_BY_UID,
                new String[]{String.valueOf(Constant.UID), String.valueOf(userId)});
    }

    /**
     * Upsert of the two version columns. On insert, every other column gets its table default. It
     * returns -1 for a uid <= 0.
     */
    public synchronized long updateVersion(int userId, int baseVersion, int remarkVersion) {
        if (userId <= 0) {
            return -1;
        }
        SQLiteDatabase wdb = mDBHelper.getWritableDatabase();
        UserInfo oldInfo = queryByUid(userId);
        ContentValues cv = new ContentValues();
        cv.put("f_owner_id", Constant.UID);
        cv.put("f_uid", userId);
        cv.put("f_base_info_version", baseVersion);
        cv.put("f_remark_version", remarkVersion);
        if (oldInfo == null) {
            return wdb.insert("user_info", null, cv);
        }
        return wdb.update("user_info", cv, SQL_BY_UID,
                new String[]{String.valueOf(Constant.UID), String.valueOf(userId)});
    }

    /**
     * Like update, but it leaves out f_remark and both version columns, so an existing row keeps
     * its remark and versions while the profile fields change.
     */
    public synchronized long updateBaseInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return -1;
        }
        SQLiteDatabase wdb = mDBHelper.getWritableDatabase();
        UserInfo oldInfo = queryByUid(userInfo.getUid());
        ContentValues cv = new ContentValues();

        cv.put("f_uid", userInfo.getUid());
        cv.put("f_owner_id", Constant.UID);
        cv.put("f_account", userInfo.getAccount());
        cv.put("f_tel", userInfo.getTel());
        cv.put("f_nickname", userInfo.getNickname());
        cv.put("f_sex", userInfo.getSex());
        cv.put("f_birthday", userInfo.getBirthday());
        cv.put("f_height", userInfo.getHeight());
        cv.put("f_weight", userInfo.getWeight());
        cv.put("f_email", userInfo.getEmail());
        cv.put("f_avatar_id", userInfo.getAvatarId());
        cv.put("f_type", userInfo.getType());
        cv.put("f_account_type", userInfo.getAccountType());
        cv.put("f_permission", userInfo.getPermission());
        if (oldInfo == null) {
            return wdb.insert("user_info", null, cv);
        }
        // The matched row's uid equals userInfo's uid, so this targets the row that was just
        // found.
        return wdb.update("user_info", cv, SQL_BY_UID,
                new String[]{String.valueOf(Constant.UID), String.valueOf(oldInfo.getUid())});
    }

    /**
     * Needs an existing row: it returns -1 for a null remark or a missing row. It bumps the remark
     * version by one (e.g. 4 becomes 5) and updates by primary key f_id. isCloud picks owner -1
     * through queryByUid.
     */
    public synchronized long updateRemark(int uid, String remark, boolean isCloud) {

        if (remark == null) {
            return -1;
        }
        UserInfo oldInfo = queryByUid(uid, isCloud);
        if (oldInfo == null) {
            return -1;
        }
        SQLiteDatabase wdb = mDBHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("f_remark", remark);
        cv.put("f_remark_version", oldInfo.getRemarkVersion() + 1);
        return wdb.update("user_info", cv, "f_id=?", new String[]{String.valueOf(oldInfo.getId())});
    }

    /**
     * Remark update on the current owner's row.
     */
    public synchronized long updateRemark(int uid, String remark) {
        return updateRemark(uid, remark, false);
    }

    /**
     * Sets only the remark, with no version bump and no existence check. The ints are concatenated
     * into the SQL while the remark is bound.
     */
    public synchronized void updateUserInfoRemark(int userId, String remark) {
        mDBHelper.getWritableDatabase().execSQL("update user_info set f_remark=? where f_uid=" + userId + " and f_owner_id=" + Constant.UID, new Object[]{remark});
    }

    /**
     * Deletes from the current owner's rows.
     */
    public synchronized long deleteByUid(int userId) {
        return deleteByUid(userId, false);
    }

    /**
     * Returns -1 whenever no account is logged in, even for shared-robot deletes; otherwise it
     * returns the number of deleted rows.
     */
    public synchronized long deleteByUid(int userId, boolean isShareRobot) {
        if (Constant.UID <= 0) {
            return -1;
        }
        SQLiteDatabase wdb = mDBHelper.getWritableDatabase();
        return wdb.delete("user_info", SQL_BY_UID, new String[]{String.valueOf(isShareRobot ? -1 : Constant.UID), String.valueOf(userId)});
    }

    /**
     * Empties the whole table for every owner, including shared robots.
     */
    public synchronized void clean() {
        mDBHelper.getWritableDatabase().execSQL("delete from user_info");
    }


    /**
     * Same row parsing as parseUserInfoByCursor, but each UserInfo is wrapped in a RobotItemInfo.
     * Robot rows get literal group labels that separate shared ones (owner < 0) from the account's
     * own.
     */
    private List<RobotItemInfo> parseRobotItemUserInfoByCursor(Cursor cursor) {
        List<RobotItemInfo> rows = new ArrayList<>();
        if (cursor == null || Constant.UID <= 0) {
            return rows;
        }

        // Column indexes are resolved once before the loop; getColumnIndex returns -1 for a column
        // the cursor lacks.
        int idIndex = cursor.getColumnIndex("f_id");
        int ownerIdIndex = cursor.getColumnIndex("f_owner_id");
        int uidIndex = cursor.getColumnIndex("f_uid");
        int accountIndex = cursor.getColumnIndex("f_account");
        int telIndex = cursor.getColumnIndex("f_tel");
        int nicknameIndex = cursor.getColumnIndex("f_nickname");
        int remarkIndex = cursor.getColumnIndex("f_remark");
        int sexIndex = cursor.getColumnIndex("f_sex");
        int birthdayIndex = cursor.getColumnIndex("f_birthday");
        int heightIndex = cursor.getColumnIndex("f_height");
        int weightIndex = cursor.getColumnIndex("f_weight");
        int emailIndex = cursor.getColumnIndex("f_email");
        int avatarIdIndex = cursor.getColumnIndex("f_avatar_id");
        int typeIndex = cursor.getColumnIndex("f_type");
        int accountTypeIndex = cursor.getColumnIndex("f_account_type");
        int permissionIndex = cursor.getColumnIndex("f_permission");
        int remarkVersionIndex = cursor.getColumnIndex("f_remark_version");
        int baseVersionIndex = cursor.getColumnIndex("f_base_info_version");
        int onlineStatusIndex = cursor.getColumnIndex("online_status");
        UserInfo userInfo;
        while (cursor.moveToNext()) {
            userInfo = new UserInfo();
            int ownerId = cursor.getInt(ownerIdIndex);
            userInfo.setId(cursor.getInt(idIndex));
            userInfo.setUid(cursor.getInt(uidIndex));
            userInfo.setAccount(cursor.getString(accountIndex));
            userInfo.setTel(cursor.getString(telIndex));
            userInfo.setNickname(cursor.getString(nicknameIndex));
            userInfo.setRemark(cursor.getString(remarkIndex));
            userInfo.setSex(cursor.getInt(sexIndex));
            userInfo.setBirthday(cursor.getString(birthdayIndex));
            userInfo.setHeight(cursor.getInt(heightIndex));
            userInfo.setWeight(cursor.getInt(weightIndex));
            userInfo.setEmail(cursor.getString(emailIndex));
            userInfo.setAvatarId(cursor.getLong(avatarIdIndex));
            userInfo.setType(cursor.getString(typeIndex));
            userInfo.setAccountType(cursor.getInt(accountTypeIndex));
            userInfo.setPermission(cursor.getInt(permissionIndex));
            userInfo.setRemarkVersion(cursor.getInt(remarkVersionIndex));
            userInfo.setBaseVersion(cursor.getInt(baseVersionIndex));
            try {
                // online_status may be absent: an index of -1 gives 0, and any read failure also
                // sets state 0.
                int onlineStatus = onlineStatusIndex == -1 ? 0 : cursor.getInt(onlineStatusIndex);
                userInfo.setDevState(onlineStatus);
            } catch (Exception e) {
                userInfo.setDevState(0);
            }

            // The display text prefers the remark and falls back to the nickname when the remark
            // is null or empty.
            String text = userInfo.getRemark();
            if (TextUtils.isEmpty(text)) {
                text = userInfo.getNickname();
            }
            // account type 1 is the file transfer entry
            if (userInfo.getAccountType() == 1) {
                // The file-transfer entry gets a localised label written into both remark and
                // nickname, so pinyin, letter and search string all use it.
                text = QHApplication.getApplication().getString(R.string.filetransfer);
                userInfo.setRemark(text);
                userInfo.setNickname(text);
            }
            String pinyin = Pinyin.getSelling(text);
            userInfo.setPinyin(pinyin);
            String account = userInfo.getAccount();
            // A 32-character account marks a robot, whose letter becomes a group label instead of
            // an initial.
            if (!TextUtils.isEmpty(account) && account.length() == 32) {
                if (ownerId < 0) {
                    userInfo.setLetter("共享机器人");
                } else {
                    userInfo.setLetter("机器人");
                }
            } else {
                // Non-robot rows get "知音" for uid -3. Otherwise they get "#" for empty pinyin or a
                // leading emoji, or the uppercased first pinyin character.
                if (userInfo.getUid() == -3) {
                    userInfo.setLetter("知音");
                } else if (!TextUtils.isEmpty(pinyin)) {
                    boolean isEmoji = AndroidUtil.isEmojiCharacter(text.charAt(0));//判断是否是表情
                    if (isEmoji) {
                        userInfo.setLetter("#");
                    } else {
                        String letter = pinyin.substring(0, 1).toUpperCase();
                        // Falls back to "#" when StringUtil.checkString rejects the letter against
                        // [a-zA-Z]*.
                        if (!StringUtil.checkString(letter, "[a-zA-Z]*")) {
                            letter = "#";
                        }
                        userInfo.setLetter(letter);
                    }
                } else {
                    userInfo.setLetter("#");
                }
            }
            // Search string built from remark, nickname, remark initials, nickname initials and
            // full pinyin, with null remark or nickname passed as "".
            userInfo.setSearchMatch(getSearchMatch(userInfo.getRemark() == null ? "" : userInfo.getRemark()
                    , userInfo.getNickname(), userInfo.getRemark() == null ? "" : Pinyin.cn2FirstSpell(userInfo.getRemark())
                    , userInfo.getNickname() == null ? "" : Pinyin.cn2FirstSpell(userInfo.getNickname()), userInfo.getPinyin()));
            RobotItemInfo robotItemInfo = new RobotItemInfo();
            robotItemInfo.setUserInfo(userInfo);
            rows.add(robotItemInfo);
        }
        return rows;
    }

    /**
     * Builds values for the current owner's rows.
     */
    private ContentValues wrapUserInfo(UserInfo userInfo) {
        return wrapUserInfo(userInfo, false);
    }

    /**
     * Returns null when userInfo is null or Constant.UID <= 0, and callers turn that into -1.
     * Remark and version columns are included, so update overwrites them with the object's values.
     */
    private ContentValues wrapUserInfo(UserInfo userInfo, boolean isShareRobot) {
        ContentValues values = null;
        if (userInfo != null && Constant.UID > 0) {
            values = new ContentValues();
            values.put("f_uid", userInfo.getUid());
            values.put("f_owner_id", isShareRobot ? -1 : Constant.UID);
            values.put("f_account", userInfo.getAccount());
            values.put("f_tel", userInfo.getTel());
            values.put("f_nickname", userInfo.getNickname());
            values.put("f_remark", userInfo.getRemark());
            values.put("f_sex", userInfo.getSex());
            values.put("f_birthday", userInfo.getBirthday());
            values.put("f_height", userInfo.getHeight());
            values.put("f_weight", userInfo.getWeight());
            values.put("f_email", userInfo.getEmail());
            values.put("f_avatar_id", userInfo.getAvatarId());
            values.put("f_type", userInfo.getType());
            values.put("f_account_type", userInfo.getAccountType());
            values.put("f_permission", userInfo.getPermission());
            values.put("f_remark_version", userInfo.getRemarkVersion());
            values.put("f_base_info_version", userInfo.getBaseVersion());
        } else {
            Log.i(TAG, "wrapUserInfo: userInfo is null or uid=" + Constant.UID);
        }
        return values;
    }

    /**
     * Does not close the cursor, so callers must. It returns an empty list when the cursor is null
     * or Constant.UID <= 0, and reads rows from the cursor's current position onward.
     */
    private List<UserInfo> parseUserInfoByCursor(Cursor cursor) {
        List<UserInfo> rows = new ArrayList<>();
        if (cursor == null || Constant.UID <= 0) {
            return rows;
        }

        int idIndex = cursor.getColumnIndex("f_id");
        int ownerIdIndex = cursor.getColumnIndex("f_owner_id");
        int uidIndex = cursor.getColumnIndex("f_uid");
        int accountIndex = cursor.getColumnIndex("f_account");
        int telIndex = cursor.getColumnIndex("f_tel");
        int nicknameIndex = cursor.getColumnIndex("f_nickname");
        int remarkIndex = cursor.getColumnIndex("f_remark");
        int sexIndex = cursor.getColumnIndex("f_sex");
        int birthdayIndex = cursor.getColumnIndex("f_birthday");
        int heightIndex = cursor.getColumnIndex("f_height");
        int weightIndex = cursor.getColumnIndex("f_weight");
        int emailIndex = cursor.getColumnIndex("f_email");
        int avatarIdIndex = cursor.getColumnIndex("f_avatar_id");
        int typeIndex = cursor.getColumnIndex("f_type");
        int accountTypeIndex = cursor.getColumnIndex("f_account_type");
        int permissionIndex = cursor.getColumnIndex("f_permission");
        int remarkVersionIndex = cursor.getColumnIndex("f_remark_version");
        int baseVersionIndex = cursor.getColumnIndex("f_base_info_version");
        // Only online_status is guarded against a missing column; the other indexes are used as
        // returned.
        int onlineStatusIndex = cursor.getColumnIndex("online_status");
        UserInfo userInfo;
        while (cursor.moveToNext()) {
            userInfo = new UserInfo();
            int ownerId = cursor.getInt(ownerIdIndex);
            userInfo.setId(cursor.getInt(idIndex));
            userInfo.setUid(cursor.getInt(uidIndex));
            userInfo.setAccount(cursor.getString(accountIndex));
            userInfo.setTel(cursor.getString(telIndex));
            userInfo.setNickname(cursor.getString(nicknameIndex));
            userInfo.setRemark(cursor.getString(remarkIndex));
            userInfo.setSex(cursor.getInt(sexIndex));
            userInfo.setBirthday(cursor.getString(birthdayIndex));
            userInfo.setHeight(cursor.getInt(heightIndex));
            userInfo.setWeight(cursor.getInt(weightIndex));
            userInfo.setEmail(cursor.getString(emailIndex));
            userInfo.setAvatarId(cursor.getLong(avatarIdIndex));
            userInfo.setType(cursor.getString(typeIndex));
            userInfo.setAccountType(cursor.getInt(accountTypeIndex));
            userInfo.setPermission(cursor.getInt(permissionIndex));
            userInfo.setRemarkVersion(cursor.getInt(remarkVersionIndex));
            userInfo.setBaseVersion(cursor.getInt(baseVersionIndex));
            try {
                int onlineStatus = onlineStatusIndex == -1 ? 0 : cursor.getInt(onlineStatusIndex);
                userInfo.setDevState(onlineStatus);
            } catch (Exception e) {
                userInfo.setDevState(0);
            }

            // Same derivation of display text, letter and search string as in
            // parseRobotItemUserInfoByCursor.
            String text = userInfo.getRemark();
            if (TextUtils.isEmpty(text)) {
                text = userInfo.getNickname();
            }
            // account type 1 is the file transfer entry
            if (userInfo.getAccountType() == 1) {
                text = QHApplication.getApplication().getString(R.string.filetransfer);
                userInfo.setRemark(text);
                userInfo.setNickname(text);
            }
            String pinyin = Pinyin.getSelling(text);
            userInfo.setPinyin(pinyin);
            String account = userInfo.getAccount();
            if (!TextUtils.isEmpty(account) && account.length() == 32) {
                // Own and shared robots both receive the same R.string.qh_robot label here.
                if (ownerId < 0) {
                    userInfo.setLetter(QHApplication.getApplication().getString(R.string.qh_robot));
                } else {
                    userInfo.setLetter(QHApplication.getApplication().getString(R.string.qh_robot));
                }
            } else {
                if (userInfo.getUid() == -3) {
                    userInfo.setLetter("知音");
                } else if (!TextUtils.isEmpty(pinyin)) {
                    boolean isEmoji = AndroidUtil.isEmojiCharacter(text.charAt(0));//判断是否是表情
                    if (isEmoji) {
                        userInfo.setLetter("#");
                    } else {
                        // The first pinyin character is uppercased; anything checkString rejects
                        // becomes "#".
                        String letter = pinyin.substring(0, 1).toUpperCase();
                        if (!StringUtil.checkString(letter, "[a-zA-Z]*")) {
                            letter = "#";
                        }
                        userInfo.setLetter(letter);
                    }
                } else {
                    userInfo.setLetter("#");
                }
            }
            // Null remark or nickname become "" before joining, and getSearchMatch skips empty
            // parts.
            userInfo.setSearchMatch(getSearchMatch(userInfo.getRemark() == null ? "" : userInfo.getRemark()
                    , userInfo.getNickname(), userInfo.getRemark() == null ? "" : Pinyin.cn2FirstSpell(userInfo.getRemark())
                    , userInfo.getNickname() == null ? "" : Pinyin.cn2FirstSpell(userInfo.getNickname()), userInfo.getPinyin()));
            rows.add(userInfo);
        }
        return rows;
    }

    /**
     * Each non-empty part is prefixed with one space, e.g. ("Tom", "", "T") gives " Tom T". If
     * every part is empty, the result is "".
     */
    private String getSearchMatch(String... nameList) {
        StringBuilder stringBuilder = new StringBuilder("");
        for (String value : nameList) {
            if (!TextUtils.isEmpty(value)) {
                stringBuilder.append(" ");
                stringBuilder.append(value);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Deletes every row of the current account but keeps the shared-robot rows.
     */
    public void clearAboutMe() {
        SQLiteDatabase wdb = mDBHelper.getWritableDatabase();
        wdb.delete("user_info", "f_owner_id=?", new String[]{Constant.UID + ""});
    }

    /**
     * Upserts each item through updateBaseInfo, each as its own write with no enclosing
     * transaction. A null list throws a NullPointerException; a null item gets -1 and is skipped.
     */
    public void updateList(List<UserInfo> list) {
        for (UserInfo info : list) {
            updateBaseInfo(info);
        }
    }
}
