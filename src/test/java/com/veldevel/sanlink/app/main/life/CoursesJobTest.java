package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.kindergarten.TeacherHelperActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.TeacherHelperPresenter;
import com.veldevel.sanlink.app.main.life.kindergarten.course.ClassesListActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.course.CourseDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 7 of the life part: the kindergarten's courses from the courseware server, a course's
 * details, taking a free course, which then is among the user's courses; the teacher helper's
 * class settings and its volume (set by the phone's volume key or by dragging the bar), which the
 * robot keeps.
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

    /** In the teacher helper's class settings the user turns the robot's turning on and to the right; reopened, they show it. */
    @Test
    public void classSettingsShowWhatTheRobotHolds() throws Exception {
        startWithRobot("yedu_class"); // a kindergarten robot, whose card has the teacher helper
        openFunction(R.mipmap.ketangzhujiao_life);
        CourseDetailActivity detail = openCourse();
        click(detail, R.id.auto_start);
        TeacherHelperActivity helper = launch(TeacherHelperActivity.class);
        click(helper, R.id.foot_image_id);
        View settings = helper.findViewById(R.id.menu_fragment_layout);
        click(settings.findViewById(R.id.checkRecommandBtn));
        waitFor(() -> switchOn(settings));
        click(settings.findViewById(R.id.remind_two_time_layout));
        ListView directions = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_window_list);
        click(directions.getAdapter().getView(1, null, directions).findViewById(R.id.comm_popwindow_item_layout));
        String right = helper.getString(R.string.class_setting_turn_right);
        waitFor(() -> right.equals(((TextView) settings.findViewById(R.id.remind_two_time)).getText().toString()));
        helper.finish();

        click(detail, R.id.auto_start);
        TeacherHelperActivity again = launch(TeacherHelperActivity.class);
        click(again, R.id.foot_image_id);
        View shown = again.findViewById(R.id.menu_fragment_layout);
        waitFor(() -> right.equals(((TextView) shown.findViewById(R.id.remind_two_time)).getText().toString()) && switchOn(shown));
    }

    /** From the course list the user opens "Plants and seeds" and waits for its details. */
    private CourseDetailActivity openCourse() throws Exception {
        ClassesListActivity courses = launch(ClassesListActivity.class);
        assertTrue(row((RecyclerView) courses.findViewById(R.id.notice_refresh_rv), 4, "Plants and seeds").performClick());
        CourseDetailActivity detail = launch(CourseDetailActivity.class);
        waitFor(() -> "Plants and seeds".equals(((TextView) detail.findViewById(R.id.title_text)).getText().toString()));
        return detail;
    }

    private static boolean switchOn(View settings) {
        ImageButton turn = (ImageButton) settings.findViewById(R.id.checkRecommandBtn);
        return shadowOf(turn.getDrawable()).getCreatedFromResId() == R.mipmap.switch_on_controls;
    }

    /**
     * The user scrolls down to the volume bar and drags a finger along it, from and to parts of its
     * height from the top, in four equal steps, then waits for the robot's answer.
     */
    private static void drag(TeacherHelperActivity helper, float from, float to) throws Exception {
        View bar = helper.getVolumeBar();
        bar.requestRectangleOnScreen(new Rect(0, 0, bar.getWidth(), bar.getHeight()), true);
        assertTrue("the volume bar shows", JobsSupport.onScreen(bar));
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        ShadowToast.reset();
        for (int step = 0; step <= 4; step++) { // down, three moves, up
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            helper.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, step * 50, action,
                    at[0] + bar.getWidth() / 2f, at[1] + bar.getHeight() * (from + (to - from) * step / 4), 0));
        }
        waitForToast(helper.getString(R.string.cmd_send_success));
    }

    @Test
    public void teacherHelperVolumeKeptByTheRobot() throws Exception {
        startWithRobot();
        robotSetting(TeacherHelperPresenter.VELDEVEL_VOLUME_SET_REQUEST_CMD, "{\"volume\":3}"); // set from another phone
        ClassesListActivity.startActivity(main);
        CourseDetailActivity detail = openCourse();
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
        drag(again, 0.4f, 0f); // the user drags the bar's thumb up, from 6 to 10 of 10
        drag(again, 0f, 0.97f); // down to the bar's foot: 0
        assertEquals(0, again.getVolumeBar().getProgress());
        drag(again, 0.97f, 0.4f); // and back up to where it started, 6
        again.finish();

        click(detail, R.id.auto_start);
        TeacherHelperActivity third = launch(TeacherHelperActivity.class);
        waitFor(() -> third.getVolumeBar().getProgress() == 6);
    }
}
