package com.veldevel.sanlink.app.common;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.veldevel.sanlink.AppJobsBase;
import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Helpers of the common part's job tests: the app's start (service, splash, login screen), the
 * stand-in server's accounts and SMS codes, and the screens' controls.
 */
abstract class CommonJobsBase extends AppJobsBase {

    /** Starts the app as the launcher does and returns the login screen the splash hands on to. */
    protected LoginActivity startApp() throws Exception {
        app = (QHApplication) RuntimeEnvironment.getApplication();
        JobsSupport.startService(app, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        final LoginActivity login = JobsSupport.launchSplash(app);
        // the saved account and the country arrive from a background load
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(login, R.id.login_country_tv).contains("+");
            }
        });
        return login;
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** The last SMS code the stand-in server sent to the phone number. */
    protected static String smsCode(String tel) {
        return JobsSupport.smsCode(tel);
    }

    /** An account that exists on the server before the app starts. */
    protected static void seedAccount(String account, String tel, String password) {
        JobsSupport.seedAccount(account, tel, password);
    }

    /** Signs in on the login screen and returns the main screen's intent. */
    protected Intent signIn(LoginActivity login, String user, String password) throws Exception {
        type(login, R.id.login_user_et, user);
        type(login, R.id.login_password_et, password);
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        click(login, R.id.login_btn);
        return started(com.veldevel.sanlink.app.main.MainActivity.class);
    }
}
