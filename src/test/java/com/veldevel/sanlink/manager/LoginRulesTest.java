/*
 * Drives LoginNetManager directly on a freshly started app and checks Constant.LOGIN_STATE against
 * the result each attempt broadcasts, which NetJobs records and awaitLoginResult takes oldest
 * first. Auto-login and the state are static, so each test resets them before it runs.
 */
package com.veldevel.sanlink.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.net.LoginNetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login state machine of LoginNetManager: 1 while a request runs, 2 once online, 4 after any
 * failure, with the server's error result broadcast as it came.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    private NetJobs jobs;
    private LoginNetManager login;

    @Before
    public void setUp() {
        jobs = NetJobs.startApp();
        login = new LoginNetManager(jobs.app);
        Constant.AUTO_LOGIN = false;
        Constant.LOGIN_STATE = 0;
    }

    @Test
    public void wrongPasswordAndUnknownAccountEndInTheServersError() throws Exception {
        String account = NetJobs.register("right1");
        login.loginRequest(account, "wrong1", 86);
        // Checked as soon as the call returns, before any broadcast has come, so the state must
        // already be 1 at that point.
        assertEquals(1, Constant.LOGIN_STATE);
        assertEquals(201010, jobs.awaitLoginResult());
        assertEquals(4, Constant.LOGIN_STATE);

        // Prefixing the registered name gives an account the server does not know.
        login.loginRequest("nobody" + account, "right1", 86);
        assertEquals(201001, jobs.awaitLoginResult());
        assertEquals(4, Constant.LOGIN_STATE);
    }

    @Test
    public void aRequestDuringALoginIsDroppedAndEmptyInputFails() throws Exception {
        // With a login already marked in progress, the new request is expected to be ignored; the
        // pause and the run of the main looper give any stray broadcast time to arrive before the
        // list is checked.
        Constant.LOGIN_STATE = 1;
        login.loginRequest("someone", "pw", 86);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(jobs.results.isEmpty());

        Constant.LOGIN_STATE = 0;
        login.loginRequest("someone", "", 86);
        assertEquals(-1, jobs.awaitLoginResult());
        assertEquals(4, Constant.LOGIN_STATE);
    }

    @Test
    public void anOfflineStateOrAMissingProfileFails() throws Exception {
        // handleRecv is called as a server reply would be, with no data; the -2 passed in must
        // come back unchanged as the broadcast result.
        login.handleRecv(27, -2, null, 0);
        assertEquals(-2, jobs.awaitLoginResult());
        assertEquals(4, Constant.LOGIN_STATE);

        // A reply with result 0 but no profile attached must still fail, here with 217011.
        login.handleRecv(10000, 0, null, 0);
        assertEquals(217011, jobs.awaitLoginResult());
    }
}
