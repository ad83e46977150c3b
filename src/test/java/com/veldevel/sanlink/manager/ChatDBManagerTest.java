package com.veldevel.sanlink.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.manager.db.ChatDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The chat table: a message is stored once per seq and type, a room reads back its newest
 * messages oldest first, and each signed-in user sees only their own rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDBManagerTest {

    private static BaseChat chat(int seq, long date, String data) {
        BaseChat chat = new BaseChat();
        chat.setRoomId(42);
        chat.setRoomType(1);
        chat.setFromId(42);
        chat.setSeq(seq);
        chat.setDate(date);
        chat.setData(data);
        chat.setType(100);
        return chat;
    }

    @Test
    public void storesAndReadsARoomsMessages() {
        ChatDBManager db = ChatDBManager.getInstance(RuntimeEnvironment.getApplication());
        Constant.UID = 7;
        db.update(chat(1, 1000, "one"));
        db.update(chat(2, 2000, "two"));
        db.update(chat(3, 3000, "three"));
        // the same message again (seq and type) replaces the stored one
        long id = db.update(chat(2, 2000, "two again"));

        List<BaseChat> newest = db.queryByRoomId(42, 1, 0, 2);
        assertEquals(2, newest.size());
        assertEquals(id, newest.get(0).getId());
        assertEquals("two again", newest.get(0).getData());
        assertEquals("three", newest.get(1).getData());
        assertEquals(3, db.queryUnreadCount(42, 1, 0));
        assertEquals(3, db.updateAllRead(42, 1, 0));
        assertEquals(0, db.queryUnreadCount(42, 1, 0));
        assertEquals(1, db.queryById(42, 1, 0, 2000, true).size());

        Constant.UID = 8;
        assertNull(db.queryLastChat(42, 1, 0));
        Constant.UID = 7;
        assertEquals("three", db.queryLastChat(42, 1, 0).getData());
    }
}
