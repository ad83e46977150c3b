package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldevel.net.ChatMessage;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.MessageJobsBase;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.app.main.message.session.notice.NoticeActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Sessions and notices: a friend's message that the server delivers shows as an unread session in
 * the message tab (and on the tab), opens the chat when tapped; the friend request sent before is
 * listed among the notices.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest extends MessageJobsBase {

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
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sessions.getAdapter().getItemCount() == 1
                        && "1".equals(((TextView) main.findViewById(R.id.tab_main_unread_count_1)).getText().toString());
            }
        });
        assertEquals("hi alice", ((TextView) row(sessions, 0, R.id.item_session_content_tv)).getText().toString());
        assertEquals(View.VISIBLE, row(sessions, 0, R.id.item_session_count_tv).getVisibility());
        click(row(sessions, 0));
        assertEquals(bob, started(ChatActivity.class).getIntExtra("room_id", 0));

        click(main, R.id.message_friend_tab_tv);
        RecyclerView contacts = main.findViewById(R.id.friend_refresh_rv);
        click(row(contacts, 1));
        NoticeActivity notices = launch(NoticeActivity.class);
        final RecyclerView list = notices.findViewById(R.id.notice_refresh_rv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        });
    }
}
