package com.veldevel.sanlink.app.main.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.circle.CircleFragment;
import com.veldevel.sanlink.app.main.circle.detail.CircleDeviceDetailActivity;
import com.veldevel.sanlink.app.main.life.robotsecure.SecureActivity;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainPresenter;
import com.veldevel.sanlink.app.main.robot.newrobot.robotsms.RobotSmsActivity;
import com.veldevel.sanlink.app.main.robot.newrobot.robotsms.editsms.SmsEditActivity;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdvoice.VoiceCmdPresenter;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The robot part's jobs, each from the app's start with a signed-in user who has a robot. */
@RunWith(RobolectricTestRunner.class)
public class RobotJobsTest extends RobotJobsBase {

    /**
     * Job 1: the device circle lists the user's robots (friends with a robot's id) and opens one.
     * No screen of this version hosts the circle tab, so the test adds it to the main screen.
     */
    @Test
    public void deviceCircleListsRobotsFromTheServer() throws Exception {
        startWithRobot();
        DataManager.getInstance(main).addBeFriendRequest(robot, 7101);
        DataManager.getInstance(main).getFriendRequest(null, 7102);
        waitFor(() -> !FriendDBManager.getInstance(main).queryAllRobot(main).isEmpty());
        CircleFragment circle = new CircleFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, circle).commitNow();
        RecyclerView list = (RecyclerView) circle.getView().findViewById(R.id.device_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        click(row(list, list.getAdapter().getItemCount() - 1, R.id.item_layout));
        assertEquals(robot, ((UserInfo) started(CircleDeviceDetailActivity.class).getParcelableExtra("deviceinfo")).getUid());
    }

    /**
     * Job 2 (and lifeC's robot security): the robot's details page from its card shows the storage
     * and version the robot reports; as admin the robot password row opens the security page,
     * whose new password goes to the robot and shows.
     */
    @Test
    public void deviceDetailsSetTheRobotPassword() throws Exception {
        startWithRobot();
        robotSetting(1050674, "{\"available_sd_space\":\"3.2G\",\"robot_system_version\":\"V2.1\"}"); // the robot's status
        RecyclerView items = (RecyclerView) openDetailsRow(R.string.robot_password_title).findViewById(R.id.item_recycleview_id);
        waitFor(() -> position(items, R.id.content_value, "3.2G") >= 0 && position(items, R.id.content_value, "V2.1") >= 0);
        SecureActivity secure = launch(SecureActivity.class);
        ((TextView) secure.findViewById(R.id.password_et)).setText("1234");
        ((TextView) secure.findViewById(R.id.confirm_password_et)).setText("1234");
        click(secure, R.id.update_btn);
        waitFor(() -> String.valueOf(robotHolds(2099326)).contains("1234"));
        waitFor(() -> "1234".equals(((TextView) secure.findViewById(R.id.current_pwd)).getText().toString()));
    }

    /** Job 3: the robot's card opens remote control: head, hands, feet, face and a spoken text. */
    @Test
    public void robotCardOpensRemoteControl() throws Exception {
        RobotMainActivity control = openControl();
        click(control, R.id.head_container);
        click(control, R.id.hand_container);
        click(control, R.id.foot_container);
        click(control, R.id.face_container);
        click(control, R.id.audio_container);
        ((TextView) control.findViewById(R.id.send_text)).setText("Hello there");
        click(control, R.id.send_text_btn);
        waitFor(() -> String.valueOf(robotHolds(VoiceCmdPresenter.MOTION_CMD)).contains("Hello there"));
    }

    /**
     * Job 3: the user leaves the remote control while the robot's video plays: its sound track is
     * released; he comes back, and the video's sound plays on a new track.
     */
    @Test
    public void remoteControlReleasesItsSoundAndPlaysItAgainOnReturn() throws Exception {
        startWithRobot();
        click(robotCard(R.id.robot_control_btn));
        ActivityController<RobotMainActivity> control =
                Robolectric.buildActivity(RobotMainActivity.class, started(RobotMainActivity.class)).setup();
        waitFor(() -> control.get().findViewById(R.id.loading_layout).getVisibility() == View.INVISIBLE);
        AudioTrack first = soundTrack(control.get());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, first.getPlayState());
        control.pause().stop();
        waitFor(() -> first.getState() == AudioTrack.STATE_UNINITIALIZED);
        control.restart().start().resume();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, soundTrack(control.get()).getPlayState());
    }

    /** The track that the remote control's video view plays the robot's sound on. */
    private static AudioTrack soundTrack(RobotMainActivity control) {
        RobotMainPresenter presenter = ReflectionHelpers.getField(control, "mPresenter");
        Object view = ReflectionHelpers.getField(presenter.getVideoPresenter(), "mVideoView");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mAudioPlayer"), "mTrack");
    }

    /** Job 4: a quick phrase is written from the voice page and listed among the robot's SMS. */
    @Test
    public void quickPhraseIsWrittenThenListed() throws Exception {
        RobotMainActivity control = openControl();
        click(control, R.id.audio_container);
        RecyclerView phrases = (RecyclerView) control.getCurrentVoiceCmdFragment().getView()
                .findViewById(R.id.quick_phrases_recycler);
        waitFor(() -> phrases.getAdapter().getItemCount() > 1);
        click(row(phrases, phrases.getAdapter().getItemCount() - 1, R.id.editbtn));
        ActivityController<RobotSmsActivity> sms =
                Robolectric.buildActivity(RobotSmsActivity.class, started(RobotSmsActivity.class)).setup();
        click(sms.get(), R.id.editbtn);
        SmsEditActivity edit = launch(SmsEditActivity.class);
        ((TextView) edit.findViewById(R.id.content_text)).setText("Good morning");
        click(edit, R.id.save_btn);
        assertTrue(edit.isFinishing());
        sms.pause().resume();
        RecyclerView list = (RecyclerView) sms.get().findViewById(R.id.quick_phrases_recycler);
        waitFor(() -> position(list, R.id.phrase_text, ".Good morning") >= 0);
    }

    /** Job 5: smart voice: three quick taps on the weather tip ask the robot about the weather. */
    @Test
    public void smartVoiceAsksTheRobot() throws Exception {
        RobotMainActivity control = openControl();
        click(control, R.id.right_btn);
        for (int i = 0; i < 3; i++) {
            click(control.getSupportFragmentManager().findFragmentByTag("SmartVoiceFragment").getView()
                    .findViewById(R.id.weather_text_id));
        }
        waitFor(() -> String.valueOf(robotHolds(0x700102)).contains("text"));
    }
}
