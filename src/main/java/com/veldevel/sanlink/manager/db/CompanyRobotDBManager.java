/*
 * Stores robots per company and owner in the "company_robot" table and attaches a UserInfo to each
 * robot. Plain table queries fetch each robot's UserInfo afterwards, one lookup per row, while the
 * LEFT JOIN raw queries fill it from the joined user_info columns. queryAllRobots combines the
 * company list from CompanyDBManager with department membership from MemberDBManager. For a
 * company with permission 1 it returns all robots; for any other company it returns only robots
 * with no department plus robots in the user's departments. Writes stamp the owner as
 * Constant.UID. parseSessionByCursor always returns a list, empty when nothing matches, unlike the
 * company manager.
 */
package com.veldevel.sanlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class CompanyRobotDBManager {
    private static volatile CompanyRobotDBManager mInstance;
    private DBHelper mDBHelper;
    private Context mContext;
    private MemberDBManager memberDBManager;
    private CompanyDBManager companyDBManager;
    private static final String TAG = "CompanyRobotDBManager";

    /**
     * Both managers are fetched eagerly here. CompanyDBManager fetches this class only when a
     * company is deleted, so building either singleton does not recurse.
     */
    private CompanyRobotDBManager(Context context) {
        mContext = context;
        mDBHelper = DBHelper.getInstance(mContext);
        memberDBManager = MemberDBManager.getInstance(mContext);
        companyDBManager = CompanyDBManager.getInstance(mContext);
    }

    public static CompanyRobotDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (CompanyRobotDBManager.class) {
                if (mInstance == null) {
                    mInstance = new CompanyRobotDBManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * The WHERE test on b.f_owner_id drops robots with no user_info row for this owner, so the
     * left join keeps only matched robots. Arguments are bound as company id, owner, owner.
     */
    private static final String QUERY_STR =
            "select DISTINCT a.*, b.* " +
                    "from " +
                    "company_robot" +
                    " a " +
                    "left join " +
                    "user_info" +
                    " b on a.c_robot_id = b.f_uid" +
                    " where a.c_company_id=? and a.c_owner_id=? " +
                    "and b.f_owner_id=?";
    /**
     * The same join without the company filter; arguments are bound as owner, owner.
     */
    private static final String QUERY_ALL_STR =
            "select DISTINCT a.*, b.* " +
                    "from " +
                    "company_robot" +
                    " a " +
                    "left join " +
                    "user_info" +
                    " b on a.c_robot_id = b.f_uid" +
                    " where a.c_owner_id=? " +
                    "and b.f_owner_id=?";
    /**
     * The single ? in the IN list is expanded to one ? per comma-separated id in departIds.
     */
    private static final String QUERY_DEPART_ROBOT_STR =
            "select DISTINCT a.*, b.* " +
                    "from " +
                    "company_robot" +
                    " a " +
                    "left join " +
                    "user_info" +
                    " b on a.c_robot_id = b.f_uid" +
                    " where a.c_owner_id=? and a.c_dept_id"
                        +" in (?) and b.f_owner_id=?";

    /**
     * Identifies one robot within one company; arguments are bound as owner, robot id, company id.
     */
    private static final String SQL_BY_COMPANY_ROBOT_ID ="c_owner_id=? and c_robot_id=? and c_company_id=?";
    /**
     * Without the company id, this can match the same robot in several companies.
     */
    private static final String SQL_BY_COMPANY_ROBOT_ID2 ="c_owner_id=? and c_robot_id=? ";
    private static final String SQL_BY_COMPANY_ID ="c_owner_id=? and c_company_id=?";

    /**
     * c_dept_id=0 selects robots not assigned to a department; arguments are bound as owner,
     * company id, owner.
     */
    private static final String QUERY_NO_GROUP_STR =
            "select DISTINCT a.*, b.* " +
                    "from " +
                    "company_robot" +
                    " a " +
                    "left join " +
                    "user_info" +
                    " b on a.c_robot_id = b.f_uid" +
                    " where a.c_owner_id=? " +
                    "and a.c_dept_id=0 and a.c_company_id" +
                    "=? "+"and b.f_owner_id=?";

    /**
     * Parsed with showOther false, so each returned robot costs one extra UserInfoDBManager
     * lookup.
     */
    public synchronized List<DBCompanyRobot> query(){
        Cursor cursor = mDBHelper.getReadableDatabase().
                query("company_robot",
                        null,
                        "c_owner_id=?",
                        new String[]{String.valueOf(Constant.UID)},
                        null,
                        null,
                        "c_robot_type DESC");
        List<DBCompanyRobot> list = parseSessionByCursor(cursor, false);
        cursor.close();
        return list;
    }

    public synchronized DBCompanyRobot queryByRobotId(int companyId,int robotId){
        Cursor cursor = mDBHelper.getReadableDatabase().query("company_robot",
                null,
                SQL_BY_COMPANY_ROBOT_ID,
                new String[]{String.valueOf(Constant.UID),
                        String.valueOf(robotId),
                        String.valueOf(companyId)},
                null,
                null,
                null);
        List<DBCompanyRobot> list = parseSessionByCursor(cursor, false);
        cursor.close();
        return list!=null&&!list.isEmpty()? list.get(0):null;
    }

    /**
     * Robots can appear under several companies, and only the first row found is returned.
     */
    public synchronized DBCompanyRobot queryByRobotId(int robotId){
        Cursor cursor = mDBHelper.getReadableDatabase().query("company_robot",
                null,
                SQL_BY_COMPANY_ROBOT_ID2,
                new String[]{String.valueOf(Constant.UID),
                        String.valueOf(robotId)},
                null,
                null,
                null);
        List<DBCompanyRobot> list = parseSessionByCursor(cursor, false);
        cursor.close();
        return list!=null&&!list.isEmpty()? list.get(0):null;
    }

    public synchronized List<DBCompanyRobot> queryByCompanyId(int companyId){
        Cursor cursor = mDBHelper.getReadableDatabase().query("company_robot",
                null,
                SQL_BY_COMPANY_ID,
                new String[]{String.valueOf(Constant.UID),
                        String.valueOf(companyId)},
                null,
                null,
                "c_robot_type DESC");
        List<DBCompanyRobot> list = parseSessionByCursor(cursor, false);
        cursor.close();
        return list;
    }

    /**
     * 查询指定部门下所有机器人
     *
     * @param companyId
     * @param departId
     * @return 支持公司companyId，部门departId
     */
    public synchronized List<DBCompanyRobot> queryByCompanyDepartId(int companyId,int departId){
        // Selects robots in exactly one department of one company, highest c_robot_type first.
        Cursor cursor = mDBHelper.getReadableDatabase().query("company_robot",
                null,
                "c_owner_id=? and c_company_id=? and c_dept_id=?",
                new String[]{String.valueOf(Constant.UID),
                        String.valueOf(companyId),String.valueOf(departId)},
                null,
                null,
                "c_robot_type DESC");
        List<DBCompanyRobot> list = parseSessionByCursor(cursor, false);
        cursor.close();
        return list;
    }

    /**
     * 查询company下所有机器人
     *
     * @param companyId
     * @return 支持公司companyId
     */
    public synchronized List<DBCompanyRobot> queryByCompany(int companyId){
        // Arguments follow QUERY_STR's placeholder order: company id first, then the owner twice.
        Cursor cursor = mDBHelper.getReadableDatabase().
                rawQuery(QUERY_STR, new String[]{String.valueOf(companyId),String.valueOf(Constant.UID),String.valueOf(Constant.UID)});
        List<DBCompanyRobot> list = parseSessionByCursor(cursor, true);
        cursor.close();
        return list;
    }

    /**
     * Example: a company with permission 2 whose user belongs to departments 3 and 5 contributes
     * its robots with c_dept_id 0 plus those in departments 3 and 5; a permission 1 company
     * contributes all of its matched robots.
     */
    public synchronized List<DBCompanyRobot> queryAllRobots(){
        List<DBCompanyRobot> companyRobots = new ArrayList<>();
        List<DBCompanyInfo> list = companyDBManager.query();
        if (list != null && !list.isEmpty()) {

            for (final DBCompanyInfo s : list) {
                if(s.getPermission()==1){
                    // Permission 1 gives the whole company, so no department filtering is applied.
                    companyRobots.addAll(queryByCompany(s.getCompanyId()));
                }else{
                    List<DBCompanyRobot> departmentCompanyRobots = queryByCompany(s.getCompanyId());
                    //有权限分组，则应该请求分组数据

                    List<DBCompanyRobot> noGroups = getNoGroupRobots(s.getCompanyId());
                    List<DBCompanyRobot> departRobots = getDepartRobots(s.getCompanyId());
                    //返回无分组成员
                    companyRobots.addAll(noGroups);
                    //返回有权限部门成员
                    companyRobots.addAll(departRobots);
                }
            }
        }
        return companyRobots;
    }

    /**
     * Unlike queryAllRobots, this ignores company permission and returns every joined robot of
     * every stored company.
     */
    public synchronized List<DBCompanyRobot> getAllRobots(){
        List<DBCompanyRobot> companyRobots = new ArrayList<>();
        List<DBCompanyInfo> list = companyDBManager.query();
        if (list != null && !list.isEmpty()) {
            for (final DBCompanyInfo s : list) {
                    List<DBCompanyRobot> robots = queryByCompany(s.getCompanyId());
                    companyRobots.addAll(robots);
            }
        }
        return companyRobots;
    }

    public  List<DBCompanyRobot> getNoGroupRobots(int companyId) {
        Cursor cursor = mDBHelper.getReadableDatabase().
                rawQuery(QUERY_NO_GROUP_STR, new String[]{String.valueOf(Constant.UID), String.valueOf(companyId), String.valueOf(Constant.UID)});
        List<DBCompanyRobot> list = parseSessionByCursor(cursor, true);
        cursor.close();
        return list;
    }

    public  List<DBCompanyRobot> getDepartRobots(int companyId) {
        List<DBCompanyRobot> departCompanyRobots = new ArrayList<>();
        // The user's membership rows for this company supply the departments whose robots may be
        // shown.
        List<DBMember> members = memberDBManager.getMembersByUid(companyId, Constant.UID);
        if(members!=null&&!members.isEmpty()){
            for (DBMember departMember :members) {
                // The membership row's own company and department ids drive the query, one query
                // per membership row.
                List<DBCompanyRobot> dns = queryByCompanyDepartId(departMember.getCompanyId(), departMember.getDepartmentId());
                if(dns!=null&&!dns.isEmpty()){
                    departCompanyRobots.addAll(dns);
                }
            }
        }
        return departCompanyRobots;
    }

    /**
     * Example: "3, 5" splits into "3" and " 5", which are trimmed; marks becomes "?,?", args
     * becomes [UID, "3", "5", UID], and the IN list becomes "in (?,?)". Department ids are not
     * limited to one company.
     */
    public  List<DBCompanyRobot> getDepartsRobots(String departIds) {
        String[] ids = departIds.split(",");
        StringBuilder marks = new StringBuilder();
        String[] args = new String[ids.length + 2];
        args[0] = String.valueOf(Constant.UID);
        for (int k = 0; k < ids.length; k++) {
            marks.append(k == 0 ? "?" : ",?");
            args[k + 1] = ids[k].trim();
        }
        args[ids.length + 1] = String.valueOf(Constant.UID);
        Cursor cursor = mDBHelper.getReadableDatabase().
                rawQuery(QUERY_DEPART_ROBOT_STR.replace("in (?)", "in (" + marks + ")"), args);
        List<DBCompanyRobot> list = parseSessionByCursor(cursor, true);
        cursor.close();
        return list;
    }

    /**
     *当不存在id时，插入数据，否则，更新id相同的机器人数据
     * @return 插入时返回行id，否则返回影响的行数
     */
    public synchronized long update(DBCompanyRobot s){
        if (s == null) {
            return -1;
        }

        // The owner is stamped before the lookup so the stored row always belongs to the current
        // user.
        s.setOwnerId(Constant.UID);
        // A robot is treated as existing only within the same company, so the same robot in
        // another company is inserted as a separate row.
        DBCompanyRobot existing = queryByRobotId(s.getCompanyId(),s.getRobotUid());
        long i=-1;
        SQLiteDatabase db  = mDBHelper.getWritableDatabase();
        ContentValues values=wrapSession(s);
        if (values == null) {
            return -1;
        }
        // Department-bound robots are logged before and after the write.
        if (s.getDepartId() > 0 || (existing != null && existing.getDepartId() > 0)) {
            Log.i(TAG, s.toString());
        }
        if (existing == null) {
            i = db.insert("company_robot", null, values);
        } else{
             i = db.update("company_robot",
                    values,
                    SQL_BY_COMPANY_ROBOT_ID,
                    new String[]{String.valueOf(Constant.UID),
                            String.valueOf(s.getRobotUid()), String.valueOf(s.getCompanyId())});
        }
        // The row is re-read only for logging; the return value is still the insert row id or the
        // updated row count.
        DBCompanyRobot stored = queryByRobotId(s.getCompanyId(),s.getRobotUid());
        if (stored != null && stored.getDepartId() > 0) {
            Log.i(TAG, s.toString());
        }
        return i;
    }

    public synchronized long insert(DBCompanyRobot s){
        if (s == null) {
            return -1;
        }

        // No existence check is made here; use update when the robot may already be stored.
        s.setOwnerId(Constant.UID);
        long i=-1;
        SQLiteDatabase db  = mDBHelper.getWritableDatabase();
        ContentValues values=wrapSession(s);
        if (values == null) {
            return -1;
        }
        i = db.insert("company_robot", null, values);
        return i;
    }


    /**
     * 删除company_id=companyId且机器人id=uid的条目
     * @return 返回影响的行数
     */
    public synchronized long deleteByRobotId(int companyId,int uid){
        // Returns -1 without deleting when no owner id is set.
        if (Constant.UID <= 0) {
            return -1;
        }
        return  mDBHelper.getWritableDatabase().delete("company_robot",
                SQL_BY_COMPANY_ROBOT_ID,
                new String[]{String.valueOf(Constant.UID), String.valueOf(uid), String.valueOf(companyId)});
    }

    public synchronized long deleteRobotByCompanyId(int companyId){
        if (Constant.UID <= 0) {
            return -1;
        }
        return  mDBHelper.getWritableDatabase().delete("company_robot",
                SQL_BY_COMPANY_ID,
                new String[]{String.valueOf(Constant.UID),String.valueOf(companyId)});
    }

    /**
     * 清空数据
     */
    public synchronized void clean(){
        // Removes robots of every owner, not only the current one.
        mDBHelper.getWritableDatabase().execSQL("delete from company_robot");
    }

    /**
     * Returns null when Constant.UID is not positive, which makes insert and update return -1.
     */
    private ContentValues wrapSession(DBCompanyRobot s) {
        if (s == null || Constant.UID <= 0) {
            Log.i(TAG, "wrapSession: session is null or uid=" + Constant.UID);
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("c_owner_id", Constant.UID);
        values.put("c_company_id", s.getCompanyId());
        values.put("c_robot_id", s.getRobotUid());
        values.put("c_robot_name", s.getName());
        values.put("c_dept_id", s.getDepartId());
        values.put("c_robot_online", s.getState());

        if (!TextUtils.isEmpty(s.getType())) {
            values.put("c_robot_type", s.getType());
        }

        values.put("c_robot_version", s.getVersion());
        values.put("c_robot_type", s.getType());
        return values;
    }


    private  List<DBCompanyRobot> parseSessionByCursor(Cursor c, boolean showOther) {

        // Always returns a list, empty for a null cursor, a non-positive UID or no rows, so
        // callers can addAll without null checks.
        List<DBCompanyRobot> kvalues = new ArrayList<>();
        if (c == null) {
            return kvalues;
        }

        if (Constant.UID <= 0) {
            return kvalues;
        }
        DBCompanyRobot s;

        int id = c.getColumnIndex("c_id");
        int company_id = c.getColumnIndex("c_company_id");
        int robot_name = c.getColumnIndex("c_robot_name");
        int robotId = c.getColumnIndex("c_robot_id");
        int robot_version = c.getColumnIndex("c_robot_version");
        int robot_type = c.getColumnIndex("c_robot_type");
        int departId = c.getColumnIndex("c_dept_id");
        int robot_online = c.getColumnIndex("c_robot_online");



        // The f_ columns exist only in the joined raw queries; plain table queries lack them,
        // which is why they are read only when showOther is true.
        int avatar = c.getColumnIndex("f_avatar_id");
        int type = c.getColumnIndex("f_type");
        int account = c.getColumnIndex("f_account");
        int tel = c.getColumnIndex("f_tel");
        int nickName = c.getColumnIndex("f_nickname");
        int remark = c.getColumnIndex("f_remark");
        while(c.moveToNext()){
            s = new DBCompanyRobot();
            s.setId(c.getInt(id));
            s.setCompanyId(c.getInt(company_id));
            s.setName(c.getString(robot_name));
            s.setRobotUid(c.getInt(robotId));
            s.setType(c.getString(robot_type));
            s.setDepartId(c.getInt(departId));
            s.setVersion(c.getInt(robot_version));

            // If reading the online column throws, the stack trace is printed and the robot keeps
            // its default state.
            try {
                s.setState(c.getInt(robot_online));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }


            // showOther is true only for the joined queries, so the profile comes from the same
            // cursor row.
            if (showOther) {
                int avatarId = c.getInt(avatar);
                String friendType = c.getString(type);
                UserInfo uf = new UserInfo();
                uf.setRemark(c.getString(remark));
                uf.setNickname(c.getString(nickName));
                uf.setAvatarId(avatarId);
                uf.setAccount(c.getString(account));
                uf.setTel(c.getString(tel));
                uf.setUid(s.getRobotUid());
                uf.setType(friendType);

                // A non-empty robot type overrides the type taken from user_info.
                if (!TextUtils.isEmpty(s.getType())) {
                    uf.setType(s.getType());
                }
                s.setUserInfo(uf);
            } else {
                // Plain queries have no user_info columns, so the profile is fetched separately by
                // robot uid.
                UserInfo uf = UserInfoDBManager.getInstance(mContext).queryByUid(s.getRobotUid());
                s.setUserInfo(uf);
            }

            kvalues.add(s);
        }

        return kvalues;
    }

    /**
     * Removes only the current owner's robots.
     */
    public void clearAboutMe() {
        mDBHelper.getWritableDatabase().delete("company_robot",
                "c_owner_id=?", new String[]{String.valueOf(Constant.UID)});
    }
}
