/*
 * Covers two kindergarten flows. The first makes a class: an empty name is refused, then after
 * saving, the add screen locks the name, hides its save button and shows the button to add robots,
 * and a new classes screen lists the class. The second puts a morning check for today, with a
 * robot picture, on the cloud side, opens the morning check list from the function grid and taps
 * that record. It then checks that the detail screen, turned and so recreated, still shows a
 * bitmap. Every assertion waits first for the server's reply.
 */
package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.cloud.RedDotServer;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.kindergarten.MorningCheckActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.MorningCheckDetailActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.SchoolClassesActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.add.AddClassActivity;
import com.veldevel.sanlink.app.main.life.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Job 3 of the life part: the kindergarten's classes and adding a class.
 */
@RunWith(RobolectricTestRunner.class)
public class KindergartenJobTest extends LifeJobsBase {

    @Test
    public void schoolClassesThenAddAClass() throws Exception {
        startWithRobot();
        // the user's company, whose robot the robots page picked, is the kindergarten
        SchoolClassesActivity.startActivity(main);
        SchoolClassesActivity classes = launch(SchoolClassesActivity.class);
        click(classes, R.id.header_right_iv);
        final AddClassActivity add = launch(AddClassActivity.class);

        // With no name, the screen only shows the name_is_null toast.
        click(add, R.id.add_btn);
        waitForToast(add.getString(R.string.name_is_null));

        ((TextView) add.findViewById(R.id.et_team_name)).setText("Sunflower class");
        click(add, R.id.add_btn);
        // once the class is made its name is fixed and robots and teachers can be added to it
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The save button going GONE is the sign that the create call came back and the
                // screen switched state.
                return add.findViewById(R.id.add_btn).getVisibility() == View.GONE;
            }
        });
        assertFalse(add.findViewById(R.id.et_team_name).isEnabled());
        assertEquals(View.VISIBLE, add.findViewById(R.id.add_robot_btn).getVisibility());

        // the server keeps the class: the classes screen lists it
        SchoolClassesActivity.startActivity(main);
        // A new instance is launched, so the list comes from the server and not from state kept by
        // the first screen.
        final SchoolClassesActivity again = launch(SchoolClassesActivity.class);
        waitFor(() -> {
            android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) again.findViewById(R.id.notice_refresh_rv);
            // A count of exactly one assumes the company had no classes before this test.
            return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1;
        });
    }

    /** A morning check's details, turned with the phone, still show the picture the robot took. */
    @Test
    public void morningCheckDetailKeepsItsPictureWhenTurned() throws Exception {
        startWithRobot("yedu_class");
        // The date is formatted as yyyy-MM-dd so the record's time falls on today and shows in
        // today's list.
        String today = DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
        RedDotServer.check(LifeConstant.CURRENT_COMPANY, "Lily", today + " 08:01:00", 36.5, false, robotPicture());
        openFunction(R.mipmap.morning_check);
        MorningCheckActivity check = launch(MorningCheckActivity.class);
        ListView list = (ListView) check.findViewById(R.id.list);
        waitFor(() -> rows(list) == 1);
        // The first data row comes right after the header rows, so its position equals the header
        // count: with one header, Lily is at position 1.
        int lily = list.getHeaderViewsCount();
        // The same index is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(lily, null, list), lily, lily);
        ActivityController<MorningCheckDetailActivity> detail = startedAndTurned(MorningCheckDetailActivity.class);
        ImageView image = (ImageView) detail.get().findViewById(R.id.detect_image);
        // The wait ends only when the image view holds a BitmapDrawable after the screen is
        // turned.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }
}
