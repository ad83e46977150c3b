package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.cloud.RedDotServer;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.kindergarten.MorningCheckActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.MorningCheckDetailActivity;
import com.veldevel.sanlink.app.main.life.robots.FunctionAdapter;
import com.veldevel.sanlink.app.main.life.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A kindergarten's morning check: a child checked above the normal temperature lists under the
 * report's Abnormal entry, and the check's details open from there.
 */
@RunWith(RobolectricTestRunner.class)
public class MorningCheckJobTest extends LifeJobsBase {

    @Test
    public void feverishCheckListsUnderAbnormalAndItsDetailsOpen() throws Exception {
        startWithRobot("yedu_school");
        String today = DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
        RedDotServer.check(LifeConstant.CURRENT_COMPANY, "Lily", today + " 08:01:00", 36.5, false);
        RedDotServer.check(LifeConstant.CURRENT_COMPANY, "Max", today + " 08:03:00", 38.2, true);

        ListView functions = (ListView) robotCard(R.id.robotFunctionsList);
        int morning = 0;
        while (((FunctionAdapter) functions.getAdapter()).getItem(morning).getResId() != R.mipmap.morning_check) {
            morning++;
        }
        functions.performItemClick(functions.getChildAt(morning), morning, morning);
        MorningCheckActivity check = launch(MorningCheckActivity.class);
        ListView list = (ListView) check.findViewById(R.id.list);
        waitFor(() -> "Lily".equals(name(list, 0)));

        // the header's entry that shows "Abnormal" and takes a tap
        View header = list.getAdapter().getView(0, null, list);
        header.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, 1080, header.getMeasuredHeight());
        View abnormal = entry(header, check.getString(R.string.baby_attendance_check_positive));
        assertNotNull("an Abnormal entry shows and takes a tap", abnormal);
        click(abnormal);
        waitFor(() -> "Max".equals(name(list, 0)));
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 1);
        MorningCheckDetailActivity detail = launch(MorningCheckDetailActivity.class);
        assertEquals("Max", text(detail, R.id.name_text));
        assertEquals(check.getString(R.string.baby_attendance_check_positive), text(detail, R.id.status));
        assertEquals("38.20", text(detail, R.id.temperature_text));
    }

    /** The name on the list's row at the position (after the header), or null. */
    private static String name(ListView list, int position) {
        ListAdapter rows = list.getAdapter();
        if (rows == null || rows.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() <= position) {
            return null;
        }
        View row = rows.getView(list.getHeaderViewsCount() + position, null, list);
        return ((TextView) row.findViewById(R.id.item_name)).getText().toString();
    }

    /** The view under the group that shows the text, has a size and takes a tap, or null. */
    private static View entry(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.getWidth() > 0 && view.getHeight() > 0 && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = entry(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
