/*
 * Collects the schema of one local SQL database as constants: a file name and a schema version at
 * the top, then one nested class per table. Each table class holds the table name, its column
 * names and ready-made statements that create, drop, empty or alter the table. Every statement is
 * built by joining the column constants of its own class, so a CREATE always uses the same names
 * as code that refers to those constants. Nothing here runs SQL; the strings are only text for
 * code that opens the database. The device and robot-phrase classes also carry a rebuild sequence:
 * rename the table to a _bak name, create a new table, copy rows across, then drop the backup.
 * Those four steps only work in that order.
 */
package com.veldevel.sanlink.entity;

/**
 * Holds constants only, with no instance state and no methods. Each nested class is a non-static
 * inner class. Before Java 16, Java allows such a class to hold static final fields only when each
 * one is a compile-time constant, so a static field set from a method call would not compile in
 * these classes.
 */
public class SQLParam {
    /**
     * One integer version covers every table below, not one per table. The ALTER and
     * rename-and-copy strings further down bring tables made under an earlier layout up to the
     * layout that the CREATE strings describe.
     */
    public static final int DB_VERSION   = 38;

    /**
     * None of the nested table classes names a file of its own, so all their tables are defined
     * against this one file name.
     */
    public static final String FILE_NAME = "qlink.db";

    /**
     * The OWNER_ID columns below are all declared integer, so this -1 value can be stored in them
     * and compared with them directly.
     */
    public static final int SHARE_OWNER_ID = -1;

    /************************************************************************
     * 好友表
     ************************************************************************/
    public class Friend {
        /** Table Name */
        public static final String TABLE_NAME            = "friend";

        /** Table Columns */
        public static final String ID                    = "f_id";                 //本地唯一Id

        /**
         * An integer column with no unique or foreign-key constraint in CREATE, so the schema does
         * not stop the same UID from appearing under several owners, or twice under one owner.
         */
        public static final String OWNER_ID              = "f_owner_id";        //主人Id

        /**
         * Differs from ID: ID is the autoincrement key this table assigns, while UID is an integer
         * supplied by whoever inserts the row.
         */
        public static final String UID                   = "f_uid";             //好友对应时Id

        /**
         * A text column with no length limit, unlike the varchar(50) name columns of the company
         * tables.
         */
        public static final String ACCOUNT               = "f_account";            //好友帐号

        public static final String TEL                   = "f_tel";            //手机号码

        public static final String NICKNAME              = "f_nickname";           //好友昵称

        public static final String REMARK                = "f_remark";             //备注

        public static final String SEX                   = "f_sex";                 //性别

        /**
         * BIRTHDAY is declared text, not integer like the date columns in Chat and Notice, so its
         * stored form is a string.
         */
        public static final String BIRTHDAY              = "f_birthday";                //生日

        public static final String HEIGHT                = "f_height";              //身高

        public static final String WEIGHT                = "f_weight";              //体重

        public static final String EMAIL                 = "f_email";              //邮箱

        /**
         * AVATAR_ID is an integer here, while GroupChatInfo keeps its avatar in a text column.
         */
        public static final String AVATAR_ID             = "f_avatar_id";          //头像Id

        /**
         * TYPE is declared text, while ACCOUNT_TYPE just below is integer, even though both
         * trailing comments read the same. Code that reads or writes either column has to follow
         * that split.
         */
        public static final String TYPE                  = "f_type";               //用户类型

        public static final String ACCOUNT_TYPE          = "f_account_type";           //用户类型

        public static final String PERMISSION            = "f_permission";           //好友屏蔽信息

        /**
         * REMARK_VERSION and BASE_INFO_VERSION are two separate integer columns, so either one can
         * change without the other.
         */
        public static final String REMARK_VERSION        = "f_remark_version";           //备注版本

        public static final String BASE_INFO_VERSION     = "f_base_info_version";           //基本信息版本

        /**
         * 创建好友表的SQL语句
         */
        public static final String CREATE                = "create table if not exists " + TABLE_NAME + "("
                + ID + " integer primary key autoincrement," + OWNER_ID + " integer,"
                + UID + " integer," + ACCOUNT + " text," + TEL + " text," + NICKNAME + " text," + REMARK
                + " text," + SEX + " integer," + BIRTHDAY + " text," + HEIGHT + " integer," + WEIGHT + " integer," + EMAIL + " text,"
                + AVATAR_ID + " integer," + TYPE + " text," + ACCOUNT_TYPE + " integer," + PERMISSION + " integer,"
                + REMARK_VERSION + " integer," + BASE_INFO_VERSION + " integer);";

        /**
         * 删除好友表的SQL语句
         */
        public static final String DELETE                = "drop table " + TABLE_NAME;

        /**
         * 清空表中数据
         */
        public static final String CLEAN                 = "delete from " + TABLE_NAME;
    }

    /************************************************************************
     * 用户信息表
     ************************************************************************/
    public class UserInfo {
        /** Table Name */
        public static final String TABLE_NAME            = "user_info";

        /** Table Columns */
        public static final String ID                    = "f_id";                 //本地唯一Id

        /**
         * UserInfo repeats Friend's columns name for name and type, so only TABLE_NAME tells the
         * two tables apart. The two sets of constants are separate fields, so a change made in one
         * class does not reach the other.
         */
        public static final String OWNER_ID              = "f_owner_id";        //主人Id

        /**
         * Same f_uid name as in Friend, but declared as an independent constant.
         */
        public static final String UID                   = "f_uid";             //好友对应时Id

        public static final String ACCOUNT               = "f_account";            //好友帐号

        public static final String TEL                   = "f_tel";            //手机号码

        public static final String NICKNAME              = "f_nickname";           //好友昵称

        public static final String REMARK                = "f_remark";             //备注

        public static final String SEX                   = "f_sex";                 //性别

