package com.veldevel.sanlink;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the parts' job-test bases share: waiting for the stand-in server, finding the screen the
 * app started, and reading the SMS code the stand-in logs.
 */
public final class JobsSupport {
    private JobsSupport() {
    }

    /** Runs the main looper until the condition holds (the stand-in server answers on its thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** The next started intent for the given class, skipping others; null when there is none yet. */
    public static Intent findStarted(Application app, Class<?> cls) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The last identify code the stand-in server "sent" by SMS to the number. */
    public static String smsCode(String tel) {
        String code = null;
        Pattern pattern = Pattern.compile("SMS to " + Pattern.quote(tel) + ": identify code (\\d+)");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NetApi")) {
            Matcher m = pattern.matcher(item.msg);
            if (m.find()) {
                code = m.group(1);
            }
        }
        assertNotNull("no SMS code sent to " + tel, code);
        return code;
    }
}
