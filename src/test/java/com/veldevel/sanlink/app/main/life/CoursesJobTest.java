package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.kindergarten.TeacherHelperActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.TeacherHelperPresenter;
import com.veldevel.sanlink.app.main.life.kindergarten.course.ClassesListActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.course.CourseDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 7 of the life part: the kindergarten's courses from the courseware server, a course's
 * details, taking a free course, which then is among the user's courses; the teacher helper's
 * volume, which the robot keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesJobTest extends LifeJobsBase {

    /** The row of the list that shows the title (after its number), once the list shows the given number of rows. */
    private View row(RecyclerView rows, int count, String title) throws Exception {
        waitFor(() -> ((ClassesListActivity) rows.getContext()).getAdapter().getItemCount() == count);
        // the screen is not drawn here: the list lays out its rows as a drawn screen would
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.title_text);
            if (text != null && text.getText().toString().endsWith(". " + title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void coursesListThenDetailsThenTakeAFreeCourse() throws Exception {
        startWithRobot();
        ClassesListActivity.startActivity(main);
        ClassesListActivity courses = launch(ClassesListActivity.class);
        RecyclerView rows = (RecyclerView) courses.findViewById(R.id.notice_refresh_rv);
        // the user has no course yet, so the list shows all courses of the catalogue
        assertTrue(row(rows, 4, "Plants and seeds").performClick());

        CourseDetailActivity detail = launch(CourseDetailActivity.class);
        waitFor(() -> "Plants and seeds".equals(((TextView) detail.findViewById(R.id.title_text)).getText().toString()));
        assertEquals("How a seed grows into a plant", ((TextView) detail.findViewById(R.id.summary)).getText().toString());
        click(detail, R.id.auto_start);
        started(TeacherHelperActivity.class);

        click(courses, R.id.course_purchased);
        row(rows, 1, "Plants and seeds");
        click(courses, R.id.course_paid);
        row(rows, 3, "Day and night");
    }

    @Test
    public void teacherHelperVolumeKeptByTheRobot() throws Exception {
        startWithRobot();
        robotSetting(TeacherHelperPresenter.VELDEVEL_VOLUME_SET_REQUEST_CMD, "{\"volume\":3}"); // set from another phone
        ClassesListActivity.startActivity(main);
        ClassesListActivity courses = launch(ClassesListActivity.class);
        assertTrue(row((RecyclerView) courses.findViewById(R.id.notice_refresh_rv), 4, "Plants and seeds").performClick());
        CourseDetailActivity detail = launch(CourseDetailActivity.class);
        waitFor(() -> "Plants and seeds".equals(((TextView) detail.findViewById(R.id.title_text)).getText().toString()));
        click(detail, R.id.auto_start);
        TeacherHelperActivity helper = launch(TeacherHelperActivity.class);
        waitFor(() -> helper.getVolumeBar().getProgress() == 3); // the robot's volume
        for (int i = 0; i < 3; i++) { // the phone's volume key moves the bar up to 6
            helper.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        }
        waitForToast(helper.getString(R.string.cmd_send_success));
        helper.finish();

        click(detail, R.id.auto_start);
        TeacherHelperActivity again = launch(TeacherHelperActivity.class);
        waitFor(() -> again.getVolumeBar().getProgress() == 6);
    }
}
