/*
 * Two sign-in-first tests of shared screens, each starting from the sign-in screen that startApp
 * returns. The first test feeds a picture to the QR decoder screen. It then waits for that screen
 * to finish and checks the result handed back. The second test opens the reminder screen and
 * drives three dialogs in turn: a one-wheel dose picker, a two-wheel time picker and a list
 * window. After each one, it checks the text that the choice writes back onto the screen.
 */
package com.veldevel.sanlink.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.app.common.dialog.WindowDialog;
import com.veldevel.sanlink.app.common.qrcode.DecoderActivity;
import com.veldevel.sanlink.app.common.qrcode.DecoderPresenter;
import com.veldevel.sanlink.app.common.qrcode.view.QRCodeReaderView;
import com.veldevel.sanlink.app.main.life.health.AddReminderActivity;
import com.weigan.loopview.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Jobs 8 and 9 of the common part: read a QR code that the camera shows and hand the result back,
 * and the shared wheel and list dialogs opened from a screen that uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeAndDialogsJobsTest extends CommonJobsBase {

    @Test
    public void readQRCodeFromPicture() throws Exception {
        LoginActivity login = startApp();
        // The decoder is started for a result from the sign-in screen, so it has a caller to
        // return the decoded text to.
        DecoderActivity.startActivityForResult(login, DecoderPresenter.REQUEST_CALLBACK);
        final DecoderActivity decoder = launch(DecoderActivity.class);
        QRCodeReaderView reader = (QRCodeReaderView) decoder.findViewById(R.id.decoder_qrcode);

        // the picture in front of the camera
        JobsSupport.showToCamera(reader, "robot-42");

        // Decoding does not finish inside the call that shows the picture, so the test polls until
        // the decoder closes itself.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return decoder.isFinishing();
            }
        });
        // The decoded text comes back unchanged under the "result" extra, with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(decoder).getResultCode());
        assertEquals("robot-42", shadowOf(decoder).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void wheelAndListDialogsOpenFromTheReminderScreen() throws Exception {
        LoginActivity login = startApp();
        AddReminderActivity.startActivity(login);
        AddReminderActivity reminder = launch(AddReminderActivity.class);

        click(reminder, R.id.medication_dose_tv);
        // Clicking the dose field opens the wheel dialog, which is then the latest dialog shown.
        Dialog wheel = ShadowDialog.getLatestDialog();
        assertTrue(wheel.isShowing());
        ((LoopView) wheel.findViewById(R.id.loopView)).setCurrentPosition(2);
        // Position 2 counts from zero, so the third item, "3", is chosen; OK writes it with the
        // unit string into the dose field.
        wheel.findViewById(R.id.seek_dialog_ok).performClick();
        assertEquals("3" + reminder.getString(R.string.smartlife_health_remind_medication_pian),
                text(reminder, R.id.medication_dose_tv));

        click(reminder, R.id.remind_time1);
        // The time dialog replaces the wheel dialog as the latest one, and it has a second wheel.
        Dialog time = ShadowDialog.getLatestDialog();
        ((LoopView) time.findViewById(R.id.loopView)).setCurrentPosition(9);
        ((LoopView) time.findViewById(R.id.loopView2)).setCurrentPosition(4);
        time.findViewById(R.id.seek_dialog_ok).performClick();
        // The expected text ties position 9 of the first wheel and position 4 of the second to
        // 08:30, so changing either wheel's items changes it.
        assertEquals("08:30", text(reminder, R.id.remind_time1));

        click(reminder, R.id.medication_cycle_tv);
        Dialog window = ShadowDialog.getLatestDialog();
        ListView items = (ListView) window.findViewById(R.id.itemList);
        // The row view is built by the adapter for position 1, as the list would build it, and
        // clicked with id 0.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 0);
        assertEquals(((WindowDialog.ItemData) items.getAdapter().getItem(1)).getTitle(), text(reminder, R.id.medication_cycle_tv));
        // Picking an item writes its title to the cycle field and closes the window dialog.
        assertTrue(!window.isShowing());
    }
}