        public static final String BIRTHDAY              = "f_birthday";                //生日

        public static final String HEIGHT                = "f_height";              //身高

        public static final String WEIGHT                = "f_weight";              //体重

        public static final String EMAIL                 = "f_email";              //邮箱

        public static final String AVATAR_ID             = "f_avatar_id";          //头像Id

        public static final String TYPE                  = "f_type";               //用户类型

        public static final String ACCOUNT_TYPE          = "f_account_type";           //用户类型

        public static final String PERMISSION            = "f_permission";           //好友屏蔽信息

        public static final String REMARK_VERSION        = "f_remark_version";           //备注版本

        /**
         * The last column in CREATE, so its string ends with the closing parenthesis and
         * semicolon.
         */
        public static final String BASE_INFO_VERSION     = "f_base_info_version";           //基本信息版本

        /**
         * 创建用户信息表的SQL语句
         */
        public static final String CREATE                = "create table if not exists " + TABLE_NAME + "("
                + ID + " integer primary key autoincrement," + OWNER_ID + " integer,"
                + UID + " integer," + ACCOUNT + " text," + TEL + " text," + NICKNAME + " text," + REMARK
                + " text," + SEX + " integer," + BIRTHDAY + " text," + HEIGHT + " integer," + WEIGHT + " integer," + EMAIL + " text,"
                + AVATAR_ID + " integer," + TYPE + " text," + ACCOUNT_TYPE + " integer," + PERMISSION + " integer,"
                + REMARK_VERSION + " integer," + BASE_INFO_VERSION + " integer);";

        /**
         * 删除用户信息表的SQL语句
         */
        public static final String DELETE                = "drop table " + TABLE_NAME;

        /**
         * 清空表中数据
         */
        public static final String CLEAN                 = "delete from " + TABLE_NAME;
    }

    /************************************************************************
     * 对话表
     ************************************************************************/
    public class Chat {
        /** Table Name */
        public static final String TABLE_NAME    = "chat";

        /** Table Columns */
        public static final String ID            = "c_id";            //唯一性标识，本地

        /**
         * The c_ prefix and the c_owner_id name recur in Company, Member and Depart. That works
         * because a column name only has to be unique within its own table.
         */
        public static final String OWNER_ID      = "c_owner_id";

        /**
         * ROOM_ID and ROOM_TYPE are both integers. Session has the same pair of columns under s_
         * names.
         */
        public static final String ROOM_ID       = "c_room_id";

        public static final String ROOM_TYPE     = "c_room_type";

        /**
         * COMPANY_ID appears both in CREATE and in ALTER_TABLE. A table made by a CREATE that
         * lacked it gains it through ALTER_TABLE, and the rows already there then read 0 because
         * of the DEFAULT 0 clause.
         */
        public static final String COMPANY_ID     = "c_company_id";

        /**
         * FROM_ID and TO_ID are plain integers, and no foreign key ties them to any other table
         * here.
         */
        public static final String FROM_ID       = "c_from_id";

        public static final String TO_ID         = "c_to_id";

        /**
         * DATA is the only text column in this table; every other column is integer.
         */
        public static final String DATA          = "c_data";

        /**
         * DATE is declared integer, unlike Friend.BIRTHDAY, so dates here are stored as numbers.
         */
        public static final String DATE          = "c_date";

        public static final String TYPE          = "c_type";

        /**
         * SEQ is a plain integer supplied on insert, separate from the autoincrement ID.
         */
        public static final String SEQ           = "c_seq";

        public static final String STATE         = "c_state";

        /**
         * IS_READ is declared integer, so the read flag is stored as a number.
         */
        public static final String IS_READ       = "c_is_read";

        /**
         * 创建聊天信息的SQL语句
         */
        public static final String CREATE        = "create table if not exists " + TABLE_NAME + "("
                + ID + " integer primary key autoincrement," + OWNER_ID + " integer,"
                + ROOM_ID + " integer," + ROOM_TYPE + " integer," + COMPANY_ID + " integer," + FROM_ID + " integer,"
                + TO_ID + " integer," + DATA + " text," + DATE + " integer," + TYPE + " integer,"
                + SEQ + " integer," + STATE + " integer," + IS_READ + " integer);";

        /**
         * 删除聊天信息表的SQL语句
         */
        public static final String DELETE        = "drop table " + TABLE_NAME;

        /**
         * 清空表中数据
         */
        public static final String CLEAN         = "delete from " + TABLE_NAME;

        /**
         * 修改表的SQL语句
         */
        public static final String ALTER_TABLE   = "alter table " + TABLE_NAME + " add " + COMPANY_ID
                + " INTEGER DEFAULT 0";
    }

    /************************************************************************
     * 公司表
     ************************************************************************/
    public class Company {
        /** Table Name */
        public static final String TABLE_NAME   = "company";

        /** Table Columns */
        public static final String OWNER_ID     = "c_owner_id";

        /**
         * Sits beside ID: ID is this table's autoincrement key, while COMPANY_ID is an integer the
         * inserter supplies. Member, Depart and CompanyRobot use the same c_company_id name.
         */
        public static final String COMPANY_ID   = "c_company_id";

        public static final String ID           = "c_id";

        /**
         * NAME is varchar(50), the same length Member and Depart give their names.
         */
        public static final String NAME         = "c_name";

        public static final String TYPE         = "c_type";

        public static final String YUYI_TYPE    = "c_yuyi_type";

        public static final String YUYI_STATUS  = "c_yuyi_status";

        public static final String PERMISSION   = "c_permission";

        /**
         * SIZE is an integer, and Depart has an integer column under the same c_size name.
         */
        public static final String SIZE         = "c_size";

        /**
         * LOGO_URL is the only text column in this table and carries no length limit.
         */
        public static final String LOGO_URL     = "c_logo_url";

