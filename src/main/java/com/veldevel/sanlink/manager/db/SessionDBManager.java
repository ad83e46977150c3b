/*
 * Keeps the session table through the shared DBHelper, holding the mute, remind and draft state of
 * each room and company of the signed-in user. query() lists these rows newest first. For each one
 * it asks ChatDBManager for the last message and the unread count, turns the last message into a
 * one-line text with getSessionDesc, and attaches the friend, robot or group info. ChatDBManager
 * also calls the package-private peer and group lookups when it reads chats, so the two singletons
 * call each other. update and the column updaters find a row by owner, room id, room type and
 * company id.
 */
package com.veldevel.sanlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.text.TextUtils;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.message.chat.ChatManager;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.Zhiyin;
import com.veldevel.sanlink.entity.chat.AlarmChat;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.DumiChat;
import com.veldevel.sanlink.entity.chat.FaceChat;
import com.veldevel.sanlink.entity.chat.FileChat;
import com.veldevel.sanlink.entity.chat.ImageChat;
import com.veldevel.sanlink.entity.chat.MpsChat;
import com.veldevel.sanlink.entity.chat.ReceptionChat;
import com.veldevel.sanlink.entity.chat.RecordChat;
import com.veldevel.sanlink.entity.chat.RobotReplyChat;
import com.veldevel.sanlink.entity.chat.TextChat;
import com.veldevel.sanlink.entity.chat.VideoChat;
import com.veldevel.sanlink.entity.chat.ZhiyinChat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The session table: one row for each room the signed-in user (s_owner_id = Constant.UID) talks
 * in, with its draft, mute and remind flags. query() adds what the session list shows: the last
 * message, the unread count and the friend, robot or group of the room.
 */
public class SessionDBManager {

    /**
     * Volatile, so that the double-checked getInstance gives other threads a fully built manager.
     */
    private static volatile SessionDBManager mInstance;
    private static final String SQL_ROOM = "s_owner_id=? and s_room_id=? and s_room_type=? and s_company_id=?";

    private Context mContext;
    private DBHelper mDBHelper;

    private SessionDBManager(Context context) {
        mContext = context;
        mDBHelper = DBHelper.getInstance(context);
    }

