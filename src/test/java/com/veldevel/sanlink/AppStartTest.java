/*
 * Runs the app under Robolectric to check the start path. The application's onCreate must already
 * have asked for the service to start. The manifest must send the launcher intent to the splash
 * screen alone. With no stored account, the splash must start the login screen and finish itself.
 * A second test stores a welcome picture with its display period in the file and preferences the
 * splash reads. It then checks that the splash's image view stays empty for a period that is over
 * and is filled for a period covering today.
 */
package com.veldevel.sanlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.veldevel.lib.util.SharedPreferencesUtil;

import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.app.service.QHService;
import com.veldevel.sanlink.app.splash.SplashActivity;
import com.veldevel.sanlink.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
        // The application runs onCreate before the test body, so its service start is already
        // recorded on the application's shadow.
        assertNotNull("QHApplication.onCreate starts QHService", started);
        assertEquals(QHService.class.getName(), started.getComponent().getClassName());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one activity in the app's package must answer the launcher intent.
        assertEquals(1, found.size());
        assertEquals(SplashActivity.class.getName(), found.get(0).activityInfo.name);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher.setClassName(app, found.get(0).activityInfo.name);
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, launcher).setup();

        // The hand-on is polled for up to ten seconds. Each pass sleeps 100 ms so work on other
        // threads can progress, runs the main looper's pending messages, and then looks for a
        // started activity.
        Intent next = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash hands on", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Besides starting the login screen, the splash must be finishing itself.
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void splashShowsTheWelcomePictureOnlyInItsPeriod() throws Exception {
        QHApplication app = (QHApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a welcome picture fetched earlier, for a period that has ended
        assertNull(splashPicture(app, "2020-01-01", "2020-01-31"));
        // a picture for today only
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The same stored picture now has a period from today to today, written in the same date
        // pattern, and it must appear.
        assertNotNull(splashPicture(app, today, today));
    }

    /** Stores a welcome picture and its period as the splash keeps them, and opens the splash. */
    private static Drawable splashPicture(QHApplication app, String start, String end) throws Exception {
        // A small blank bitmap is enough, since the test only asks whether the image view gets a
        // drawable.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The picture goes to the file that FileUtil names for this start date.
        try (FileOutputStream out = new FileOutputStream(FileUtil.getWelcomPage(app, start))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SharedPreferencesUtil pref = SharedPreferencesUtil.getInstance();
        // The preferences are opened for writing before values are put, and commit stores them
        // before the splash is created and reads them.
        pref.writeSharedPreferences(app);
        pref.putValue("welcome_enabled", 1);
        pref.putValue("welcome_start", start);
        pref.putValue("welcome_end", end);
        pref.putValue("welcome_check_date", System.currentTimeMillis());
        pref.commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // A null drawable means the splash left its image view empty.
        return ((ImageView) splash.findViewById(R.id.imageView7)).getDrawable();
    }
}
