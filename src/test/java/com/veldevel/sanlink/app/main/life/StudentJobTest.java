/*
 * Adds a student to a kindergarten class through the app's screens and then opens his details. The
 * test creates a company for a freshly signed-in user on the server, asks DataManager to sync
 * companies, and waits until the local company table returns one for permission 1. That company's
 * id goes into the static LifeConstant.CURRENT_COMPANY before any class screen opens. A class is
 * then added and picked, a student is added to it, and the students list is polled until his row
 * appears; that row opens the detail screen.
 */
package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldevel.net.CreateCompany;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.SchoolClassesActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.add.AddClassActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student.StudentsActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student.add.AddStudentActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student.detail.StudentDetailActivity;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A student of the kindergarten: added to a class from its students, he lists there and his
 * details open with his name and account.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentJobTest extends LifeJobsBase {

    @Test
    public void studentAddedToAClassOpensHisDetails() throws Exception {
        // A new account each run, built from unique(), is signed in before the company is created
        // for it.
        main = startSignedIn("life" + unique());
        CreateCompany school = new CreateCompany();
        school.setName("Kindergarten");
        assertEquals(0, NetApi.getInstance().createCompanyV2(school, 7501));
        DataManager.getInstance(main).queryCompany(7502);
        CompanyDBManager companies = CompanyDBManager.getInstance(main);
        // The company sync runs in the background, so the id is read only once the table returns a
        // non-empty list; calling get(0) any earlier could fail on a null or empty result.
        waitFor(() -> companies.queryCompanyByPermission(1) != null && !companies.queryCompanyByPermission(1).isEmpty());
        LifeConstant.CURRENT_COMPANY = companies.queryCompanyByPermission(1).get(0).getCompanyId();

        SchoolClassesActivity.startActivity(main);
        click(launch(SchoolClassesActivity.class), R.id.header_right_iv);
        AddClassActivity add = launch(AddClassActivity.class);
        type(add, R.id.et_team_name, "Tulip class");
        click(add, R.id.add_btn);
        // The add button going GONE is taken as the sign that the class was saved. The classes
        // screen is then started anew so that its list is fetched with the new class in it.
        waitFor(() -> add.findViewById(R.id.add_btn).getVisibility() == View.GONE);
        SchoolClassesActivity.startActivity(main);
        SchoolClassesActivity classes = launch(SchoolClassesActivity.class);
        RecyclerView classRows = classes.findViewById(R.id.notice_refresh_rv);
        // The list must hold exactly one row, the new class, and that row's xueyuan_btn opens its
        // students.
        waitFor(() -> classRows.getAdapter() != null && classRows.getAdapter().getItemCount() == 1);
        click(row(classRows, 0).findViewById(R.id.xueyuan_btn));

        StudentsActivity students = launch(StudentsActivity.class);
        click(students, R.id.header_right_iv);
        AddStudentActivity student = launch(AddStudentActivity.class);
        type(student, R.id.et_student_name, "Tom");
        type(student, R.id.et_student_code, "17");
        click(student, R.id.add_student_btn);
        waitFor(student::isFinishing);
        RecyclerView studentRows = students.findViewById(R.id.friend_refresh_rv);
        // The students screen stays under the add screen and does not reload by itself here, so
        // each poll calls onResume by hand until the new student is listed.
        waitFor(() -> {
            students.onResume();
            return studentRows.getAdapter() != null && studentRows.getAdapter().getItemCount() > 0;
        });
        // The last row of the list is taken to be the student just added.
        click(row(studentRows, studentRows.getAdapter().getItemCount() - 1).findViewById(R.id.item_friend_layout));

        StudentDetailActivity detail = launch(StudentDetailActivity.class);
        // The detail screen fills its account field once its data has loaded, so the test waits
        // for that field before checking the name.
        waitFor(() -> !text(detail, R.id.qlink_number).isEmpty());
        assertEquals("Tom", text(detail, R.id.student_name));
    }
}
