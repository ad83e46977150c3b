package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.veldevel.sanlink.JobsSupport;
import com.veldevel.net.AccountIdentify;
import com.veldevel.net.AccountRegister;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.service.QHService;
import com.veldevel.sanlink.app.splash.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers of the life part's job tests: the app's start up to the main screen (whose first tab is
 * the life tab) for a signed-in user, the screens the life apps open, and waiting for the
 * stand-in server's answers.
 */
abstract class LifeJobsBase {
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 100000));

    protected QHApplication app;
    protected MainActivity main;

    /** Starts the app as the launcher does, signs in a new account and returns the main screen. */
    protected MainActivity startSignedIn() throws Exception {
        String n = String.format("%05d", NEXT.incrementAndGet() % 100000);
        String account = "life" + n;
        String tel = "1390000" + n;
        AccountIdentify identify = new AccountIdentify();
        identify.setAccount(account);
        identify.setTel(tel);
        assertEquals(0, NetApi.getInstance().onGetRegistIdentify(identify));
        AccountRegister register = new AccountRegister();
        register.setAccount(account);
        register.setTel(tel);
        register.setPassword("abc123");
        register.setIdentify(smsCode(tel));
        register.setAccountType("qlink_id");
        assertEquals(0, NetApi.getInstance().onRegistAccount(register));

        app = (QHApplication) RuntimeEnvironment.getApplication();
        Robolectric.buildService(QHService.class, shadowOf(app).getNextStartedService()).create();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        LoginActivity login = launch(LoginActivity.class);
        ((TextView) login.findViewById(R.id.login_user_et)).setText(account);
        ((TextView) login.findViewById(R.id.login_password_et)).setText("abc123");
        assertTrue(login.findViewById(R.id.login_btn).performClick());
        main = launch(MainActivity.class);
        return main;
    }

    /** Waits for the screen of the given class to be started and builds it from its intent. */
    protected <T extends Activity> T launch(Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** Waits for an intent that starts the given class and returns it. */
    protected Intent started(final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = JobsSupport.findStarted(app, cls)) != null);
        return found[0];
    }

    /** Runs the main looper until the condition holds (the stand-in server answers on its thread). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    protected static void waitForToast(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Picks the robot the life apps work on, as the robots page does when one is chosen. */
    protected static void chooseRobot(int uid, int companyId) {
        LifeConstant.CURRENT_UID = uid;
        LifeConstant.CURRENT_COMPANY = companyId;
    }

    /**
     * Plays the robot: a life app's settings command of a type in the map is answered with that
     * JSON (the stand-in server alone hands back what was sent, as no robot runs here).
     */
    protected static void robotAnswers(final java.util.Map<Integer, String> answers) throws Exception {
        final java.lang.reflect.Field listenerField = NetApi.class.getDeclaredField("rListener");
        listenerField.setAccessible(true);
        final NetApi.ShowRecvListener app = (NetApi.ShowRecvListener) listenerField.get(NetApi.getInstance());
        final java.lang.reflect.Field paramsField = com.veldevel.net.SettingParams.class.getDeclaredField("params");
        paramsField.setAccessible(true);
        final android.os.Handler later = new android.os.Handler(Looper.getMainLooper());
        NetApi.getInstance().setrListener(new NetApi.ShowRecvListener() {
            @Override
            public void showRecv(final int cmd, final int result, final Object obj, final long seq) {
                if (cmd != 26 || !(obj instanceof com.veldevel.net.SettingParams)) {
                    app.showRecv(cmd, result, obj, seq);
                    return;
                }
                String answer = answers.get(((com.veldevel.net.SettingParams) obj).getType());
                try {
                    if (answer != null) {
                        paramsField.set(obj, answer);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                // the robot answers after the screen that asked is up, as over a network
                later.post(new Runnable() {
                    @Override
                    public void run() {
                        app.showRecv(cmd, result, obj, seq);
                    }
                });
            }
        });
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    private static String smsCode(String tel) {
        return JobsSupport.smsCode(tel);
    }
}
