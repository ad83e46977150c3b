/*
 * Checks how ChatManager.parseChat turns a raw BaseChat, a type number plus JSON text, into a
 * typed chat, and that SessionPresenter.ComparatorSession puts the newest session first. The chat
 * and robotReply helpers build the raw chats that parseChat takes, so each assertion reads what a
 * given JSON shape becomes.
 */
package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldevel.sanlink.app.main.message.chat.ChatManager;
import com.veldevel.sanlink.app.main.message.session.SessionPresenter;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.RobotReplyChat;
import com.veldevel.sanlink.entity.chat.TextChat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules the chat and the session list rest on: how a message's data becomes the chat shown
 * (robot replies, the lock notice of an official account), and the order of the sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    private static BaseChat chat(int type, String data) {
        BaseChat chat = new BaseChat();
        chat.setType(type);
        chat.setData(data);
        return chat;
    }

    private static BaseChat robotReply(int engine, JSONObject initialData) throws Exception {
        // initialData goes in as a string, not a nested object, so the chat's data is JSON text
        // holding further JSON text that the parser must read in turn.
        return chat(25, new JSONObject().put("engine", engine).put("initialData", initialData.toString()).toString());
    }

    @Test
    public void robotRepliesByEngine() throws Exception {
        JSONObject day = new JSONObject().put("city", "Oslo").put("windLevel", "2").put("wind", "NE");
        String data = new JSONObject().put("result", new JSONArray().put(day)).toString();
        RobotReplyChat weather = (RobotReplyChat) ChatManager.parseChat(
                robotReply(0, new JSONObject().put("service", "weather").put("data", data)));
        assertEquals("xunfei_weather", weather.getReplyType());
        assertEquals("Oslo", weather.getXunfeiWeather().getCity());
        // The weather's wind joins windLevel and wind with a comma: "2" and "NE" give "2,NE".
        assertEquals("2,NE", weather.getXunfeiWeather().getWind());

        // a weather reply that found no day is still a robot reply, without a weather
        String noDay = new JSONObject().put("result", new JSONArray()).toString();
        RobotReplyChat empty = (RobotReplyChat) ChatManager.parseChat(
                robotReply(0, new JSONObject().put("service", "weather").put("data", noDay)));
        assertNull(empty.getXunfeiWeather());

        // A reply with no service field falls back to the unsupported reply type.
        RobotReplyChat unknown = (RobotReplyChat) ChatManager.parseChat(
                robotReply(0, new JSONObject().put("answer", "")));
        assertEquals("xunfei_unsupport", unknown.getReplyType());

        // a Baidu reply without a result is not a robot reply: the raw chat stays
        BaseChat raw = robotReply(1, new JSONObject());
        // Identity, not equality: when no robot reply can be made, parseChat hands back the very
        // object it was given.
        assertTrue(ChatManager.parseChat(raw) == raw);
    }

    @Test
    public void lockNoticeOfOfficialAccountBecomesText() {
        BaseChat lock = chat(5, "{\"pkg_name\":\"com.qihancloud.contact.mps.lock\",\"app_data\":{\"flag\":5}}");
        TextChat text = (TextChat) ChatManager.parseChat(lock);
        // parseChat changes the type of the chat passed in, not just the one it returns.
        assertEquals(100, lock.getType());
        assertEquals("机器人已上锁", text.getText());
        // Without app_data, and so without flag 5, the same package gives the unlocked text
        // instead of the locked one.
        TextChat unlocked = (TextChat) ChatManager.parseChat(chat(5, "{\"pkg_name\":\"com.qihancloud.contact.mps.lock\"}"));
        assertEquals("机器人已解锁", unlocked.getText());
        assertNull(ChatManager.parseChat(null));
    }

    @Test
    public void sessionsNewestFirst() {
        List<Session> sessions = new ArrayList<>();
        // The dates go in out of order, so the sort must move 30 to the front and 10 to the back.
        for (long date : Arrays.asList(20L, 30L, 10L)) {
            Session session = new Session();
            session.setUpdateDate(date);
            sessions.add(session);
        }
        Collections.sort(sessions, new SessionPresenter.ComparatorSession());
        assertEquals(30L, sessions.get(0).getUpdateDate());
        assertEquals(10L, sessions.get(2).getUpdateDate());
    }
}
