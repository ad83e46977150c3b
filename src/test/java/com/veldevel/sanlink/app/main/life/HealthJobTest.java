package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.health.AddReminderActivity;
import com.veldevel.sanlink.app.main.life.health.HealthMonitorActivity;
import com.veldevel.sanlink.app.main.life.health.MedicationReminderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Job 4 of the life part: the robot's health monitoring, its medication reminders and adding one.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthJobTest extends LifeJobsBase {

    @Test
    public void monitoringThenMedicationRemindersThenAddOne() throws Exception {
        startSignedIn();
        chooseRobot(70001, 80001);
        robotSetting(2099324, "{\"data_list\":[{\"remind_type\":1,\"remind_text\":\"Time to rest\","
                + "\"remind_response\":\"OK\",\"remind_time\":1700000000000}]}");
        robotSetting(2099314, "{\"total_count\":0,\"data_list\":[]}");

        HealthMonitorActivity.startActivity(main);
        final HealthMonitorActivity monitor = launch(HealthMonitorActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) monitor.findViewById(R.id.healthListView);
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        assertEquals(View.GONE, monitor.findViewById(R.id.tip_layout).getVisibility());

        MedicationReminderActivity.startActivity(main);
        MedicationReminderActivity reminders = launch(MedicationReminderActivity.class);
        click(reminders, R.id.header_right_iv);
        final AddReminderActivity add = launch(AddReminderActivity.class);

        // the checks run in order: a name first, then a dose
        click(add, R.id.addBtn);
        waitForToast(add.getString(R.string.smartlife_health_remind_medication_name_empty));
        ((TextView) add.findViewById(R.id.medication_name)).setText("Aspirin");
        click(add, R.id.addBtn);
        waitForToast(add.getString(R.string.smartlife_health_remind_medication_dose_empty));
    }
}
