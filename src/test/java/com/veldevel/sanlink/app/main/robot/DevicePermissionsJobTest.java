package com.veldevel.sanlink.app.main.robot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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
 * The admin of a robot opens its details, My permissions: he activates them and changes a group's
 * permissions on the robot, or hands the admin over to another of the robot's friends.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePermissionsJobTest extends RobotJobsBase {

    /**
     * A wrong password is refused and leaves them not activated; activated with his password, a
     * group given the first app's permission; reopened, both show.
     */
    @Test
    public void adminActivatesThenChangesAGroup() throws Exception {
        startWithRobot();
        befriend(robot);
        CircleDeviceDetailActivity detail = openDetailsRow(R.string.mycenter_my_permissions);
        RecyclerView items = (RecyclerView) detail.findViewById(R.id.item_recycleview_id);
        String permissions = detail.getString(R.string.mycenter_my_permissions);
        MyPermissionActivity mine = launch(MyPermissionActivity.class);
        waitFor(() -> mine.getString(R.string.go_activate).equals(text(mine, R.id.activate_permission))
                && groupsShown(mine));
        click(mine, R.id.activate_permission);
        enter(ShadowDialog.getLatestDialog(), "wrong1");
        waitForToast(mine.getString(R.string.permission_activate_failure));
        assertEquals(mine.getString(R.string.go_activate), text(mine, R.id.activate_permission));
        click(mine, R.id.activate_permission);
        enter(ShadowDialog.getLatestDialog(), "abc123");
        waitFor(() -> mine.getString(R.string.has_activate).equals(text(mine, R.id.activate_permission)));

        ListView groups = (ListView) mine.findViewById(R.id.group_list);
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        GroupPermissionsActivity group = launch(GroupPermissionsActivity.class);
        ListView apps = (ListView) group.findViewById(R.id.permission_list_view);
        waitFor(() -> apps.getChildCount() > 0);
        String first = ((TextView) apps.getChildAt(0).findViewById(R.id.permission_name)).getText().toString();
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        click(group, R.id.right_btn);
        waitForToast(group.getString(R.string.modify_success));
        group.finish();
        mine.finish();

        click(row(items, position(items, R.id.content_title, permissions), R.id.circle_content_item_layout));
        MyPermissionActivity again = launch(MyPermissionActivity.class);
        ListView reopened = (ListView) again.findViewById(R.id.group_list);
        waitFor(() -> again.getString(R.string.has_activate).equals(text(again, R.id.activate_permission))
                && groupsShown(again) && ((TextView) reopened.getAdapter().getView(0, null, reopened)
                .findViewById(R.id.child_num)).getText().toString().startsWith("1 "));
        reopened.performItemClick(reopened.getAdapter().getView(0, null, reopened), 0, 0);
        ListView checked = (ListView) launch(GroupPermissionsActivity.class).findViewById(R.id.permission_list_view);
        waitFor(() -> checked.getAdapter() != null && named(checked, first) >= 0
                && shadowOf(((ImageView) checked.getAdapter().getView(named(checked, first), null, checked)
                .findViewById(R.id.check_box)).getDrawable()).getCreatedFromResId() == R.mipmap.permission_checked);
    }

    /** He hands the admin over to another friend of the robot; the details then drop the row. */
    @Test
    public void adminHandsTheAdminOver() throws Exception {
        String pal = "pa" + unique();
        seedAccount(pal, "137" + unique() + "00", "abc123");
        startWithRobot();
        // the user adds the robot first (its admin), then the friend from a phone of his own
        befriend(robot);
        String me = FriendDBManager.getInstance(main).queryByUid(Constant.UID).getAccount();
        JobsSupport.addRobotElsewhere(robot, pal, me, "abc123");
        CircleDeviceDetailActivity detail = openDetailsRow(R.string.mycenter_my_permissions);
        RecyclerView items = (RecyclerView) detail.findViewById(R.id.item_recycleview_id);
        String permissions = detail.getString(R.string.mycenter_my_permissions);
        MyPermissionActivity mine = launch(MyPermissionActivity.class);
        waitFor(() -> groupsShown(mine));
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

    /** The robot's four groups show, their permissions counted. */
    private static boolean groupsShown(MyPermissionActivity screen) {
        ListView groups = (ListView) screen.findViewById(R.id.group_list);
        return groups.getVisibility() == View.VISIBLE && groups.getAdapter().getCount() == 4;
    }

    /** The row of the list that shows the permission's name, or -1. */
    private static int named(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView shown = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.permission_name);
            if (name.equals(shown.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Types the text in the dialog's input box and presses its sure button. */
    private static void enter(Dialog dialog, String text) {
        ((TextView) dialog.findViewById(R.id.edit_text)).setText(text);
        click(dialog.findViewById(R.id.right_btn));
    }
}
