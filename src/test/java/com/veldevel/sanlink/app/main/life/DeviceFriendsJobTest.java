/*
 * Checks the robot's friends screen from start to end: a second account is seeded and adds the
 * robot, then the friends list opens with the robot's info and one friend is followed through the
 * detail screen, the group popup and the long-press delete dialog. The same list activity stays
 * alive across all steps, so its RecyclerView is read again after each server reply. The adapter
 * list mixes UserInfo rows with other entries, so position maps a uid to its adapter row. The
 * order matters: the friend's removal must finish before the admin tries to remove himself,
 * because the last assertion expects exactly one row left.
 */
package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.devicefriends.DevFriendActivity;
import com.veldevel.sanlink.app.main.life.devicefriends.frienddetail.FriendDetailActivity;
import com.veldevel.sanlink.app.main.robot.RobotJobsBase;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Job 3 of lifeC: the robot's friends page lists the accounts that added the robot; its admin
 * (the user, who added it first) opens a friend's details, moves him to the family group and
 * removes him from the robot's friends; himself he cannot remove.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFriendsJobTest extends RobotJobsBase {

    @Test
    public void robotFriendsListDetailsGroupAndRemoval() throws Exception {
        String pal = "pa" + unique();
        // The new account's uid is kept so its row can be found later, whatever order the server
        // lists the friends in.
        int palUid = seedAccount(pal, "137" + unique() + "00", "abc123");
        startWithRobot();
        befriend(robot);
        // The signed-in user's own account, read from the local friend table by Constant.UID, is
        // handed to the call that adds the robot from the other account.
        String me = FriendDBManager.getInstance(main).queryByUid(Constant.UID).getAccount();
        JobsSupport.addRobotElsewhere(robot, pal, me, "abc123");

        // The extras are a display name and the robot's UserInfo, read from the company robot
        // table by robot id.
        Intent intent = new Intent(main, DevFriendActivity.class).putExtra("robot_name", "Robo")
                .putExtra("deviceinfo", CompanyRobotDBManager.getInstance(main).queryByRobotId(robot).getUserInfo());
        DevFriendActivity friends = Robolectric.buildActivity(DevFriendActivity.class, intent).setup().get();
        // There are two rows at first: the admin himself and the new friend.
        waitFor(() -> friends.getDevAdapter().getItemCount() == 2);
        RecyclerView list = (RecyclerView) friends.findViewById(R.id.device_recycle);
        click(row(list, position(friends, palUid), R.id.item_friend_layout));

        FriendDetailActivity detail = launch(FriendDetailActivity.class);
        waitFor(() -> pal.equals(text(detail, R.id.qlink_number)));
        // A friend who has just added the robot starts in the friend group.
        assertEquals(detail.getString(R.string.permission_friend), text(detail, R.id.group_device_name));
        click(detail, R.id.choose_group);
        ListView groups = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.veldevelList);
        // Item 0 of the group popup is taken, and the next wait expects the family group to show
        // after it.
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        waitFor(() -> detail.getString(R.string.permission_family).equals(text(detail, R.id.group_device_name)));

        // The position is looked up again instead of reused, because rows can be bound anew after
        // the detail screen's change.
        row(list, position(friends, palUid), R.id.item_friend_layout).performLongClick();
        // Child 1 of the dialog's button layout is the button that goes on with the removal.
        click(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.buttonLayout)).getChildAt(1));
        // Both checks are needed: the count drops to one, and the friend's uid no longer matches
        // any row (position returns -1).
        waitFor(() -> friends.getDevAdapter().getItemCount() == 1 && position(friends, palUid) < 0);

        // the admin cannot remove himself
        row(list, position(friends, Constant.UID), R.id.item_friend_layout).performLongClick();
        click(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.buttonLayout)).getChildAt(1));
        // The refusal toast is the two strings joined by a comma, for example
        // "<delete_fail>,<undelete_self>".
        String refused = friends.getString(R.string.delete_fail) + "," + friends.getString(R.string.undelete_self);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, friends.getDevAdapter().getItemCount());
    }

    /**
     * Scans the rows in order and returns the first UserInfo whose uid matches, or -1; rows that
     * are not UserInfo are skipped.
     */
    private static int position(DevFriendActivity friends, int uid) {
        List<Object> rows = friends.getDevAdapter().getList();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof UserInfo && ((UserInfo) rows.get(i)).getUid() == uid) {
                return i;
            }
        }
        return -1;
    }
}
