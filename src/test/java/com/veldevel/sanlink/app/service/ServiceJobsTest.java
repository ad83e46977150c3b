package com.veldevel.sanlink.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.NetJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The background service: it starts with the app, initialises the SDK and takes its events, and
 * a network change signs a stored account in again.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    @Test
    public void networkChangeSignsTheStoredAccountIn() throws Exception {
        NetJobs jobs = NetJobs.startApp();
        assertTrue(NetApi.getInstance().isInitLib());
        String account = NetJobs.register("secret9");
        // what the login screen stores and the main screen sets after a sign-in
        SharedPreferencesUtil pref = SharedPreferencesUtil.getInstance();
        pref.writeSharedPreferences(jobs.app);
        pref.putValue("user", account);
        pref.putValue("password", "secret9");
        pref.commit();
        Constant.AUTO_LOGIN = true;
        Constant.LOGIN_STATE = 0;
        NetApi.getInstance().onLogout();

        jobs.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertEquals(0, jobs.awaitLoginResult());
        assertTrue(Constant.IS_CONNECT);
        assertEquals(1, NetApi.getInstance().getLoginStatus());
        assertEquals(NetApi.getInstance().onGetUID(), Constant.UID);
    }
}
