package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;

import com.veldevel.sanlink.AppJobsBase;
import com.veldevel.sanlink.JobsSupport;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.app.main.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Helpers of the life part's job tests: the app's start up to the main screen (whose first tab is
 * the life tab) for a signed-in user, the screens the life apps open, and waiting for the
 * stand-in server's answers.
 */
abstract class LifeJobsBase extends AppJobsBase {
    protected MainActivity main;

    /** Starts the app as the launcher does, signs in a new account and returns the main screen. */
    protected MainActivity startSignedIn() throws Exception {
        String n = unique();
        String account = "life" + n;
        String tel = "1390000" + n;
        JobsSupport.seedAccount(account, tel, "abc123");
        app = (QHApplication) RuntimeEnvironment.getApplication();
        JobsSupport.startService(app, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        JobsSupport.signIn(JobsSupport.launchSplash(app), account, "abc123");
        main = launch(MainActivity.class);
        return main;
    }

    /** Runs the main looper, its clock too, until the condition holds (the stand-in server answers on its thread). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        JobsSupport.waitFor(condition, 50);
    }

    protected static void waitForToast(final String message) throws Exception {
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks the robot the life apps work on, as the robots page does when one is chosen. */
    protected static void chooseRobot(int uid, int companyId) {
        LifeConstant.CURRENT_UID = uid;
        LifeConstant.CURRENT_COMPANY = companyId;
    }

    /**
     * An earlier settings command of this type to the chosen robot (as another of its users, or
     * its own work, left them): the stand-in robot keeps these settings and answers with them.
     */
    protected static void robotSetting(int type, String params) {
        com.veldevel.net.Settings settings = new com.veldevel.net.Settings();
        settings.setUid(LifeConstant.CURRENT_UID);
        settings.setType(type);
        settings.setParams(params);
        assertEquals(0, NetApi.getInstance().onSendSettingCMD(settings, 7003));
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }
}
