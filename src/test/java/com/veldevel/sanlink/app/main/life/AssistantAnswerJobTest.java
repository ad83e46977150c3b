package com.veldevel.sanlink.app.main.life;

import android.support.v7.widget.RecyclerView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.ActivationActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.ZhiyinInfoActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.ZhiyinItemActivity;
import com.veldevel.sanlink.app.main.message.chat.zhiyin.ZhiyinActivity;
import com.veldevel.sanlink.entity.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The assistant answers from the pairs that the user's company added: activated from a reception
 * robot's card, a pair is added; the assistant's chat in the message tab (which the app keeps in
 * Chinese only) shows the robot's introduction, and the question asked there gets the pair's answer,
 * which the messages tab then shows in the assistant's row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AssistantAnswerJobTest extends LifeJobsBase {

    @Test
    public void companyPairIsAnsweredInTheAssistantChat() throws Exception {
        startWithRobot("rcpt_desk");
        openFunction(R.mipmap.icon_zhiyin_speech);
        click(launch(ActivationActivity.class), R.id.payBtn);
        click(launch(ZhiyinInfoActivity.class), R.id.addBtn);
        ZhiyinItemActivity item = launch(ZhiyinItemActivity.class);
        type(item, R.id.talkToVeldevelEt, "When do doors open on Sundays");
        type(item, R.id.VeldevelAnswerEt, "At ten in the morning.");
        click(item, R.id.payBtn);
        waitFor(item::isFinishing);

        click(main, R.id.tab_main_1);
        RecyclerView sessions = main.findViewById(R.id.message_session_rv);
        waitFor(() -> assistantRow(sessions) >= 0);
        click(row(sessions, assistantRow(sessions)));
        ZhiyinActivity chat = launch(ZhiyinActivity.class);
        RecyclerView messages = chat.findViewById(R.id.chat_refresh_rv);
        // the reception robot's introduction, the questions it can answer
        waitFor(() -> messages.getAdapter() != null && lastRow(messages, R.id.chat_zhiyin_list) != null);

        type(chat, R.id.chat_content_et, "When do doors open on Sundays?");
        click(chat, R.id.chat_send_iv);
        waitFor(() -> lastRow(messages, R.id.chat_zhiyin_answer_tv) != null
                && "At ten in the morning.".equals(text(lastRow(messages, R.id.chat_zhiyin_answer_tv))));

        // Back opens the main screen, whose messages tab shows the answer in the assistant's row
        chat.onBackPressed();
        MainActivity back = launch(MainActivity.class);
        click(back, R.id.tab_main_1);
        RecyclerView rows = back.findViewById(R.id.message_session_rv);
        waitFor(() -> assistantRow(rows) >= 0
                && "At ten in the morning.".equals(text(row(rows, assistantRow(rows), R.id.item_session_content_tv))));
    }

    private static int assistantRow(RecyclerView sessions) {
        return session(sessions, s -> s.getRoomType() == Session.ROOM_TYPE_ZHIYIN);
    }

    private static android.view.View lastRow(RecyclerView messages, int id) {
        int last = messages.getAdapter().getItemCount() - 1;
        return last < 0 ? null : row(messages, last, id);
    }

    private static String text(android.view.View view) {
        return ((android.widget.TextView) view).getText().toString();
    }
}