        /**
         * 创建公司表的SQL语句
         */
        public static final String CREATE       = "create table if not exists " + TABLE_NAME + "(" + ID
                + " integer primary key autoincrement," + OWNER_ID + " integer," + COMPANY_ID + " integer,"
                + NAME + " varchar(50)," + TYPE + " integer," + YUYI_TYPE + " integer," + YUYI_STATUS
                + " integer," + PERMISSION + " integer," + SIZE + " integer," + LOGO_URL + " text);";

        /**
         * 删除公司表的SQL语句
         */
        public static final String DELETE       = "drop table " + TABLE_NAME;

        /**
         * 清空表中数据
         */
        public static final String CLEAN        = "delete from " + TABLE_NAME;
    }

    /************************************************************************
     * 公司成员表
     ************************************************************************/
    public class Member {

        /** Table Name */
        public static final String TABLE_NAME   = "member";

        /** Table Columns */
        public static final String OWNER_ID     = "c_owner_id";

        public static final String COMPANY_ID   = "c_company_id";

        /**
         * Named c_id as in Company, but each table keeps its own autoincrement sequence for this
         * key.
         */
        public static final String ID           = "c_id";

        public static final String NAME         = "c_name";

        public static final String UID          = "c_uid";

        public static final String PERMISSION   = "c_permission";

        public static final String VERSION      = "c_version";

        /**
         * DEPARTID uses the name c_depart_id, the same as Depart.DEPARTID.
         */
        public static final String DEPARTID     = "c_depart_id";

        /**
         * STUDENT_NO is already in CREATE. ALTER_TABLE adds it as varchar(50) to a table made
         * without it. That ALTER has no DEFAULT, so rows already present get NULL, unlike the
         * DEFAULT 0 columns added to Chat and Session.
         */
        public static final String STUDENT_NO   = "c_student_no";

        /**
         * TITLE is the last column in CREATE and the only text column of this table.
         */
        public static final String TITLE        = "c_title";

        /**
         * 创建member表格的SQL语句
         */
        public static final String CREATE       = "create table if not exists " + TABLE_NAME + "(" + ID
                + " integer primary key autoincrement," + OWNER_ID + " integer," + COMPANY_ID + " integer,"
                + NAME + " varchar(50)," + UID + " integer," + PERMISSION + " integer," + VERSION
                + " integer," + DEPARTID + " integer," + STUDENT_NO + " varchar(50)," + TITLE + " text);";

        /**
         * 修改member表格的SQL语句
         */
        public static final String ALTER_TABLE  = "alter table " + TABLE_NAME + " add " + STUDENT_NO
                + " varchar(50)";

        /**
         * 删除member表格的SQL语句
         */
        public static final String DELETE       = "drop table " + TABLE_NAME;

        /**
         * 清空表中数据
         */
        public static final String CLEAN        = "delete from " + TABLE_NAME;
    }

    /************************************************************************
     * 部门表
     ************************************************************************/
    public class Depart {
        /** Table Name */
        public static final String TABLE_NAME    = "depart";

        /** Table Columns */
        public static final String OWNER_ID     = "c_owner_id";

        public static final String COMPANY_ID   = "c_company_id";

        public static final String ID           = "c_id";

        public static final String NAME         = "c_name";

        /**
         * DEPARTID is an integer supplied on insert, separate from the autoincrement ID.
         */
        public static final String DEPARTID     = "c_depart_id";

        /**
         * CREATE declares UPDEPARTID as integer, while ALTER_TABLE adds it as int with no DEFAULT.
         * Rows that existed before that ALTER hold NULL in this column.
         */
        public static final String UPDEPARTID   = "c_up_depart_id";

        /**
         * DESCRIBE maps to the column c_description, declared varchar(255), the widest declared
         * length in these tables.
         */
        public static final String DESCRIBE     = "c_description";

        public static final String SIZE         = "c_size";

        /**
         * ADMIN maps to the column c_admin_uid, an integer and the last column in CREATE.
         */
        public static final String ADMIN        = "c_admin_uid";

        /**
         * 创建部门表格信息的SQL语句
         */
        public static final String CREATE       = "create table if not exists " + TABLE_NAME + "(" + ID
                + " integer primary key autoincrement," + OWNER_ID + " integer," + COMPANY_ID + " integer,"
                + DEPARTID + " integer," + UPDEPARTID + " integer," + SIZE + " integer," + NAME
                + " varchar(50)," + DESCRIBE + " varchar(255)," + ADMIN + " integer" + ");";

        /**
         * 修改部门表格信息的SQL语句
         */
        public static final String ALTER_TABLE  = "alter table " + TABLE_NAME + " add " + UPDEPARTID
                + " int";

        /**
         * 删除部门表格信息的SQL语句
         */
        public static final String DELETE       = "drop table " + TABLE_NAME;

        /**
         * 清空表中数据
         */
        public static final String CLEAN        = "delete from " + TABLE_NAME;
    }

    /************************************************************************
     * 公司机器人表
     ************************************************************************/
    public class CompanyRobot {

        /** Table Name */
        public static final String TABLE_NAME   = "company_robot";

        /** Table Columns */
        public static final String OWNER_ID     = "c_owner_id";

        public static final String COMPANY_ID   = "c_company_id";

        /**
         * DEPT_ID uses the name c_dept_id, not the c_depart_id of Member and Depart, so a join
         * between them has to name both columns explicitly.
         */
        public static final String DEPT_ID      = "c_dept_id";

        /**
         * ID is the autoincrement key. ROBOT_UID below holds the robot's integer id in a column
         * named c_robot_id, not c_robot_uid.
         */
        public static final String ID           = "c_id";

        public static final String ROBOT_UID    = "c_robot_id";

        public static final String NAME         = "c_robot_name";

