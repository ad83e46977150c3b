/*
 * Reads and writes the chat table through the shared DBHelper, scoping most queries to
 * Constant.UID and to one room given as room id, room type and company id (SQL_ROOM). Rows come
 * back through parse. It fills a BaseChat and attaches the sender from SessionDBManager.peer or,
 * for a group room outside a company, from the group's member list, then hands the chat to
 * ChatManager.parseChat for its typed subclass. Each public instance method is synchronized on the
 * single instance. update first looks for an existing row by id and then by seq, type and sender,
 * and only then chooses between insert and update.
 */
package com.veldevel.sanlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldevel.lib.util.DateUtil;
import com.veldevel.sanlink.app.main.message.chat.ChatManager;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.chat.BaseChat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat table: the messages of every room (a friend, a group, a robot ...) of the signed-in
 * user (c_owner_id = Constant.UID). A room is its id, its type and the company it belongs to.
 * Rows are read back as the typed chats that ChatManager.parseChat makes from them.
 */
public class ChatDBManager {

    /**
     * Volatile, so that the double-checked getInstance gives other threads a fully built manager.
     */
    private static volatile ChatDBManager mInstance;
    /** messages a "load more" brings */
    private static final int PAGE = 20;
    /**
     * Where clause for one room of the signed-in user; room() supplies its four arguments in this
     * order.
     */
    private static final String SQL_ROOM = "c_owner_id=? and c_room_id=? and c_room_type=? and c_company_id=?";

    /**
     * Application context from getInstance, which parse uses to build date texts.
     */
    private Context mContext;
    private DBHelper mDBHelper;
    private SessionDBManager mSessionDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;

    private ChatDBManager(Context context) {
        mContext = context;
        mDBHelper = DBHelper.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(context);
    }

