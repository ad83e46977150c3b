package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.inventory.DailyInventoryActivity;
import com.veldevel.sanlink.app.main.robot.RobotJobsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A retail robot's daily inventory, opened from its card, shows the robot's items at once. */
@RunWith(RobolectricTestRunner.class)
public class DailyInventoryOpenJobTest extends RobotJobsBase {

    @Test
    public void dailyInventoryShowsTheRobotsItemsOnOpening() throws Exception {
        startWithRobot("retl_shop");
        // the shop's questions, added on the robot from another phone of the company
        for (String question : new String[]{"Customers today?", "Takings?"}) {
            Settings add = new Settings();
            add.setUid(robot);
            add.setType(3145984);
            add.setSubCmd(2099344);
            add.setParams("{\"inventory_type\":1,\"question_type\":1,\"unit_type\":1,\"id\":0,\"question\":\"" + question + "\"}");
            assertEquals(0, NetApi.getInstance().onSendSettingCMD(add, 7004));
        }
        int held = 2;

        openFunction(R.mipmap.dialy_inventory);
        DailyInventoryActivity inventory = launch(DailyInventoryActivity.class);

        ListView list = (ListView) inventory.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == held);
        click(inventory, R.id.header_back_iv); // back returns to the robot's screen
        assertTrue(inventory.isFinishing());
    }
}
