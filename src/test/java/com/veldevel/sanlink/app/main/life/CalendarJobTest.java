package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;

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
        // another phone of the robot's users gave it a schedule for now
        robotSetting(1050646, "{\"start_time\":" + now + ",\"end_time\":" + (now + 3600000)
                + ",\"mode\":1,\"value\":0,\"des\":\"Morning talk\",\"repeat\":1,\"content\":0,\"time_zone\":\"UTC\"}");

        Intent intent = new Intent(main, CalendarActivity.class).putExtra("robot_name", "Robo");
        main.startActivity(intent);
        final CalendarActivity calendar = launch(CalendarActivity.class);
        final Calendar today = Calendar.getInstance();
        waitFor(() -> {
            Integer count = LifeConstant.sNotifyNum.get(new CalendarDay(today.get(Calendar.YEAR),
                    today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)));
            RecyclerView list = (RecyclerView) calendar.findViewById(R.id.schedule_rv);
            return count != null && count == 1 && list.getAdapter() != null
                    && list.getAdapter().getItemCount() == 1;
        });
        assertEquals("Robo", text(calendar, R.id.tv_title_robot));

        click(calendar, R.id.createSchedule);
        launch(CreateScheduleActivity.class);
    }
}
