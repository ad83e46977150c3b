package com.veldevel.sanlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veldevel.net.AccountIdentify;
import com.veldevel.net.AccountRegister;
import com.veldevel.net.BaseAccount;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.app.common.qrcode.view.QRCodeReaderView;
import com.veldevel.sanlink.app.service.QHService;
import com.veldevel.sanlink.app.splash.SplashActivity;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.RecordManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the parts' job-test bases share: the app's start and sign-in, accounts on the stand-in
 * server, waiting for its answers, finding the screen the app started, and reading the SMS code
 * the stand-in logs.
 */
public final class JobsSupport {
    private JobsSupport() {
    }

    /** Runs the main looper until the condition holds (the stand-in server answers on its thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 0);
    }

    /**
     * The same, and between two looks the looper's clock also moves on by the given milliseconds,
     * so that delayed messages run.
     */
    public static void waitFor(Callable<Boolean> condition, long advanceMillis) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            if (advanceMillis > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(advanceMillis));
            }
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

    /** Waits for the screen of the given class to be started and builds it from its intent. */
    public static <T extends Activity> T launch(Application app, Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, started(app, cls)).setup().get();
    }

    /** Waits for an intent that starts the given class and returns it. */
    public static Intent started(final Application app, final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = findStarted(app, cls)) != null);
        return found[0];
    }

    /**
     * The screen's loading dialog (BaseActivity's) has shown and is gone again: the answer it
     * waited for is on the screen.
     */
    public static boolean loadingDialogGone(Activity screen) {
        Dialog loading = ReflectionHelpers.getField(screen, "mLoadingDialog");
        return loading != null && !loading.isShowing();
    }

    /** The phone's microphone: it fills the file that the app's recorder records into. */
    public static void fillRecorder(Application app) throws Exception {
        MediaRecorder recorder = ReflectionHelpers.getField(RecordManager.getInstance(app), "mRecorder");
        Files.write(Paths.get(shadowOf(recorder).getOutputPath()), "#!AMR\nvoice".getBytes());
    }

    /** The view is shown, has a size, and lies wholly inside the window. */
    public static boolean onScreen(View view) {
        Rect seen = new Rect();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(seen)
                && seen.width() == view.getWidth() && seen.height() == view.getHeight();
    }

    /** An account that exists on the stand-in server before the app starts; returns its uid. */
    public static int seedAccount(String account, String tel, String password) {
        AccountIdentify identify = new AccountIdentify();
        identify.setAccount(account);
        identify.setTel(tel);
        assertEquals(0, NetApi.getInstance().onGetRegistIdentify(identify));
        AccountRegister register = new AccountRegister();
        register.setAccount(account);
        register.setTel(tel);
        register.setPassword(password);
        register.setIdentify(smsCode(tel));
        register.setAccountType("qlink_id");
        assertEquals(0, NetApi.getInstance().onRegistAccount(register));
        BaseAccount base = new BaseAccount();
        base.setAccount(account);
        return NetApi.getInstance().onGetAccountUId(base).getUid();
    }

    /**
     * Creates the service the application started and grants the permissions; returns the service.
     * The process-wide singletons that keep a context (the local broadcasts, DataManager) are made
     * anew for this test's application, as a new process would, so that no screen of an earlier
     * test hears this one's broadcasts.
     */
    public static QHService startService(Application app, String... permissions) {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DataManager.class, "mInstance", null);
        QHService service = Robolectric.buildService(QHService.class, shadowOf(app).getNextStartedService())
                .create().get();
        shadowOf(app).grantPermissions(permissions);
        return service;
    }

    /** Opens the splash screen as the launcher does; it hands on to the login screen. */
    public static LoginActivity launchSplash(Application app) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        return launch(app, LoginActivity.class);
    }

    /** Types the account and password on the login screen and presses its sign-in button. */
    public static void signIn(LoginActivity login, String account, String password) {
        ((TextView) login.findViewById(R.id.login_user_et)).setText(account);
        ((TextView) login.findViewById(R.id.login_password_et)).setText(password);
        assertTrue(login.findViewById(R.id.login_btn).performClick());
    }

    /**
     * The account, on a phone of its own, takes the friend requests that the server kept for it
     * while it was away (they come on 11 when it asks for what was kept).
     */
    @SuppressWarnings("unchecked")
    public static void acceptRequests(String account, String password) {
        NetApi api = NetApi.getInstance();
        api.onOtherPhone(account, password, (cmd, result, obj, seq) -> {
            if (cmd == 11) {
                for (com.veldevel.net.RequestFriend request : (java.util.List<com.veldevel.net.RequestFriend>) obj) {
                    com.veldevel.net.ResponseBeFriend response = new com.veldevel.net.ResponseBeFriend();
                    response.setAsk_uid(request.getAsk_uid());
                    response.setMsg_id(request.getMsg_id());
                    response.setType(1);
                    api.onOtherPhone(account, password, null, () -> api.onResponseBeFriend(response, 0));
                }
            }
        }, api::getOfflineMsg);
    }

    /**
     * Another account adds the robot as a friend from a phone of its own. The stand-in server holds
     * one session, so the app's user (account, password) signs in again after it, unseen by the app.
     */
    public static void addRobotElsewhere(int robot, String other, String account, String password) throws Exception {
        NetApi api = NetApi.getInstance();
        java.lang.reflect.Field listener = NetApi.class.getDeclaredField("rListener");
        listener.setAccessible(true);
        NetApi.ShowRecvListener app = (NetApi.ShowRecvListener) listener.get(api);
        api.setrListener(null);
        try {
            com.veldevel.net.LoginAccount login = new com.veldevel.net.LoginAccount();
            login.setAccount(other);
            login.setPassword(password);
            assertEquals(0, api.onLogin(login));
            com.veldevel.net.RequestBeFriend request = new com.veldevel.net.RequestBeFriend();
            request.setUid(robot);
            assertEquals(0, api.onRequestBeFriend(request, 0));
            login.setAccount(account);
            assertEquals(0, api.onLogin(login));
        } finally {
            api.setrListener(app);
        }
    }

    /** The camera of the QR code reader sees a QR code of the text (a preview frame's luminance plane). */
    public static void showToCamera(QRCodeReaderView reader, String text) throws Exception {
        int size = 240;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        Field field = QRCodeReaderView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(reader);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
