/*
 * Reads and writes contact and robot rows in the SQLite friend table through one lazily created
 * instance. Rows are scoped by f_owner_id: Constant.UID for the signed-in user and -1 for shared
 * robots. A 32-character f_account marks a robot, and contact lists also drop rows with account
 * type 1. Queries feed their cursors to parseUserInfoByCursor or parseRobotItemUserInfoByCursor,
 * which add pinyin, a section letter and search text. Most writes first look the row up, then
 * insert or update it. Most public methods are synchronized on the instance, and the parsing
 * queries return nothing while Constant.UID is not positive.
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
 * Rows of shared robots are stored with owner id -1; robot accounts are 32 characters long.
 */
public class FriendDBManager {

    private static final String TAG = "FriendDBManager";
    /**
     * Volatile so the double-checked read in getInstance sees a fully built instance. It is
     * assigned only after the shared robot rows have been cleared.
     */
    private static volatile FriendDBManager mInstance;
    /**
     * This is the application context when getInstance received a non-null context.
     * parseRobotItemUserInfoByCursor uses it for the robot heading string.
     */
    private Context mContext;
    private DBHelper mDBHelper;
    /**
     * Two placeholders, owner id first and uid second. Callers bind either -1 for the shared scope
     * or Constant.UID for the user's own rows.
     */
    private static final String SQL_BY_UID = "f_owner_id=? and f_uid=?";

