package com.veldevel.sanlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.app.service.QHService;
import com.veldevel.sanlink.app.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The app's start: the application starts its service, the launcher intent opens the splash
 * screen, and with no stored account the splash hands on to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensSplashThenLoginWithoutAccount() throws Exception {
        QHApplication app = (QHApplication) RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("QHApplication.onCreate starts QHService", started);
        assertEquals(QHService.class.getName(), started.getComponent().getClassName());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        assertEquals(SplashActivity.class.getName(), found.get(0).activityInfo.name);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher.setClassName(app, found.get(0).activityInfo.name);
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, launcher).setup();

        Intent next = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash hands on", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }
}
