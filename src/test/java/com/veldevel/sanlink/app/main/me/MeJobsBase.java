package com.veldevel.sanlink.app.main.me;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.veldevel.sanlink.AppJobsBase;
import com.veldevel.sanlink.JobsSupport;
import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;
import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.service.QHService;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helpers of the me part's job tests: the app's start up to the me tab of a signed-in user, the
 * stand-in server's accounts and SMS codes, and a local HTTP server that answers as the media push
 * server with the JSON a test gives it.
 */
public abstract class MeJobsBase extends AppJobsBase {
    protected String account;
    protected final String password = "abc123";
    protected String tel;
    protected final Map<String, String> httpReplies = new ConcurrentHashMap<>();
    protected final Map<String, String> httpRequests = new ConcurrentHashMap<>();
    private HttpServer http;
    private ServerInfo savedServerInfo;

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

    /** Points the media push server address at a local HTTP server answering with httpReplies. */
    protected void startMediaServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            httpRequests.put(path, new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            String reply = httpReplies.get(path);
            byte[] body = (reply == null ? "{}" : reply).getBytes("UTF-8");
            exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        savedServerInfo = NetApi.getInstance().getServerInfo();
        ServerInfo info = new ServerInfo();
        info.setSmsServer("127.0.0.1");
        info.setSmsServerPort(http.getAddress().getPort());
        info.setMpsServer("127.0.0.1");
        info.setMpsServerPort(http.getAddress().getPort());
        NetApi.getInstance().setServerInfo(info);
    }

    @After
    public void stopMediaServer() {
        if (http != null) {
            http.stop(0);
            NetApi.getInstance().setServerInfo(savedServerInfo);
        }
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
