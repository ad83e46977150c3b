package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.peergine.devextend.VideoPlayViewGL;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.MessageJobsBase;
import com.veldevel.sanlink.app.main.message.chat.video.VideoActivity;
import com.veldevel.sanlink.app.main.message.friend.detail.FriendDetailActivity;
import com.veldevel.sanlink.manager.db.FriendDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A video call: calling a friend (video) from the friend's details goes out to the friend, who
 * answers after a ring; the call is in progress, its clock runs and the friend's video shows;
 * hanging up ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest extends MessageJobsBase {

    @Test
    public void callFriendWhoAnswers() throws Exception {
        // the phone's player: the ring (assets/ring.mp3) lasts a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String n = unique();
        int bob = seedAccount("bob" + n, "134" + n + "00", "abc123");
        MainActivity main = startSignedIn("alice" + n);
        befriend(bob);
        FriendDetailActivity.startActivity(main, FriendDBManager.getInstance(app).queryByUid(bob, app));
        final FriendDetailActivity details = launch(FriendDetailActivity.class);
        waitFor(() -> details.findViewById(R.id.friend_detail_video_tv).getVisibility() == View.VISIBLE);
        click(details, R.id.friend_detail_video_tv);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_video_tv));
        final VideoActivity video = launch(VideoActivity.class);

        waitFor(() -> video.getString(R.string.qh_talking).equals(text(video, R.id.video_state_tv))
                && showsVideo(video));
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_date_tv).getVisibility());
        click(video, R.id.video_cancel_iv);
        waitFor(video::isFinishing);
    }

    /** Whether the call screen shows the frames that came from the friend. */
    private static boolean showsVideo(VideoActivity video) {
        ViewGroup layout = video.findViewById(R.id.video_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof VideoPlayViewGL && child.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }
}
