package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.protect.RecommandActivity;
import com.veldevel.sanlink.app.main.life.protect.RemindActivity;
import com.veldevel.sanlink.app.main.life.safehome.SafeHomeActivity;
import com.veldevel.sanlink.app.main.life.safehome.protectstrategy.ProtectStrategyActivity;
import com.veldevel.sanlink.app.main.life.safehome.protectstrategy.memberadd.MemberAddActivity;
import com.veldevel.sanlink.app.main.life.safehome.protectstrategy.strategyedit.StrategyEditActivity;
import com.veldevel.sanlink.app.main.robot.RobotJobsBase;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The lifeC jobs of safe home, the robots page and robot security, and protect, from the app's start,
 * signed in with a robot the robots page has chosen. Their entries (the old life page's recent apps
 * and tiles) are not shown in this version, so the screens are opened with the intents those
 * entries build. Device friends, device add, audio, projector, live video and charge have their own
 * job tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeCJobsTest extends RobotJobsBase {

    /**
     * Job 1: safe home turns protection on at the robot, and shows it on when opened again; its
     * strategy sends alarms to a member added from the robot's friends, and an edited intrusion
     * area turns that protection on.
     */
    @Test
    public void safeHomeProtectionMembersAndStrategyEdit() throws Exception {
        startWithRobot();
        befriend(robot); // the user is the robot's friend, whom its alarms may reach
        Intent intent = new Intent(main, SafeHomeActivity.class).putExtra("deviceinfo",
                CompanyRobotDBManager.getInstance(main).queryByRobotId(robot).getUserInfo());
        SafeHomeActivity home = Robolectric.buildActivity(SafeHomeActivity.class, intent).setup().get();
        waitFor(() -> JobsSupport.loadingDialogGone(home)); // the robot's protection state shows: off
        click(home, R.id.open_btn);
        waitFor(() -> shows(home, R.id.open_btn, R.mipmap.switch_on_controls));
        assertEquals(1, held(1050679).getInt("alarm_status"));
        home.finish(); // closed and opened again, it asks the robot
        SafeHomeActivity again = Robolectric.buildActivity(SafeHomeActivity.class, intent).setup().get();
        waitFor(() -> shows(again, R.id.open_btn, R.mipmap.switch_on_controls));

        click(home, R.id.strategy_enter);
        ProtectStrategyActivity strategy = launch(ProtectStrategyActivity.class);
        click(strategy, R.id.send_alarm_open);
        waitFor(() -> strategy.findViewById(R.id.add_member_layout).getVisibility() == View.VISIBLE);
        assertEquals(1, held(1050683).getInt("video_talk_enabled"));
        click(strategy, R.id.add_member_layout);
        Intent request = started(MemberAddActivity.class);
        MemberAddActivity add = Robolectric.buildActivity(MemberAddActivity.class, request).setup().get();
        RecyclerView rows = (RecyclerView) add.findViewById(R.id.data_list_recycleview);
        waitFor(() -> rows.getAdapter().getItemCount() == 2); // the robot's family title and the user
        click(row(rows, 1, R.id.item_btn));
        click(add, R.id.header_save);
        waitFor(add::isFinishing);
        assertEquals(String.valueOf(Constant.UID),
                held(1050683).getJSONArray("family_member").getJSONObject(0).getString("uid"));
        shadowOf(strategy).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals(Constant.ACCOUNT, text(strategy, R.id.members_text)); // the user's name

        click(strategy, R.id.ruqin_image);
        request = started(StrategyEditActivity.class);
        StrategyEditActivity edit = Robolectric.buildActivity(StrategyEditActivity.class, request).setup().get();
        waitFor(() -> JobsSupport.loadingDialogGone(edit)); // none held yet: the default area is shown
        click(edit, R.id.save_image_id);
        waitFor(edit::isFinishing);
        assertEquals(1, held(1050685).getInt("invasion_enabled"));
        shadowOf(strategy).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals(strategy.getString(R.string.close_text), text(strategy, R.id.ruqin_btn));
        click(robotCard(R.id.robot_control_btn)); // the edit screen's video left remote control usable
        launch(RobotMainActivity.class);
    }

    /** Job 2: the robot's card on the robots page shows the battery the robot reports. */
    @Test
    public void robotCardShowsTheBattery() throws Exception {
        startWithRobot();
        robotSetting(1050674, "{\"electricity\":45}"); // the robot's status: its battery reads 45
        // the user pulls the robots page to refresh: it asks its robot for its state
        ((PullRefreshLayout) robotsPage().getView().findViewById(R.id.session_refresh_layout)).postRefresh(true);
        waitFor(() -> "45%".equals(((TextView) robotCard(R.id.power_text)).getText().toString()));
        assertEquals(CompanyRobotDBManager.getInstance(main).queryByRobotId(robot).getName(),
                ((TextView) robotCard(R.id.robot_name_tv)).getText().toString());
    }

    /**
     * Job 6 (protect), opened as the old life page's protect entries do: the eye-protect reminder
     * time chosen reaches the robot and shows; the app recommendation the user turns on and words
     * shows so when opened again.
     */
    @Test
    public void protectRemindAndRecommend() throws Exception {
        startWithRobot();
        RemindActivity.startActivity(main);
        RemindActivity remind = launch(RemindActivity.class);
        click(remind, R.id.protectLayout);
        ListView times = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.itemList);
        times.performItemClick(times.getAdapter().getView(2, null, times), 2, 2); // 30 minutes
        String minutes = "30" + remind.getString(R.string.smartlife_protect_minute);
        waitFor(() -> minutes.equals(text(remind, R.id.item_description_tv)));
        assertEquals(30, held(1050734).getInt("protect_time"));

        RecommandActivity.startActivity(main);
        RecommandActivity recommend = launch(RecommandActivity.class);
        waitFor(() -> JobsSupport.loadingDialogGone(recommend)); // the robot's recommendation shows: off
        click(recommend, R.id.checkRecommandBtn);
        ((TextView) recommend.findViewById(R.id.editText)).setText("Time to play");
        click(recommend, R.id.addBtn);
        waitFor(() -> recommend.getString(R.string.horn_save_text_content_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, held(1050736).getInt("recommend_enabled"));
        recommend.finish();
        RecommandActivity.startActivity(main);
        RecommandActivity again = launch(RecommandActivity.class);
        waitFor(() -> "Time to play".equals(text(again, R.id.editText)));
        assertTrue(shows(again, R.id.checkRecommandBtn, R.mipmap.switch_on_controls));
    }

    private JSONObject held(int type) throws Exception {
        return new JSONObject(robotHolds(type));
    }

    /** The image view shows the drawable of that resource. */
    private static boolean shows(Activity activity, int id, int resId) {
        android.graphics.drawable.Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        return drawable != null && shadowOf(drawable).getCreatedFromResId() == resId;
    }
}
