package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.app.main.robot.RobotJobsBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/**
 * Helpers of the life part's job tests: the app's start up to the main screen (whose first tab is
 * the life tab) for a signed-in user whose company holds a robot, which the robots page picks for
 * the life apps, and waiting for the stand-in server's answers.
 */
abstract class LifeJobsBase extends RobotJobsBase {

    /** Runs the main looper, its clock too, until the condition holds (the stand-in server answers on its thread). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        JobsSupport.waitFor(condition, 50);
    }

    protected static void waitForToast(final String message) throws Exception {
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen of the class that was started last, shown and then rebuilt as the phone is turned sideways. */
    protected <T extends Activity> ActivityController<T> startedAndTurned(Class<T> screen) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(screen, started(screen)).setup();
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        return controller.configurationChange(turned);
    }

    /** A picture that a robot's camera takes: a 64x48 JPEG. */
    protected static byte[] robotPicture() {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        return picture.toByteArray();
    }

    /** Scrolls the list to its last row, where it comes to rest, as a user's fling does. */
    protected static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals(list.getAdapter().getCount() - 1, list.getLastVisiblePosition());
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
