/*
 * Starts the app with a robot, looks up the life fragment among the main screen's fragments and
 * checks its two tabs. It then selects the second tab, waits for the discover list to fill and
 * opens the first topic. Last, it sets the robot's installed apps, opens the installed-apps screen
 * and an app's details, and checks what each one shows.
 */
package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.application.ApplicationDetailActivity;
import com.veldevel.sanlink.app.main.life.discover.DiscoverFragment;
import com.veldevel.sanlink.app.main.life.discover.FileVideoActivity;
import com.veldevel.sanlink.app.main.life.moreinstalled.InstalledMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Job 1 of the life part: the life tab of the main screen (the robots page, and the discover page
 * with the cloud's topics), the robot's installed apps and an app's details.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeTabJobTest extends LifeJobsBase {

    @Test
    public void lifeTabShowsDevicesAndDiscoverThenInstalledAppsAndDetails() throws Exception {
        startWithRobot();
        // The loop keeps the last LifeFragment it finds; if there is none, life stays null and the
        // assertion below fails with its message.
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

        // the discover page lists the cloud's topics, newest first, and a topic opens its video
        tabs.getTabAt(1).select();
        // Found the same way as the life fragment, but with no null check, so a missing
        // DiscoverFragment fails as a NullPointerException at the getView call.
        Fragment discover = null;
        for (Fragment f : life.getChildFragmentManager().getFragments()) {
            if (f instanceof DiscoverFragment) {
                discover = f;
            }
        }
        final RecyclerView topics = (RecyclerView) discover.getView().findViewById(R.id.session_refresh_rv);
        // The adapter can still be null before the first answer arrives, so it is checked before
        // its count of ten topics.
        waitFor(() -> topics.getAdapter() != null && topics.getAdapter().getItemCount() == 10);
        // RecyclerView creates no view holders until it is measured and laid out; without these
        // calls findViewHolderForAdapterPosition returns null. A height of 4000 gives the first
        // row room to be bound.
        topics.measure(0, 0);
        topics.layout(0, 0, 1000, 4000);
        View first = topics.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("The robot greets visitors", ((TextView) first.findViewById(R.id.topc_title)).getText().toString());
        first.performClick();
        assertTrue(started(FileVideoActivity.class).getStringExtra("url").endsWith("/discover/video/12.mp4"));
        // The two apps are set for the robot before the screen opens, so the count of two checked
        // below comes from them.
        robotSetting(1050695, "{\"list\":[{\"package\":\"com.example.reader\",\"name\":\"Reader\"},"
                + "{\"package\":\"com.example.clock\",\"name\":\"Clock\"}]}");
        InstalledMoreActivity.startActivity(main, false);
        final InstalledMoreActivity installed = launch(InstalledMoreActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) installed.findViewById(R.id.install_listview);
                // Header and footer views are counted by a ListView's adapter, so they are
                // subtracted to leave only app rows: two apps give 2.
                return list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2;
            }
        });

        ApplicationDetailActivity.startActivity(main, "com.example.reader", "Reader", "");
        final ApplicationDetailActivity detail = launch(ApplicationDetailActivity.class);
        // The name passed to startActivity is the one the details screen shows.
        assertEquals("Reader", ((TextView) detail.findViewById(R.id.appNameTv)).getText().toString());
    }
}