        /**
         * TYPE is varchar(50) here, a string, unlike the integer TYPE of Company.
         */
        public static final String TYPE         = "c_robot_type";

        public static final String VERSION      = "c_robot_version";

        /**
         * ONLINE is already in CREATE, where it is declared integer.
         */
        public static final String ONLINE       = "c_robot_online";

        /**
         * 创建公司机器人表格的SQL语句
         */
        public static final String CREATE       = "create table if not exists " + TABLE_NAME + "(" + ID
                + " integer primary key autoincrement," + OWNER_ID + " integer," + ROBOT_UID + " integer,"
                + COMPANY_ID + " integer," + DEPT_ID + " integer," + NAME + " varchar(50)," + TYPE
                + " varchar(50)," + VERSION + " integer," + ONLINE + " integer);";

        /**
         * 修改公司机器人表格的SQL语句
         */
        public static final String ALTER_TABLE  = "alter table " + TABLE_NAME + " add " + DEPT_ID
                + " INTEGER DEFAULT 0";

        /**
         * Adds ONLINE with DEFAULT 0, the same way ALTER_TABLE adds DEPT_ID. Each ALTER adds one
         * column and must only run on a table that lacks it, because a second run fails on the
         * duplicate column name.
         */
        public static final String ALTER_TABLE2 = "alter table " + TABLE_NAME + " add " + ONLINE
                + " INTEGER DEFAULT 0";

        /**
         * 删除公司机器人表格的SQL语句
         */
        public static final String DELETE       = "drop table " + TABLE_NAME;

        /**
         * 清空表中数据
         */
        public static final String CLEAN        = "delete from " + TABLE_NAME;

    }

    /************************************************************************
     * 会话表
     ************************************************************************/
    public class Session {
        /** Table Name */
        public static final String TABLE_NAME       = "session";

        /** Table Columns */
        public static final String ID               = "s_id";

        public static final String OWNER_ID         = "s_owner_id";

        public static final String ROOM_ID          = "s_room_id";

        /**
         * ALTER_TABLE adds COMPANY_ID with DEFAULT 0, matching Chat's COMPANY_ID, so older session
         * rows and older chat rows both read company 0.
         */
        public static final String COMPANY_ID       = "s_company_id";

        public static final String ROOM_TYPE        = "s_room_type";

        public static final String MUTE_NOTIFICATION     = "s_mute_notification";

        /**
         * DRAFTS is the only text column in this table.
         */
        public static final String DRAFTS           = "s_drafts";

        public static final String REMIND           = "s_remind";

        /**
         * UPDATE_DATE is an integer, like Chat.DATE.
         */
        public static final String UPDATE_DATE      = "s_update_date";

        /**
         * 创建Session的SQL语句
         */
        public static final String CREATE           = "create table if not exists " + TABLE_NAME + "(" + ID
                + " integer primary key autoincrement," + OWNER_ID + " integer," + ROOM_ID + " integer,"
                + COMPANY_ID + " integer," + ROOM_TYPE + " integer," + MUTE_NOTIFICATION
                + " integer," + DRAFTS + " text," + REMIND + " integer," + UPDATE_DATE + " integer);";

        /**
         * 修改表的SQL语句
         */
        public static final String ALTER_TABLE      = "alter table " + TABLE_NAME + " add " + COMPANY_ID
                + " INTEGER DEFAULT 0";

        /**
         * 删除Session的SQL语句
         */
        public static final String DELETE           = "drop table " + TABLE_NAME;

        /**
         * 清空表中数据
         */
        public static final String CLEAN            = "delete from " + TABLE_NAME;
    }

    /************************************************************************
     * 群组信息表
     ************************************************************************/
    public class GroupChatInfo {
        /**
         * This class has no Table Name or Table Columns headings, but its layout matches the
         * others: the table name first, then the gci_-prefixed columns.
         */
        public static final String TABLE_NAME       = "group_chat_info";

        public static final String ID               = "gci_id";

        public static final String OWNER_ID         = "gci_owner_id";

        /**
         * GROUP_ID is supplied on insert, and GroupChatMember holds the same kind of value under
         * gcm_group_id.
         */
        public static final String GROUP_ID         = "gci_group_id";

        public static final String ADMIN_ID         = "gci_admin_id";

        public static final String NAME             = "gci_name";

        /**
         * TEMP_NAME is stored in the column gci_tamp_name, so refer to it through this constant
         * rather than retyping the column name.
         */
        public static final String TEMP_NAME        = "gci_tamp_name";

        public static final String ANNOUNCEMENT     = "gci_announcement";

        public static final String AVATAR           = "gci_avatar";

        /**
         * BASE_VERSION and MEMBER_VERSION are two separate integer columns, so either can change
         * without the other.
         */
        public static final String BASE_VERSION     = "gci_base_version";

        public static final String MEMBER_VERSION   = "gci_member_version";

        /**
         * DISTUB is declared integer in CREATE. ALTER_DISTUB_TABLE adds a column of the same name
         * to a table made without it.
         */
        public static final String DISTUB           = "gci_distub";

        public static final String STATUS           = "gci_status";

        /**
         * 群聊信息表的创建表的SQL语句
         */
        public static final String CREATE           = "create table if not exists " + TABLE_NAME + "(" + ID
                + " integer primary key autoincrement," + OWNER_ID + " integer," + GROUP_ID
                + " integer," + ADMIN_ID + " integer," + NAME + " text," + TEMP_NAME + " text,"
                + ANNOUNCEMENT + " text," + AVATAR + " text," + BASE_VERSION + " integer,"
                + MEMBER_VERSION + " integer," + DISTUB + " integer," + STATUS + " integer);";

        /**
         * 修改群聊信息表的SQL语句
         */
        public static final String ALTER_DISTUB_TABLE = "alter table " + TABLE_NAME + " add " + DISTUB;

