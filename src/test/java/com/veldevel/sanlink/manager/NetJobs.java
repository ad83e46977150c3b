package com.veldevel.sanlink.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.app.service.QHService;
import com.veldevel.sanlink.manager.model.ForgotImp;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers of the core's job tests: the app's start with its background service, an account
 * registered on the stand-in server through the app's own register calls, and the login
 * broadcasts the screens get.
 */
public final class NetJobs {
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 100000));

    /** the login results broadcast so far */
    public final List<Integer> results = new ArrayList<>();
    public final QHApplication app;
    public final QHService service;

    private NetJobs(QHApplication app, QHService service) {
        this.app = app;
        this.service = service;
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra("result", Integer.MIN_VALUE));
            }
        }, new IntentFilter("com.qhcloud.qlink.login.response"));
    }

    /**
     * Starts the app as Android does: the application, then the service it starts. The process-wide
     * singletons that keep a context (the local broadcasts, DataManager) are made anew for this
     * test's application, as a new process would.
     */
    public static NetJobs startApp() {
        QHApplication app = (QHApplication) RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).peekNextStartedService();
        assertNotNull("the app starts no service", started);
        assertEquals(QHService.class.getName(), started.getComponent().getClassName());
        return new NetJobs(app, JobsSupport.startService(app));
    }

    /** Registers a fresh account with its SMS code (read from the stand-in's log) and returns its name. */
    public static String register(String password) {
        String n = String.format("%05d", NEXT.incrementAndGet() % 100000);
        String account = "core" + n;
        String tel = "1390000" + n;
        ForgotImp forgot = new ForgotImp();
        assertEquals(0, forgot.getSmsCodeByRegister(account, tel, 0));
        assertEquals(0, forgot.register(account, tel, password, JobsSupport.smsCode(tel), 0));
        return account;
    }

    /** Runs the main looper until a login result is broadcast (the server answers on its thread). */
    public int awaitLoginResult() throws Exception {
        JobsSupport.waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }
}
