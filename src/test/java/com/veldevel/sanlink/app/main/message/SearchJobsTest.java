package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.MessageJobsBase;
import com.veldevel.sanlink.app.main.message.friend.detail.FriendDetailActivity;
import com.veldevel.sanlink.app.main.message.search.SearchActivity;
import com.veldevel.sanlink.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Search from the message tab: a friend's name finds the friend, whose details open from the hit.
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
        click(main, R.id.tab_main_1);
        click(main, R.id.message_search_iv);
        SearchActivity search = launch(SearchActivity.class);
        TextView text = search.findViewById(R.id.search_et);
        text.setText("bob" + n);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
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
    }
}