    /**
     * Creates the single instance under a class lock. The first creation deletes every shared
     * robot row (owner -1) before the instance is published. Later calls return the same instance
     * and ignore their context argument.
     */
    public static FriendDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FriendDBManager.class) {
                if (mInstance == null) {
                    if (context != null) {
                        context = context.getApplicationContext();
                    }
                    FriendDBManager instance = new FriendDBManager(context);
                    instance.deleteShareRobot();
                    mInstance = instance;
                }
            }
        }
        return mInstance;
    }

    private FriendDBManager(Context context) {
        mContext = context;
        mDBHelper = DBHelper.getInstance(context);
    }

    public synchronized List<UserInfo> query() {
        return query(false);
    }


    /**
     * Lists the user's contacts, leaving out 32-character robot accounts and rows with account
     * type 1. With isSkipSelf true, the row whose f_uid equals Constant.UID is also dropped; that
     * uid is appended as text, not bound. The result is an empty list when Constant.UID is not
     * positive.
     */
    public synchronized List<UserInfo> query(boolean isSkipSelf) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String selection = "f_owner_id=?" + (isSkipSelf ? " and f_uid!=" + Constant.UID : "") + " and length("
                + "f_account) != 32 and f_account_type!=1 ";
        Cursor cursor = db.query("friend",
                null,
                selection,
                new String[]{String.valueOf(Constant.UID)},
                null,
                null,
                null);
        List<UserInfo> infoList = parseUserInfoByCursor(cursor);
        cursor.close();

        return infoList;
    }

    /**
     * Pages through rows whose remark or nickname contains key, newest f_id first, 15 rows per
     * page starting after position rows. For example, position 30 returns rows 31 to 45. Any % or
     * _ in key acts as a LIKE wildcard. Robot and account type 1 rows are not excluded here.
     */
    public synchronized List<UserInfo> queryByKey(String key, int position) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String pattern = "%" + key + "%";
        Cursor cursor = db.query("friend",
                null,
                "f_owner_id=? and (f_remark like ? or f_nickname like ?)",
                new String[]{String.valueOf(Constant.UID), pattern, pattern},
                null,
                null,
                "f_id DESC limit 15 offset " + position);
        List<UserInfo> infoList = parseUserInfoByCursor(cursor);
        cursor.close();
        return infoList;
    }

    /**
     * Returns the first of the user's rows with exactly this account, or null. There is no ORDER
     * BY, so with duplicates the row picked follows SQLite's scan order.
     */
    public synchronized UserInfo queryByAccount(String account) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("friend",
                null,
                "f_owner_id=? and f_account=?",
                new String[]{String.valueOf(Constant.UID), account},
                null,
                null,
                null);
        List<UserInfo> userInfos = parseUserInfoByCursor(cursor);
        cursor.close();

        UserInfo userInfo = null;
        if (userInfos != null && !userInfos.isEmpty()) {
            userInfo = userInfos.get(0);
        }

        return userInfo;
    }

    /**
     * Looks only in the user's own scope, never among shared robots.
     */
    public synchronized UserInfo queryByUid(int uid) {
        return queryByUid(uid, false);
    }

    /**
     * Owner id comes from CommonUtil.getUid(context) instead of Constant.UID. Parsing still needs
     * Constant.UID above zero, otherwise the result is null.
     */
    public synchronized UserInfo queryByUid(int uid, Context context) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("friend",
                null,
                SQL_BY_UID,
                new String[]{String.valueOf(CommonUtil.getUid(context)), String.valueOf(uid)},
                null,
                null,
                null);
        List<UserInfo> userInfos = parseUserInfoByCursor(cursor);
        cursor.close();

        UserInfo userInfo = null;
        if (userInfos != null && !userInfos.isEmpty()) {
            userInfo = userInfos.get(0);
        }

        return userInfo;
    }

    /**
     * With isShare true, searches rows owned by -1; otherwise searches the user's rows. Returns
     * null when nothing matches. update and updateRemark rely on this lookup to choose between
     * insert and update.
     */
    public synchronized UserInfo queryByUid(int uid, boolean isShare) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("friend",
                null,
                SQL_BY_UID,
                new String[]{String.valueOf(isShare ? -1 : Constant.UID), String.valueOf(uid)},
                null,
                null,
                null);
        List<UserInfo> userInfos = parseUserInfoByCursor(cursor);
        cursor.close();

        UserInfo userInfo = null;
        if (userInfos != null && !userInfos.isEmpty()) {
            userInfo = userInfos.get(0);
        }

        return userInfo;
    }

    /**
     * Searches both the user's rows and the shared rows. When uid exists in both, there is no
     * ORDER BY, so which row comes back depends on SQLite's scan order.
     */
    public synchronized UserInfo queryAllByUid(int uid) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("friend",
                null,
                "(f_owner_id=? or f_owner_id=?) and f_uid=?",
                new String[]{String.valueOf(Constant.UID), String.valueOf(-1), String.valueOf(uid)},
                null,
                null,
                null);
        List<UserInfo> userInfos = parseUserInfoByCursor(cursor);
        cursor.close();

        UserInfo userInfo = null;
        if (userInfos != null && !userInfos.isEmpty()) {
            userInfo = userInfos.get(0);
        }

        return userInfo;
    }

    /**
     * Returns robots owned by the context's uid or shared ones, each left-joined to its device
     * state row so online_status can fill devState. Sorting by f_owner_id descending puts every
     * owner id above -1 ahead of the shared rows.
     */
    public synchronized List<UserInfo> queryAllRobot(Context context) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "select a.*,b.online_status from friend a left join devicestate_table b on a.f_uid=b.device_uid where " +
                "((a.f_owner_id=? or a.f_owner_id=?) and length(a.f_account) = 32)" +
                " order by a.f_owner_id desc";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(CommonUtil.getUid(context)), String.valueOf(-1)});
        List<UserInfo> userInfos = parseUserInfoByCursor(cursor);
        cursor.close();
        return userInfos;
    }


    /**
     * 查询机器人列表
     */
    public synchronized List<UserInfo> queryRobot() {
        // Shared robots are returned only when the user owns none. getCount(false) counts the
        // user's 32-character accounts; for example, a count of 0 leads to queryShareRobot().
        int myRobotCount = getCount(false);
        if (myRobotCount > 0) {
            return queryMyRobot();
        } else {
            return queryShareRobot();
        }
    }

    public synchronized List<UserInfo> queryMyRobot() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String selection = "f_owner_id=? and length(f_account) = 32";
        Cursor cursor = db.query("friend", null, selection, new String[]{String.valueOf(Constant.UID)}, null, null, null);
        List<UserInfo> userInfos = parseUserInfoByCursor(cursor);
        cursor.close();
        return userInfos;
    }

    /**
     * Same as queryMyRobot, but f_type must also equal type exactly.
     */
    public synchronized List<UserInfo> queryTypeRobot(String type) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String selection = "f_owner_id=? and length(f_account) = 32 and f_type=?";
        Cursor cursor = db.query("friend", null, selection, new String[]{String.valueOf(Constant.UID), type}, null, null, null);
        List<UserInfo> userInfos = parseUserInfoByCursor(cursor);
        cursor.close();
        return userInfos;
    }

    /**
     * Rows are filtered by owner -1, yet they are still parsed only when Constant.UID is positive.
     */
    public synchronized List<UserInfo> queryShareRobot() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String selection = "f_owner_id=? and length(f_account) = 32";
        Cursor cursor = db.query("friend", null, selection, new String[]{String.valueOf(-1)}, null, null, null);
        List<UserInfo> userInfos = parseUserInfoByCursor(cursor);
        cursor.close();
        return userInfos;
    }

    /**
     * Not synchronized. getInstance calls it before publishing the instance. Any later call
     * removes every shared robot row no matter who the current user is.
     */
    public void deleteShareRobot() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String where = "f_owner_id=?";
        db.delete("friend", where, new String[]{-1 + ""});
    }

    public synchronized List<UserInfo> queryFriend() {
        return queryFriend(false);
    }

    /**
     * Lists people other than the user's own row, counting only accounts shorter than 32
     * characters. A NULL account fails the length test and is left out. hasNormal narrows the list
     * to account type 0.
     */
    public synchronized List<UserInfo> queryFriend(boolean hasNormal) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String selection = "f_owner_id=? and f_uid!=? and length(f_account) < 32"
                + (hasNormal ? " and f_account_type=0" : "");
        Cursor cursor = db.query("friend", null, selection, new String[]{String.valueOf(Constant.UID), String.valueOf(Constant.UID)}, null, null, null);
        List<UserInfo> userInfos = parseUserInfoByCursor(cursor);
        cursor.close();
        return userInfos;
    }

    /**
     * Counts raw rows without parsing them, so unlike the list queries it does not depend on
     * Constant.UID being positive.
     */
    public synchronized boolean has(int uid) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String selection = "f_owner_id=? and f_uid=?";
        Cursor cursor = db.query("friend", null, selection, new String[]{String.valueOf(Constant.UID), String.valueOf(uid)}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * With isAll false, counts the user's robots (length exactly 32). With isAll true, counts
     * shorter accounts and subtracts one when any exist: 5 matching rows return 4, and 0 stays 0.
     */
    public synchronized int getCount(boolean isAll) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String selection = "f_owner_id=? and length(f_account)" + (isAll ? "<" : "=") + " 32";
        Cursor cursor = db.query("friend", null, selection, new String[]{String.valueOf(Constant.UID)}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return isAll ? count > 0 ? count - 1 : count : count;
    }

    /**
     * Returns the number of deleted rows, which is 0 when uid is not among the user's rows. Shared
     * rows are never touched.
     */
    public synchronized int deleteFriend(int uid) {
        String where = "f_uid=? and f_owner_id=?";
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.delete("friend", where, new String[]{uid + "", Constant.UID + ""});
    }

    public synchronized long update(UserInfo userInfo) {
        return update(userInfo, false);
    }


    /**
     * Updates only and never inserts. Returns the changed row count, which is 0 when uid has no
     * row in the chosen scope. Returns -1 for null input or when Constant.UID is not positive.
     */
    public synchronized long onlyUpdate(UserInfo userInfo, boolean isShare) {
        if (userInfo == null) {
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = wrapUserInfo(userInfo, isShare);
        if (values == null) {
            return -1;
        }
        return db.update("friend",
                values,
                SQL_BY_UID,
                new String[]{String.valueOf(isShare ? -1 : Constant.UID), String.valueOf(userInfo.getUid())});
    }

    /**
     * Upsert. It looks uid up in the chosen scope, then either inserts (returning the new row id,
     * or -1 if the insert fails) or updates (returning the changed row count). Every column from
     * wrapUserInfo is written, so null fields in userInfo are stored as NULL.
     */
    public synchronized long update(UserInfo userInfo, boolean isShare) {
        if (userInfo == null) {
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // The lookup must come before the write. When Constant.UID is not positive, the lookup
        // returns null and wrapUserInfo also returns null, so the method returns -1 before writing
        // anything.
        UserInfo existing = queryByUid(userInfo.getUid(), isShare);
        ContentValues values = wrapUserInfo(userInfo, isShare);
        if (values == null) {
            return -1;
        }
        long result;
        if (existing == null) {
            result = db.insert("friend", null, values);
        } else {
            result = db.update("friend",
                    values,
                    SQL_BY_UID,
                    new String[]{String.valueOf(isShare ? -1 : Constant.UID), String.valueOf(userInfo.getUid())});
        }
        return result;
    }

    /**
     * Update only. f_owner_id and f_uid are set to the same values the selection matched, so only
     * f_tel actually changes. Returns 0 when no row exists.
     */
    public synchronized long updateTel(int uid, String tel) {
        if (uid <= 0) {
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("f_owner_id", Constant.UID);
        values.put("f_uid", uid);
        values.put("f_tel", tel);
        return db.update("friend",
                values,
                SQL_BY_UID,
                new String[]{String.valueOf(Constant.UID), String.valueOf(uid)});
    }

    /**
     * Upserts the two version columns. A row created here carries only the ids and versions; its
     * profile columns are not set.
     */
    public synchronized long updateVersion(int uid, int baseVersion, int remarkVersion) {
        if (uid <= 0) {
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // queryByUid returns null whenever Constant.UID is not positive, which sends this method
        // down the insert path.
        UserInfo existing = queryByUid(uid);
        ContentValues values = new ContentValues();
        values.put("f_owner_id", Constant.UID);
        values.put("f_uid", uid);
        values.put("f_base_info_version", baseVersion);
        values.put("f_remark_version", remarkVersion);
        long result;
        if (existing == null) {
            result = db.insert("friend", null, values);
        } else {
            result = db.update("friend",
                    values,
                    SQL_BY_UID,
                    new String[]{String.valueOf(Constant.UID), String.valueOf(uid)});
        }
        return result;
    }

    /**
     * Writes only the base profile columns. Remark and both versions are not in values, so an
     * update keeps their stored values. Unlike wrapUserInfo, this method does not check
     * Constant.UID.
     */
    public synchronized long updateBaseInfo(UserInfo friend) {
        if (friend == null) {
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        UserInfo existing = queryByUid(friend.getUid());
        ContentValues values = new ContentValues();
        values.put("f_uid", friend.getUid());
        values.put("f_owner_id", Constant.UID);
        values.put("f_account", friend.getAccount());
        values.put("f_tel", friend.getTel());
        values.put("f_nickname", friend.getNickname());
        values.put("f_sex", friend.getSex());
        values.put("f_birthday", friend.getBirthday());
        values.put("f_height", friend.getHeight());
        values.put("f_weight", friend.getWeight());
        values.put("f_email", friend.getEmail());
        values.put("f_avatar_id", friend.getAvatarId());
        values.put("f_type", friend.getType());
        values.put("f_account_type", friend.getAccountType());
        values.put("f_permission", friend.getPermission());
        long result;
        if (existing == null) {
            result = db.insert("friend", null, values);
        } else {
            result = db.update("friend",
                    values,
                    SQL_BY_UID,
                    new String[]{String.valueOf(Constant.UID), String.valueOf(existing.getUid())});
        }
        return result;
    }

    /**
     * Returns -1 for a null remark or when the row does not exist. Otherwise it stores the remark
     * and raises f_remark_version by one from the stored value, for example 3 to 4. The update
     * targets the primary key f_id, so only the earlier lookup applies the owner scope.
     */
    public synchronized long updateRemark(int uid, String remark, boolean isShare) {
        if (remark == null) {
            return -1;
        }
        UserInfo existing = queryByUid(uid, isShare);
        if (existing == null) {
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        long result;
        ContentValues values = new ContentValues();
        values.put("f_remark", remark);
        values.put("f_remark_version", existing.getRemarkVersion() + 1);
        String where = "f_id=?";
        result = db.update("friend", values, where, new String[]{String.valueOf(existing.getId())});
        return result;
    }

    public synchronized long updateRemark(int uid, String remark) {
        return updateRemark(uid, remark, false);
    }

    /**
     * Changes the remark without touching f_remark_version, unlike updateRemark. Only newRemark is
     * bound; uid and Constant.UID are concatenated into the statement.
     */
    public synchronized void updateFriendRemark(int uid, String newRemark) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String sql = "update friend set f_remark=? where "
                + "f_uid=" + uid + " and f_owner_id=" + Constant.UID;
        db.execSQL(sql, new Object[]{newRemark});
    }

    public synchronized long deleteByUid(int uid) {
        return deleteByUid(uid, false);
    }

    /**
     * Returns -1 whenever Constant.UID is not positive, even for a shared delete whose owner id is
     * -1. Otherwise returns the number of rows removed.
     */
    public synchronized long deleteByUid(int uid, boolean isShare) {
        if (Constant.UID <= 0) {
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.delete("friend", SQL_BY_UID,
                new String[]{String.valueOf(isShare ? -1 : Constant.UID), String.valueOf(uid)});
    }

    /**
     * Removes every row for every owner, shared robots included.
     */
    public synchronized void clean() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.execSQL("delete from friend");
    }

    /**
     * 查询所有机器人
     */
    public synchronized List<RobotItemInfo> queryAllRobotItem(Context context) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Same query as queryAllRobot, but each row is wrapped in a RobotItemInfo, and shared
        // robots get a heading of their own instead of the robot string.
        String sql = "select a.*,b.online_status from friend a left join devicestate_table b on a.f_uid=b.device_uid where " +
                "((a.f_owner_id=? or a.f_owner_id=?) and length(a.f_account) = 32)" +
                " order by a.f_owner_id desc";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(CommonUtil.getUid(context)), String.valueOf(-1)});
        List<RobotItemInfo> robotItemInfos = parseRobotItemUserInfoByCursor(cursor);
        cursor.close();
        return robotItemInfos;
    }


    /**
     * Matches parseUserInfoByCursor field by field and wraps each UserInfo in a RobotItemInfo. The
     * one difference is the heading for 32-character accounts: a negative owner id gets a fixed
     * literal label, any other owner gets R.string.qh_robot through mContext. Returns an empty
     * list for a null cursor or a non-positive Constant.UID.
     */
    private List<RobotItemInfo> parseRobotItemUserInfoByCursor(Cursor cursor) {
        List<RobotItemInfo> userInfoList = new ArrayList<>();
        if (cursor != null && Constant.UID > 0) {
            int idIndex = cursor.getColumnIndex("f_id");
            int ownerIdIndex = cursor.getColumnIndex("f_owner_id");
            int uidIndex = cursor.getColumnIndex("f_uid");
            int accountIndex = cursor.getColumnIndex("f_account");
            int telIndex = cursor.getColumnIndex("f_tel");
            int nickNameIndex = cursor.getColumnIndex("f_nickname");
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
            int versionIndex = cursor.getColumnIndex("f_remark_version");
            int baseVersionIndex = cursor.getColumnIndex("f_base_info_version");
            int devstateIndex = cursor.getColumnIndex("online_status");
            while (cursor.moveToNext()) {
                UserInfo userInfo = new UserInfo();
                int owerId = cursor.getInt(ownerIdIndex);
                userInfo.setId(cursor.getInt(idIndex));
                userInfo.setUid(cursor.getInt(uidIndex));
                userInfo.setAccount(cursor.getString(accountIndex));
                userInfo.setTel(cursor.getString(telIndex));
                userInfo.setNickname(cursor.getString(nickNameIndex));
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
                userInfo.setRemarkVersion(cursor.getInt(versionIndex));
                userInfo.setBaseVersion(cursor.getInt(baseVersionIndex));
                // online_status comes only from the join. A missing column (index -1) or a failed
                // read leaves devState at 0.
                try {
                    int index = devstateIndex != -1 ? cursor.getInt(devstateIndex) : 0;
                    userInfo.setDevState(index);
                } catch (Exception e) {
                    userInfo.setDevState(0);
                }
                String remark = userInfo.getRemark();
                if (TextUtils.isEmpty(remark)) {
                    remark = userInfo.getNickname();
                }
                if (userInfo.getAccountType() == 1) {
                    remark = QHApplication.getApplication().getString(R.string.filetransfer);
                    userInfo.setRemark(remark);
                    userInfo.setNickname(remark);
                }
                String pinyin = Pinyin.getSelling(remark);
                userInfo.setPinyin(pinyin);

                String account = userInfo.getAccount();
                if (!TextUtils.isEmpty(account) && account.length() == 32) {
                    if (owerId < 0) {
                        userInfo.setLetter("共享机器人");
                    } else {
                        userInfo.setLetter(mContext.getString(R.string.qh_robot));
                    }
                } else if (userInfo.getUid() == -3) {
                    userInfo.setLetter("知音");
                } else if (!TextUtils.isEmpty(pinyin)) {
                    if (AndroidUtil.isEmojiCharacter(remark.charAt(0))) {
                        userInfo.setLetter("#");
                    } else {
                        String firstP = pinyin.substring(0, 1).toUpperCase();
                        if (!StringUtil.checkString(firstP, "[a-zA-Z]*")) {
                            firstP = "#";
                        }
                        userInfo.setLetter(firstP);
                    }
                } else {
                    userInfo.setLetter("#");
                }

                userInfo.setSearchMatch(getSearchMatch(userInfo.getRemark() == null ? "" : userInfo.getRemark(), userInfo.getNickname(),
                        userInfo.getRemark() == null ? "" : Pinyin.cn2FirstSpell(userInfo.getRemark()), userInfo.getNickname() == null ? ""
                                : Pinyin.cn2FirstSpell(userInfo.getNickname()), userInfo.getPinyin()));
                RobotItemInfo robotItemInfo = new RobotItemInfo();
                robotItemInfo.setUserInfo(userInfo);
                userInfoList.add(robotItemInfo);
            }
        }
        return userInfoList;
    }


    private ContentValues wrapUserInfo(UserInfo userInfo) {
        return wrapUserInfo(userInfo, false);
    }

    /**
     * Builds the full column set used by update and onlyUpdate, putting the row in the shared
     * scope (-1) or the user's scope. Returns null and logs when userInfo is null or Constant.UID
     * is not positive; the callers turn that null into -1.
     */
    private ContentValues wrapUserInfo(UserInfo userInfo, boolean isShare) {
        if (userInfo == null || Constant.UID <= 0) {
            Log.i(TAG, "wrapUserInfo: userInfo is null or uid=" + Constant.UID);
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("f_uid", userInfo.getUid());
        values.put("f_owner_id", isShare ? -1 : Constant.UID);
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
        return values;
    }

    /**
     * Turns each cursor row into a UserInfo with derived display fields. Column indexes are looked
     * up by name once, before the loop. Returns an empty list without reading anything for a null
     * cursor or a non-positive Constant.UID. The caller still owns the cursor and closes it.
     */
    private List<UserInfo> parseUserInfoByCursor(Cursor cursor) {
        List<UserInfo> userInfoList = new ArrayList<>();
        if (cursor == null || Constant.UID <= 0) {
            return userInfoList;
        }

        int idIndex = cursor.getColumnIndex("f_id");
        int ownerIdIndex = cursor.getColumnIndex("f_owner_id");
        int uidIndex = cursor.getColumnIndex("f_uid");
        int accountIndex = cursor.getColumnIndex("f_account");
        int telIndex = cursor.getColumnIndex("f_tel");
        int nickNameIndex = cursor.getColumnIndex("f_nickname");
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
        int versionIndex = cursor.getColumnIndex("f_remark_version");
        int baseVersionIndex = cursor.getColumnIndex("f_base_info_version");
        int devstateIndex = cursor.getColumnIndex("online_status");
        while (cursor.moveToNext()) {
            UserInfo userInfo = new UserInfo();
            int owerId = cursor.getInt(ownerIdIndex);
            userInfo.setId(cursor.getInt(idIndex));
            userInfo.setUid(cursor.getInt(uidIndex));
            userInfo.setAccount(cursor.getString(accountIndex));
            userInfo.setTel(cursor.getString(telIndex));
            userInfo.setNickname(cursor.getString(nickNameIndex));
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
            userInfo.setRemarkVersion(cursor.getInt(versionIndex));
            userInfo.setBaseVersion(cursor.getInt(baseVersionIndex));

            // online_status exists only in the joined robot queries. A missing column (index -1)
            // or a failed read leaves devState at 0.
            try {
                int index = devstateIndex != -1 ? cursor.getInt(devstateIndex) : 0;
                userInfo.setDevState(index);
            } catch (Exception e) {
                userInfo.setDevState(0);
            }
            // The display name is the remark, or the nickname when the remark is empty. Rows with
            // account type 1 instead get the filetransfer string as both remark and nickname.
            String remark = userInfo.getRemark();
            if (TextUtils.isEmpty(remark)) {
                remark = userInfo.getNickname();
            }
            if (userInfo.getAccountType() == 1) {
                remark = QHApplication.getApplication().getString(R.string.filetransfer);
                userInfo.setRemark(remark);
                userInfo.setNickname(remark);
            }
            // The pinyin of the display name decides the section letter and is also the last part
            // of the search text.
            String pinyin = Pinyin.getSelling(remark);
            userInfo.setPinyin(pinyin);

            // The section letter is chosen in this order: 32-character accounts get the robot
            // heading, uid -3 gets a fixed literal, and otherwise the first pinyin character is
            // uppercased if it is a Latin letter. An emoji first character, any other first
            // character, or empty pinyin gives "#". For example, pinyin starting with "w" gives
            // "W", and pinyin starting with "3" gives "#".
            String account = userInfo.getAccount();
            if (!TextUtils.isEmpty(account) && account.length() == 32) {
                if (owerId < 0) {
                    userInfo.setLetter(QHApplication.getApplication().getString(R.string.qh_robot));
                } else {
                    userInfo.setLetter(QHApplication.getApplication().getString(R.string.qh_robot));
                }
            } else if (userInfo.getUid() == -3) {
                userInfo.setLetter("知音");
            } else if (!TextUtils.isEmpty(pinyin)) {
                if (AndroidUtil.isEmojiCharacter(remark.charAt(0))) {
                    userInfo.setLetter("#");
                } else {
                    String firstP = pinyin.substring(0, 1).toUpperCase();
                    if (!StringUtil.checkString(firstP, "[a-zA-Z]*")) {
                        firstP = "#";
                    }
                    userInfo.setLetter(firstP);
                }
            } else {
                userInfo.setLetter("#");
            }

            // The search text joins remark, nickname, their first-letter spellings and the pinyin.
            // A null remark or nickname becomes an empty string or is skipped, so it adds nothing.
            userInfo.setSearchMatch(getSearchMatch(userInfo.getRemark() == null ? "" : userInfo.getRemark(), userInfo.getNickname(),
                    userInfo.getRemark() == null ? "" : Pinyin.cn2FirstSpell(userInfo.getRemark()), userInfo.getNickname() == null ? ""
                            : Pinyin.cn2FirstSpell(userInfo.getNickname()), userInfo.getPinyin()));

            userInfoList.add(userInfo);
        }
        return userInfoList;
    }

    /**
     * Joins the non-empty parts, each preceded by a space, so any non-empty result starts with a
     * space. For example, ("", "Tom", "", "T", "tom") gives " Tom T tom".
     */
    private String getSearchMatch(String... texts) {
        StringBuilder builder = new StringBuilder("");
        for (String text : texts) {
            if (!TextUtils.isEmpty(text)) {
                builder.append(" ").append(text);
            }
        }
        return builder.toString();
    }

    /**
     * Not synchronized. Deletes every row owned by Constant.UID and leaves the shared robot rows
     * in place.
     */
    public void clearAboutMe() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String where = "f_owner_id=?";
        db.delete("friend", where, new String[]{Constant.UID + ""});
    }

    /**
     * Not synchronized. uidFilter sits inside a single pair of quotes, so the IN list holds
     * exactly one literal: "12" produces f_uid in ('12'). The owner id is formatted from
     * Constant.UID with %d.
     */
    public List<UserInfo> querybyFilter(String uidFilter) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sqlQuery = String.format("select * from %s where %s=%d and %s in ('%s')",
                "friend",
                "f_owner_id", Constant.UID,
                "f_uid", uidFilter);
        Cursor cursor = db.rawQuery(sqlQuery, null);
        List<UserInfo> infoList = parseUserInfoByCursor(cursor);
        cursor.close();
        return infoList;
    }


    /**
     * Keeps the user's contacts except the quoted uid, dropping 32-character robot accounts and
     * account type 1 rows. This is the same filter that query() uses for its list.
     */
    public List<UserInfo> querybyFilterNotIn(String uidFilter) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sqlQuery = String.format("select * from %s where %s=%d and %s not in ('%s')  and length(%s) != 32 and %s != 1",
                "friend",
                "f_owner_id", Constant.UID,
                "f_uid", uidFilter,
                "f_account",
                "f_account_type");
        Cursor cursor = db.rawQuery(sqlQuery, null);
        List<UserInfo> infoList = parseUserInfoByCursor(cursor);
        cursor.close();
        return infoList;
    }
}
