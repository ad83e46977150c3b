package com.veldevel.sanlink.app.main.life;

import android.widget.ListView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.inventory.DailyInventoryActivity;
import com.veldevel.sanlink.app.main.life.robots.FunctionAdapter;
import com.veldevel.sanlink.app.main.robot.RobotJobsBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A retail robot's daily inventory, opened from its card, shows the robot's items at once. */
@RunWith(RobolectricTestRunner.class)
public class DailyInventoryOpenJobTest extends RobotJobsBase {

    @Test
    public void dailyInventoryShowsTheRobotsItemsOnOpening() throws Exception {
        startWithRobot("retl_shop");
        // the robot's own work: today's answers to its inventory questions
        long now = System.currentTimeMillis();
        robotSetting(3145984, "{\"data\":[{\"id\":1,\"question\":\"Customers today?\",\"answer\":\"12\",\"time\":" + now
                + "},{\"id\":2,\"question\":\"Takings?\",\"answer\":\"300\",\"time\":" + now + "}]}");
        int held = new JSONObject(robotHolds(3145984)).getJSONArray("data").length();

        ListView functions = (ListView) robotCard(R.id.robotFunctionsList);
        FunctionAdapter adapter = (FunctionAdapter) functions.getAdapter();
        int daily = 0;
        while (adapter.getItem(daily).getResId() != R.mipmap.dialy_inventory) {
            daily++;
        }
        functions.performItemClick(functions.getChildAt(daily), daily, daily);
        DailyInventoryActivity inventory = launch(DailyInventoryActivity.class);

        ListView list = (ListView) inventory.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == held);
    }
}