    public static ChatDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ChatDBManager.class) {
                if (mInstance == null) {
                    // Keeps the application context so the singleton does not hold on to an
                    // activity; a null context is passed on as null.
                    mInstance = new ChatDBManager(context != null ? context.getApplicationContext() : null);
                }
            }
        }
        return mInstance;
    }

    /**
     * Argument array that matches SQL_ROOM's four placeholders: owner, room id, room type, company
     * id.
     */
    private static String[] room(int roomId, int roomType, int companyId) {
        return new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType),
                String.valueOf(companyId)};
    }

    /**
     * Maps each stored field of a chat to its column. c_id is left out, so insert lets the
     * database assign it and update keeps the row's id. The owner is the current Constant.UID, not
     * a value taken from the chat.
     */
    private ContentValues wrap(BaseChat chat) {
        ContentValues values = new ContentValues();
        values.put("c_owner_id", Constant.UID);
        values.put("c_room_id", chat.getRoomId());
        values.put("c_room_type", chat.getRoomType());
        values.put("c_company_id", chat.getCompanyId());
        values.put("c_from_id", chat.getFromId());
        values.put("c_to_id", chat.getToId());
        values.put("c_data", chat.getData());
        values.put("c_date", chat.getDate());
        values.put("c_type", chat.getType());
        values.put("c_seq", chat.getSeq());
        values.put("c_state", chat.getState());
        values.put("c_is_read", chat.isRead() ? 1 : 0);
        return values;
    }

    /**
     * Closes the cursor after reading all of its rows, so the caller must not use it afterwards.
     */
    private List<BaseChat> parse(Cursor cursor) {
        List<BaseChat> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            BaseChat chat = new BaseChat();
            chat.setId(cursor.getLong(cursor.getColumnIndex("c_id")));
            chat.setRoomId(cursor.getInt(cursor.getColumnIndex("c_room_id")));
            chat.setRoomType(cursor.getInt(cursor.getColumnIndex("c_room_type")));
            chat.setCompanyId(cursor.getInt(cursor.getColumnIndex("c_company_id")));
            chat.setFromId(cursor.getInt(cursor.getColumnIndex("c_from_id")));
            chat.setToId(cursor.getInt(cursor.getColumnIndex("c_to_id")));
            chat.setData(cursor.getString(cursor.getColumnIndex("c_data")));
            chat.setDate(cursor.getLong(cursor.getColumnIndex("c_date")));
            // The display text of the date is derived here from c_date; it is never stored.
            chat.setDateText(DateUtil.getTimeText(mContext, chat.getDate(), true));
            chat.setType(cursor.getInt(cursor.getColumnIndex("c_type")));
            chat.setSeq(cursor.getInt(cursor.getColumnIndex("c_seq")));
            chat.setState(cursor.getInt(cursor.getColumnIndex("c_state")));
            chat.setRead(cursor.getInt(cursor.getColumnIndex("c_is_read")) == 1);
            // The sender is looked up among friends and company robots first. Only when that
            // fails, in a group room with company id 0, is the room's member list tried, so
            // userInfo may stay null.
            chat.setUserInfo(mSessionDBManager.peer(chat.getFromId()));
            if (chat.getUserInfo() == null && chat.getRoomType() == Session.ROOM_TYPE_GROUP && chat.getCompanyId() == 0) {
                chat.setUserInfo(mGroupChatMemberDBManager.queryByUid(chat.getRoomId(), chat.getFromId()));
            }
            // The list holds the typed chat that parseChat returns, not the raw BaseChat.
            list.add(ChatManager.parseChat(chat));
        }
        cursor.close();
        return list;
    }

    private List<BaseChat> query(String where, String[] args, String order, String limit) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Null columns read every column, which parse needs for its getColumnIndex lookups.
        return parse(db.query("chat", null, where, args, null, null, order, limit));
    }

    private BaseChat first(List<BaseChat> list) {
        // Null for an empty list, so the single-row lookups return null when nothing matches.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Stores a chat: the row of its id, or else of its seq and type in its room, is rewritten;
     * a new chat is inserted and gets its id. Returns the row id, -1 on failure.
     */
    public synchronized long update(BaseChat chat) {
        // Nothing is stored without a signed-in user (UID above 0); callers get -1 instead.
        if (chat == null || Constant.UID <= 0) {
            return -1;
        }
        BaseChat stored = chat.getId() > 0 ? queryById(chat.getId()) : null;
        // A chat with no stored row but a nonzero seq is matched by seq, type and sender in its
        // room. A second chat with the same three values then rewrites the first row instead of
        // adding one. With seq 0 this step is skipped.
        if (stored == null && chat.getSeq() != 0) {
            stored = queryBySeqType(chat);
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        if (stored == null) {
            long id = db.insert("chat", null, wrap(chat));
            // The new row id, or -1 if SQLite's insert failed, is written back onto the chat.
            chat.setId(id);
            return id;
        }
        // Every column is rewritten from the chat, so fields left unset on it overwrite the stored
        // values.
        chat.setId(stored.getId());
        db.update("chat", wrap(chat), "c_id=?", new String[]{String.valueOf(stored.getId())});
        return stored.getId();
    }

    /**
     * Inserts without the seq match that update performs, so the same message stored twice gets
     * two rows.
     */
    public synchronized long insert(BaseChat chat) {
        if (chat == null || Constant.UID <= 0) {
            return -1;
        }
        long id = mDBHelper.getWritableDatabase().insert("chat", null, wrap(chat));
        chat.setId(id);
        return id;
    }

    public synchronized BaseChat queryById(long id) {
        // Only the signed-in user's rows match; an id that belongs to another owner returns null.
        return first(query("c_owner_id=? and c_id=?", new String[]{String.valueOf(Constant.UID), String.valueOf(id)}, null, null));
    }

    /** the same message (seq and type) from the same sender in the same room */
    public synchronized BaseChat queryBySeqType(BaseChat chat) {
        return first(query(SQL_ROOM + " and c_seq=? and c_type=? and c_from_id=?",
                new String[]{String.valueOf(Constant.UID), String.valueOf(chat.getRoomId()), String.valueOf(chat.getRoomType()),
                        String.valueOf(chat.getCompanyId()), String.valueOf(chat.getSeq()), String.valueOf(chat.getType()),
                        String.valueOf(chat.getFromId())}, null, null));
    }

    /**
     * The newest limit messages of a room (all of them for limit 0 or less), oldest first.
     */
    public synchronized List<BaseChat> queryByRoomId(int roomId, int roomType, int companyId, int limit) {
        // Takes the newest rows by sorting descending and limiting, then reverses them. For limit
        // 3 over rows dated 1 to 5, it reads 5, 4, 3 and returns 3, 4, 5. c_id breaks ties between
        // equal dates.
        List<BaseChat> list = query(SQL_ROOM, room(roomId, roomType, companyId), "c_date DESC, c_id DESC",
                limit > 0 ? String.valueOf(limit) : null);
        Collections.reverse(list);
        return list;
    }

    /**
     * The page of messages just older than date (older = true) or just newer, oldest first.
     */
    public synchronized List<BaseChat> queryById(int roomId, int roomType, int companyId, long date, boolean older) {
        List<String> args = new ArrayList<>();
        Collections.addAll(args, room(roomId, roomType, companyId));
        args.add(String.valueOf(date));
        // Older pages sort descending so that LIMIT keeps the rows nearest to date, and are then
        // reversed; newer pages already come ascending. Both bounds are strict, so a row dated
        // exactly date is in neither page.
        List<BaseChat> list = query(SQL_ROOM + (older ? " and c_date<?" : " and c_date>?"), args.toArray(new String[0]),
                older ? "c_date DESC, c_id DESC" : "c_date ASC, c_id ASC", String.valueOf(PAGE));
        if (older) {
            Collections.reverse(list);
        }
        return list;
    }

    public synchronized List<BaseChat> queryChatByType(int roomId, int roomType, int companyId, int type) {
        List<String> args = new ArrayList<>();
        Collections.addAll(args, room(roomId, roomType, companyId));
        args.add(String.valueOf(type));
        // Returns every matching row, oldest first, with no limit.
        return query(SQL_ROOM + " and c_type=?", args.toArray(new String[0]), "c_date ASC, c_id ASC", null);
    }

    /** the newest message of the room whose data is content, in any company */
    public synchronized BaseChat queryChatByContent(int roomId, int roomType, String content) {
        // Matches c_data exactly, not by substring.
        return first(query("c_owner_id=? and c_room_id=? and c_room_type=? and c_data=?",
                new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType), content},
                "c_date DESC, c_id DESC", "1"));
    }

    public synchronized BaseChat queryLastChat(int roomId, int roomType, int companyId) {
        return first(query(SQL_ROOM, room(roomId, roomType, companyId), "c_date DESC, c_id DESC", "1"));
    }

    public synchronized int queryUnreadCount(int roomId, int roomType, int companyId) {
        // Counts by fetching the ids of unread rows and taking the cursor's row count.
        Cursor cursor = mDBHelper.getReadableDatabase().query("chat", new String[]{"c_id"}, SQL_ROOM + " and c_is_read=0",
                room(roomId, roomType, companyId), null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** the newest message of each room of a room type, newest room first */
    public synchronized List<BaseChat> querySessionByChat(int roomType, int companyId) {
        // Picks each room's row with the largest c_id, which is the last one inserted and not
        // necessarily the one with the latest c_date. The outer query then orders those rows by
        // date.
        return query("c_id in (select max(c_id) from chat where c_owner_id=? and c_room_type=? and c_company_id=? group by c_room_id)",
                new String[]{String.valueOf(Constant.UID), String.valueOf(roomType), String.valueOf(companyId)},
                "c_date DESC", null);
    }

    /** text messages (type 0) of every room whose data holds key, newest first: the 15 from the position */
    public synchronized List<BaseChat> queryByKey(String key, int position) {
        // The key goes into the LIKE pattern as given, so % and _ in it act as wildcards. The
        // limit position,15 skips position rows: position 30 returns rows 31 to 45.
        List<BaseChat> list = query("c_owner_id=? and c_type=0 and c_data like ?", new String[]{String.valueOf(Constant.UID), "%" + key + "%"},
                "c_date DESC", position + ",15");
        // a line's group as its session's
        for (BaseChat chat : list) {
            // One-to-one rows keep the sender info from parse; the others also get their group or
            // company info.
            if (chat.getRoomType() != Session.ROOM_TYPE_SINGLE) {
                chat.setGroupChatInfo(mSessionDBManager.group(chat.getRoomId(), chat.getRoomType(), chat.getCompanyId()));
            }
        }
        return list;
    }

    public synchronized long updateAllRead(int roomId, int roomType, int companyId) {
        ContentValues values = new ContentValues();
        values.put("c_is_read", 1);
        // Returns the number of rows changed; rows already read are not counted.
        return mDBHelper.getWritableDatabase().update("chat", values, SQL_ROOM + " and c_is_read=0",
                room(roomId, roomType, companyId));
    }

    public synchronized long updateData(int roomId, int roomType, long id, String data) {
        ContentValues values = new ContentValues();
        values.put("c_data", data);
        return updateRow(roomId, roomType, id, values);
    }

    public synchronized long updateState(int roomId, int roomType, long id, int state) {
        ContentValues values = new ContentValues();
        values.put("c_state", state);
        return updateRow(roomId, roomType, id, values);
    }

    /**
     * Matches by owner, room id, room type and row id, but not company. A row id from another room
     * changes nothing and returns 0.
     */
    private long updateRow(int roomId, int roomType, long id, ContentValues values) {
        return mDBHelper.getWritableDatabase().update("chat", values, "c_owner_id=? and c_room_id=? and c_room_type=? and c_id=?",
                new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType), String.valueOf(id)});
    }

    public synchronized long delete(long id) {
        // Returns the number of rows deleted, which is 0 when the id does not belong to the
        // signed-in user.
        return mDBHelper.getWritableDatabase().delete("chat", "c_owner_id=? and c_id=?",
                new String[]{String.valueOf(Constant.UID), String.valueOf(id)});
    }

    public synchronized long deleteByRoomId(int roomId, int roomType, int companyId) {
        return mDBHelper.getWritableDatabase().delete("chat", SQL_ROOM, room(roomId, roomType, companyId));
    }

    /** the one-to-one messages between the two users in a company; returns the rows deleted */
    public synchronized int deleteChatRecord(int ownId, int friendId, int companyId) {
        // Uses ownId as the owner column instead of Constant.UID, and fixes the room type at 1, so
        // only ownId's rows with room id friendId in that company are deleted.
        return mDBHelper.getWritableDatabase().delete("chat", SQL_ROOM,
                new String[]{String.valueOf(ownId), String.valueOf(friendId), "1", String.valueOf(companyId)});
    }

    /** all messages of the signed-in user */
    public synchronized long clearAboutMe() {
        // Rows owned by other users stay in the shared table.
        return mDBHelper.getWritableDatabase().delete("chat", "c_owner_id=?", new String[]{String.valueOf(Constant.UID)});
    }
}
