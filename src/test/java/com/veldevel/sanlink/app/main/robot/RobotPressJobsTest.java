package com.veldevel.sanlink.app.main.robot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;

/** Remote control jobs that the user holds a button for: driving the robot and press-to-talk. */
@RunWith(RobolectricTestRunner.class)
// a phone's screen, on which the control page holds its arrows
@Config(qualifiers = "w360dp-h640dp")
public class RobotPressJobsTest extends RobotJobsBase {

    /** The user holds the forward arrow, the robot goes; he lets go, and the robot's last command is stop. */
    @Test
    public void forwardThenLetGoStopsTheRobot() throws Exception {
        RobotMainActivity control = openControl();
        click(control, R.id.foot_container);
        View page = find(control.getSupportFragmentManager(), FootCmdFragment.class).getView();
        View arrows = page.findViewById(R.id.foot_cmd_control);
        View up = page.findViewById(R.id.foot_up);
        // the forward arrow's middle, on the area that takes the touches
        int[] area = new int[2];
        int[] arrow = new int[2];
        arrows.getLocationInWindow(area);
        up.getLocationInWindow(arrow);
        float x = arrow[0] - area[0] + up.getWidth() / 2f;
        float y = arrow[1] - area[1] + up.getHeight() / 2f;
        touch(arrows, MotionEvent.ACTION_DOWN, x, y);
        waitFor(() -> Integer.valueOf(FootCmdPresenter.VELDEVEL_CMD_MOVE_UP)
                .equals(robotMove(FootCmdPresenter.VELDEVEL_CMD_TYPE_FOOT)));
        touch(arrows, MotionEvent.ACTION_UP, x, y);
        waitFor(() -> Integer.valueOf(FootCmdPresenter.VELDEVEL_CMD_MOVE_STOP)
                .equals(robotMove(FootCmdPresenter.VELDEVEL_CMD_TYPE_FOOT)));
        // longer than the repeat loop's interval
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
        View talk = control.getSupportFragmentManager().findFragmentByTag("SmartVoiceFragment").getView()
                .findViewById(R.id.voice_btn_id);
        touch(talk, MotionEvent.ACTION_DOWN, 10, 10);
        waitFor(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        touch(talk, MotionEvent.ACTION_UP, 10, 10);
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Collections.singletonList("turn on the lights")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        waitFor(() -> String.valueOf(robotHolds(0x700102)).contains("turn on the lights"));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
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
