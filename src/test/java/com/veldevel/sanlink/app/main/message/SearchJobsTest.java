package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.veldevel.net.NetApi;
import com.veldevel.net.UpdateGroupInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.MessageJobsBase;
import com.veldevel.sanlink.app.common.file.FileSystemActivity;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.app.main.message.friend.detail.FriendDetailActivity;
import com.veldevel.sanlink.app.main.message.friend.select.SelectFriendActivity;
import com.veldevel.sanlink.app.main.message.search.SearchActivity;
import com.veldevel.sanlink.app.main.message.search.SearchAdapter;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.FileChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Search from the message tab: a friend's name finds the friend, whose details open from the hit;
 * a word in a text line and a sent file's name finds the text line alone; a word that a member
 * wrote in a group finds his line, named after the group; a company's line opens the team's chat;
 * the list's end adds each kind's rows not shown, also for a second word searched in the same screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends MessageJobsBase {

    @Test
    public void searchFindsFriend() throws Exception {
        String n = unique();
        int bob = seedAccount("bob" + n, "133" + n + "00", "abc123");
        int carol = seedAccount("carol" + n, "133" + n + "01", "abc123");
        MainActivity main = startSignedIn("alice" + n);
        befriend(bob, carol);
        SearchActivity search = search(main, "bob" + n);
        TextView text = search.findViewById(R.id.search_et);
        final RecyclerView hits = search.findViewById(R.id.search_refresh_rv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hits.getAdapter() != null && hits.getAdapter().getItemCount() == 1;
            }
        });
        click(row(hits, 0, R.id.item_friend_layout));
        UserInfo shown = started(FriendDetailActivity.class).getParcelableExtra("user_info");
        assertEquals(bob, shown.getUid());

        // a text and a file to him whose name holds a word: the search lists the text line alone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File agenda = new File(main.getCacheDir(), "agenda" + n + ".txt");
        Files.write(agenda.toPath(), "monday".getBytes());
        ChatActivity.startActivity(main, bob, 1);
        final ChatActivity chat = launch(ChatActivity.class);
        ChatJobsTest.send(chat, "the agenda" + n + " is ready");
        click(chat, R.id.chat_more_file_iv);
        shadowOf(chat).receiveResult(started(FileSystemActivity.class), Activity.RESULT_OK, new Intent().putExtra("path", agenda.getPath()));
        waitFor(() -> chat.getList().stream().anyMatch(c -> c instanceof FileChat && c.getState() == 2));
        text.setText("agenda" + n);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> hits.getAdapter().getItemViewType(0) == SearchAdapter.TYPE_SESSION && hits.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, hits.getAdapter().getItemCount());

        // in a group of both, which bob names "Garden club" on his phone, he writes a word: its hit names the group
        click(main, R.id.message_more_iv);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_message_more_group_layout));
        SelectFriendActivity select = launch(SelectFriendActivity.class);
        RecyclerView friends = select.findViewById(R.id.select_friend_rv);
        click(row(friends, 0, R.id.item_select_friend_layout));
        click(row(friends, 1, R.id.item_select_friend_layout));
        shadowOf(app).clearNextStartedActivities();
        click(select, R.id.select_friend_confirm_tv);
        final ChatActivity group = launch(ChatActivity.class);
        final NetApi api = NetApi.getInstance();
        final UpdateGroupInfo rename = new UpdateGroupInfo();
        rename.setGroupId(group.getRoomId());
        rename.setType(1);
        rename.setValue("Garden club" + n);
        final byte[] line = ("see you Thursday" + n).getBytes();
        api.onOtherPhone("bob" + n, "abc123", null, () -> {
            api.updateGroupInfo(rename, 1);
            api.onSendMessage(group.getRoomId(), line, line.length, 0, 2, 0, "0", 0);
        });
        waitFor(() -> ("Garden club" + n).equals(text(group, R.id.chat_name_tv)) && ChatJobsTest.shows(group, "see you Thursday" + n));
        text.setText("Thursday" + n);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> hits.getAdapter().getItemViewType(0) == SearchAdapter.TYPE_SESSION && hits.findViewHolderForAdapterPosition(0) != null
                && ("see you Thursday" + n).equals(((TextView) row(hits, 0, R.id.item_session_content_tv)).getText().toString()));
        assertEquals("Garden club" + n, ((TextView) row(hits, 0, R.id.item_session_name_tv)).getText().toString());
    }

    @Test
    public void searchOpensCompanyLineInTeamChat() throws Exception {
        // bob, a member of her company, writes a word in its chat; her sessions list it
        final String n = unique();
        int bob = seedAccount("bob" + n, "134" + n + "00", "abc123");
        MainActivity main = startSignedIn("alice" + n);
        final int company = CompanyJobsTest.company(n, bob);
        final NetApi api = NetApi.getInstance();
        final byte[] line = ("Thursday" + n + " stock count").getBytes();
        api.onOtherPhone("bob" + n, "abc123", null,
                () -> api.onSendMessage(0, line, line.length, 0, 2, 3, String.valueOf(company), 0));
        click(main, R.id.tab_main_1);
        final RecyclerView sessions = main.findViewById(R.id.message_session_rv);
        waitFor(() -> session(sessions, s -> s.getCompanyId() == company) >= 0);

        // the search's hit for the word opens the team's chat with the line
        SearchActivity search = search(main, "Thursday" + n);
        final RecyclerView hits = search.findViewById(R.id.search_refresh_rv);
        waitFor(() -> hits.getAdapter() != null && hits.findViewHolderForAdapterPosition(0) != null);
        click(row(hits, 0));
        final ChatActivity chat = launch(ChatActivity.class);
        waitFor(() -> ChatJobsTest.shows(chat, "Thursday" + n + " stock count"));
        assertEquals(company, chat.getCompanyId());
    }

    @Test
    public void searchListEndAddsOnlyLinesNotShown() throws Exception {
        // more lines hold the word than a page of the search shows
        String n = unique();
        int bob = seedAccount("bob" + n, "133" + n + "00", "abc123");
        MainActivity main = startSignedIn("alice" + n);
        befriend(bob);
        ChatActivity chat = send17(main, bob, "budget" + n + " line ");
        SearchActivity search = search(main, "budget" + n);
        final RecyclerView hits = search.findViewById(R.id.search_refresh_rv);
        waitFor(() -> hits.getAdapter() != null && hits.findViewHolderForAdapterPosition(0) != null);
        final int shown = hits.getAdapter().getItemCount();

        // scrolled to its end, the list adds the lines not shown, each once
        hits.scrollBy(0, 100000);
        waitFor(() -> hits.getAdapter().getItemCount() > shown);
        assertEquals(17, hits.getAdapter().getItemCount());
        Set<String> lines = new HashSet<>();
        for (int i = 0; i < 17; i++) {
            hits.scrollToPosition(i);
            lines.add(((TextView) row(hits, i, R.id.item_session_content_tv)).getText().toString());
        }
        assertEquals(17, lines.size());

        // its end reached once more finds no more; a screen back up, a second word searched there shows
        // its first page from the top, and its end adds its rest
        hits.scrollToPosition(0);
        waitFor(() -> hits.canScrollVertically(1));
        hits.scrollBy(0, 100000);
        waitFor(() -> ReflectionHelpers.<Boolean>getField(search.findViewById(R.id.search_refresh_layout), "mNoMore"));
        hits.scrollBy(0, -hits.getHeight());
        for (int i = 0; i < 17; i++) {
            ChatJobsTest.send(chat, "picnic" + n + " line " + i);
        }
        TextView text = search.findViewById(R.id.search_et);
        text.setText("picnic" + n);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> hits.getAdapter().getItemCount() == 15);
        assertEquals(0, ((LinearLayoutManager) hits.getLayoutManager()).findFirstVisibleItemPosition());
        hits.scrollBy(0, 100000);
        waitFor(() -> hits.getAdapter().getItemCount() > 15);
        assertEquals(17, hits.getAdapter().getItemCount());
    }

    @Test
    public void searchListEndWithFriendAddsEveryLine() throws Exception {
        // the friend's name holds the word, as do 17 lines to him: the first page shows 15 lines and him
        String n = unique();
        int friend = seedAccount("bench" + n + "keeper", "133" + n + "00", "abc123");
        MainActivity main = startSignedIn("alice" + n);
        befriend(friend);
        send17(main, friend, "Paint the bench" + n + " ");
        SearchActivity search = search(main, "bench" + n);
        final RecyclerView hits = search.findViewById(R.id.search_refresh_rv);
        waitFor(() -> hits.getAdapter() != null && hits.getAdapter().getItemCount() == 16 && hits.findViewHolderForAdapterPosition(0) != null);

        // scrolled to its end, the list adds the two lines not shown: every line shows once, and the friend
        hits.scrollBy(0, 100000);
        waitFor(() -> hits.getAdapter().getItemCount() > 16);
        assertEquals(18, hits.getAdapter().getItemCount());
        Set<String> lines = new HashSet<>();
        for (int i = 0; i < 18; i++) {
            hits.scrollToPosition(i);
            if (hits.getAdapter().getItemViewType(i) == SearchAdapter.TYPE_SESSION) {
                lines.add(((TextView) row(hits, i, R.id.item_session_content_tv)).getText().toString());
            }
        }
        assertEquals(17, lines.size());
    }

    /** Opens the chat with the friend and sends him 17 lines, the text and each line's number. */
    private ChatActivity send17(MainActivity main, int friend, String text) throws Exception {
        ChatActivity.startActivity(main, friend, 1);
        ChatActivity chat = launch(ChatActivity.class);
        for (int i = 0; i < 17; i++) {
            ChatJobsTest.send(chat, text + i);
        }
        return chat;
    }

    /** Opens the search from the message tab and searches the word. */
    private SearchActivity search(MainActivity main, String word) throws Exception {
        click(main, R.id.tab_main_1);
        click(main, R.id.message_search_iv);
        SearchActivity search = launch(SearchActivity.class);
        TextView text = search.findViewById(R.id.search_et);
        text.setText(word);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }
}
