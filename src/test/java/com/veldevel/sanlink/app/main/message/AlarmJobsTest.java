package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldevel.net.ChatMessage;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.MessageJobsBase;
import com.veldevel.sanlink.app.main.message.alarm.ShowAlarmActivity;
import com.veldevel.sanlink.app.main.message.alarm.record.AlarmSafeRecordActivity;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Alarms: a robot's alarm in the chat opens the alarm screen, which asks the server for the
 * alarm's pictures and video and, as the stand-in server keeps none, shows that there is no
 * record; from there the alarm record list of the robot opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest extends MessageJobsBase {

    @Test
    public void alarmInChatOpensAlarmAndRecord() throws Exception {
        String n = unique();
        int robot = seedAccount("robot" + n, "132" + n + "00", "abc123");
        MainActivity main = startSignedIn("alice" + n);
        befriend(robot);
        long time = System.currentTimeMillis() / 1000 + 5;
        ChatMessage alarm = new ChatMessage(robot, 0, (int) time, Constant.UID, 20, 0, 0, 0, 0, 0, null,
                ("{\"type\":2,\"channel\":1,\"opt\":0,\"time\":" + time + "}").getBytes("UTF-8"), 9, 0);
        DataManager.getInstance(app).recvHandler(23, 0, alarm, 0);

        ChatActivity.startActivity(main, robot, 1);
        final ChatActivity chat = launch(ChatActivity.class);
        final RecyclerView rows = chat.findViewById(R.id.chat_refresh_rv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.getList() != null && !chat.getList().isEmpty()
                        && chat.getList().get(chat.getList().size() - 1).getType() == 20;
            }
        });
        click(row(rows, chat.getList().size() - 1, R.id.chat_alarm_robot_video_tv));

        final ShowAlarmActivity show = launch(ShowAlarmActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return show.findViewById(R.id.show_no_record).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(show.findViewById(R.id.rb_1).isEnabled());
        click(show, R.id.right_imbt);
        AlarmSafeRecordActivity record = launch(AlarmSafeRecordActivity.class);
        assertEquals(robot, record.getIntent().getIntExtra("robot_uid", 0));
    }
}
