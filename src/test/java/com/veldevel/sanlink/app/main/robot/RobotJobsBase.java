package com.veldevel.sanlink.app.main.robot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CreateCompany;
import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.robots.FunctionAdapter;
import com.veldevel.sanlink.app.main.circle.detail.CircleDeviceDetailActivity;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.MessageJobsBase;
import com.veldevel.sanlink.app.main.life.robots.RobotAdapter;
import com.veldevel.sanlink.app.service.QHService;
import com.veldevel.sanlink.app.main.life.robots.RobotsFragment;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Helpers of the robot and lifeC job tests: a signed-in user whose company on the stand-in server
 * holds one robot (an account of its own), the settings that robot holds, and the
 * robots page of the life tab.
 */
public abstract class RobotJobsBase extends MessageJobsBase {
    protected MainActivity main;
    protected int robot;

    /** Signs in a new user and gives the user's new company a robot, as the app's own sync sees it. */
    protected MainActivity startWithRobot() throws Exception {
        return startWithRobot(null);
    }

    /** The same with a robot of the given type ("retl_..." a retail robot). */
    protected MainActivity startWithRobot(String type) throws Exception {
        String n = unique();
        // a robot's account is its 32-character id
        robot = seedAccount(String.format("rb%s%025d", n, 0), "136" + n + "00", "abc123");
        main = startSignedIn("us" + n);
        // the remote control screen binds the app's running service, to which the server sends the video frames
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, QHService.class),
                ReflectionHelpers.<QHService>getField(NetApi.getInstance(), "videoListener").onBind(null));
        CompanyRobot r = new CompanyRobot();
        r.setDevUid(robot);
        r.setName("Robo" + n);
        r.setType(type);
        CreateCompany create = new CreateCompany();
        create.setName("Home" + n);
        create.setRobots(new ArrayList<>(Collections.singletonList(r)));
        assertEquals(0, NetApi.getInstance().createCompanyV2(create, 7001));
        // the user pulls the robots page to refresh (the company sync, then the robots from it)
        PullRefreshLayout refresh = (PullRefreshLayout) robotsPage().getView().findViewById(R.id.session_refresh_layout);
        for (int i = 0; i < 6 && !until(this::robotShown, 1500); i++) {
            refresh.postRefresh(true);
        }
        assertEquals("the robot shows online on the robots page", true, robotShown());
        return main;
    }

    /** The robot's remote control, opened from its card on the robots page. */
    protected RobotMainActivity openControl() throws Exception {
        startWithRobot();
        click(robotCard(R.id.robot_control_btn));
        return launch(RobotMainActivity.class);
    }

    /** Taps the function of the robot's card on the robots page that has the icon. */
    protected void openFunction(int icon) {
        ListView functions = (ListView) robotCard(R.id.robotFunctionsList);
        FunctionAdapter adapter = (FunctionAdapter) functions.getAdapter();
        int at = 0;
        while (adapter.getItem(at).getResId() != icon) {
            at++;
        }
        functions.performItemClick(functions.getChildAt(at), at, at);
    }

    /** The robot's details, opened from the last of its card's functions, and the tap on the row of the title. */
    protected CircleDeviceDetailActivity openDetailsRow(int title) throws Exception {
        ListView functions = (ListView) robotCard(R.id.robotFunctionsList);
        int last = functions.getAdapter().getCount() - 1;
        functions.performItemClick(functions.getChildAt(last), last, last);
        CircleDeviceDetailActivity detail = launch(CircleDeviceDetailActivity.class);
        RecyclerView items = (RecyclerView) detail.findViewById(R.id.item_recycleview_id);
        String text = detail.getString(title);
        waitFor(() -> position(items, R.id.content_title, text) >= 0);
        click(row(items, position(items, R.id.content_title, text), R.id.circle_content_item_layout));
        return detail;
    }

    /** An earlier settings command of this type to the robot, whose settings the robot keeps. */
    protected void robotSetting(int type, String params) {
        Settings settings = new Settings();
        settings.setUid(robot);
        settings.setType(type);
        settings.setParams(params);
        assertEquals(0, NetApi.getInstance().onSendSettingCMD(settings, 7003));
    }

    /** What the robot holds for the app that commands of this type work on (the stand-in robot keeps what it was sent). */
    protected String robotHolds(int type) throws Exception {
        Settings settings = new Settings();
        settings.setType(type);
        java.lang.reflect.Method app = Class.forName("com.veldevel.net.StandInRobot").getDeclaredMethod("app", Settings.class);
        app.setAccessible(true);
        java.lang.reflect.Field f = NetApi.class.getDeclaredField("robotSettings");
        f.setAccessible(true);
        return (String) ((java.util.Map<?, ?>) f.get(NetApi.getInstance())).get(robot + ":" + app.invoke(null, settings));
    }

    /** The move the robot last got for the body part (the stand-in robot keeps it). */
    protected Integer robotMove(int bodyPart) throws Exception {
        java.lang.reflect.Field f = NetApi.class.getDeclaredField("robotMoves");
        f.setAccessible(true);
        synchronized (NetApi.getInstance()) {
            return (Integer) ((java.util.Map<?, ?>) f.get(NetApi.getInstance())).get(robot + ":" + bodyPart);
        }
    }

    /** The robots page, the first page of the life tab. */
    protected RobotsFragment robotsPage() {
        return robotsPage(main);
    }

    /** The robot's card on the robots page shows it, online once it has answered. */
    private boolean robotShown() {
        RecyclerView rv = (RecyclerView) robotsPage().getView().findViewById(R.id.session_refresh_rv);
        return rv.getAdapter() != null && row(rv, 0, R.id.robot_control_btn) != null
                && rv.findViewHolderForAdapterPosition(0) instanceof RobotAdapter.SingleViewHolder
                && row(rv, 0, R.id.robot_control_btn).isEnabled();
    }

    /** A view of the robot's card on the robots page. */
    protected View robotCard(int id) {
        return row((RecyclerView) robotsPage().getView().findViewById(R.id.session_refresh_rv), 0, id);
    }

    /** Runs the main looper (its clock too, for delayed messages) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        JobsSupport.waitFor(condition, 100);
    }

    protected static boolean until(Callable<Boolean> condition, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.call();
    }

}