    public static SessionDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SessionDBManager.class) {
                if (mInstance == null) {
                    // Keeps the application context, not an activity; a null context is passed on
                    // as null.
                    mInstance = new SessionDBManager(context != null ? context.getApplicationContext() : null);
                }
            }
        }
        return mInstance;
    }

    /**
     * Argument array that matches SQL_ROOM's four placeholders in order.
     */
    private static String[] room(int roomId, int roomType, int companyId) {
        return new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType),
                String.valueOf(companyId)};
    }

    /**
     * The line a session or a near-by entry shows for its last message: the words that the chat
     * shows for it (the text of a text message, a label and the name or length of a picture, file,
     * voice, short video or call, an alarm's or a reception's sentence ...).
     */
    public static String getSessionDesc(Context context, BaseChat chat) {
        // A room with no messages (a null chat) shows an empty line.
        if (chat == null) {
            return "";
        }
        // The chat is parsed into its typed form first, so the instanceof checks below see the
        // subclass even when a raw BaseChat is passed in.
        BaseChat parsed = ChatManager.parseChat(chat);
        // These types are checked before the class branches, so for them the class of the parsed
        // chat does not decide the text.
        switch (parsed.getType()) {
            case 10:
                return "[" + context.getString(R.string.qh_video_chat) + "] " + text(parsed);
            case 11:
                return "[" + context.getString(R.string.qh_audio_chat) + "] " + text(parsed);
            case 26:
                return context.getString(R.string.reception_start);
            case 27:
                return context.getString(R.string.reception_close);
            default:
                break;
        }
        // The first matching instanceof branch wins, so the order matters wherever one chat class
        // extends another.
        if (parsed instanceof TextChat) {
            return ((TextChat) parsed).getText();
        } else if (parsed instanceof ImageChat) {
            return "[" + context.getString(R.string.qh_pictures) + "]";
        } else if (parsed instanceof FaceChat) {
            return ((FaceChat) parsed).getShowText();
        } else if (parsed instanceof FileChat) {
            return "[" + context.getString(R.string.qh_file_explorer) + "] " + ((FileChat) parsed).getFileName();
        } else if (parsed instanceof RecordChat) {
            // The duration is printed as a whole number followed by a double quote: 5 gives the
            // label and then 5".
            return "[" + context.getString(R.string.robot_voice) + "] "
                    + String.format(Locale.getDefault(), "%d\"", ((RecordChat) parsed).getDuration());
        } else if (parsed instanceof VideoChat) {
            // The duration is split into minutes and seconds: 125 gives 02:05, and past 99 minutes
            // the minutes field grows beyond two digits.
            return "[" + context.getString(R.string.msg_btn_video) + "] "
                    + String.format(Locale.getDefault(), "%02d:%02d", ((VideoChat) parsed).getDuration() / 60,
                    ((VideoChat) parsed).getDuration() % 60);
        } else if (parsed instanceof AlarmChat) {
            // A template with one placeholder, filled with the label of the alarm's kind; an
            // unknown alarm type returns the template unfilled.
            String content = context.getString(R.string.qh_alarm_tip1);
            switch (((AlarmChat) parsed).getAlarmType()) {
                case 1:
                    return String.format(Locale.getDefault(), content, context.getString(R.string.qh_alarm_1));
                case 2:
                    return String.format(Locale.getDefault(), content, context.getString(R.string.qh_alarm_2));
                case 3:
                    return String.format(Locale.getDefault(), content, context.getString(R.string.qh_alarm_3));
                default:
                    return content;
            }
        } else if (parsed instanceof ReceptionChat) {
            ReceptionChat reception = (ReceptionChat) parsed;
            // This type returns its text as it is, even when that text is null.
            if (reception.getType() == 10004) {
                return reception.getText();
            } else if (reception.getText() == null || reception.getText().isEmpty()) {
                return context.getString(R.string.reception_have_visit);
            }
            return context.getString(R.string.reception_tell_you, " \" " + reception.getText() + " \" ");
        } else if (parsed instanceof MpsChat) {
            return ((MpsChat) parsed).getMpsName();
        } else if (parsed instanceof DumiChat) {
            return ((DumiChat) parsed).getTitle();
        } else if (parsed instanceof RobotReplyChat) {
            return ((RobotReplyChat) parsed).getText();
        } else if (parsed instanceof ZhiyinChat) {
            // Type 99 is read in answer form, any other type in list form.
            return zhiyinText(((ZhiyinChat) parsed).getZhiyin(), parsed.getType() == 99);
        }
        // Any other class falls back to the raw data of the unparsed chat, or to an empty string
        // when that data is null.
        return chat.getData() == null ? "" : chat.getData();
    }

    /**
     * the assistant's words as its chat shows them: an answer (type 99) its first result's answer,
     * a list (98) its title, else the list's first question
     */
    private static String zhiyinText(Zhiyin zhiyin, boolean answer) {
        // With no results, an answer shows nothing and a list shows its title, or an empty string
        // when the title is null.
        if (zhiyin.getList() == null || zhiyin.getList().isEmpty()) {
            return answer || zhiyin.getTitle() == null ? "" : zhiyin.getTitle();
        }
        String text = answer ? zhiyin.getList().get(0).getAnswer() : zhiyin.getTitle();
        // A list whose title is empty falls back to its first question.
        if (!answer && TextUtils.isEmpty(text)) {
            return zhiyin.getList().get(0).getQuestion();
        }
        if (text == null) {
            return "";
        }
        // Text that carries a link attribute is rendered through Html.fromHtml and reduced to
        // plain characters; other text is returned as it is.
        return text.contains("href=") ? Html.fromHtml(text).toString() : text;
    }

    /** a call's text as the chat shows it */
    private static String text(BaseChat chat) {
        // A call shows words after its label only when it parsed as a TextChat; for any other
        // class nothing follows the label.
        return chat instanceof TextChat ? ((TextChat) chat).getText() : "";
    }

    /**
     * Reads only the stored columns and leaves the desc, unread count and user or group info for
     * query() to fill. Closes the cursor when done.
     */
    private List<Session> parse(Cursor cursor) {
        List<Session> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Session session = new Session();
            session.setId(cursor.getInt(cursor.getColumnIndex("s_id")));
            session.setRoomId(cursor.getInt(cursor.getColumnIndex("s_room_id")));
            session.setRoomType(cursor.getInt(cursor.getColumnIndex("s_room_type")));
            session.setCompanyId(cursor.getInt(cursor.getColumnIndex("s_company_id")));
            session.setMuteNotification(cursor.getInt(cursor.getColumnIndex("s_mute_notification")) == 1);
            session.setDrafts(cursor.getString(cursor.getColumnIndex("s_drafts")));
            session.setRemind(cursor.getInt(cursor.getColumnIndex("s_remind")) == 1);
            session.setUpdateDate(cursor.getLong(cursor.getColumnIndex("s_update_date")));
            list.add(session);
        }
        cursor.close();
        return list;
    }

    /** every session, newest first, with its last message, unread count and friend or group */
    public synchronized List<Session> query() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        List<Session> list = parse(db.query("session", null, "s_owner_id=?",
                new String[]{String.valueOf(Constant.UID)}, null, null, "s_update_date DESC"));
        ChatDBManager chatDBManager = ChatDBManager.getInstance(mContext);
        for (Session session : list) {
            // Each session costs two chat queries plus a peer or group lookup, so the time grows
            // with the number of sessions.
            BaseChat last = chatDBManager.queryLastChat(session.getRoomId(), session.getRoomType(), session.getCompanyId());
            session.setDesc(getSessionDesc(mContext, last));
            session.setUnReadCount(chatDBManager.queryUnreadCount(session.getRoomId(), session.getRoomType(), session.getCompanyId()));
            // One-to-one rooms are keyed by the other user's id, so the room id serves as the
            // peer's uid.
            if (session.getRoomType() == Session.ROOM_TYPE_SINGLE) {
                session.setUserInfo(peer(session.getRoomId()));
            } else {
                session.setGroupChatInfo(group(session.getRoomId(), session.getRoomType(), session.getCompanyId()));
            }
        }
        return list;
    }

    /** a room's group, which is not a one-to-one room's: the company's (company id not 0), else the group's */
    GroupChatInfo group(int roomId, int roomType, int companyId) {
        // A nonzero company id wins over the room type, so any company room is named after the
        // company and uses the company id as its group id.
        if (companyId != 0) {
            return company(companyId);
        } else if (roomType == Session.ROOM_TYPE_GROUP || roomType == Session.ROOM_TYPE_COMPANY) {
            return GroupChatInfoDBManager.getInstance(mContext).queryByGroupId(roomId);
        }
        // Other room types with no company get null.
        return null;
    }

    /** a company's chat, by the company's name (as the chat names it) */
    private GroupChatInfo company(int companyId) {
        DBCompanyInfo companyInfo = CompanyDBManager.getInstance(mContext).queryByCompanyId(companyId);
        if (companyInfo == null) {
            return null;
        }
        // Only the group id and the name are filled in.
        GroupChatInfo info = new GroupChatInfo();
        info.setGroupId(companyId);
        info.setName(companyInfo.getName());
        return info;
    }

    /** a friend, a robot shared with the user or a robot of the user's companies, by its name there */
    UserInfo peer(int uid) {
        // Friends are checked first; the robot table is consulted only when no friend has this
        // uid.
        UserInfo userInfo = FriendDBManager.getInstance(mContext).queryAllByUid(uid);
        DBCompanyRobot robot = userInfo == null ? CompanyRobotDBManager.getInstance(mContext).queryByRobotId(uid) : null;
        if (robot != null) {
            // The robot's user info, or an empty one, gets the uid and takes the robot's name as
            // its remark.
            userInfo = robot.getUserInfo() != null ? robot.getUserInfo() : new UserInfo();
            userInfo.setUid(uid);
            userInfo.setRemark(robot.getName());
        }
        // Null when neither table has the uid.
        return userInfo;
    }

    public synchronized Session queryByRoomId(int roomId, int roomType, int companyId) {
        List<Session> list = parse(mDBHelper.getReadableDatabase().query("session", null, SQL_ROOM,
                room(roomId, roomType, companyId), null, null, null));
        return list.isEmpty() ? null : list.get(0);
    }

    /** whether the room has a session in any company */
    public synchronized boolean has(int roomId, int roomType) {
        Cursor cursor = mDBHelper.getReadableDatabase().query("session", new String[]{"s_id"},
                "s_owner_id=? and s_room_id=? and s_room_type=?",
                new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType)}, null, null, null);
        boolean has = cursor.getCount() > 0;
        cursor.close();
        return has;
    }

    /**
     * Stores the session of a room: its row is rewritten, or a new one inserted. Returns the row
     * id, -1 on failure.
     */
    public synchronized long update(Session session) {
        // Nothing is written without a signed-in user; callers get -1 instead.
        if (session == null || Constant.UID <= 0) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("s_owner_id", Constant.UID);
        values.put("s_room_id", session.getRoomId());
        values.put("s_room_type", session.getRoomType());
        values.put("s_company_id", session.getCompanyId());
        values.put("s_mute_notification", session.isMuteNotification() ? 1 : 0);
        values.put("s_drafts", session.getDrafts());
        values.put("s_remind", session.isRemind() ? 1 : 0);
        values.put("s_update_date", session.getUpdateDate());
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Looked up by room and company, so the same room id in two companies gives two rows.
        Session stored = queryByRoomId(session.getRoomId(), session.getRoomType(), session.getCompanyId());
        if (stored == null) {
            long id = db.insert("session", null, values);
            // The row id is cast to int; a failed insert's -1 is both stored and returned.
            session.setId((int) id);
            return id;
        }
        // Every column is rewritten from the session, so a session built with a null draft clears
        // the stored draft.
        db.update("session", values, "s_id=?", new String[]{String.valueOf(stored.getId())});
        session.setId(stored.getId());
        return stored.getId();
    }

    /**
     * Changes only the row of one room and company and returns the rows changed: 0 when there is
     * no session, and no row is created.
     */
    private long updateColumn(int roomId, int roomType, int companyId, ContentValues values) {
        return mDBHelper.getWritableDatabase().update("session", values, SQL_ROOM, room(roomId, roomType, companyId));
    }

    public synchronized long updateDrafts(int roomId, int roomType, int companyId, String drafts) {
        ContentValues values = new ContentValues();
        values.put("s_drafts", drafts);
        return updateColumn(roomId, roomType, companyId, values);
    }

    /**
     * Arguments come as room id, room type, flag, company id, with the company last as in
     * updateRemind.
     */
    public synchronized long updateMuteNotification(int roomId, int roomType, boolean isMute, int companyId) {
        ContentValues values = new ContentValues();
        values.put("s_mute_notification", isMute ? 1 : 0);
        return updateColumn(roomId, roomType, companyId, values);
    }

    public synchronized long updateRemind(int roomId, int roomType, boolean remind, int companyId) {
        ContentValues values = new ContentValues();
        values.put("s_remind", remind ? 1 : 0);
        return updateColumn(roomId, roomType, companyId, values);
    }

    /**
     * Removes only the session row; the room's messages stay in the chat table.
     */
    public synchronized long deleteByRoomId(int roomId, int roomType, int companyId) {
        return mDBHelper.getWritableDatabase().delete("session", SQL_ROOM, room(roomId, roomType, companyId));
    }

    /** all sessions of the signed-in user */
    public synchronized long clearAboutMe() {
        // Sessions owned by other users stay in the shared table.
        return mDBHelper.getWritableDatabase().delete("session", "s_owner_id=?", new String[]{String.valueOf(Constant.UID)});
    }
}