        /**
         * Adds STATUS as an integer with no DEFAULT, so rows that existed before it hold NULL.
         */
        public static final String ALTER_STATUS_TABLE = "alter table " + TABLE_NAME + " add " + STATUS
                + " integer";

        /**
         * 删除群聊信息表的SQL语句
         */
        public static final String DELETE           = "drop table " + TABLE_NAME;

        /**
         * 清空表中数据
         */
        public static final String CLEAN            = "delete from " + TABLE_NAME;
    }

    /************************************************************************
     * 群聊成员表
     ************************************************************************/
    public class GroupChatMember {
        /** Table Name */
        public static final String TABLE_NAME       = "group_chat_member";

        /** Table Columns */
        public static final String ID               = "gcm_id";

        /**
         * Carries Friend's column set under the gcm_ prefix, plus GROUP_ID and STATE. ID is this
         * table's own autoincrement key.
         */
        public static final String OWNER_ID         = "gcm_owner_id";

        public static final String UID              = "gcm_uid";

        /**
         * Together with UID, GROUP_ID names one member of one group, but CREATE declares no unique
         * key over the pair.
         */
        public static final String GROUP_ID         = "gcm_group_id";

        public static final String ACCOUNT          = "gcm_account";

        public static final String TEL              = "gcm_tel";

        public static final String NICKNAME         = "gcm_nickname";

        public static final String REMARK           = "gcm_remark";

        public static final String SEX              = "gcm_sex";

        public static final String BIRTHDAY         = "gcm_birthday";

        public static final String HEIGHT           = "gcm_height";

        public static final String WEIGHT           = "gcm_weight";

        public static final String EMAIL            = "gcm_email";

        public static final String AVATAR_ID        = "gcm_avatar_id";

        /**
         * TYPE is text and ACCOUNT_TYPE is integer, the same split as in Friend.
         */
        public static final String TYPE             = "gcm_type";

        public static final String ACCOUNT_TYPE     = "gcm_account_type";

        public static final String PERMISSION       = "gcm_permission";

        /**
         * STATE is an integer and has no counterpart among Friend's columns.
         */
        public static final String STATE            = "gcm_state";

        public static final String REMARK_VERSION   = "gcm_remark_version";

        public static final String BASE_INFO_VERSION  = "gcm_base_info_version";

        /**
         * 群聊成员信息表的创建表的SQL语句
         */
        public static final String CREATE           = "create table if not exists " + TABLE_NAME + "(" + ID
                + " integer primary key autoincrement," + OWNER_ID + " integer," + UID
                + " integer," + GROUP_ID + " integer," + ACCOUNT + " text," + TEL + " text," + NICKNAME
                + " text," + REMARK + " text," + SEX + " integer," + BIRTHDAY + " text," + HEIGHT + " integer,"
                + WEIGHT + " integer," + EMAIL + " text," + AVATAR_ID + " integer," + TYPE + " text,"
                + ACCOUNT_TYPE + " integer," + PERMISSION + " integer," + STATE + " integer,"
                + REMARK_VERSION + " integer," + BASE_INFO_VERSION + " integer);";

        /**
         * 删除群聊成员信息表的SQL语句
         */
        public static final String DELETE           = "drop table " + TABLE_NAME;

        /**
         * 清空表中数据
         */
        public static final String CLEAN            = "delete from " + TABLE_NAME;
    }

    /************************************************************************
     * 通知表
     ************************************************************************/
    public class Notice {
        /** Table Name */
        public static final String TABLE_NAME       = "notice";

        /** Table Columns */
        public static final String ID               = "n_id";

        public static final String OWNER_ID         = "n_owner_id";

        public static final String FROM_ID          = "n_from_id";

        public static final String TO_ID            = "n_to_id";

        /**
         * DEV_ID is a plain integer column with no foreign key.
         */
        public static final String DEV_ID           = "n_dev_id";

        /**
         * MSG_ID is an integer supplied on insert, separate from the autoincrement ID.
         */
        public static final String MSG_ID           = "n_msg_id";

        public static final String AVATAR_ID        = "n_avatar_id";

        public static final String TITLE            = "n_title";

        public static final String DESC             = "n_desc";

        /**
         * CREATE_DATE and UPDATE_DATE are both integer columns, like the date columns of Chat and
         * Session.
         */
        public static final String CREATE_DATE      = "n_create_date";

        public static final String UPDATE_DATE      = "n_update_date";

        /**
         * USER_TYPE is text, while TYPE just below is integer.
         */
        public static final String USER_TYPE        = "n_user_type";

        public static final String TYPE             = "n_type";

        public static final String STATE            = "n_state";

        public static final String PERMISSION       = "n_permission";

        /**
         * IS_READ is an integer, as in Chat, and is the last column in CREATE.
         */
        public static final String IS_READ          = "n_is_read";

        /**
         * 创建通知表的SQL语句
         */
        public static final String CREATE           = "create table if not exists " + TABLE_NAME + "(" + ID
                + " integer primary key autoincrement," + OWNER_ID + " integer," + FROM_ID
                + " integer," + TO_ID + " integer," + DEV_ID + " integer," + MSG_ID + " integer,"
                + AVATAR_ID + " integer," + TITLE + " text," + DESC + " text," + CREATE_DATE
                + " integer," + UPDATE_DATE + " integer," + USER_TYPE + " text," + TYPE + " integer,"
                + STATE + " integer," + PERMISSION + " integer," + IS_READ + " integer);";

        /**
         * 删除通知表的SQL语句
         */
        public static final String DELETE           = "drop table " + TABLE_NAME;

        /**
         * 清空表中数据
         */
        public static final String CLEAN            = "delete from " + TABLE_NAME;
    }

