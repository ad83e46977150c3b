package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.MessageJobsBase;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.app.main.message.chat.detail.ChatDetailActivity;
import com.veldevel.sanlink.app.main.message.chat.detail.groupqrcode.GroupQRCodeActivity;
import com.veldevel.sanlink.app.main.message.friend.select.SelectFriendActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.TextChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Chat: a text to a friend is shown and stored (a new chat screen loads it); a group made of two
 * friends from the group pick opens its chat, where a text is shown too, and its details its QR code;
 * a text to a friend who is signed out reaches him when he signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends MessageJobsBase {

    /** Sends the text from the chat screen and waits until the screen shows it. */
    static void send(final ChatActivity chat, final String text) throws Exception {
        ((TextView) chat.findViewById(R.id.chat_content_et)).setText(text);
        click(chat, R.id.chat_send_iv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(chat, text);
            }
        });
    }

    static boolean shows(ChatActivity chat, String text) {
        if (chat.getList() != null) {
            for (BaseChat c : chat.getList()) {
                if (c instanceof TextChat && text.equals(((TextChat) c).getText())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void textToFriendAndToNewGroup() throws Exception {
        String n = unique();
        int bob = seedAccount("bob" + n, "136" + n + "00", "abc123");
        int carol = seedAccount("carol" + n, "136" + n + "01", "abc123");
        MainActivity main = startSignedIn("alice" + n);
        befriend(bob, carol);

        ChatActivity.startActivity(main, bob, 1);
        send(launch(ChatActivity.class), "hello bob");
        ChatActivity.startActivity(main, bob, 1);
        final ChatActivity again = launch(ChatActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(again, "hello bob");
            }
        });

        SelectFriendActivity.startActivity(main, 0, SelectFriendActivity.TYPE_CREATE);
        SelectFriendActivity select = launch(SelectFriendActivity.class);
        RecyclerView friends = select.findViewById(R.id.select_friend_rv);
        assertEquals(2, friends.getAdapter().getItemCount());
        click(row(friends, 0, R.id.item_select_friend_layout));
        click(row(friends, 1, R.id.item_select_friend_layout));
        shadowOf(app).clearNextStartedActivities();
        click(select, R.id.select_friend_confirm_tv);
        ChatActivity group = launch(ChatActivity.class);
        assertEquals(2, group.getRoomType());
        send(group, "hello group");

        // the group's details open its QR code: the server's join code, with the day it ends
        click(group, R.id.header_right_iv);
        final ChatDetailActivity detail = launch(ChatDetailActivity.class);
        final android.content.Intent[] qrcode = new android.content.Intent[1];
        waitFor(() -> detail.findViewById(R.id.chat_detail_group_qrcode_layout).performClick()
                && (qrcode[0] = JobsSupport.findStarted(app, GroupQRCodeActivity.class)) != null);
        final GroupQRCodeActivity code = Robolectric.buildActivity(GroupQRCodeActivity.class, qrcode[0]).setup().get();
        waitFor(() -> ((android.widget.ImageView) code.findViewById(R.id.group_qrcode_iv)).getDrawable() != null
                && ((TextView) code.findViewById(R.id.group_qrcode_tip_tv)).getText().length() > 0);
    }

    /**
     * A text to a friend who is not signed in reaches his session list when he signs in again on
     * his phone, which knows the sender as a friend from before.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void textToAFriendAwayIsHandedOverAtHisSignIn() throws Exception {
        String n = unique();
        final int alice = seedAccount("alice" + n, "137" + n + "00", "abc123");
        MainActivity main = startSignedIn("bob" + n);
        int bob = Constant.UID;
        befriend(alice);
        main = signInAgain(main, "alice" + n);
        befriend(bob);
        ChatActivity.startActivity(main, bob, 1);
        send(launch(ChatActivity.class), "while you were away");

        main = signInAgain(main, "bob" + n);
        click(main, R.id.tab_main_1);
        final RecyclerView sessions = main.findViewById(R.id.message_session_rv);
        waitFor(() -> {
            List<Session> list = ((BaseAdapter<Session>) sessions.getAdapter()).getList();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getRoomId() == alice) {
                    return "while you were away".equals(((TextView) row(sessions, i, R.id.item_session_content_tv))
                            .getText().toString());
                }
            }
            return false;
        });
    }
}
