package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CreateCompany;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestBeFriend;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.MessageJobsBase;
import com.veldevel.sanlink.app.main.message.alarm.ShowAlarmActivity;
import com.veldevel.sanlink.app.main.message.alarm.record.AlarmSafeRecordActivity;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Alarms: an alarm that the user's robot raises (with a picture and a video) shows in the chat
 * with the robot and opens the alarm screen on its picture; from there the robot's alarm record
 * lists both files, which are removed, and the alarm then has no record. An alarm of her company's
 * robot shows in the Messages tab by the robot's name and the alarm's words.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest extends MessageJobsBase {

    @Test
    public void robotsAlarmInChatAndRecordThenRemoved() throws Exception {
        String n = unique();
        int robot = seedAccount(String.format("rb%s%025d", n, 1), "132" + n + "00", "abc123");
        MainActivity main = startSignedIn("alice" + n);
        befriend(robot); // the first to add the robot is its admin, whom its alarms reach
        NetApi.getInstance().onRobotAlarm(robot, 2, new String[]{"alarm.png", "alarm.rec"}, new long[]{2048, 65536});

        ChatActivity.startActivity(main, robot, 1);
        final ChatActivity chat = launch(ChatActivity.class);
        final RecyclerView rows = chat.findViewById(R.id.chat_refresh_rv);
        waitFor(() -> alarm(chat) >= 0);
        click(row(rows, alarm(chat), R.id.chat_alarm_robot_video_tv));
        final ShowAlarmActivity show = launch(ShowAlarmActivity.class);
        waitFor(() -> show.findViewById(R.id.alarm_picture_count_tv) != null
                && "1/1".equals(text(show, R.id.alarm_picture_count_tv)));
        assertTrue(show.findViewById(R.id.rb_1).isEnabled());

        click(show, R.id.right_imbt);
        AlarmSafeRecordActivity record = launch(AlarmSafeRecordActivity.class);
        final RecyclerView records = record.findViewById(R.id.alarm_record_recycler);
        waitFor(() -> records.getAdapter() != null && records.getAdapter().getItemCount() == 2);
        // the delete bar shows once Edit is tapped
        assertEquals(View.GONE, record.findViewById(R.id.deleterecord).getVisibility());
        click(record, R.id.edit_record);
        assertEquals(View.VISIBLE, record.findViewById(R.id.deleterecord).getVisibility());
        ((CheckBox) row(records, 0, R.id.mycheck)).setChecked(true);
        ((CheckBox) row(records, 1, R.id.mycheck)).setChecked(true);
        click(record, R.id.deletebtn);
        waitFor(() -> records.getAdapter().getItemCount() == 0);

        click(row(rows, alarm(chat), R.id.chat_alarm_robot_video_tv));
        final ShowAlarmActivity again = launch(ShowAlarmActivity.class);
        waitFor(() -> again.findViewById(R.id.show_no_record).getVisibility() == View.VISIBLE);
    }

    /**
     * A record list longer than a page (50): after one shown record is removed, the list's end
     * adds only the records not shown yet, each once.
     */
    @Test
    public void recordListEndAfterRemovalAddsEachRestOnce() throws Exception {
        String n = unique();
        int robot = seedAccount(String.format("rb%s%025d", n, 1), "132" + n + "00", "abc123");
        MainActivity main = startSignedIn("alice" + n);
        befriend(robot);
        String[] names = new String[52];
        long[] sizes = new long[52];
        for (int i = 0; i < names.length; i++) {
            names[i] = "alarm" + i + ".png";
            sizes[i] = 2048;
        }
        NetApi.getInstance().onRobotAlarm(robot, 2, names, sizes);

        ChatActivity.startActivity(main, robot, 1);
        final ChatActivity chat = launch(ChatActivity.class);
        final RecyclerView rows = chat.findViewById(R.id.chat_refresh_rv);
        waitFor(() -> alarm(chat) >= 0);
        click(row(rows, alarm(chat), R.id.chat_alarm_robot_video_tv));
        click(launch(ShowAlarmActivity.class), R.id.right_imbt);
        AlarmSafeRecordActivity record = launch(AlarmSafeRecordActivity.class);
        final RecyclerView records = record.findViewById(R.id.alarm_record_recycler);
        waitFor(() -> records.getAdapter() != null && records.getAdapter().getItemCount() == 50);
        click(record, R.id.edit_record);
        ((CheckBox) row(records, 0, R.id.mycheck)).setChecked(true);
        click(record, R.id.deletebtn);
        waitFor(() -> records.getAdapter().getItemCount() == 49);

        // scrolled to its end, the list adds the two records not shown, and no shown one again
        records.scrollBy(0, 100000);
        waitFor(() -> records.getAdapter().getItemCount() > 49);
        assertEquals(51, records.getAdapter().getItemCount());
    }

    /**
     * An alarm of a robot of her company, which she added on her other phone (so this phone has it
     * as the company's robot only), is at once a session of the Messages tab, by the robot's name
     * and with the alarm's words; the row opens the robot's chat, whose alarm opens the alarm screen.
     */
    @Test
    public void companyRobotsAlarmIsASessionByItsName() throws Exception {
        final String n = unique();
        int robot = seedAccount(String.format("rb%s%025d", n, 1), "132" + n + "00", "abc123");
        MainActivity main = startSignedIn("alice" + n);
        CompanyRobot r = new CompanyRobot();
        r.setDevUid(robot);
        r.setName("Robo" + n);
        CreateCompany create = new CreateCompany();
        create.setName("Home" + n);
        create.setRobots(new ArrayList<>(Collections.singletonList(r)));
        assertEquals(0, NetApi.getInstance().createCompanyV2(create, 7001));
        // the contacts, pulled to refresh, bring her company and its robot
        click(main, R.id.tab_main_1);
        click(main, R.id.message_friend_tab_tv);
        ((PullRefreshLayout) main.findViewById(R.id.friend_refresh_layout)).postRefresh(false);
        waitFor(() -> CompanyRobotDBManager.getInstance(app).queryByRobotId(robot) != null);
        // the first to add the robot is its admin, whom its alarms reach
        final RequestBeFriend request = new RequestBeFriend();
        request.setUid(robot);
        assertEquals(0, NetApi.getInstance().onOtherPhone("alice" + n, "abc123", null,
                () -> NetApi.getInstance().onRequestBeFriend(request, 0)));
        NetApi.getInstance().onRobotAlarm(robot, 2, new String[]{"alarm.png"}, new long[]{2048});

        click(main, R.id.message_session_tab_tv);
        final RecyclerView sessions = main.findViewById(R.id.message_session_rv);
        final String words = main.getString(R.string.qh_alarm_tip1, main.getString(R.string.qh_alarm_2));
        waitFor(() -> position(sessions, R.id.item_session_content_tv, words) >= 0);
        int session = position(sessions, R.id.item_session_content_tv, words);
        assertEquals("Robo" + n, ((TextView) row(sessions, session, R.id.item_session_name_tv)).getText().toString());
        click(row(sessions, session));
        final ChatActivity chat = launch(ChatActivity.class);
        assertEquals(robot, chat.getRoomId());
        waitFor(() -> alarm(chat) >= 0);
        click(row((RecyclerView) chat.findViewById(R.id.chat_refresh_rv), alarm(chat), R.id.chat_alarm_robot_video_tv));
        assertEquals("Robo" + n, text(launch(ShowAlarmActivity.class), R.id.header_title_tv));
    }

    /** The position of the alarm message in the chat, -1 while there is none. */
    private static int alarm(ChatActivity chat) {
        for (int i = 0; chat.getList() != null && i < chat.getList().size(); i++) {
            if (chat.getList().get(i).getType() == 20) {
                return i;
            }
        }
        return -1;
    }
}
