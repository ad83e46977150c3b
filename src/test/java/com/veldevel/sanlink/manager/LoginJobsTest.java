package com.veldevel.sanlink.manager;

import static org.junit.Assert.assertEquals;

import com.veldevel.net.BaseAccount;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.db.FriendDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sign-in round trip: a password login through DataManager and LoginNetManager ends in the
 * login broadcast with result 0, the signed-in uid and the user's profile stored.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Test
    public void signInWithAccountAndPassword() throws Exception {
        NetJobs jobs = NetJobs.startApp();
        String account = NetJobs.register("pass123");
        Constant.LOGIN_STATE = 0;

        DataManager.getInstance(jobs.app).loginRequest(account, "pass123", null, 86, 0);

        assertEquals(0, jobs.awaitLoginResult());
        assertEquals(2, Constant.LOGIN_STATE);
        BaseAccount registered = new BaseAccount();
        registered.setAccount(account);
        assertEquals(NetApi.getInstance().onGetAccountUId(registered).getUid(), Constant.UID);
        assertEquals(account, FriendDBManager.getInstance(jobs.app).queryByUid(Constant.UID).getAccount());
        assertEquals(account, Constant.ACCOUNT);
    }
}