    /**
     * Holds names only: the column names and the table name all_user, with no CREATE, DELETE or
     * CLEAN string in this class. Unlike the tables above, the columns carry no prefix, and the
     * table name is listed last.
     */
    public class OldUser {
        // ID
        public static final String USER_TABLE_ID        = "id";

        // 用户ID
        public static final String USER_TABLE_USER_ID   = "user_id";

        // 用户名
        public static final String USER_TABLE_NAME      = "name";

        // 用户备注
        public static final String USER_TABLE_REMARKS   = "remarks";

        // 用户帐号
        public static final String USER_TABLE_ACCOUNT   = "account";

        // 用户电话号码
        public static final String USER_TABLE_TEL       = "tel";

        // 用户类型
        public static final String USER_TABLE_TYPE      = "type";

        // 用户头像logoUrl
        public static final String USER_TABLE_LOGOURL   = "logoUrl";

        // 用户电子邮件
        public static final String USER_TABLE_EMAIL     = "email";

        // 用户添加时间
        public static final String USER_TABLE_DATE      = "date";

        // 用户表
        public static final String USER_TABLE           = "all_user";
    }

    /**
     * Same form as OldUser: the column names and the table name all_message, with no statements.
     * Names such as id and type are shared with OldUser, which is allowed because they belong to
     * different tables.
     */
    public class OldChatMessage {
        // ID
        public static final String CHAT_MESSAGE_ID          = "id";

        // 消息消息序列
        public static final String CHAT_MESSAGE_SEQ         = "seq";

        // 消息发送方ID
        public static final String CHAT_MESSAGE_FROM        = "fromid";

        // 消息接收方ID
        public static final String CHAT_MESSAGE_TO          = "toid";

        // 消息所属群组ID
        public static final String CHAT_MESSAGE_GROUP       = "groupId";

        // 消息文本
        public static final String CHAT_MESSAGE_TEXT        = "message";

        // 消息编码
        public static final String CHAT_MESSAGE_ENCODE      = "encode";

        // 消息类型
        public static final String CHAT_MESSAGE_TYPE        = "type";

        // 消息发送状态
        public static final String CHAT_MESSAGE_STATUS      = "status";

        // 消息读取状态
        public static final String CHAT_MESSAGE_READ_STATUS = "read_status";

        // 消息发送时间
        public static final String CHAT_MESSAGE_SEC         = "sec";

        //消息表
        public static final String CHAT_MESSAGE_TABLE       = "all_message";
    }

    /************************************************************************
     * 错误记录表
     ************************************************************************/
    public class ErrorRecord {
        // ID
        public static final String ERROR_RECORD_ID      = "id";

        // 用户ID
        public static final String ERROR_RECORD_UID     = "uid";

        // 等级
        public static final String ERROR_RECORD_LEVEL   = "level";

        // 时间
        public static final String ERROR_RECORD_TIME    = "time";

        // 信息
        public static final String ERROR_RECORD_MESSAGE = "message";

        /**
         * The table name comes after the columns here. DELETE in this class uses if exists, so
         * dropping a missing error_record table succeeds, while the plain drop table strings of
         * the classes above fail when their table is missing.
         */
        public static final String ERROR_RECORD_TABLE   = "error_record";

        /**
         * 创建错误记录表的SQL语句
         */
        public static final String CREATE               = "create table if not exists " + ERROR_RECORD_TABLE
                + "(" + ERROR_RECORD_ID + " integer primary key autoincrement," + ERROR_RECORD_UID + " integer," + ERROR_RECORD_LEVEL
                + " integer," + ERROR_RECORD_MESSAGE + " TEXT," + ERROR_RECORD_TIME + " integer);";

        /**
         * 删除错误记录表的SQL语句
         */
        public static final String DELETE               = "drop table if exists " + ERROR_RECORD_TABLE;

        /**
         * 清空错误记录表中的数据
         */
        public static final String CLEAN                = "delete from " + ERROR_RECORD_TABLE;
    }

    /************************************************************************
     * multipart表
     ************************************************************************/
    public class MPSUploadRecord {
        // uid
        public static final String MPS_UPLOAD_UID                  = "uid";

        // id
        public static final String MPS_UPLOAD_ID                   = "id";

        // fileid
        public static final String MPS_UPLOAD_FILE_ID              = "fileid";

        // type
        public static final String MPS_UPLOAD_FILE_TYPE            = "type";

        // title
        public static final String MPS_UPLOAD_FILE_TITLE           = "title";

        // date
        public static final String MPS_UPLOAD_DATE                 = "date";

        // filepath
        public static final String MPS_UPLOAD_FILE_PATH            = "filepath";

        // duration
        public static final String MPS_UPLOAD_DURATION             = "duration";

        // uploadstatus
        public static final String MPS_UPLOAD_FILE_STATUS          = "uploadstatus";

        // uploadedsize
        public static final String MPS_UPLOAD_FILE_CURR_UPLOADED   = "uploadedsize";

        // filesize
        public static final String MPS_UPLOAD_TOTAL_FILE_SIZE      = "filesize";

        /**
         * The column is named timestap and is declared TEXT in CREATE.
         */
        public static final String MPS_UPLOAD_TIMESTAP             = "timestap";

        // progress
        public static final String MPS_UPLOAD_PROGRESS             = "progress";

        // mpsUploadTableName
        public static final String MPS_UPLOAD_TABLE                = "mps_upload_record";

