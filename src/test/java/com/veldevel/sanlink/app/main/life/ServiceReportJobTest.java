package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.veldevel.sanlink.JobsSupport.onScreen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.cloud.FaceServer;
import com.veldevel.cloud.RedDotServer;
import com.veldevel.lib.view.calendar.CalendarBean;
import com.veldevel.lib.view.calendar.CalendarView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.kindergarten.MorningCheckActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.MorningCheckDetailActivity;
import com.veldevel.sanlink.app.main.life.servicereport.attendance.AttendanceReportActivity;
import com.veldevel.sanlink.app.main.life.servicereport.visitors.VisitorsReportActivity;
import com.veldevel.sanlink.app.main.life.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Job 6 of the life part: a company's attendance and visitors reports and a kindergarten's morning
 * check of the day, which the face and red-dot servers keep from what the robots recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceReportJobTest extends LifeJobsBase {

    private static Callable<Boolean> shows(final TextView tv, final String value) {
        return () -> value.equals(tv.getText().toString());
    }

    /** The attendance report of a reception robot's company, opened from the robot's card. */
    @Test
    public void attendanceReportCountsTheDaysRecords() throws Exception {
        startWithRobot("rcpt_desk");
        int company = LifeConstant.CURRENT_COMPANY;
        String today = DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
        // what the company's robots recorded today, and of another day
        FaceServer.attendance(company, "Ann", today + " 09:20:00", 1);
        FaceServer.attendance(company, "Bob", today + " 09:01:00", 1);
        FaceServer.attendance(company, "Cid", today + " 17:10:00", 2);
        FaceServer.attendance(company, "Dan", today + " 08:55:00", 5);
        FaceServer.attendance(company, "Fay", today + " 09:30:00", 3);
        FaceServer.attendance(company, "Ann", "2020-01-02 09:30:00", 1);
        FaceServer.attendance(company, "Eve", "2020-01-02 08:50:00", 0);

        openFunction(R.mipmap.kaoqin_life);
        AttendanceReportActivity attendance = launch(AttendanceReportActivity.class);
        waitFor(shows(attendance.getLateNumberTv(), "2"));
        assertEquals("1", attendance.getLeaveBeforeTv().getText().toString());
        // Dan clocked in by hand; Eve and Fay, of the company's people, weren't there today
        assertEquals("1", attendance.getClockInByHandTv().getText().toString());
        assertEquals("2", attendance.getAbsenteeismTv().getText().toString());

        // a day picked of this month, not today, stays the marked one after paging two months back and forth
        ViewPager months = (ViewPager) attendance.findViewById(R.id.calendarDateView);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        Callable<CalendarView> shown = () -> {
            for (int i = 0; i < months.getChildCount(); i++) {
                if (onScreen(months.getChildAt(i))) {
                    return (CalendarView) months.getChildAt(i);
                }
            }
            return null;
        };
        CalendarView month = shown.call();
        for (int i = 0; i < month.getData().size(); i++) {
            if (month.getData().get(i).mothFlag == 0 && month.getData().get(i).day == day) {
                assertTrue(month.getChildAt(i).performClick());
            }
        }
        for (int step : new int[]{-1, -1, 1, 1}) {
            months.setCurrentItem(months.getCurrentItem() + step, false);
            waitFor(() -> shown.call() != null);
        }
        month = shown.call();
        for (int i = 0; i < month.getData().size(); i++) {
            CalendarBean cell = month.getData().get(i);
            assertEquals(cell + " marked", cell.mothFlag == 0 && cell.day == day, month.getChildAt(i).isSelected());
        }
    }

    /** The visitors report of the day lists the visits the company's robots saw that day. */
    @Test
    public void visitorsReportListsTheDaysVisits() throws Exception {
        startWithRobot();
        int company = LifeConstant.CURRENT_COMPANY;
        String today = DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
        FaceServer.visit(company, 0, today + " 10:00:00", true, robotPicture());
        FaceServer.visit(company, 0, today + " 11:00:00", false, robotPicture());
        FaceServer.visit(company, 0, "2020-01-02 12:00:00", false, robotPicture());

        // nothing on the life tab opens the visitors report (its bar stays hidden)
        VisitorsReportActivity.startActivity(main, company);
        VisitorsReportActivity visitors = launch(VisitorsReportActivity.class);
        waitFor(shows(visitors.getLaiFangTv(), "2"));
        assertEquals("1", visitors.getJieDaiTv().getText().toString());
        ListView list = visitors.getListView();
        waitFor(() -> rows(list) == 2);
        TextView first = (TextView) row(list, 0, R.id.item_time);
        assertEquals("10:00:00", first.getText().toString());
    }

    /** More visits than a page of the visitors report holds (20): scrolled to their end, the rest show. */
    @Test
    public void visitorsReportShowsTheNextPageAtItsEnd() throws Exception {
        startWithRobot();
        int company = LifeConstant.CURRENT_COMPANY;
        String today = DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
        for (int i = 0; i < 25; i++) {
            FaceServer.visit(company, 0, today + " 10:00:00", true, robotPicture());
        }

        VisitorsReportActivity.startActivity(main, company);
        VisitorsReportActivity visitors = launch(VisitorsReportActivity.class);
        ListView list = visitors.getListView();
        waitFor(() -> rows(list) == 20);

        scrollToEnd(list);
        waitFor(() -> rows(list) == 25);
        assertEquals(View.GONE, visitors.getLoadMoreView().getVisibility());
    }

    /**
     * Early in the morning on a phone east of UTC (its day began while UTC's is still the day
     * before), the visitors report shows the visits of the phone's day, not of UTC's.
     */
    @Test
    public void visitorsReportShowsThePhonesDayEarlyInTheMorning() throws Exception {
        startWithRobot();
        int company = LifeConstant.CURRENT_COMPANY;
        TimeZone zone = TimeZone.getDefault();
        try {
            // a zone (of whole minutes, as real ones are) where it is now about 01:00, ahead of UTC;
            // while UTC's day isn't 11 hours old, one behind UTC where it is about 23:00, so that
            // the phone's day is not UTC's either way
            long utc = System.currentTimeMillis() % 86400000L;
            int offset = (int) ((utc >= 11 * 3600000L ? 25 * 3600000L - utc : -(3600000L + utc)) / 60000 * 60000);
            TimeZone.setDefault(new SimpleTimeZone(offset, "phone"));
            String today = DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
            SimpleDateFormat utcDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            utcDay.setTimeZone(TimeZone.getTimeZone("UTC"));
            String other = utcDay.format(new Date());
            FaceServer.visit(company, 0, today + " 00:30:00", true, robotPicture());
            FaceServer.visit(company, 0, other + " 10:00:00", true, robotPicture());
            FaceServer.visit(company, 0, other + " 11:00:00", false, robotPicture());

            VisitorsReportActivity.startActivity(main, company);
            VisitorsReportActivity visitors = launch(VisitorsReportActivity.class);
            waitFor(shows(visitors.getLaiFangTv(), "1"));
            ListView list = visitors.getListView();
            waitFor(() -> rows(list) == 1);
            assertEquals("00:30:00", ((TextView) row(list, 0, R.id.item_time)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * The kindergarten's morning check of the day: what its robots found, a check's picture, and a
     * check above the normal temperature under the Abnormal entry.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text takes its real size, so the screen is laid out as on a phone
    public void morningCheckShowsTheRobotsChecks() throws Exception {
        startWithRobot("yedu_class");
        int company = LifeConstant.CURRENT_COMPANY;
        String today = DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
        byte[] picture = robotPicture();
        RedDotServer.check(company, "Lily", today + " 08:01:00", 36.5, false, picture);
        RedDotServer.check(company, "Max", today + " 08:03:00", 37.9, true, picture, new int[]{20, 16, 6, 6});
        RedDotServer.check(company, "Tom", today + " 08:05:00", 36.6, false, picture);

        openFunction(R.mipmap.morning_check);
        MorningCheckActivity check = launch(MorningCheckActivity.class);
        waitFor(shows(check.getCheckView(), "3"));
        assertEquals("2", check.getNormalView().getText().toString());
        assertEquals("1", check.getUnNormalView().getText().toString());
        // at the default screen size the counts are on the screen
        for (TextView count : new TextView[]{check.getCheckView(), check.getNormalView(), check.getUnNormalView()}) {
            assertTrue("a count shows on the screen", onScreen(count));
        }

        // Lily's check, the first of the normal ones, shows the picture the robot took
        ListView list = (ListView) check.findViewById(R.id.list);
        waitFor(() -> rows(list) == 2);
        int lily = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(lily, null, list), lily, lily);
        MorningCheckDetailActivity detail = launch(MorningCheckDetailActivity.class);
        assertEquals("Lily", text(detail, R.id.name_text));
        ImageView image = (ImageView) detail.findViewById(R.id.detect_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());
        detail.finish();

        // the list header's Abnormal entry, on the screen, lists Max's check alone, and its details open
        View abnormal = entry(list, check.getString(R.string.baby_attendance_check_positive));
        assertNotNull("an Abnormal entry shows on the screen and takes a tap", abnormal);
        click(abnormal);
        waitFor(() -> rows(list) == 1 && "Max".equals(((TextView) row(list, 0, R.id.item_name)).getText().toString()));
        int max = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(max, null, list), max, max);
        MorningCheckDetailActivity maxDetail = launch(MorningCheckDetailActivity.class);
        assertEquals("Max", text(maxDetail, R.id.name_text));
        assertEquals(check.getString(R.string.baby_attendance_check_positive), text(maxDetail, R.id.status));
        assertEquals("37.90", text(maxDetail, R.id.temperature_text));
    }

    /** The view under the group, as laid out, that shows the text, is on the screen and takes a tap, or null. */
    private static View entry(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && onScreen(view) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = entry(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
