package com.veldevel.sanlink.app.main.robot;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.circle.detail.CircleDeviceDetailActivity;
import com.veldevel.sanlink.app.main.me.mypermission.MyPermissionActivity;
import com.veldevel.sanlink.app.main.me.mypermission.grouppermissions.GroupPermissionsActivity;
import com.veldevel.sanlink.app.main.me.mypermission.permissiontransfer.DeviceFriendsActivity;
import com.veldevel.sanlink.app.main.me.mypermission.transferconfirm.TransferConfirmActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.db.FriendDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The admin of a robot opens its details, My permissions, changes a group's permissions on the
 * robot and hands the admin over to another of the robot's friends.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePermissionsJobTest extends RobotJobsBase {

    @Test
    public void adminChangesAGroupThenHandsTheAdminOver() throws Exception {
        String pal = "pa" + unique();
        seedAccount(pal, "137" + unique() + "00", "abc123");
        startWithRobot();
        // the user adds the robot first (its admin), then the friend from a phone of his own
        befriend(robot);
        String me = FriendDBManager.getInstance(main).queryByUid(Constant.UID).getAccount();
        JobsSupport.addRobotElsewhere(robot, pal, me, "abc123");
        // the robot's permissions, activated, in groups, and its apps' permissions
        robotSetting(0x100011, "{\"activited\":1}");
        String video = "{\"package\":\"com.veldevel.video\",\"name\":\"Video\"}";
        String music = "{\"package\":\"com.veldevel.music\",\"name\":\"Music\"}";
        robotSetting(0x100819, "{\"permissions\":[{\"id\":\"family\"},{\"id\":\"normal\"},{\"id\":\"other\"},{\"id\":\"vistor\"}]}");
        robotSetting(0x10081A, "{\"permission\":[" + video + "]}");
        robotSetting(1050650, "{\"permission\":[" + video + "]}");
        robotSetting(1050654, "{\"permissions\":[" + video + "," + music + "]}");

        CircleDeviceDetailActivity detail = openDetailsRow(R.string.mycenter_my_permissions);
        RecyclerView items = (RecyclerView) detail.findViewById(R.id.item_recycleview_id);
        String permissions = detail.getString(R.string.mycenter_my_permissions);

        MyPermissionActivity mine = launch(MyPermissionActivity.class);
        ListView groups = (ListView) mine.findViewById(R.id.group_list);
        waitFor(() -> groups.getVisibility() == View.VISIBLE && groups.getAdapter().getCount() == 4);
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        GroupPermissionsActivity group = launch(GroupPermissionsActivity.class);
        ListView apps = (ListView) group.findViewById(R.id.permission_list_view);
        waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 2);
        apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 1);
        click(group, R.id.right_btn);
        waitForToast(group.getString(R.string.modify_success));
        assertTrue(robotHolds(1050652).contains("com.veldevel.music"));
        group.onBackPressed();

        click(mine, R.id.transfer_btn);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.right_btn));
        DeviceFriendsActivity friends = launch(DeviceFriendsActivity.class);
        RecyclerView list = (RecyclerView) friends.findViewById(R.id.friend_refresh_rv);
        waitFor(() -> list.getAdapter() != null && position(list, R.id.item_friend_name_tv, pal) >= 0);
        click(row(list, position(list, R.id.item_friend_name_tv, pal), R.id.item_friend_layout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.right_btn));
        TransferConfirmActivity confirm = launch(TransferConfirmActivity.class);
        click(confirm, R.id.transfer_confirm_btn);

        // the screens of the hand-over close, and the details ask again: the row is gone
        waitFor(() -> mine.isFinishing() && friends.isFinishing() && position(items, R.id.content_title, permissions) < 0);
    }
}
