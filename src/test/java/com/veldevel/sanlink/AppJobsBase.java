package com.veldevel.sanlink;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the parts' job-test bases share: the test's application, fresh numbers for accounts on the
 * shared stand-in server, the screens the app starts, waiting for answers, and the screens' texts.
 */
public abstract class AppJobsBase {
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 100000));

    protected QHApplication app;

    /**
     * When the test ends its screens hear no more local broadcasts: the stand-ins' threads may still
     * answer it, and the answer would otherwise reach those screens during the next test.
     */
    @After
    public void quietScreens() {
        LocalBroadcastManager local = ReflectionHelpers.getStaticField(LocalBroadcastManager.class, "mInstance");
        if (local != null) {
            Map<?, ?> receivers = ReflectionHelpers.getField(local, "mReceivers");
            synchronized (receivers) {
                receivers.clear();
                ReflectionHelpers.<Map<?, ?>>getField(local, "mActions").clear();
                ReflectionHelpers.<Collection<?>>getField(local, "mPendingBroadcasts").clear();
            }
        }
    }

    /** A fresh number, so each test has its own accounts on the shared stand-in server. */
    protected static String unique() {
        return String.format("%05d", NEXT.incrementAndGet() % 100000);
    }

    /** Waits for the screen of the given class to be started and builds it from its intent. */
    protected <T extends Activity> T launch(Class<T> cls) throws Exception {
        return JobsSupport.launch(app, cls);
    }

    /** Waits for an intent that starts the given class and returns it. */
    protected Intent started(final Class<?> cls) throws Exception {
        return JobsSupport.started(app, cls);
    }

    /** Runs the main looper until the condition holds (the servers answer on their threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        JobsSupport.waitFor(condition);
    }

    protected static void waitForToast(final String message) throws Exception {
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
