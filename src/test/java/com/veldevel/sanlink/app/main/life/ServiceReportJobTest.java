package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.veldevel.cloud.FaceServer;
import com.veldevel.cloud.RedDotServer;
import com.veldevel.sanlink.app.main.life.kindergarten.MorningCheckActivity;
import com.veldevel.sanlink.app.main.life.servicereport.attendance.AttendanceReportActivity;
import com.veldevel.sanlink.app.main.life.servicereport.visitors.VisitorsReportActivity;
import com.veldevel.sanlink.app.main.life.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void attendanceThenVisitorsReport() throws Exception {
        startWithRobot();
        int company = LifeConstant.CURRENT_COMPANY;
        String today = DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
        // what the company's robots recorded today, and a late arrival of another day
        FaceServer.attendance(company, "Ann", today + " 09:20:00", 1);
        FaceServer.attendance(company, "Bob", today + " 09:01:00", 1);
        FaceServer.attendance(company, "Cid", today + " 17:10:00", 2);
        FaceServer.attendance(company, "Ann", "2020-01-02 09:30:00", 1);
        FaceServer.visit(company, 0, today + " 10:00:00", true);
        FaceServer.visit(company, 0, today + " 11:00:00", false);

        AttendanceReportActivity.startActivity(main, company);
        AttendanceReportActivity attendance = launch(AttendanceReportActivity.class);
        waitFor(shows(attendance.getLateNumberTv(), "2"));
        assertEquals("1", attendance.getLeaveBeforeTv().getText().toString());

        VisitorsReportActivity.startActivity(main, company);
        VisitorsReportActivity visitors = launch(VisitorsReportActivity.class);
        waitFor(shows(visitors.getLaiFangTv(), "2"));
        assertEquals("1", visitors.getJieDaiTv().getText().toString());
    }

    /** The kindergarten's morning check of the day: what its robots found, normal and abnormal. */
    @Test
    public void morningCheckShowsTheRobotsChecks() throws Exception {
        startWithRobot();
        int company = LifeConstant.CURRENT_COMPANY;
        String today = DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
        RedDotServer.check(company, "Lily", today + " 08:01:00", 36.5, false);
        RedDotServer.check(company, "Max", today + " 08:03:00", 37.9, true);
        RedDotServer.check(company, "Tom", today + " 08:05:00", 36.6, false);

        MorningCheckActivity.startActivity(main);
        MorningCheckActivity check = launch(MorningCheckActivity.class);
        waitFor(shows(check.getCheckView(), "3"));
        assertEquals("2", check.getNormalView().getText().toString());
        assertEquals("1", check.getUnNormalView().getText().toString());
    }
}
