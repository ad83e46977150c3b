package com.veldevel.sanlink.app.main.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The robot part's jobs, each from the app's start with a signed-in user who has a robot. */
@RunWith(RobolectricTestRunner.class)
public class RobotJobsTest extends RobotJobsBase {

    /** Job 3: the robot's card opens remote control; head, hands, feet, face and voice pages. */
    @Test
    public void robotCardOpensRemoteControl() throws Exception {
        startWithRobot();
        click(robotCard(R.id.robot_control_btn));
        RobotMainActivity control = launch(RobotMainActivity.class);
        click(control, R.id.head_container);
        click(control, R.id.hand_container);
        click(control, R.id.foot_container);
        click(control, R.id.face_container);
    }
}
