package com.veldevel.sanlink.app.main.me;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.veldevel.sanlink.AppJobsBase;
import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.service.QHService;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Helpers of the me part's job tests: the app's start up to the me tab of a signed-in user, and
 * the stand-in server's accounts and SMS codes.
 */
public abstract class MeJobsBase extends AppJobsBase {
    protected String account;
    protected final String password = "abc123";
    protected String tel;

    /** An account on the stand-in server that the app will sign in as; returns its uid. */
    protected int seedAccount() {
        String n = unique();
        account = "me" + n;
        tel = "1370000" + n;
        return JobsSupport.seedAccount(account, tel, password);
    }

    /** Starts the app from the launcher, signs in as the seeded account and opens the me tab. */
    protected MainActivity startOnMeTab() throws Exception {
        if (account == null) {
            seedAccount();
        }
        app = (QHApplication) RuntimeEnvironment.getApplication();
        QHService service = JobsSupport.startService(app, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, QHService.class), service.onBind(new Intent()));
        JobsSupport.signIn(JobsSupport.launchSplash(app), account, password);
        final MainActivity main = launch(MainActivity.class);
        click(main, R.id.tab_main_4);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main, R.id.account_title_tv).contains(account);
            }
        });
        return main;
    }

    /** The last SMS code the stand-in server sent to the phone number. */
    protected static String smsCode(String tel) {
        return JobsSupport.smsCode(tel);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
