package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.application.ApplicationDetailActivity;
import com.veldevel.sanlink.app.main.life.moreinstalled.InstalledMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Job 1 of the life part: the life tab of the main screen (the robots and discover pages), the
 * robot's installed apps and an app's details.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeTabJobTest extends LifeJobsBase {

    @Test
    public void lifeTabShowsDevicesAndDiscoverThenInstalledAppsAndDetails() throws Exception {
        startWithRobot();
        Fragment life = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LifeFragment) {
                life = f;
            }
        }
        assertNotNull("the life tab is shown first", life);
        final TabLayout tabs = (TabLayout) life.getView().findViewById(R.id.message_tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.qh_device), tabs.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.qh_discover), tabs.getTabAt(1).getText().toString());

        robotSetting(1050695, "{\"list\":[{\"package\":\"com.example.reader\",\"name\":\"Reader\"},"
                + "{\"package\":\"com.example.clock\",\"name\":\"Clock\"}]}");
        InstalledMoreActivity.startActivity(main, false);
        final InstalledMoreActivity installed = launch(InstalledMoreActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) installed.findViewById(R.id.install_listview);
                return list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2;
            }
        });

        ApplicationDetailActivity.startActivity(main, "com.example.reader", "Reader", "");
        final ApplicationDetailActivity detail = launch(ApplicationDetailActivity.class);
        assertEquals("Reader", ((TextView) detail.findViewById(R.id.appNameTv)).getText().toString());
    }
}
