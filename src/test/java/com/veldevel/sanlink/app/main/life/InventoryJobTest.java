package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.inventory.DailyInventoryActivity;
import com.veldevel.sanlink.app.main.life.inventory.data.InventorySettingActivity;
import com.veldevel.sanlink.app.main.life.inventory.data.edit.EditInventoryActivity;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Job 5 of the life part: the daily inventory a robot took, its question settings and adding a
 * question.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryJobTest extends LifeJobsBase {

    private static Callable<Boolean> rows(final android.app.Activity activity, final int listId, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(listId);
                return list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
            }
        };
    }

    /** The user taps a day of the month. */
    private static void pickDay(DailyInventoryActivity daily) {
        android.view.ViewGroup month = (android.view.ViewGroup)
                ((android.view.ViewGroup) daily.findViewById(R.id.calendarDateView)).getChildAt(0);
        assertTrue(month.getChildAt(10).performClick());
    }

    @Test
    public void dailyListThenSettingsThenAddQuestion() throws Exception {
        startSignedIn();
        chooseRobot(70002, 80002);
        // the robot's questions (the daily inventory's sub-commands share them), answered today
        robotSetting(3145984, "{\"data\":[{\"id\":1,\"question\":\"Customers today?\",\"answer\":\"12\","
                + "\"time\":1700000000000},{\"id\":2,\"question\":\"Takings?\",\"answer\":\"300\",\"time\":1700000000000}]}");

        DailyInventoryActivity.startActivity(main);
        DailyInventoryActivity daily = launch(DailyInventoryActivity.class);
        pickDay(daily);
        waitFor(rows(daily, R.id.list, 2));

        click(daily, R.id.inventory_button);
        InventorySettingActivity settings = launch(InventorySettingActivity.class);
        waitFor(rows(settings, R.id.listview, 2));

        click(settings, R.id.add_question);
        EditInventoryActivity edit = launch(EditInventoryActivity.class);
        click(edit, R.id.inventory_button);
        waitForToast(edit.getString(R.string.qh_not_empty));
        ((android.widget.EditText) edit.findViewById(R.id.editText2)).setText("Cups sold?");
        click(edit, R.id.inventory_button);
        final EditInventoryActivity added = edit;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return added.isFinishing();
            }
        });
        // back on the settings, the robot lists the new question too
        settings.onResume();
        waitFor(rows(settings, R.id.listview, 3));
    }

    @Test
    public void robotErrorLeavesTheDayEmptyAndSaysWhy() throws Exception {
        startSignedIn();
        chooseRobot(70008, 80008);
        robotSetting(3145984, "{\"result\":105012,\"data\":[{\"id\":1,\"question\":\"Q\"}]}");
        DailyInventoryActivity.startActivity(main);
        DailyInventoryActivity daily = launch(DailyInventoryActivity.class);
        pickDay(daily);
        waitForToast(ErrorMsgManager.getString(daily, 105012));
        assertTrue(rows(daily, R.id.list, 0).call());
    }
}
