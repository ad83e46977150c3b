package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldevel.net.ChatMessage;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.MessageJobsBase;
import com.veldevel.sanlink.app.main.message.chat.video.VideoActivity;
import com.veldevel.sanlink.app.main.message.friend.detail.FriendDetailActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * A video call: calling a friend (video) from the friend's details goes out to the friend; when
 * the friend answers, the call is in progress, its clock runs and the friend's video shows.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest extends MessageJobsBase {

    @Test
    public void callFriendWhoAnswers() throws Exception {
        String n = unique();
        int bob = seedAccount("bob" + n, "134" + n + "00", "abc123");
        MainActivity main = startSignedIn("alice" + n);
        befriend(bob);
        FriendDetailActivity.startActivity(main, FriendDBManager.getInstance(app).queryByUid(bob, app));
        click(launch(FriendDetailActivity.class), R.id.friend_detail_video_tv);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_video_tv));
        final VideoActivity video = launch(VideoActivity.class);
        final TextView state = video.findViewById(R.id.video_state_tv);
        // the server takes the call to the friend
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.getString(R.string.qh_waiting).equals(state.getText().toString());
            }
        });

        // the friend answers the call
        ChatMessage answer = new ChatMessage(bob, 0, (int) (System.currentTimeMillis() / 1000),
                Constant.UID, 12, 0, 0, 0, 0, 0, null, "connect".getBytes("UTF-8"), 8, 0);
        DataManager.getInstance(app).recvHandler(23, 0, answer, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.getString(R.string.qh_talking).equals(state.getText().toString());
            }
        });
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_date_tv).getVisibility());
        // the friend's video from the SDK shows in the call screen
        assertTrue(((ViewGroup) video.findViewById(R.id.video_layout)).getChildCount() > 0);
    }
}
