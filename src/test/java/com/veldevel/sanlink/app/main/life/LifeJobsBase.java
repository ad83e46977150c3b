package com.veldevel.sanlink.app.main.life;

import android.graphics.Bitmap;

import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.app.main.robot.RobotJobsBase;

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

    /** A picture that a robot's camera takes: a 64x48 JPEG. */
    protected static byte[] robotPicture() {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        return picture.toByteArray();
    }
}
