package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.calendar.CalendarActivity;
import com.veldevel.sanlink.app.main.life.calendar.createschedule.CreateScheduleActivity;
import com.veldevel.sanlink.app.main.life.calendar.util.DateFormatTitleFormatter;
import com.veldevel.sanlink.app.main.life.view.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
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

    @Test
    public void scheduleThatATaskOverlapsIsShownInRed() throws Exception {
        startWithRobot();
        Calendar ten = Calendar.getInstance();
        ten.set(Calendar.HOUR_OF_DAY, 10);
        ten.set(Calendar.MINUTE, 0);
        ten.set(Calendar.SECOND, 0);
        ten.set(Calendar.MILLISECOND, 0);
        long at = ten.getTimeInMillis(), hour = 3600000;
        // another phone gave the robot a schedule at 10:00 today, a task at 10:30 and one at 13:00
        item(at, at + hour, 1, "Morning talk");
        item(at + hour / 2, at + hour * 3 / 2, 7, "Sweep");
        item(at + 3 * hour, at + 4 * hour, 7, "Water plants");

        main.startActivity(new Intent(main, CalendarActivity.class).putExtra("robot_name", "Robo"));
        final CalendarActivity calendar = launch(CalendarActivity.class);
        final RecyclerView list = (RecyclerView) calendar.findViewById(R.id.schedule_rv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        TextView talk = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvContent);
        assertEquals("Morning talk", talk.getText().toString());
        // the 10:30 task overlaps it: it is drawn red
        assertEquals(calendar.getResources().getColor(R.color.red_dark), talk.getCurrentTextColor());
    }

    @Test
    public void datePickerConfirmedKeepsTheChosenDay() throws Exception {
        CreateScheduleActivity create = createSchedule();
        String day = text(create, R.id.tv_title_robot);
        // the user opens the date picker, which shows the chosen day, and confirms it
        click(create, R.id.tv_title_robot);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.pick_sure));
        assertEquals(day, text(create, R.id.tv_title_robot));
    }

    @Test
    public void weekdayTappedAgainAfterAnotherRepeatIsSaved() throws Exception {
        CreateScheduleActivity create = createScheduleAtTen();
        click(create, R.id.cruse);
        // Monday, then once, then weekly on Monday after all
        click(create, R.id.mon);
        click(create, R.id.once);
        click(create, R.id.mon);
        click(create, R.id.complete);
        waitFor(create::isFinishing);
        JSONObject saved = new JSONObject(robotHolds(1050646)).getJSONArray("schedules").getJSONObject(0);
        assertEquals(3, saved.getInt("repeat"));
        assertEquals(64, saved.getInt("content"));
    }

    @Test
    public void songScheduleSavesTheSongsName() throws Exception {
        CreateScheduleActivity create = createScheduleAtTen();
        File media = Files.createTempDirectory("robot").toFile();
        System.setProperty("sanlink.robot.media", media.getPath());
        File music = new File(media, robot + "/music");
        assertTrue(music.mkdirs() && new File(music, "Happy.mp3").createNewFile());
        click(create, R.id.daily);
        // the user picks the robot's song from its list
        click(create, R.id.sing);
        RecyclerView songs = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rv);
        waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 1);
        songs.measure(0, 0);
        songs.layout(0, 0, 1000, 1000);
        click(songs.findViewHolderForAdapterPosition(0).itemView);
        click(create, R.id.complete);
        waitFor(create::isFinishing);
        assertEquals("Happy.mp3", new JSONObject(robotHolds(1050646)).getJSONArray("schedules").getJSONObject(0).getString("des"));
    }

    @Test
    public void defaultTitleShowsTheYearAndMonth() {
        // March 2024 (months from 0), by the title resources yyyy/MM and the down triangle
        assertEquals("2024/03\u25bc", new DateFormatTitleFormatter().format(new CalendarDay(2024, 2, 5)).toString());
    }

    private void item(long start, long end, int mode, String des) {
        robotSetting(1050646, "{\"start_time\":" + start + ",\"end_time\":" + end + ",\"mode\":" + mode
                + ",\"value\":0,\"des\":\"" + des + "\",\"repeat\":1,\"content\":0,\"time_zone\":\"UTC\"}");
    }

    /** The calendar's create button, from the robot's calendar screen, opens a new schedule. */
    private CreateScheduleActivity createSchedule() throws Exception {
        startWithRobot();
        main.startActivity(new Intent(main, CalendarActivity.class).putExtra("robot_name", "Robo"));
        CalendarActivity calendar = launch(CalendarActivity.class);
        RecyclerView list = (RecyclerView) calendar.findViewById(R.id.schedule_rv);
        waitFor(() -> list.getAdapter() != null);
        click(calendar, R.id.createSchedule);
        return launch(CreateScheduleActivity.class);
    }

    /** A new schedule whose start the user turns to ten o'clock. */
    private CreateScheduleActivity createScheduleAtTen() throws Exception {
        CreateScheduleActivity create = createSchedule();
        click(create, R.id.tv_time_start);
        // she turns the start to ten o'clock, so the end lies after it at any time of day
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_first)).setSelection(10);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.wheel_btn));
        return create;
    }
}
