package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CreateCompany;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.MessageJobsBase;
import com.veldevel.sanlink.app.main.message.company.CompanyActivity;
import com.veldevel.sanlink.app.main.message.company.member.MemberDetailActivity;
import com.veldevel.sanlink.app.main.message.company.member.TeamManagerActivity;
import com.veldevel.sanlink.manager.db.CompanyDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Companies: a team created from the main screen is listed on the company screen; its team
 * screen lists the creator, whose member details open from the row.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest extends MessageJobsBase {

    @Test
    public void createdTeamListsItsMembers() throws Exception {
        final String n = unique();
        MainActivity main = startSignedIn("alice" + n);
        CreateCompany company = new CreateCompany();
        company.setName("Acme" + n);
        company.setSize(10);
        company.setRobots(new ArrayList<CompanyRobot>());
        main.clickCreateTeamBtn(company);
        // the contacts, pulled to refresh, bring the companies from the server
        click(main, R.id.tab_main_1);
        click(main, R.id.message_friend_tab_tv);
        ((PullRefreshLayout) main.findViewById(R.id.friend_refresh_layout)).postRefresh(false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CompanyDBManager.getInstance(app).query() != null;
            }
        });

        CompanyActivity.startActivity(main);
        CompanyActivity companies = launch(CompanyActivity.class);
        final RecyclerView list = companies.findViewById(R.id.group_refresh_rv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("Acme" + n, ((TextView) row(list, 0, R.id.tv_name)).getText().toString());
        click(row(list, 0));

        TeamManagerActivity team = launch(TeamManagerActivity.class);
        final RecyclerView members = team.findViewById(R.id.group_refresh_rv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return members.getAdapter() != null && members.getAdapter().getItemCount() > 0;
            }
        });
        click(row(members, members.getAdapter().getItemCount() - 1));
        MemberDetailActivity member = launch(MemberDetailActivity.class);
        final TextView account = member.findViewById(R.id.member_account_tv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return account.getText().toString().contains("alice" + n);
            }
        });
    }
}
