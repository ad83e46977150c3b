/*
 * Holds one entry of a conversation list with no logic of its own; every value comes from a
 * setter. The entry records the room it points to and its type, the unread count, and the update
 * time with its text form. It also keeps mute, remind and alarm flags, a draft, a description, a
 * state and a position, plus either a UserInfo or a GroupChatInfo. The ROOM_TYPE constants are int
 * codes for roomType.
 */
package com.veldevel.sanlink.entity;

public class Session {

    /**
     * The codes 1 to 8 are each used exactly once, so a new room type needs a number not yet
     * taken.
     */
    public static final int ROOM_TYPE_XIAODU = 5;//与小度的会话
    public static final int ROOM_TYPE_ZHIYIN = 6;//与知音的会话
    public static final int ROOM_TYPE_NOTICE = 4;
    public static final int ROOM_TYPE_SINGLE = 1;//与好友的会话
    public static final int ROOM_TYPE_SYSTEM = 3;//与系统通知的会话
    public static final int ROOM_TYPE_GROUP = 2;//与群组的会话
    public static final int ROOM_TYPE_NEAR = 7;
    public static final int ROOM_TYPE_COMPANY = 8;

    /**
     * Four distinct negative constants named after the Xiaodu, Zhiyin, near and notice
     * conversations; no field in this class is checked against them.
     */
    public static final int XIAODU_ID = -2;//与小度的会话
    public static final int ZHIYIN_ID = -3;//与知音的会话
    public static final int NEAR_ID = -4;
    public static final int NOTICE_ID = -1;

    private int id;
    private int companyId;//公司Id
    private int roomId;
    private int roomType;
    private int unReadCount;
    private long updateDate;//更新时间
    private String updateDateText;
    private boolean isMuteNotification;
    private String drafts;//草稿
    private boolean hasAlarmMsg;
    private boolean remind;
    /**
     * Both userInfo and groupChatInfo start null, and nothing here ties either one to roomType, so
     * the caller decides which one to fill.
     */
    private UserInfo userInfo;
    private GroupChatInfo groupChatInfo;
    private String desc;
    private int state;
    /**
     * Only stored; this class neither sorts by position nor checks its range.
     */
    private int position;//顺序

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    /**
     * Does not refresh updateDateText, so a caller changing the time must also set the text, or
     * the two will disagree.
     */
    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public boolean isMuteNotification() {
        return isMuteNotification;
    }

    public void setMuteNotification(boolean muteNotification) {
        isMuteNotification = muteNotification;
    }

    public String getDrafts() {
        return drafts;
    }

    public void setDrafts(String drafts) {
        this.drafts = drafts;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public boolean isHasAlarmMsg() {
        return hasAlarmMsg;
    }

    public void setHasAlarmMsg(boolean hasAlarmMsg) {
        this.hasAlarmMsg = hasAlarmMsg;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public GroupChatInfo getGroupChatInfo() {
        return groupChatInfo;
    }

    public void setGroupChatInfo(GroupChatInfo groupChatInfo) {
        this.groupChatInfo = groupChatInfo;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getUpdateDateText() {
        return updateDateText;
    }

    public void setUpdateDateText(String updateDateText) {
        this.updateDateText = updateDateText;
    }
}
