package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.calendar.CalendarActivity;
import com.veldevel.sanlink.app.main.life.calendar.createschedule.CreateScheduleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Job 2 of the life part: the robot's calendar, a month with its schedule counts, a day's
 * schedules and creating one.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest extends LifeJobsBase {

    @Test
    public void monthCountsAndDaySchedulesThenCreate() throws Exception {
        startWithRobot();
        long now = System.currentTimeMillis();
        robotSetting(1050644, "{\"date\":[{\"day\":3,\"schedule_count\":2}]}");
        robotSetting(1050645, "{\"schedules\":[{\"id\":9,\"start_time\":" + now + ",\"end_time\":"
                + (now + 3600000) + ",\"mode\":1,\"des\":\"Morning talk\"}]}");

        Intent intent = new Intent(main, CalendarActivity.class).putExtra("robot_name", "Robo");
        main.startActivity(intent);
        final CalendarActivity calendar = launch(CalendarActivity.class);
        final Calendar today = Calendar.getInstance();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Integer count = LifeConstant.sNotifyNum.get(
                        new CalendarDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 3));
                RecyclerView list = (RecyclerView) calendar.findViewById(R.id.schedule_rv);
                return count != null && count == 2 && list.getAdapter() != null
                        && list.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("Robo", text(calendar, R.id.tv_title_robot));

        click(calendar, R.id.createSchedule);
        launch(CreateScheduleActivity.class);
    }

    @Test
    public void robotWithoutPermissionRefusesNewSchedules() throws Exception {
        startWithRobot();
        robotSetting(1050644, "{\"permission\":0,\"date\":[]}");
        robotSetting(1050645, "{\"permission\":0,\"schedules\":[]}");
        main.startActivity(new Intent(main, CalendarActivity.class));
        CalendarActivity calendar = launch(CalendarActivity.class);
        waitForToast(calendar.getString(R.string.no_permission));
        org.robolectric.shadows.ShadowToast.reset();

        click(calendar, R.id.createScheduleBtn);
        waitForToast(calendar.getString(R.string.no_permission));
        Intent next;
        while ((next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            assertNotEquals(CreateScheduleActivity.class.getName(), String.valueOf(next.getComponent()
                    == null ? null : next.getComponent().getClassName()));
        }
    }
}
