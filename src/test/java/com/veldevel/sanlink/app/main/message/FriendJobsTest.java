package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.net.BaseAccount;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestBeFriend;
import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.MessageJobsBase;
import com.veldevel.sanlink.app.main.message.chat.zhiyin.ZhiyinActivity;
import com.veldevel.sanlink.app.main.message.friend.add.AddFriendActivity;
import com.veldevel.sanlink.app.main.message.friend.detail.FriendDetailActivity;
import com.veldevel.sanlink.app.main.message.friend.detail.more.FriendSettingActivity;
import com.veldevel.sanlink.app.main.message.friend.search.SearchFriendActivity;
import com.veldevel.sanlink.app.main.message.session.notice.NoticeActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.db.FriendDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * Friends: add a friend found by account search from the message tab's "+" (he takes the request
 * on his phone), see the friend in the refreshed contacts, open the friend's details and set a
 * remark (the details' "More" opens his settings too; "Clear chat history" shows on the
 * assistant's details only, and the assistant's profile, from its avatar in its chat, offers none
 * of a friend's actions); a request sent from another phone shows
 * in the new friends' notices and is accepted, and both then list each other (neither lists
 * himself).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest extends MessageJobsBase {

    @Test
    public void addSearchedFriendThenSetRemark() throws Exception {
        String n = unique();
        final int bob = seedAccount("bob" + n, "137" + n + "00", "abc123");
        MainActivity main = startSignedIn("alice" + n);
        click(main, R.id.tab_main_1);
        click(main, R.id.message_more_iv);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_message_more_add_layout));
        AddFriendActivity add = launch(AddFriendActivity.class);
        click(add, R.id.add_friend_search_tv);

        SearchFriendActivity search = launch(SearchFriendActivity.class);
        TextView searchEt = search.findViewById(R.id.search_friend_et);
        searchEt.setText("bob" + n);
        searchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView found = search.findViewById(R.id.search_friend_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found.getAdapter() != null && found.getAdapter().getItemCount() == 1;
            }
        });
        click(row(found, 0, R.id.item_search_friend_add_btn));
        started(MainActivity.class);
        JobsSupport.acceptRequests("bob" + n, "abc123");
        // the contacts list, pulled to refresh, brings the new friend from the server
        click(main, R.id.message_friend_tab_tv);
        ((PullRefreshLayout) main.findViewById(R.id.friend_refresh_layout)).postRefresh(false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FriendDBManager.getInstance(app).queryByUid(bob, app) != null;
            }
        });

        UserInfo friend = FriendDBManager.getInstance(app).queryByUid(bob, app);
        FriendDetailActivity.startActivity(main, friend);
        final FriendDetailActivity detail = launch(FriendDetailActivity.class);
        // a friend's profile has no "Clear chat history" (that clears the assistant's chat); its
        // "More" shows, as the remark row does, and opens the friend's settings, as that row does
        assertEquals(View.GONE, detail.findViewById(R.id.chat_detail_clear_tv).getVisibility());
        waitFor(() -> detail.findViewById(R.id.header_right).getVisibility() == View.VISIBLE);
        click(detail, R.id.header_right);
        started(FriendSettingActivity.class);
        click(detail, R.id.friend_remark_set_rl);
        final FriendSettingActivity setting = launch(FriendSettingActivity.class);
        ((TextView) setting.findViewById(R.id.friend_setting_remark_et)).setText("Bobby");
        click(setting, R.id.header_right);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return setting.isFinishing();
            }
        });
        assertEquals("Bobby", FriendDBManager.getInstance(app).queryByUid(bob, app).getRemark());

        // the assistant's profile has "Clear chat history"
        final int assistant = assistant();
        befriend(assistant);
        FriendDetailActivity.startActivity(main, FriendDBManager.getInstance(app).queryByUid(assistant, app));
        assertEquals(View.VISIBLE, launch(FriendDetailActivity.class).findViewById(R.id.chat_detail_clear_tv).getVisibility());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void assistantsProfileOffersNoFriendActions() throws Exception {
        MainActivity main = startSignedIn("alice" + unique());
        click(main, R.id.tab_main_1);
        RecyclerView sessions = main.findViewById(R.id.message_session_rv);
        waitFor(() -> session(sessions, s -> s.getRoomType() == Session.ROOM_TYPE_ZHIYIN) >= 0);
        click(row(sessions, session(sessions, s -> s.getRoomType() == Session.ROOM_TYPE_ZHIYIN)));
        ZhiyinActivity chat = launch(ZhiyinActivity.class);
        RecyclerView messages = chat.findViewById(R.id.chat_refresh_rv);
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1);
        // the assistant answers "FAQ"; its avatar there opens its profile (uid -3), which offers
        // no more, message, video, add or remark
        click(chat, R.id.chat_faq_tv);
        waitFor(() -> messages.getAdapter().getItemCount() == 2);
        click(row(messages, 1, R.id.chat_avatar_iv));
        FriendDetailActivity detail = launch(FriendDetailActivity.class);
        for (int id : new int[]{R.id.header_right, R.id.friend_detail_send_tv, R.id.friend_detail_video_tv,
                R.id.friend_detail_add_tv, R.id.friend_remark_set_rl}) {
            assertEquals(View.GONE, detail.findViewById(id).getVisibility());
        }
    }

    /** The assistant's account, "zhiyin": the one on the server, made if there is none yet. */
    private static int assistant() {
        BaseAccount base = new BaseAccount();
        base.setAccount("zhiyin");
        return NetApi.getInstance().onCheckAccount(base) == 0 ? seedAccount("zhiyin", "13700000000", "abc123")
                : NetApi.getInstance().onGetAccountUId(base).getUid();
    }

    @Test
    public void requestFromAnotherPhoneIsAcceptedInNotices() throws Exception {
        String n = unique();
        final int bob = seedAccount("bob" + n, "138" + n + "00", "abc123");
        MainActivity main = startSignedIn("alice" + n);
        final int alice = Constant.UID;
        RequestBeFriend request = new RequestBeFriend();
        request.setUid(alice);
        NetApi api = NetApi.getInstance();
        assertEquals(0, api.onOtherPhone("bob" + n, "abc123", null, () -> api.onRequestBeFriend(request, 0)));

        // contacts, new friends: bob's request, accepted there
        click(main, R.id.tab_main_1);
        click(main, R.id.message_friend_tab_tv);
        RecyclerView contacts = main.findViewById(R.id.friend_refresh_rv);
        // the contacts come from the phone's store on a thread of their own
        waitFor(() -> contacts.getAdapter() != null);
        click(row(contacts, 1));
        NoticeActivity notices = launch(NoticeActivity.class);
        RecyclerView rows = notices.findViewById(R.id.notice_refresh_rv);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1
                && row(rows, 0, R.id.item_notice_state_btn).getVisibility() == View.VISIBLE);
        click(row(rows, 0, R.id.item_notice_state_btn));
        waitFor(() -> lists(main, bob));
        assertFalse(lists(main, alice));

        MainActivity bobs = signInAgain(main, "bob" + n);
        click(bobs, R.id.tab_main_1);
        click(bobs, R.id.message_friend_tab_tv);
        ((PullRefreshLayout) bobs.findViewById(R.id.friend_refresh_layout)).postRefresh(false);
        waitFor(() -> lists(bobs, alice));
        assertFalse(lists(bobs, bob));
    }

    /** Whether the contacts list of the main screen shows the account (none before it is loaded). */
    private static boolean lists(MainActivity main, int uid) {
        BaseAdapter<?> contacts = (BaseAdapter<?>) ((RecyclerView) main.findViewById(R.id.friend_refresh_rv)).getAdapter();
        for (Object o : contacts == null ? java.util.Collections.emptyList() : contacts.getList()) {
            if (o instanceof UserInfo && ((UserInfo) o).getUid() == uid) {
                return true;
            }
        }
        return false;
    }
}
