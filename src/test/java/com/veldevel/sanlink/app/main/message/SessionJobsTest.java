package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.veldevel.net.ChatMessage;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.MessageJobsBase;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.app.main.message.session.notice.NoticeActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.manager.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Sessions and notices: a friend's message that the server delivers shows as an unread session in
 * the message tab (and on the tab), after the unread news that he took the friend request, and
 * opens the chat when tapped; the notices session opens the notices, which list the friend request
 * sent before.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest extends MessageJobsBase {

    @SuppressWarnings("unchecked")
    @Test
    public void deliveredMessageIsAnUnreadSessionAndRequestANotice() throws Exception {
        String n = unique();
        int bob = seedAccount("bob" + n, "135" + n + "00", "abc123");
        final MainActivity main = startSignedIn("alice" + n);
        befriend(bob);
        click(main, R.id.tab_main_1);

        ChatMessage message = new ChatMessage(bob, 0, (int) (System.currentTimeMillis() / 1000) + 5,
                Constant.UID, 0, 0, 0, 0, 0, 0, null, "hi alice".getBytes("UTF-8"), 7, 0);
        DataManager.getInstance(app).recvHandler(23, 0, message, 0);
        final RecyclerView sessions = main.findViewById(R.id.message_session_rv);
        // the chat with the friend, unread, and the notices of the friend request (the list, refreshed)
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sessions.getAdapter().getItemCount() == 2
                        && "2".equals(((TextView) main.findViewById(R.id.tab_main_unread_count_1)).getText().toString())
                        && position(sessions, R.id.item_session_content_tv, "hi alice") >= 0;
            }
        });
        List<Session> list = ((BaseAdapter<Session>) sessions.getAdapter()).getList();
        int chat = list.get(0).getRoomId() == bob ? 0 : 1;
        assertEquals(Session.ROOM_TYPE_NOTICE, list.get(1 - chat).getRoomType());
        assertEquals("hi alice", ((TextView) row(sessions, chat, R.id.item_session_content_tv)).getText().toString());
        assertEquals("2", ((TextView) row(sessions, chat, R.id.item_session_count_tv)).getText().toString());
        click(row(sessions, chat));
        assertEquals(bob, started(ChatActivity.class).getIntExtra("room_id", 0));

        click(row(sessions, 1 - chat));
        NoticeActivity notices = launch(NoticeActivity.class);
        final RecyclerView noticeList = notices.findViewById(R.id.notice_refresh_rv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noticeList.getAdapter() != null && noticeList.getAdapter().getItemCount() == 1;
            }
        });
    }
}
