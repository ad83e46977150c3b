package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.health.AddReminderActivity;
import com.veldevel.sanlink.app.main.life.health.MedicationReminderActivity;
import com.veldevel.sanlink.app.main.life.health.ReminderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 4 of the life part: a medication reminder added on the robot the robots page picked lists,
 * and edited, lists changed; the rest reminder saved reopens with what was saved.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthJobTest extends LifeJobsBase {

    @Test
    public void medicationReminderAddedListsAndEdits() throws Exception {
        startWithRobot();
        MedicationReminderActivity.startActivity(main);
        MedicationReminderActivity reminders = launch(MedicationReminderActivity.class);
        RecyclerView rows = (RecyclerView) reminders.findViewById(R.id.session_refresh_rv);
        waitFor(() -> rows.getAdapter() != null);
        click(reminders, R.id.header_right_iv);
        AddReminderActivity add = launch(AddReminderActivity.class);

        // the checks run in order: a name first, then a dose
        click(add, R.id.addBtn);
        waitForToast(add.getString(R.string.smartlife_health_remind_medication_name_empty));
        type(add, R.id.medication_name, "Aspirin");
        click(add, R.id.addBtn);
        waitForToast(add.getString(R.string.smartlife_health_remind_medication_dose_empty));
        click(add, R.id.medication_dose_layout); // the dose wheel, taken as it opens
        click(ShadowDialog.getLatestDialog().findViewById(R.id.seek_dialog_ok));
        click(add, R.id.medication_cycle_layout);
        ListView cycles = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.itemList);
        cycles.performItemClick(cycles.getAdapter().getView(0, null, cycles), 0, 0); // every day
        type(add, R.id.medication_notes, "After breakfast");
        type(add, R.id.medication_speech, "Time for your aspirin");
        click(add, R.id.addBtn);
        waitFor(add::isFinishing);
        waitFor(() -> rows.getAdapter().getItemCount() > 0 && "Aspirin".equals(name(rows)));

        click(row(rows, position(rows)));
        AddReminderActivity edit = launch(AddReminderActivity.class);
        assertEquals("After breakfast", text(edit, R.id.medication_notes));
        type(edit, R.id.medication_name, "Aspirin 100");
        click(edit, R.id.addBtn);
        waitFor(edit::isFinishing);
        // opened again, the robot lists the changed reminder
        reminders.finish();
        MedicationReminderActivity.startActivity(main);
        RecyclerView again = (RecyclerView) launch(MedicationReminderActivity.class).findViewById(R.id.session_refresh_rv);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() > 0
                && "Aspirin 100".equals(name(again)));
    }

    @Test
    public void remindersBeyondTheFirstPageListWhenScrolledTo() throws Exception {
        // an edit screen of an earlier test closed but was never destroyed here, which clears this
        AddReminderActivity.mMedicationInfo = null;
        startWithRobot();
        MedicationReminderActivity.startActivity(main);
        MedicationReminderActivity reminders = launch(MedicationReminderActivity.class);
        RecyclerView rows = (RecyclerView) reminders.findViewById(R.id.session_refresh_rv);
        waitFor(() -> rows.getAdapter() != null && JobsSupport.loadingDialogGone(reminders)); // none yet
        // meanwhile another phone gave the robot ten reminders; the user adds an eleventh
        for (int i = 0; i < 10; i++) {
            robotSetting(2099315, "{\"medication_name\":\"Vitamin " + i + "\",\"medication_dose\":\"1\","
                    + "\"medication_cycle\":0,\"enabled\":1,\"remind_one\":\"08:00\"}");
        }
        click(reminders, R.id.header_right_iv);
        AddReminderActivity add = launch(AddReminderActivity.class);
        type(add, R.id.medication_name, "Aspirin");
        click(add, R.id.medication_dose_layout);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.seek_dialog_ok));
        click(add, R.id.medication_cycle_layout);
        ListView cycles = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.itemList);
        cycles.performItemClick(cycles.getAdapter().getView(0, null, cycles), 0, 0);
        type(add, R.id.medication_notes, "After lunch");
        type(add, R.id.medication_speech, "Time for your aspirin");
        click(add, R.id.addBtn);
        waitFor(add::isFinishing);

        // the list shows a page of ten; scrolled to its end, it adds the rest
        waitFor(() -> rows.getAdapter().getItemCount() == 10 && rows.findViewHolderForAdapterPosition(0) != null);
        rows.scrollBy(0, 100000);
        waitFor(() -> rows.getAdapter().getItemCount() == 11);
    }

    @Test
    public void restReminderSavedReopensWithItsValues() throws Exception {
        startWithRobot();
        ReminderActivity.startActivity(main, ReminderActivity.REST_TYPE);
        ReminderActivity rest = launch(ReminderActivity.class);
        waitFor(() -> JobsSupport.loadingDialogGone(rest)); // the robot answered the query
        type(rest, R.id.remind_one_text, "Time for a rest");
        type(rest, R.id.remind_two_text, "Close your eyes a while");
        click(rest, R.id.checkRecommandBtn); // on
        click(rest, R.id.addBtn);
        waitForToast(rest.getString(R.string.qh_success_save));
        rest.finish();

        ReminderActivity.startActivity(main, ReminderActivity.REST_TYPE);
        ReminderActivity again = launch(ReminderActivity.class);
        waitFor(() -> "Time for a rest".equals(text(again, R.id.remind_one_text)));
        assertEquals("Close your eyes a while", text(again, R.id.remind_two_text));
        assertEquals(R.mipmap.switch_on_controls,
                shadowOf(((ImageButton) again.findViewById(R.id.checkRecommandBtn)).getDrawable()).getCreatedFromResId());
    }

    /** The adapter position of the list's first reminder (below the list's header rows). */
    private static int position(RecyclerView rows) {
        return rows.getAdapter().getItemCount() - 1;
    }

    private static String name(RecyclerView rows) {
        return ((TextView) row(rows, position(rows), R.id.item_title_tv)).getText().toString();
    }
}
