/*
 * Checks single rules of the common screens rather than whole jobs: the name check before
 * registration, how a reset number abroad is sent, and the time wheel's OK with only the hour set.
 * Each test starts from startApp's login screen like the job tests.
 */
package com.veldevel.sanlink.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.common.account.CheckAccountActivity;
import com.veldevel.sanlink.app.common.account.country.CountryActivity;
import com.veldevel.sanlink.app.common.account.forgot.ForgotPwdActivity;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.app.main.life.health.AddReminderActivity;
import com.veldevel.sanlink.entity.Country;
import com.weigan.loopview.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the common jobs rest on: which accounts registration accepts, how a number abroad is
 * sent, and a half-set time in the wheel dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest extends CommonJobsBase {

    /**
     * Two names the check refuses: 19 characters of letters and digits, and 8 digits only.
     */
    @Test
    public void registrationRefusesLongAndDigitOnlyAccounts() throws Exception {
        LoginActivity login = startApp();
        click(login, R.id.login_register_tv);
        CheckAccountActivity check = launch(CheckAccountActivity.class);
        String hint = check.getString(R.string.qh_username_hint);
        for (String account : new String[]{"abcdefghij123456789", "12345678"}) {
            // Cleared each round so the assertion sees this round's toast and not the previous
            // one.
            ShadowToast.reset();
            type(check, R.id.check_account_et, account);
            click(check, R.id.check_account_btn);
            assertEquals(hint, ShadowToast.getTextOfLatestToast());
            // nothing was sent: the button was not locked for a pending check
            assertTrue(check.findViewById(R.id.check_account_btn).isEnabled());
        }
    }

    /**
     * The account is seeded as +0044 followed by the local number without its 0. Typing 0791100 +
     * n with +44 selected gives 791100 + n after the 0 is dropped, then +0044791100 + n. smsCode
     * is asked for exactly that seeded number.
     */
    @Test
    public void resetAbroadDropsTheLeadingZeroAndPrefixesTheCountryCode() throws Exception {
        String n = unique();
        String tel = "+0044791100" + n;
        seedAccount("frank" + n + "x", tel, "abc123");
        LoginActivity login = startApp();
        click(login, R.id.login_forgot_tv);
        ForgotPwdActivity forgot = launch(ForgotPwdActivity.class);
        click(forgot, R.id.forgot_country_tv);
        Intent picker = started(CountryActivity.class);
        Country uk = new Country();
        uk.setName("United Kingdom");
        uk.setCode(44);
        // The picker's result is given directly with a built Country, so the country list never
        // has to load.
        shadowOf(forgot).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("country", uk));
        assertEquals("United Kingdom +44", text(forgot, R.id.forgot_country_tv));

        type(forgot, R.id.forgot_user_et, "0791100" + n);
        click(forgot, R.id.forgot_code_btn);
        waitForToast(forgot.getString(R.string.qh_success_send));
        smsCode(tel);
    }

    /**
     * The hour wheel is set to position 9 and the minute wheel to position 0; OK must be refused.
     */
    @Test
    public void aTimeWithOnlyTheHourSetIsRefused() throws Exception {
        LoginActivity login = startApp();
        AddReminderActivity.startActivity(login);
        AddReminderActivity reminder = launch(AddReminderActivity.class);
        String before = text(reminder, R.id.remind_time1);
        click(reminder, R.id.remind_time1);
        Dialog time = ShadowDialog.getLatestDialog();
        ((LoopView) time.findViewById(R.id.loopView)).setCurrentPosition(9);
        ((LoopView) time.findViewById(R.id.loopView2)).setCurrentPosition(0);
        time.findViewById(R.id.seek_dialog_ok).performClick();
        // Refused means the dialog stays open and the time label keeps its earlier text.
        assertTrue(time.isShowing());
        assertEquals(before, text(reminder, R.id.remind_time1));
    }
}
