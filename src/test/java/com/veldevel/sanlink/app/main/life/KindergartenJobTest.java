package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.SchoolClassesActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.add.AddClassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Job 3 of the life part: the kindergarten's classes and adding a class.
 */
@RunWith(RobolectricTestRunner.class)
public class KindergartenJobTest extends LifeJobsBase {

    @Test
    public void schoolClassesThenAddAClass() throws Exception {
        startSignedIn();
        // the user's kindergarten on the server, as the app's company sync sees it
        com.veldevel.net.CreateCompany school = new com.veldevel.net.CreateCompany();
        school.setName("Kindergarten");
        assertEquals(0, com.veldevel.net.NetApi.getInstance().createCompanyV2(school, 7401));
        com.veldevel.sanlink.manager.DataManager.getInstance(main).queryCompany(7402);
        final com.veldevel.sanlink.manager.db.CompanyDBManager companies = com.veldevel.sanlink.manager.db.CompanyDBManager.getInstance(main);
        waitFor(() -> companies.queryCompanyByPermission(1) != null && !companies.queryCompanyByPermission(1).isEmpty());
        chooseRobot(70004, companies.queryCompanyByPermission(1).get(0).getCompanyId());

        SchoolClassesActivity.startActivity(main);
        SchoolClassesActivity classes = launch(SchoolClassesActivity.class);
        click(classes, R.id.header_right_iv);
        final AddClassActivity add = launch(AddClassActivity.class);

        click(add, R.id.add_btn);
        waitForToast(add.getString(R.string.name_is_null));

        ((TextView) add.findViewById(R.id.et_team_name)).setText("Sunflower class");
        click(add, R.id.add_btn);
        // once the class is made its name is fixed and robots and teachers can be added to it
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.findViewById(R.id.add_btn).getVisibility() == View.GONE;
            }
        });
        assertFalse(add.findViewById(R.id.et_team_name).isEnabled());
        assertEquals(View.VISIBLE, add.findViewById(R.id.add_robot_btn).getVisibility());

        // the server keeps the class: the classes screen lists it
        SchoolClassesActivity.startActivity(main);
        final SchoolClassesActivity again = launch(SchoolClassesActivity.class);
        waitFor(() -> {
            android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) again.findViewById(R.id.notice_refresh_rv);
            return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1;
        });
    }
}