        /**
         * Unlike most CREATE strings above, this one has no if not exists, so it fails when
         * mps_upload_record already exists; run it only when the table is absent. The date, size,
         * duration and timestap columns are TEXT, while status and progress are INTEGER.
         */
        public static final String CREATE                          = "CREATE TABLE " + MPS_UPLOAD_TABLE + " ("
                + MPS_UPLOAD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MPS_UPLOAD_UID
                + " INTEGER, " + MPS_UPLOAD_FILE_ID + " INTEGER, "
                + MPS_UPLOAD_FILE_TYPE + " INTEGER, " + MPS_UPLOAD_FILE_TITLE + " TEXT, "
                + MPS_UPLOAD_DATE + " TEXT, " + MPS_UPLOAD_FILE_PATH + " TEXT, "
                + MPS_UPLOAD_DURATION + " TEXT, " + MPS_UPLOAD_FILE_STATUS + " INTEGER, "
                + MPS_UPLOAD_FILE_CURR_UPLOADED + " TEXT, " + MPS_UPLOAD_TOTAL_FILE_SIZE
                + " TEXT, " + MPS_UPLOAD_TIMESTAP + " TEXT, " + MPS_UPLOAD_PROGRESS + " INTEGER)";

        /**
         * With if exists, this drop does nothing and raises no error when the table was never
         * created.
         */
        public static final String DELETE                          = "drop table if exists "
                + MPS_UPLOAD_TABLE;

        /**
         * Removes every row but keeps the table and its columns, unlike DELETE.
         */
        public static final String CLEAN                           = "delete from " + MPS_UPLOAD_TABLE;
    }

    /**
     * Every column in CREATE is an integer, so page and function ids are stored as numbers beside
     * uid and time.
     */
    public class FunctionRecord {
        // ID
        public static final String FUNCTION_RECORD_ID    = "id";

        // 页面ID
        public static final String FUNCTION_RECORD_PAGE  = "page";

        // 功能ID
        public static final String FUNCTION_RECORD_FUN   = "function";

        // 用户ID
        public static final String FUNCTION_RECORD_UID   = "uid";

        // 时间
        public static final String FUNCTION_RECORD_TIME  = "time";

        // 功能记录表
        public static final String FUNCTION_RECORD_TABLE = "function_record";

        /**
         * 创建功能记录表的SQL语句
         */
        public static final String CREATE                = "create table if not exists "
                + FUNCTION_RECORD_TABLE
                + "("
                + FUNCTION_RECORD_ID
                + " integer primary key autoincrement,"
                + FUNCTION_RECORD_PAGE
                + " integer,"
                + FUNCTION_RECORD_FUN
                + " integer,"
                + FUNCTION_RECORD_UID
                + " integer,"
                + FUNCTION_RECORD_TIME + " integer);";

        /**
         * 删除功能记录表的SQL语句
         */
        public static final String DELETE                = "drop table if exists "
                + FUNCTION_RECORD_TABLE;

        /**
         * 清空功能记录表中的数据
         */
        public static final String CLEAN                 = "delete from " + FUNCTION_RECORD_TABLE;
    }

    /**
     * Rebuilds the table in four steps. ALTER_TABLE renames the live table to
     * devfriends_table_bak, CREATE_TABLE makes a fresh one, COPY_DATA moves the uid and
     * baseversion values across, and DELETE_BAK_TABLE drops the backup. CREATE_TABLE run before
     * the rename fails because it has no if not exists, and dropping the backup before COPY_DATA
     * loses the rows.
     */
    public class DevFriendsInfo {
        /**
         * COPY_DATA does not copy COLUMN_ID, so copied rows get ids from the new table's own
         * sequence. For example, backup rows with ids 5 and 9 do not keep 5 and 9.
         */
        public static final String COLUMN_ID           = "column_id";

        public static final String COLUMN_USER_UID     = "user_uid";

        public static final String COLUMN_USER_BASEVERSION = "user_baseversion";

        /**
         * ALTER_TABLE builds the backup name as TABLE_NAME plus _bak, but COPY_DATA spells
         * devfriends_table_bak as a literal. The two match only while TABLE_NAME stays
         * devfriends_table.
         */
        public static final String TABLE_NAME          = "devfriends_table";

        /**
         * 创建设备好友表格的SQL语句
         */
        public static final String CREATE_TABLE        = "create table "
                + DevFriendsInfo.TABLE_NAME
                + "("
                + COLUMN_ID
                + " integer primary key autoincrement,"
                + COLUMN_USER_UID
                + " integer,"
                + COLUMN_USER_BASEVERSION
                + " integer);";

        /**
         * Drops the live table, not the backup, and does nothing when that table is absent.
         */
        public static final String DELETE_TABLE        = "drop table if exists " + TABLE_NAME;

        //从旧的表格名的表中拷一份数据到新的表格中的sql语句
        public static final String COPY_DATA           = "insert into "
                + DevFriendsInfo.TABLE_NAME + "(" + COLUMN_USER_UID + ","
                + COLUMN_USER_BASEVERSION + ") select " + COLUMN_USER_UID + ","
                + COLUMN_USER_BASEVERSION + " from devfriends_table_bak";

        //从原来的表名改为备用的表名的sql语句
        public static final String ALTER_TABLE         = "alter table " + TABLE_NAME + " rename to "
                + TABLE_NAME + "_bak";

        /**
         * The last rebuild step; it belongs after COPY_DATA has read the backup.
         */
        public static final String DELETE_BAK_TABLE    = "drop table if exists " + TABLE_NAME
                + "_bak";
    }

    /**
     * Uses the same four-step rebuild as DevFriendsInfo on devicestate_table, copying device_uid
     * and online_status and letting column_id be renumbered.
     */
    public class DevStateInfo {
        public static final String COLUMN_ID            = "column_id";

        public static final String COLUMN_DEVICE_UID    = "device_uid";

        public static final String COLUMN_ONLINE_STATUS = "online_status";

        /**
         * COPY_DATA reads from the literal devicestate_table_bak, which equals TABLE_NAME plus
         * _bak as ALTER_TABLE builds it, so a rename here has to be made in both places.
         */
        public static final String TABLE_NAME           = "devicestate_table";

