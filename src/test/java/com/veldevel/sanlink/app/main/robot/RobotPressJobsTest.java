package com.veldevel.sanlink.app.main.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdfoot.FootCmdFragment;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdfoot.FootCmdPresenter;
import com.veldevel.sanlink.app.main.robot.sanboteye.videoplay.VideoPlayPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;

/** Remote control jobs that the user holds a button for: driving the robot and press-to-talk. */
@RunWith(RobolectricTestRunner.class)
public class RobotPressJobsTest extends RobotJobsBase {

    /** The user holds the middle of the forward arrow, the robot goes; he lets go, and the robot's last command is stop. */
    @Test
    public void forwardThenLetGoStopsTheRobot() throws Exception {
        View page = footPage();
        View arrows = page.findViewById(R.id.foot_cmd_control);
        float[] up = middle(arrows, page.findViewById(R.id.foot_up));
        touch(arrows, MotionEvent.ACTION_DOWN, up);
        waitFor(() -> Integer.valueOf(FootCmdPresenter.VELDEVEL_CMD_MOVE_UP)
                .equals(robotMove(FootCmdPresenter.VELDEVEL_CMD_TYPE_FOOT)));
        touch(arrows, MotionEvent.ACTION_UP, up);
        stopsForGood();
    }

    /** A quick tap on the forward arrow, let go before the robot's head is reset: it ends with stop. */
    @Test
    public void quickTapOnForwardStopsTheRobot() throws Exception {
        View page = footPage();
        View arrows = page.findViewById(R.id.foot_cmd_control);
        float[] up = middle(arrows, page.findViewById(R.id.foot_up));
        // no turn of the main looper between the two: the release comes before the head reset's answer
        touch(arrows, MotionEvent.ACTION_DOWN, up);
        touch(arrows, MotionEvent.ACTION_UP, up);
        stopsForGood();
    }

    /**
     * The user puts his finger on the turn-left arrow and slides it at once to the forward arrow,
     * before the robot's head is reset, and holds it there: the robot only goes forward.
     */
    @Test
    public void slideFromLeftToForwardOnlyGoesForward() throws Exception {
        View page = footPage();
        View arrows = page.findViewById(R.id.foot_cmd_control);
        float[] left = middle(arrows, page.findViewById(R.id.foot_left));
        float[] up = middle(arrows, page.findViewById(R.id.foot_up));
        // no turn of the main looper between the two: the move comes before the head reset's answer
        touch(arrows, MotionEvent.ACTION_DOWN, left);
        touch(arrows, MotionEvent.ACTION_MOVE, up);
        waitFor(() -> Integer.valueOf(FootCmdPresenter.VELDEVEL_CMD_MOVE_UP)
                .equals(robotMove(FootCmdPresenter.VELDEVEL_CMD_TYPE_FOOT)));
        for (int i = 0; i < 12; i++) {
            until(() -> false, 100);
            assertEquals(Integer.valueOf(FootCmdPresenter.VELDEVEL_CMD_MOVE_UP),
                    robotMove(FootCmdPresenter.VELDEVEL_CMD_TYPE_FOOT));
        }
        touch(arrows, MotionEvent.ACTION_UP, up);
        stopsForGood();
    }

    /**
     * The phone turned sideways, the user swipes right on the robot's picture and lifts his finger
     * before the robot's head is reset: the robot does not start to turn.
     */
    @Test
    public void sidewaysSwipeLetGoAtOnceLeavesTheRobotStill() throws Exception {
        RobotMainActivity control = openControl();
        Configuration sideways = new Configuration(control.getResources().getConfiguration());
        sideways.orientation = Configuration.ORIENTATION_LANDSCAPE;
        control.onConfigurationChanged(sideways);
        View picture = control.findViewById(R.id.video_surface);
        float far = 3 * VideoPlayPresenter.MIN_DISTANCE * control.getResources().getDisplayMetrics().density;
        // no turn of the main looper between them: the release comes before the head reset's answer
        touch(picture, MotionEvent.ACTION_DOWN, new float[]{10, 10});
        touch(picture, MotionEvent.ACTION_MOVE, new float[]{10 + far, 10});
        touch(picture, MotionEvent.ACTION_UP, new float[]{10 + far, 10});
        until(() -> false, 1200);
        Integer last = robotMove(FootCmdPresenter.VELDEVEL_CMD_TYPE_FOOT);
        assertTrue("the robot's feet got " + last, last == null
                || last == FootCmdPresenter.VELDEVEL_CMD_MOVE_STOP);
    }

    /**
     * Job 3: the robot's camera shows on the remote control: its first frame ends the loading; the
     * user holds the turn-left arrow and the picture shows the robot turning left.
     */
    @Test
    public void remoteControlShowsTheRobotsCamera() throws Exception {
        RobotMainActivity control = openControl();
        waitFor(() -> control.findViewById(R.id.loading_layout).getVisibility() == View.INVISIBLE);
        View page = footPage(control);
        View arrows = page.findViewById(R.id.foot_cmd_control);
        touch(arrows, MotionEvent.ACTION_DOWN, middle(arrows, page.findViewById(R.id.foot_left)));
        waitFor(() -> control.findViewById(R.id.direction_left_anim).getVisibility() == View.VISIBLE);
    }

    /** The remote control's foot page, opened from the robot's card. */
    private View footPage() throws Exception {
        return footPage(openControl());
    }

    private View footPage(RobotMainActivity control) {
        click(control, R.id.foot_container);
        return find(control.getSupportFragmentManager(), FootCmdFragment.class).getView();
    }

    /** The robot's last foot command is stop, and still is after longer than the repeat loop's interval. */
    private void stopsForGood() throws Exception {
        waitFor(() -> Integer.valueOf(FootCmdPresenter.VELDEVEL_CMD_MOVE_STOP)
                .equals(robotMove(FootCmdPresenter.VELDEVEL_CMD_TYPE_FOOT)));
        until(() -> false, 1200);
        assertEquals(Integer.valueOf(FootCmdPresenter.VELDEVEL_CMD_MOVE_STOP),
                robotMove(FootCmdPresenter.VELDEVEL_CMD_TYPE_FOOT));
    }

    /** On smart voice the user holds the talk button and says "turn on the lights"; the text reaches the robot. */
    @Test
    public void pressToTalkSendsTheWordsToTheRobot() throws Exception {
        RobotMainActivity control = openControl();
        // the phone's speech recognition service
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "com.example.speech";
        recognizer.serviceInfo.name = "com.example.speech.Recognizer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
        click(control, R.id.right_btn);
        View page = control.getSupportFragmentManager().findFragmentByTag("SmartVoiceFragment").getView();
        waitFor(() -> page.getHeight() > 0);
        float[] talk = middle(page, page.findViewById(R.id.voice_btn_id));
        touch(page, MotionEvent.ACTION_DOWN, talk);
        waitFor(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        touch(page, MotionEvent.ACTION_UP, talk);
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Collections.singletonList("turn on the lights")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        waitFor(() -> String.valueOf(robotHolds(0x700102)).contains("turn on the lights"));
    }

    /** The view's middle, on the area that holds it. */
    private static float[] middle(View area, View view) {
        int[] at = new int[2];
        int[] in = new int[2];
        area.getLocationInWindow(at);
        view.getLocationInWindow(in);
        return new float[]{in[0] - at[0] + view.getWidth() / 2f, in[1] - at[1] + view.getHeight() / 2f};
    }

    private static void touch(View area, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> cls) {
        for (Fragment f : manager.getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            T child = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
