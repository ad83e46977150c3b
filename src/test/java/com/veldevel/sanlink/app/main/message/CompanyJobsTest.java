package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.veldevel.net.AddCompanyMember;
import com.veldevel.net.ChatMessage;
import com.veldevel.net.CompanyMember;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CreateCompany;
import com.veldevel.net.NetApi;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.MessageJobsBase;
import com.veldevel.sanlink.app.main.life.robots.RobotsFragment;
import com.veldevel.sanlink.app.main.message.friend.add.AddFriendActivity;
import com.veldevel.sanlink.app.main.message.friend.search.SearchFriendActivity;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.app.main.message.company.EditTeamActivity;
import com.veldevel.sanlink.app.main.message.company.CompanyActivity;
import com.veldevel.sanlink.app.main.message.company.member.MemberDetailActivity;
import com.veldevel.sanlink.app.main.message.company.member.TeamManagerActivity;
import com.veldevel.sanlink.app.main.message.company.team.CreateTeamActivity;
import com.veldevel.sanlink.entity.chat.TextChat;
import com.veldevel.sanlink.manager.db.CompanyDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Companies: a team created from the main screen is listed on the company screen; its team
 * screen lists the creator, whose member details open from the row. A text in the company's chat
 * reaches its other member, and his answer is at once unread in her company session, which opens
 * the company's chat. Her team's info screen leaves the team.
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
        // her own details offer no edit/remove menu
        final View more = member.findViewById(R.id.header_right_iv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return more.getVisibility() == View.GONE;
            }
        });
    }

    /**
     * Her company, with bob as a member, is in her contacts; its chat (the team screen's chat
     * button) sends him a text, kept while he is away. On his phone he takes it and answers in the
     * company, and her company session counts the answer unread at once; the session opens the
     * company's chat with it.
     */
    @Test
    public void companyChatReachesItsMemberAndHisAnswerHer() throws Exception {
        final String n = unique();
        int bob = seedAccount("bob" + n, "134" + n + "00", "abc123");
        final MainActivity main = startSignedIn("alice" + n);
        // on her other phone she makes the company and adds bob to it
        final NetApi api = NetApi.getInstance();
        final int companyId = company(n, bob);

        // the contacts, pulled to refresh, list her company; its team screen opens its chat
        click(teamInfo(main, n), R.id.team_chat_btn);
        final ChatActivity chat = launch(ChatActivity.class);
        assertEquals(companyId, chat.getRoomId());
        ChatJobsTest.send(chat, "hello team");
        // the server takes it
        waitFor(() -> chat.getList().stream().anyMatch(c -> c instanceof TextChat
                && "hello team".equals(((TextChat) c).getText()) && c.getState() == 2));

        // on his phone he takes it and answers in the company
        final List<ChatMessage> kept = keptFor("bob" + n, 87, 1);
        api.onOtherPhone("bob" + n, "abc123", null, () -> {
            byte[] text = ("re: " + new String(kept.get(0).getData())).getBytes();
            api.onSendMessage(0, text, text.length, 0, 2, 3, String.valueOf(kept.get(0).getIntParam()), 0);
        });

        click(main, R.id.message_session_tab_tv);
        final RecyclerView sessions = main.findViewById(R.id.message_session_rv);
        // her company session, by the company's name, counts his answer unread at once, and opens the company's chat
        waitFor(() -> session(sessions, companyId) >= 0 && "1".equals(((TextView) row(sessions,
                session(sessions, companyId), R.id.item_session_count_tv)).getText().toString()));
        assertEquals("Acme" + n, ((TextView) row(sessions, session(sessions, companyId),
                R.id.item_session_name_tv)).getText().toString());
        click(row(sessions, session(sessions, companyId)));
        final ChatActivity received = launch(ChatActivity.class);
        assertEquals(companyId, received.getRoomId());
        assertEquals(companyId, received.getCompanyId());
        waitFor(() -> ChatJobsTest.shows(received, "re: hello team"));
    }

    /** Her team's info screen (the admin label in her contacts) leaves the team: it closes, and the contacts drop it. */
    @Test
    public void teamInfoLeavesTheTeam() throws Exception {
        final String n = unique();
        int bob = seedAccount("bob" + n, "134" + n + "00", "abc123");
        final MainActivity main = startSignedIn("alice" + n);
        final int companyId = company(n, bob);
        final EditTeamActivity info = teamInfo(main, n);
        final RecyclerView contacts = main.findViewById(R.id.friend_refresh_rv);
        click(info, R.id.member_leave_btn);
        waitFor(() -> info.isFinishing() && position(contacts, R.id.tv_name, "Acme" + n) < 0);
        assertEquals(null, CompanyDBManager.getInstance(app).queryByCompanyId(companyId));
    }

    @Test
    public void robotsBindOnlyWithTheirCodeAndShowOnTheRobotsPage() throws Exception {
        final String n = unique();
        // a robot's account is its 32-character id
        final String first = String.format("ra%s%025d", n, 0), second = String.format("rb%s%025d", n, 0);
        seedAccount(first, "136" + n + "00", "abc123");
        seedAccount(second, "136" + n + "01", "abc123");
        MainActivity main = startSignedIn("us" + n);
        // the first, with no team yet, opens the create-team screen
        CreateTeamActivity create = searchAndAdd(main, first);
        type(create, R.id.et_team_name, "Home" + n);
        bindWithItsCode(create, first);
        // she now leads a team, to which the second is added
        waitFor(() -> CompanyDBManager.getInstance(app).queryCompanyByPermission(1) != null);
        bindWithItsCode(searchAndAdd(main, second), second);

        // the robots page, pulled to refresh, shows the first, its current robot, and below it the second
        RobotsFragment robots = robotsPage(main);
        ((PullRefreshLayout) robots.getView().findViewById(R.id.session_refresh_layout)).postRefresh(true);
        final RecyclerView cards = robots.getView().findViewById(R.id.session_refresh_rv);
        // the clock moves on, so that the page's own reload after the company's answer runs
        JobsSupport.waitFor(() -> position(cards, R.id.left_robot_name_tv, second) == 1, 500);
        assertEquals(first, ((TextView) row(cards, 0, R.id.robot_name_tv)).getText().toString());
    }

    /** Messages -> more -> Add: searches the robot's account and adds it; the create-team screen opens for it. */
    private CreateTeamActivity searchAndAdd(MainActivity main, String account) throws Exception {
        click(main, R.id.tab_main_1);
        click(main, R.id.message_more_iv);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_message_more_add_layout));
        click(launch(AddFriendActivity.class), R.id.add_friend_search_tv);
        SearchFriendActivity search = launch(SearchFriendActivity.class);
        type(search, R.id.search_friend_et, account);
        ((TextView) search.findViewById(R.id.search_friend_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView found = search.findViewById(R.id.search_friend_recycler);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        click(row(found, 0, R.id.item_search_friend_add_btn));
        return launch(CreateTeamActivity.class);
    }

    /** Gets the robot a code: another code is refused, the one the robot shows binds it. */
    private void bindWithItsCode(CreateTeamActivity screen, String robot) throws Exception {
        click(screen, R.id.forgot_code_btn);
        waitForToast(screen.getString(R.string.team_create_identify_send));
        String code = JobsSupport.smsCode(robot);
        type(screen, R.id.forgot_code_et, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        click(screen, R.id.btn_team_create);
        waitForToast(screen.getString(R.string.error_msg_201012));
        type(screen, R.id.forgot_code_et, code);
        click(screen, R.id.btn_team_create);
        waitForToast(screen.getString(R.string.qh_success_do));
    }

    /** On alice's other phone she makes the company "Acme" + n and adds bob to it; returns its id. */
    static int company(final String n, int bob) throws Exception {
        final NetApi api = NetApi.getInstance();
        final int[] companyId = new int[1];
        api.onOtherPhone("alice" + n, "abc123", (cmd, result, obj, seq) -> {
            if (cmd == 123) {
                companyId[0] = (Integer) obj;
            }
        }, () -> {
            CreateCompany create = new CreateCompany();
            create.setName("Acme" + n);
            create.setRobots(new ArrayList<CompanyRobot>());
            api.createCompanyV2(create, 0);
        });
        waitFor(() -> companyId[0] != 0);
        CompanyMember member = new CompanyMember();
        member.setUid(bob);
        member.setName("Bob" + n);
        member.setPermission(2);
        AddCompanyMember add = new AddCompanyMember();
        add.setCompanyId(companyId[0]);
        add.setMembers(new ArrayList<>(Collections.singletonList(member)));
        api.onOtherPhone("alice" + n, "abc123", null, () -> api.addCompanyMembers(add, 0));
        return companyId[0];
    }

    /** The position of the company's session in the list, -1 while there is none. */
    private static int session(RecyclerView sessions, int companyId) {
        return session(sessions, s -> s.getRoomId() == companyId && s.getCompanyId() == companyId);
    }

    /** The contacts, pulled to refresh, list her company Acme<n>; its admin label opens the team's info screen. */
    private EditTeamActivity teamInfo(MainActivity main, String n) throws Exception {
        click(main, R.id.tab_main_1);
        click(main, R.id.message_friend_tab_tv);
        ((PullRefreshLayout) main.findViewById(R.id.friend_refresh_layout)).postRefresh(false);
        final RecyclerView contacts = main.findViewById(R.id.friend_refresh_rv);
        waitFor(() -> position(contacts, R.id.tv_name, "Acme" + n) >= 0);
        click(row(contacts, position(contacts, R.id.tv_name, "Acme" + n), R.id.is_admin_tv));
        return launch(EditTeamActivity.class);
    }
}
