/*
 * Follows a robot's daily inventory. From the day screen it opens the settings and adds a question
 * through the edit screen, after first checking that empty text is refused. It then checks that
 * the question lists in the settings and, once today is tapped in the calendar, in the day's list.
 * Last, it adds a speech through the service settings and checks that it lists there. rows builds
 * a polling check that counts only data rows, and pickDay taps one calendar cell. The settings and
 * service screens are resumed by hand after their editors finish, so they read the robot's data
 * again.
 */
package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.veldevel.lib.view.calendar.CalendarView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.inventory.DailyInventoryActivity;
import com.veldevel.sanlink.app.main.life.inventory.data.InventorySettingActivity;
import com.veldevel.sanlink.app.main.life.inventory.data.edit.EditInventoryActivity;
import com.veldevel.sanlink.app.main.life.inventory.data.setting.ServiceSettingActivity;
import com.veldevel.sanlink.app.main.life.inventory.data.setting.edit.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Job 5 of the life part: a question added to the robot's daily inventory lists in its settings
 * and in the day's inventory; a speech added in its service settings lists there.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryJobTest extends LifeJobsBase {

    private static Callable<Boolean> rows(final android.app.Activity activity, final int listId, final int count) {
        // The list is looked up inside the callable, so each poll sees the adapter the screen has
        // set by then.
        return () -> {
            ListView list = (ListView) activity.findViewById(listId);
            // Header and footer views are taken off the count: an adapter of 3 with one header and
            // one footer counts as 1 row.
            return list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
        };
    }

    /** The user taps the day of this month in the calendar. */
    private static void pickDay(DailyInventoryActivity daily, int day) {
        // The calendar view is the first child of the date container; its data list and its
        // children share the same indexes.
        CalendarView month = (CalendarView) ((android.view.ViewGroup) daily.findViewById(R.id.calendarDateView)).getChildAt(0);
        for (int i = 0; i < month.getData().size(); i++) {
            // Only entries with mothFlag 0 are matched, so a cell with the same day number but
            // another flag is skipped.
            if (month.getData().get(i).mothFlag == 0 && month.getData().get(i).day == day) {
                // Index i of the data is used as the child index, so the data list and the
                // children must line up.
                assertTrue(month.getChildAt(i).performClick());
                return;
            }
        }
        // The test fails here when no cell of this month has that day.
        throw new AssertionError("no day " + day);
    }

    @Test
    public void questionAndSpeechAddedList() throws Exception {
        startWithRobot();
        DailyInventoryActivity.startActivity(main);
        DailyInventoryActivity daily = launch(DailyInventoryActivity.class);
        click(daily, R.id.inventory_button);
        InventorySettingActivity settings = launch(InventorySettingActivity.class);
        // The settings list starts with no questions.
        waitFor(rows(settings, R.id.listview, 0));

        click(settings, R.id.add_question);
        EditInventoryActivity edit = launch(EditInventoryActivity.class);
        click(edit, R.id.inventory_button);
        waitForToast(edit.getString(R.string.qh_not_empty));
        type(edit, R.id.editText2, "Cups sold?");
        click(edit, R.id.inventory_button);
        waitFor(edit::isFinishing);
        // The editor finishing does not drive the settings screen's lifecycle in this test, so
        // onResume is called directly to make it reload.
        settings.onResume(); // back on the settings, the robot lists the new question
        waitFor(rows(settings, R.id.listview, 1));

        // the day's inventory lists it
        pickDay(daily, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // The day's list is checked only after today is tapped, since the tap picks the date the
        // list shows.
        waitFor(rows(daily, R.id.list, 1));

        // The settings screen, which is still alive under the day screen, opens the service
        // settings.
        click(settings, R.id.service_setting_bar);
        ServiceSettingActivity service = launch(ServiceSettingActivity.class);
        click(service, R.id.add_button);
        EditActivity speech = launch(EditActivity.class);
        type(speech, R.id.editText2, "Please count the cups");
        click(speech, R.id.inventory_button);
        waitFor(speech::isFinishing);
        // As with the settings screen, the service screen is resumed by hand so it reads its
        // speeches again.
        service.onResume();
        waitFor(rows(service, R.id.invetoryListView, 1));
    }
}