        /**
         * 创建设备状态表格的SQL语句
         */
        public static final String CREATE_TABLE         = "create table " + DevStateInfo.TABLE_NAME + "("
                + COLUMN_ID + " integer primary key autoincrement," + COLUMN_DEVICE_UID
                + " integer," + COLUMN_ONLINE_STATUS + " integer);";

        /**
         * Drops the live device-state table and does nothing when it is absent.
         */
        public static final String DELETE_TABLE        = "drop table if exists " + TABLE_NAME;

        //从旧的表格名的表中拷一份数据到新的表格中的sql语句
        public static final String COPY_DATA           = "insert into " + DevStateInfo.TABLE_NAME + "("
                + COLUMN_DEVICE_UID + "," + COLUMN_ONLINE_STATUS + ") select " + COLUMN_DEVICE_UID
                + "," + COLUMN_ONLINE_STATUS + " from devicestate_table_bak";

        //从原来的表名改为备用的表名的sql语句
        public static final String ALTER_TABLE         = "alter table " + TABLE_NAME + " rename to "
                + TABLE_NAME + "_bak";

        /**
         * Drops the backup once COPY_DATA has finished with it.
         */
        public static final String DELETE_BAK_TABLE    = "drop table if exists " + TABLE_NAME + "_bak";
    }

    /**
     * Uses the same rename, create, copy and drop-backup steps as DevFriendsInfo. It adds a drop
     * for a table under an older name and six color, action and motion columns.
     */
    public class RobotSmsInfo {
        public static final String COLUMN_ID            = "column_id";

        public static final String COLUMN_SMS_ID        = "sms_id";

        public static final String COLUMN_TYPE          = "sms_type";

        /**
         * COLUMN_CONTENT is varchar(100), the same width as the six columns below.
         */
        public static final String COLUMN_CONTENT       = "sms_content";

        /**
         * COPY_DATA reads from the literal robotsms_info_bak, matching TABLE_NAME plus _bak from
         * ALTER_TABLE.
         */
        public static final String TABLE_NAME           = "robotsms_info";

        /**
         * Private and referenced only by DELETE_OLD_TABLE in this class. It names a different
         * table from the robotsms_info_bak backup that the rebuild uses.
         */
        private   static final String OLD_TABLE_NAME    = "robotsms_table";

        /**
         * The color, action and motion columns are all in CREATE_TABLE, but COPY_DATA copies only
         * sms_id, sms_type and sms_content. Rows moved through the rebuild therefore come out with
         * NULL in all six of these columns.
         */
        public static final String COLUMN_COLOR_TEXT    = "sms_color_text";

        public static final String COLUMN_COLOR_VALUE   = "sms_color_value";

        public static final String COLUMN_ACTION_TEXT   = "sms_action_text";

        public static final String COLUMN_ACTION_VALUE  = "sms_action_value";

        public static final String COLUMN_MOTION_TEXT   = "sms_motion_text";

        public static final String COLUMN_MOTION_VALUE  = "sms_motion_value";


        /**
         * 创建机器人短语表格的SQL语句
         */
        public static final String CREATE_TABLE         = "create table " + RobotSmsInfo.TABLE_NAME + "("
                + COLUMN_ID + " integer primary key autoincrement," + COLUMN_SMS_ID
                + " integer," + COLUMN_TYPE + " integer," + COLUMN_CONTENT + " varchar(100),"
                + COLUMN_COLOR_TEXT + " varchar(100)," + COLUMN_COLOR_VALUE + " varchar(100)," +
                COLUMN_ACTION_TEXT + " varchar(100)," + COLUMN_ACTION_VALUE + " varchar(100)," +
                COLUMN_MOTION_TEXT + " varchar(100)," + COLUMN_MOTION_VALUE + " varchar(100))";

        /**
         * Drops the live robotsms_info table, and does nothing when it is absent.
         */
        public static final String DELETE_TABLE         = "drop table if exists " + TABLE_NAME;

        /**
         * Removes the table under the older name robotsms_table, and does nothing when no such
         * table exists.
         */
        public static final String DELETE_OLD_TABLE     = "drop table if exists " + OLD_TABLE_NAME;

        /**
         * Named CLEAR_TABLE rather than the CLEAN used in the other classes. It empties the table
         * but keeps it.
         */
        public static final String CLEAR_TABLE          = "delete from " + TABLE_NAME;

        //从旧的表格名的表中拷一份数据到新的表格中的sql语句
        public static final String COPY_DATA            = "insert into " + RobotSmsInfo.TABLE_NAME
                + "(" + COLUMN_SMS_ID + "," + COLUMN_TYPE + "," + COLUMN_CONTENT + ")"
                + " select " + COLUMN_SMS_ID + "," + COLUMN_TYPE + "," + COLUMN_CONTENT
                + " from robotsms_info_bak";

        //从原来的表名改为备用的表名的sql语句
        public static final String ALTER_TABLE         = "alter table " + TABLE_NAME + " rename to "
                + TABLE_NAME + "_bak";

        /**
         * Drops robotsms_info_bak, the name ALTER_TABLE renames to and COPY_DATA reads from, so it
         * has to come after COPY_DATA.
         */
        public static final String DELETE_BAK_TABLE    = "drop table if exists " + TABLE_NAME + "_bak";

        //为表添加新的字段
        public static final String ALTER_TABLE2         = "alter table " + TABLE_NAME
                + " add (" + COLUMN_COLOR_TEXT + " varchar(100),"
                + COLUMN_COLOR_VALUE + " varchar(100),"
                + COLUMN_ACTION_TEXT + " varchar(100),"
                + COLUMN_ACTION_VALUE + " varchar(100),"
                + COLUMN_MOTION_TEXT + " varchar(100),"
                + COLUMN_MOTION_VALUE + " varchar(100))";
    }
}
