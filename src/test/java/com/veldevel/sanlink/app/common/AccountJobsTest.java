/*
 * Drives the account screens under Robolectric, each test starting from startApp's login screen
 * and picking up the next screen from the intent the previous click started. Accounts are seeded
 * on the server first. A unique suffix n is added to every name and phone number, so tests sharing
 * the server never collide. SMS codes are read back with smsCode once the send toast has appeared.
 * A result passing between separately built screens is delivered by hand through
 * shadowOf(...).receiveResult. Most tests end in signIn, which asserts that the main screen was
 * started.
 */
package com.veldevel.sanlink.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.common.account.CheckAccountActivity;
import com.veldevel.sanlink.app.common.account.auth.AuthLoginActivity;
import com.veldevel.sanlink.app.common.account.bind.BindPhoneActivity;
import com.veldevel.sanlink.app.common.account.bind.BoundActivity;
import com.veldevel.sanlink.app.common.account.bind.ChangePhoneActivity;
import com.veldevel.sanlink.app.common.account.bind.ValidateActivity;
import com.veldevel.sanlink.app.common.account.country.CountryActivity;
import com.veldevel.sanlink.app.common.account.forgot.ForgotPwdActivity;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Jobs 1-5 of the common part: sign in with a password or (on a new phone) an SMS code, register,
 * reset a forgotten password and bind or change the phone, each from the app's start on the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends CommonJobsBase {

    /**
     * Checks three outcomes of the login button in turn: empty fields, a wrong password, then the
     * right one.
     */
    @Test
    public void signInWithAccountAndPassword() throws Exception {
        String n = unique();
        seedAccount("alice" + n, "1380000" + n, "abc123");
        LoginActivity login = startApp();

        // performClick runs the listener even on a disabled view, so the toast below comes from
        // the click handler's own empty-field check.
        type(login, R.id.login_user_et, "");
        type(login, R.id.login_password_et, "");
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.qh_account_not_empty), ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_user_et, "alice" + n);
        type(login, R.id.login_password_et, "wrong1");
        click(login, R.id.login_btn);
        // The text is whatever ErrorMsgManager gives for code 201010; it only appears after the
        // server replies, hence the wait.
        waitForToast(ErrorMsgManager.getString(login, 201010));

        signIn(login, "alice" + n, "abc123");
        // Besides signIn's check that the main screen started, a successful login also finishes
        // the login screen.
        assertTrue(login.isFinishing());
    }

    /** Back on the login screen of an app with no account closes the screen. */
    @Test
    public void backClosesTheLoginScreen() throws Exception {
        LoginActivity login = startApp();
        // Only the key-down event is sent; finishing is awaited rather than asserted at once.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForFinish(login);
    }

    /** An account made on another phone signs in on this one: the server asks for the SMS code. */
    @Test
    public void signInWithSmsCodeOnANewPhone() throws Exception {
        String n = unique();
        String tel = "1381000" + n;
        NetApi api = NetApi.getInstance();
        // The account is seeded while the library is set up under its own phone name ("old-phone-"
        // + n). The server therefore knows it from another phone. Cleaning up before and after
        // leaves startApp to set the library up afresh for this phone.
        api.cleanupLib();
        api.initLib(null, 0, "old-phone-" + n, "127.0.0.1", 92, "1");
        seedAccount("carol" + n, tel, "abc123");
        api.cleanupLib();
        LoginActivity login = startApp();
        type(login, R.id.login_user_et, "carol" + n);
        type(login, R.id.login_password_et, "abc123");
        click(login, R.id.login_btn);
        // A correct password from an unknown phone leads to the SMS-code screen instead of the
        // main screen.
        AuthLoginActivity auth = launch(AuthLoginActivity.class);

        type(auth, R.id.auth_login_user_et, tel);
        click(auth, R.id.auth_login_code_btn);
        waitForToast(auth.getString(R.string.qh_success_send));
        // After a successful send the code button stays disabled.
        assertFalse(auth.findViewById(R.id.auth_login_code_btn).isEnabled());
        type(auth, R.id.auth_login_code_et, smsCode(tel));
        click(auth, R.id.auth_login_btn);
        started(com.veldevel.sanlink.app.main.MainActivity.class);
    }

    /**
     * Registration runs on ForgotPwdActivity, started by CheckAccountActivity once the name
     * passes. The intent returned by started is kept to build that screen and later to return its
     * result to the check screen.
     */
    @Test
    public void registerThenSignIn() throws Exception {
        String n = unique();
        String tel = "1382000" + n;
        LoginActivity login = startApp();
        click(login, R.id.login_register_tv);
        CheckAccountActivity check = launch(CheckAccountActivity.class);
        type(check, R.id.check_account_et, "bobby" + n);
        click(check, R.id.check_account_btn);
        Intent registerIntent = started(ForgotPwdActivity.class);
        // Built from the captured intent so its extras reach the screen, which decides whether it
        // registers or resets.
        ForgotPwdActivity register = Robolectric.buildActivity(ForgotPwdActivity.class, registerIntent).setup().get();

        click(register, R.id.forgot_country_tv);
        Intent countryIntent = started(CountryActivity.class);
        final CountryActivity country = Robolectric.buildActivity(CountryActivity.class, countryIntent).setup().get();
        final ListView list = (ListView) country.findViewById(R.id.country_lv);
        // The country list fills in later, so the test waits until the adapter has at least one
        // row.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // Finds the first row whose text ends in " +86" by scanning from the top.
        int china = 0;
        while (!list.getAdapter().getItem(china).toString().endsWith(" +86")) {
            china++;
        }
        // No row view is passed; position and id are both the found index.
        list.performItemClick(null, china, china);
        assertTrue(country.isFinishing());
        // The picker's own result code and intent are handed to the register screen, whose country
        // label must then end in " +86".
        shadowOf(register).receiveResult(countryIntent, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
        assertTrue(text(register, R.id.forgot_country_tv).endsWith(" +86"));

        type(register, R.id.forgot_user_et, tel);
        click(register, R.id.forgot_code_btn);
        waitForToast(register.getString(R.string.qh_success_send));
        type(register, R.id.forgot_code_et, smsCode(tel));
        type(register, R.id.forgot_password_et, "abc123");
        click(register, R.id.forgot_btn);
        waitForFinish(register);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The register screen's RESULT_OK is passed to the check screen, which finishes on it; the
        // login screen still on hand then signs the new account in.
        shadowOf(check).receiveResult(registerIntent, Activity.RESULT_OK, null);
        assertTrue(check.isFinishing());

        signIn(login, "bobby" + n, "abc123");
    }

    /**
     * The account is seeded first, then reset by phone number and code, then signed in with the
     * new password.
     */
    @Test
    public void resetForgottenPasswordThenSignIn() throws Exception {
        String n = unique();
        String tel = "1383000" + n;
        seedAccount("dave" + n + "x", tel, "abc123");
        LoginActivity login = startApp();
        click(login, R.id.login_forgot_tv);
        ForgotPwdActivity forgot = launch(ForgotPwdActivity.class);
        // Opened from the forgot link, the shared screen labels its button with the confirm text.
        assertEquals(forgot.getString(R.string.qh_confirm), text(forgot, R.id.forgot_btn));

        type(forgot, R.id.forgot_user_et, tel);
        click(forgot, R.id.forgot_code_btn);
        waitForToast(forgot.getString(R.string.qh_success_send));
        type(forgot, R.id.forgot_code_et, smsCode(tel));
        type(forgot, R.id.forgot_password_et, "xyz789");
        click(forgot, R.id.forgot_btn);
        waitForFinish(forgot);
        // RESULT_OK is returned, and the login screen kept from startApp signs in with xyz789.
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());

        signIn(login, "dave" + n + "x", "xyz789");
    }

    /**
     * The account is seeded with a third number (1386000 + n), so both tel and newTel are free to
     * bind.
     */
    @Test
    public void bindThenChangePhone() throws Exception {
        String n = unique();
        String tel = "1384000" + n;
        String newTel = "1385000" + n;
        seedAccount("erin" + n + "x", "1386000" + n, "abc123");
        LoginActivity login = startApp();
        signIn(login, "erin" + n + "x", "abc123");

        // Each screen is started from the login activity through its static starter and then
        // picked up with launch.
        BindPhoneActivity.startActivity(login);
        BindPhoneActivity bind = launch(BindPhoneActivity.class);
        type(bind, R.id.phone, tel);
        click(bind, R.id.btnCode);
        waitForToast(bind.getString(R.string.authcode_send_success));
        type(bind, R.id.code, smsCode(tel));
        click(bind, R.id.btnBind);
        waitForFinish(bind);
        assertEquals(bind.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());

        BoundActivity.startActivity(login, tel);
        // The bound screen shows the number passed to it, unchanged.
        assertEquals(tel, text(launch(BoundActivity.class), R.id.myphone));

        // Changing the number asks for the account password first; the change screen only opens
        // after it passes.
        ValidateActivity.startActivity(login, tel);
        ValidateActivity validate = launch(ValidateActivity.class);
        type(validate, R.id.password_et, "abc123");
        click(validate, R.id.password_validate_btn);
        ChangePhoneActivity change = launch(ChangePhoneActivity.class);
        // The old-number field holds a label, a colon, then the number, so only the ending is
        // compared.
        assertTrue(text(change, R.id.old_phone_et).endsWith(":" + tel));
        type(change, R.id.new_phone_et, newTel);
        click(change, R.id.get_auth_btn);
        waitForToast(change.getString(R.string.authcode_send_success));
        type(change, R.id.auth_et, smsCode(newTel));
        click(change, R.id.change_btn);
        // After a change the app starts the login screen again, so the user signs in anew.
        started(LoginActivity.class);
    }

    /**
     * Polls through waitFor until the activity reports finishing; used where the finish follows a
     * server reply.
     */
    private static void waitForFinish(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
