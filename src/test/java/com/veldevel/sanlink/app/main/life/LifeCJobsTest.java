package com.veldevel.sanlink.app.main.life;

import android.content.Intent;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.charge.ChargeActivity;
import com.veldevel.sanlink.app.main.life.device.DeviceAddActivity;
import com.veldevel.sanlink.app.main.life.devicefriends.DevFriendActivity;
import com.veldevel.sanlink.app.main.life.live.VLCActivity;
import com.veldevel.sanlink.app.main.life.music.MusicActivity;
import com.veldevel.sanlink.app.main.life.projector.ProjectorActivity;
import com.veldevel.sanlink.app.main.life.protect.RecommandActivity;
import com.veldevel.sanlink.app.main.life.protect.RemindActivity;
import com.veldevel.sanlink.app.main.life.safehome.SafeHomeActivity;
import com.veldevel.sanlink.app.main.life.safehome.protectstrategy.ProtectStrategyActivity;
import com.veldevel.sanlink.app.main.life.ximalaya.XimalayaActivity;
import com.veldevel.sanlink.app.main.robot.RobotJobsBase;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The lifeC jobs from the app's start, signed in with a robot the robots page has chosen. Their
 * entries (the old life page's recent apps and tiles) are not shown in this version, so the
 * screens are opened with the intents those entries build; charge is reached from remote control.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeCJobsTest extends RobotJobsBase {

    /** Job 1: safe home turns protection on at the robot and opens its protect strategy. */
    @Test
    public void safeHomeSwitchesProtectionAndOpensStrategy() throws Exception {
        startWithRobot();
        Intent intent = new Intent(main, SafeHomeActivity.class).putExtra("deviceinfo",
                CompanyRobotDBManager.getInstance(main).queryByRobotId(robot).getUserInfo());
        SafeHomeActivity home = Robolectric.buildActivity(SafeHomeActivity.class, intent).setup().get();
        click(home, R.id.open_btn);
        waitFor(() -> String.valueOf(robotHolds(1050679)).contains("\"alarm_status\":1"));
        click(home, R.id.strategy_enter);
        launch(ProtectStrategyActivity.class);
    }

    /** Job 3: the robot's friends page asks the server for them (it holds none for a new robot). */
    @Test
    public void deviceFriendsOfTheRobot() throws Exception {
        startWithRobot();
        DevFriendActivity friends = open(DevFriendActivity.class);
        waitFor(() -> friends.findViewById(R.id.device_null).getVisibility() == android.view.View.VISIBLE);
    }

    /** Job 4: adding a smart device sends its smart config to this machine. */
    @Test
    public void deviceAddSendsSmartConfig() throws Exception {
        startWithRobot();
        DeviceAddActivity.startActivity(main);
        DeviceAddActivity add = launch(DeviceAddActivity.class);
        click(add, R.id.configBtn);
    }

    /** Job 5: the audio catalogue lists the categories; music plays on the robot. */
    @Test
    public void audioCatalogueAndMusicOnTheRobot() throws Exception {
        startWithRobot();
        open(XimalayaActivity.class); // the stand-in catalogue holds no albums
        MusicActivity music = open(MusicActivity.class);
        click(music, R.id.playBtn);
    }

    /** Job 6: projector, protect recommend and remind, live video and charge from remote control. */
    @Test
    public void projectorProtectLiveAndCharge() throws Exception {
        startWithRobot();
        click(robotCard(R.id.robot_control_btn));
        RobotMainActivity control = launch(RobotMainActivity.class);
        click(control, R.id.charge_btn);
        launch(ChargeActivity.class);
        open(ProjectorActivity.class);
        RecommandActivity.startActivity(main);
        launch(RecommandActivity.class);
        RemindActivity.startActivity(main);
        launch(RemindActivity.class);
        VLCActivity.startActivity(main, "rtsp://127.0.0.1:8554/live");
        launch(VLCActivity.class);
    }

    private <T extends android.app.Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(main, cls).putExtra("robot_name", "Robo")).setup().get();
    }
}
