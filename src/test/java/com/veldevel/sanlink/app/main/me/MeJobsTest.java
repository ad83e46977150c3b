/*
 * Drives the me tab's screens end to end under Robolectric, against the server that NetApi and
 * JobsSupport reach. Each test signs in with startOnMeTab, opens screens by tapping or by building
 * their intents, and waits with waitFor for work that finishes in the background. It checks what
 * the views show and, where it matters, what the server now answers. Robolectric does not hand a
 * finished activity's result back to its caller, so the tests deliver such results themselves with
 * receiveResult. The static Constant.isNanoVersion is set only inside try blocks and reset in
 * finally. The helpers at the end seed the data that the jobs need and wait until the app's local
 * tables show it.
 */
package com.veldevel.sanlink.app.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.veldevel.net.BaseAccount;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.Gallery;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.me.mps.businesslib.MPSChoseDeviceActivity;
import com.veldevel.sanlink.app.main.me.mps.businesslib.push.MPSPushActivity;
import com.veldevel.sanlink.app.main.me.mps.businesslib.push.PushFragment;
import com.veldevel.sanlink.app.main.me.mps.businesslib.upload.MaterialUploadActivity;
import com.veldevel.sanlink.app.main.me.mps.businesslib.upload.uploading.UploadingActivity;
import com.veldevel.sanlink.app.main.me.mps.main.MPSMainActivity;
import com.veldevel.sanlink.app.main.me.mps.pushrecord.MPSPushRecordActivity;
import com.veldevel.sanlink.app.main.me.mps.pushrecord.detail.RecordDetailActivity;
import com.veldevel.sanlink.app.main.me.myinfo.MyInfoActivity;
import com.veldevel.sanlink.app.main.me.myinfo.changealias.ChangeAliasActivity;
import com.veldevel.sanlink.app.main.me.myinfo.changepwd.ChangePwdActivity;
import com.veldevel.sanlink.app.main.me.myinfo.choosephoto.PhotoChooseActivity;
import com.veldevel.sanlink.app.main.me.myinfo.picturecrop.CropPictureActivity;
import com.veldevel.sanlink.app.main.me.myphoto.MyPhotoActivity;
import com.veldevel.sanlink.app.main.me.myphoto.recordplayback.RecordPlayBackActivity;
import com.veldevel.sanlink.app.main.me.wxpay.InVoiceWriteActivity;
import com.veldevel.sanlink.app.main.me.wxpay.MemberCenterActivity;
import com.veldevel.sanlink.app.main.me.wxpay.OrderListActivity;
import com.veldevel.sanlink.app.main.me.wxpay.PayActivity;
import com.veldevel.sanlink.app.main.me.wxpay.PayCenterActivity;
import com.veldevel.sanlink.app.main.me.wxpay.RobotItemInfo;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The me part's jobs, each from the app's start on the stand-in server: my info, my photos and
 * paying for a robot.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest extends MeJobsBase {

    /**
     * Finds where a menu entry sits by searching Constant.MYCENTER_MENU_NAME for its string id.
     * For example, an id stored third in the array gives 2. That index is then used as the list
     * position, so the menu's rows must follow the array's order. An id that is not in the array
     * runs i past the end and throws ArrayIndexOutOfBoundsException.
     */
    private static int menuPosition(int nameId) {
        int i = 0;
        while (Constant.MYCENTER_MENU_NAME[i] != nameId) {
            i++;
        }
        return i;
    }

    /**
     * The row view is built through the adapter's getView rather than taken from the laid-out
     * children, so the tap works even when the row is not on screen. Idling the main looper runs
     * whatever the click posted, such as the start of the next activity.
     */
    private static void clickMenu(MainActivity main, int nameId) {
        ListView menu = (ListView) main.findViewById(R.id.menu_gridview);
        int position = menuPosition(nameId);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 1: my info from the me tab: a new alias, the QR code, then a new password. */
    @Test
    public void myInfoChangesAliasShowsQRCodeAndChangesPassword() throws Exception {
        // After sign-in, top_content_layout on the me tab opens the user's own info screen.
        MainActivity main = startOnMeTab();
        click(main, R.id.top_content_layout);
        final MyInfoActivity info = launch(MyInfoActivity.class);

        click(info, R.id.edit_alias_layout);
        final ChangeAliasActivity alias = launch(ChangeAliasActivity.class);
        type(alias, R.id.user_alias_Text, "Mia");
        click(alias, R.id.save_btn);
        waitFor(alias::isFinishing);
        // The alias screen's result code and data are passed back to the info screen by hand, for
        // the request it started, so the info screen updates its alias as it would on a phone.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                shadowOf(alias).getResultCode(), shadowOf(alias).getResultIntent());
        assertEquals("Mia", text(info, R.id.user_alias));

        click(info, R.id.look_erweima_layout);
        // The QR code opens as a dialog; the test only checks that one is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        click(info, R.id.edit_pwd_layout);
        ChangePwdActivity pwd = launch(ChangePwdActivity.class);
        // The old password is wrong on purpose first. The toast must carry the message that
        // ErrorMsgManager gives for code 201010.
        type(pwd, R.id.oldpwd_text, "wrong1");
        type(pwd, R.id.newpwd_text, "abc456");
        type(pwd, R.id.confirmpwd_text, "abc456");
        click(pwd, R.id.submit_btn);
        waitForToast(com.veldevel.sanlink.manager.ErrorMsgManager.getString(pwd, 201010));
        // Only the old password is typed again; the new and confirm fields keep abc456 from the
        // first try.
        type(pwd, R.id.oldpwd_text, password);
        click(pwd, R.id.submit_btn);
        waitForToast(pwd.getString(R.string.modify_pwd_success));
        // After a successful change the app returns to the login screen. The server must then
        // accept the account with the new password, which a result of 0 confirms.
        started(LoginActivity.class);
        com.veldevel.net.LoginAccount login = new com.veldevel.net.LoginAccount();
        login.setAccount(account);
        login.setPassword("abc456");
        assertEquals(0, NetApi.getInstance().onLogin(login));
    }

    /**
     * Job 1: my info > photo: a picture from the album is cropped to the square frame, uploads to
     * the cloud's file store and shows as the avatar, downloaded by its new file id.
     */
    @Test
    public void avatarIsCroppedUploadedAndShown() throws Exception {
        // External storage is marked as mounted before the app starts, so the photo flow finds
        // storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = startOnMeTab();
        File picture = new File(main.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The 400 by 200 picture is not square, so the final size check shows that the crop,
            // and not the source, set the avatar's size.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(main, R.id.top_content_layout);
        MyInfoActivity info = launch(MyInfoActivity.class);
        click(info, R.id.edit_photo_layout);
        // The photo layout opens a dialog whose open_album entry starts the album picker. The
        // picker's answer is faked as a filepath extra.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.open_album));
        // the phone's album hands back the chosen picture
        shadowOf(info).receiveResult(started(PhotoChooseActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("filepath", picture.getPath()));
        CropPictureActivity crop = launch(CropPictureActivity.class);
        // Save is pressed only after the crop view has loaded the picture, since saving earlier
        // would have nothing to crop.
        waitFor(() -> crop.getCropImageView().getDrawable() != null);
        click(crop, R.id.save_btn);
        waitFor(crop::isFinishing);
        // The crop screen's result goes back to the info screen, which then uploads the picture
        // and sets the new avatar id.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // the avatar view loads the user's avatar file, which the app downloads again by the new id
        File avatar = new File(com.veldevel.sanlink.util.FileUtil.getAvatarPath(main, Constant.UID));
        // Both conditions are needed: a positive avatar id shows the upload finished, and a
        // non-empty file at the avatar path shows it was downloaded again by that id.
        waitFor(() -> info.getUserInfo().getAvatarId() > 0 && avatar.length() > 0);
        Bitmap shown = BitmapFactory.decodeFile(avatar.getPath());
        // The stored avatar must match the crop frame's size, CROP_WIDTH by CROP_HEIGHT, and not
        // the 400 by 200 source.
        assertEquals(CropPictureActivity.CROP_WIDTH, shown.getWidth());
        assertEquals(CropPictureActivity.CROP_HEIGHT, shown.getHeight());
    }

    /** Job 1: closing the account needs the SMS code, then the account is gone and its screens close. */
    @Test
    public void closeAccountWithItsSecurityCheck() throws Exception {
        MainActivity main = startOnMeTab();
        // The nano build's flag is static and outlives the test, so it is set inside try and put
        // back in finally.
        Constant.isNanoVersion = true;
        try {
            com.veldevel.sanlink.app.main.me.myinfo.closeaccount.CloseAccountActivity close = openCloseAccount(main);
            RecyclerView reasons = (RecyclerView) close.findViewById(R.id.session_refresh_rv);
            // the cloud's reasons, and the free-text row after the last
            waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getItemCount() == 7);
            // measure(0, 0) measures both sides as UNSPECIFIED. Laying out at 1000 by 2000 then
            // creates view holders, so findViewHolderForAdapterPosition can return the rows.
            reasons.measure(0, 0);
            reasons.layout(0, 0, 1000, 2000);
            // Ticking the first reason enables the logout button, which the other close-account
            // test shows is disabled until a tick.
            click(reasons.findViewHolderForAdapterPosition(0).itemView);
            click(close, R.id.logoutBtn);
            com.veldevel.sanlink.app.main.me.myinfo.closeaccount.SecurityActivity security =
                    launch(com.veldevel.sanlink.app.main.me.myinfo.closeaccount.SecurityActivity.class);
            click(security, R.id.sendBtn);
            // The SMS code is read only after the send button has turned disabled, which is taken
            // as the sign that the code request went out.
            waitFor(() -> !security.findViewById(R.id.sendBtn).isEnabled());
            type(security, R.id.code_et, smsCode(tel));
            type(security, R.id.password_et, password);
            click(security, R.id.logoutBtn);
            BaseAccount base = new BaseAccount();
            base.setAccount(account);
            // The server answering uid -1 for the account is what shows it is closed. The test
            // polls until it does.
            waitFor(() -> NetApi.getInstance().onGetAccountUId(base).getUid() == -1);
            // its OK closes the security screen and the screens under it
            waitFor(() -> dialogSays("Your account is already closed."));
            // The first child of the dialog's buttonLayout is its OK.
            click(((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.buttonLayout)).getChildAt(0));
            // All three screens, security, close account and main, must be finishing, so the user
            // is not left on a screen of the closed account.
            waitFor(() -> security.isFinishing() && close.isFinishing() && main.isFinishing());
        } finally {
            Constant.isNanoVersion = false;
        }
    }

    /** The latest dialog shows and its message is the text. */
    private static boolean dialogSays(String text) {
        // Returns false when there is no dialog, when it is hidden, or when its messageTextView is
        // missing or is not a TextView, so callers can poll it with waitFor.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.messageTextView);
        return message instanceof android.widget.TextView && text.equals(((android.widget.TextView) message).getText().toString());
    }

    /** The close-account screen, opened from the Me tab's own details and confirmed in its dialog. */
    private com.veldevel.sanlink.app.main.me.myinfo.closeaccount.CloseAccountActivity openCloseAccount(MainActivity main)
            throws Exception {
        // The close-account entry asks first in a dialog; its right_btn confirms and starts the
        // close-account screen.
        click(main, R.id.top_content_layout);
        MyInfoActivity info = launch(MyInfoActivity.class);
        click(info, R.id.close_account_layout);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.right_btn));
        return launch(com.veldevel.sanlink.app.main.me.myinfo.closeaccount.CloseAccountActivity.class);
    }

    /** Job 1: ticking "Other" among the reasons opens the row for the user's own words, which go on with the request. */
    @Test
    public void closeAccountOtherReasonOpensItsTextRow() throws Exception {
        MainActivity main = startOnMeTab();
        Constant.isNanoVersion = true;
        try {
            com.veldevel.sanlink.app.main.me.myinfo.closeaccount.CloseAccountActivity close = openCloseAccount(main);
            RecyclerView reasons = (RecyclerView) close.findViewById(R.id.session_refresh_rv);
            waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getItemCount() > 0);
            reasons.measure(0, 0);
            reasons.layout(0, 0, 1000, 2000);
            // Walks the laid-out rows until one reads Other. This relies on every reason being
            // laid out within the 2000-pixel height. If no row matches, a null holder ends the
            // loop with a NullPointerException.
            int other = 0;
            while (!"Other".equals(((android.widget.TextView) reasons.findViewHolderForAdapterPosition(other).itemView
                    .findViewById(R.id.item_reason_tv)).getText().toString())) {
                other++;
            }
            // the box and OK wait for the tick
            assertFalse(reasons.findViewHolderForAdapterPosition(other + 1).itemView.findViewById(R.id.other_reason_tv).isShown());
            assertFalse(close.findViewById(R.id.logoutBtn).isEnabled());
            click(reasons.findViewHolderForAdapterPosition(other).itemView);
            // The tick changes the rows, so the list is measured and laid out again before the
            // text row's visibility is read from its holder.
            reasons.measure(0, 0);
            reasons.layout(0, 0, 1000, 2000);
            View words = reasons.findViewHolderForAdapterPosition(other + 1).itemView;
            assertTrue(words.findViewById(R.id.other_reason_tv).isShown());
            ((android.widget.EditText) words.findViewById(R.id.other_reason_tv)).setText("Moving abroad");
            click(close, R.id.logoutBtn);
            // The typed words must travel in the params extra of the intent that starts the
            // security screen.
            assertTrue(started(com.veldevel.sanlink.app.main.me.myinfo.closeaccount.SecurityActivity.class)
                    .getStringExtra("params").contains("Moving abroad"));
        } finally {
            Constant.isNanoVersion = false;
        }
    }

    /** Job 2: my devices lists the robots of the user's company, and a robot opens its details. */
    @Test
    public void myDevicesListsCompanyRobotsAndOpensDetails() throws Exception {
        // seedAccount overwrites the account field on each call. The first account becomes the
        // robot's uid, and the second is the one startOnMeTab signs in as.
        int robot = seedAccount();
        seedAccount();
        MainActivity main = startOnMeTab();
        // Puts the robot in a company of the signed-in user and waits until the local robot table
        // holds it.
        addCompanyRobot(main, robot, "Robo");
        click(main, R.id.my_robot_rl);
        com.veldevel.sanlink.app.main.me.mydevices.MyDeviceActivity devices =
                launch(com.veldevel.sanlink.app.main.me.mydevices.MyDeviceActivity.class);
        // The count shows 1 once the company's robots have loaded.
        waitFor(() -> "1".equals(text(devices, R.id.number_count_id)));
        assertFalse(devices.findViewById(R.id.text_null).isShown()); // no "No data" under the listed robot
        RecyclerView list = (RecyclerView) devices.findViewById(R.id.device_list_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The first row's tap must start the device detail screen, whose deviceinfo extra carries
        // the robot's uid.
        click(list.findViewHolderForAdapterPosition(0).itemView);
        Intent detail = started(com.veldevel.sanlink.app.main.circle.detail.CircleDeviceDetailActivity.class);
        assertEquals(robot, ((UserInfo) detail.getParcelableExtra("deviceinfo")).getUid());
    }

    /** Job 3: my friends lists a friend and opens it; its details lead to a new remark. */
    @Test
    public void myFriendsListsAFriendAndSetsARemark() throws Exception {
        // As before, the first account becomes the friend and the second is the one that signs in.
        int friend = seedAccount();
        seedAccount();
        MainActivity main = startOnMeTab();
        // befriend returns once the local friend table holds the friend, so the friends list below
        // has him to show.
        com.veldevel.sanlink.manager.db.FriendDBManager friends = befriend(main, friend);
        main.startActivity(new Intent(main, com.veldevel.sanlink.app.main.me.myfriends.MyFriendsActivity.class));
        com.veldevel.sanlink.app.main.me.myfriends.MyFriendsActivity list =
                launch(com.veldevel.sanlink.app.main.me.myfriends.MyFriendsActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.friend_refresh_rv);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_friend_layout));
        // Tapping the friend's row opens the message part's friend detail screen; this only checks
        // that it was started.
        assertNotNull(started(com.veldevel.sanlink.app.main.message.friend.detail.FriendDetailActivity.class));

        // The me part's own detail screen is built directly with the friend's record from the
        // local table as its userinfo extra.
        Intent details = new Intent(main, com.veldevel.sanlink.app.main.me.myfriends.frienddetail.MyFriendDetailActivity.class);
        details.putExtra("userinfo", friends.queryByUid(friend));
        Activity detail = Robolectric.buildActivity(
                com.veldevel.sanlink.app.main.me.myfriends.frienddetail.MyFriendDetailActivity.class, details).setup().get();
        // save_btn on the details opens the more-settings screen, whose intent is then used to
        // build that screen.
        click(detail, R.id.save_btn);
        Intent moreIntent = started(com.veldevel.sanlink.app.main.me.myfriends.moresetting.FriendMoreSetActivity.class);
        com.veldevel.sanlink.app.main.me.myfriends.moresetting.FriendMoreSetActivity more = Robolectric.buildActivity(
                com.veldevel.sanlink.app.main.me.myfriends.moresetting.FriendMoreSetActivity.class, moreIntent).setup().get();
        type(more, R.id.remark_et, "Neighbour");
        click(more, R.id.save_btn);
        waitFor(more::isFinishing);
        // Saving the remark writes it to the local friend table, where the test reads it back.
        assertEquals("Neighbour", friends.queryByUid(friend).getRemark());
        // back on the details, more settings open again on the new remark
        shadowOf(detail).receiveResult(moreIntent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        click(detail, R.id.save_btn);
        assertEquals("Neighbour", started(com.veldevel.sanlink.app.main.me.myfriends.moresetting.FriendMoreSetActivity.class)
                .getStringExtra("remark"));
    }

    /** Job 3: a friend with no remark shows on his details under his nickname. */
    @Test
    public void friendWithoutRemarkShowsHisNickname() throws Exception {
        int friend = seedAccount();
        seedAccount();
        MainActivity main = startOnMeTab();
        UserInfo info = befriend(main, friend).queryByUid(friend);
        Activity detail = Robolectric.buildActivity(
                com.veldevel.sanlink.app.main.me.myfriends.frienddetail.MyFriendDetailActivity.class,
                new Intent().putExtra("userinfo", info)).setup().get();
        // With no remark set, the nickname view must show the nickname from the friend's stored
        // record.
        assertEquals(info.getNickname(), text(detail, R.id.nickname_id));
    }

    /**
     * Job 4: the admin (who added the robot first) sees its permissions; handing the robot over to
     * another of its friends closes the screen, and the next check finds him no longer admin.
     */
    @Test
    public void permissionsOfARobotAndHandingItOver() throws Exception {
        // The robot's account name is rb, then unique(), then 25 zeros from the %025d of 0, and it
        // uses the shared password.
        int robot = com.veldevel.sanlink.JobsSupport.seedAccount(String.format("rb%s%025d", unique(), 0), "1360000" + unique(), password);
        // The friend's account name is kept before the next seedAccount call overwrites the
        // account field.
        int friend = seedAccount();
        String friendAccount = account;
        seedAccount();
        MainActivity main = startOnMeTab();
        befriend(main, robot);
        // JobsSupport.addRobotElsewhere is given the robot, the friend's account, the user's
        // account and the password.
        com.veldevel.sanlink.JobsSupport.addRobotElsewhere(robot, friendAccount, account, password);
        Intent open = new Intent(main, com.veldevel.sanlink.app.main.me.mypermission.MyPermissionActivity.class)
                .putExtra("deviceid", robot);
        main.startActivity(open);
        com.veldevel.sanlink.app.main.me.mypermission.MyPermissionActivity permissions =
                launch(com.veldevel.sanlink.app.main.me.mypermission.MyPermissionActivity.class);
        String robotName = com.veldevel.sanlink.manager.db.FriendDBManager.getInstance(main).queryByUid(robot).getNickname();
        // The header must show the robot's nickname as the local friend table has it.
        waitFor(() -> robotName.equals(text(permissions, R.id.header_robot_name)));
        // as admin the screen goes on to ask the robot whether its permissions are activated
        waitFor(() -> !text(permissions, R.id.activate_permission).isEmpty());

        // The transfer confirmation is built directly, with the robot and the friend as touserid.
        Intent transfer = new Intent(main, com.veldevel.sanlink.app.main.me.mypermission.transferconfirm.TransferConfirmActivity.class)
                .putExtra("deviceid", robot).putExtra("touserid", friend);
        Activity confirm = Robolectric.buildActivity(
                com.veldevel.sanlink.app.main.me.mypermission.transferconfirm.TransferConfirmActivity.class, transfer).setup().get();
        click(confirm, R.id.transfer_confirm_btn);
        // Confirming closes the confirm screen at once; the permissions screen under it then
        // closes too.
        assertTrue(confirm.isFinishing());
        waitFor(permissions::isFinishing);

        // The permissions screen is opened again with the same intent. Its transfer_btn turning
        // INVISIBLE shows that the user is no longer admin.
        com.veldevel.sanlink.app.main.me.mypermission.MyPermissionActivity again = Robolectric.buildActivity(
                com.veldevel.sanlink.app.main.me.mypermission.MyPermissionActivity.class, open).setup().get();
        waitFor(() -> again.findViewById(R.id.transfer_btn).getVisibility() == android.view.View.INVISIBLE);
    }

    /** Job 5: my photos groups the shots by day, newest first, and a record opens its playback. */
    @Test
    public void myPhotosGroupsShotsByDayAndPlaysARecord() throws Exception {
        MainActivity main = startOnMeTab();
        // Shots are read from filesDir/qhlink/<uid>, with pictures in capture and recordings in
        // video. Both folders are created if they are missing.
        File root = new File(main.getFilesDir(), "qhlink/" + CommonUtil.getUid(main));
        File capture = new File(root, "capture");
        File video = new File(root, "video");
        assertTrue((capture.isDirectory() || capture.mkdirs()) && (video.isDirectory() || video.mkdirs()));
        // Times are in seconds. The two captures are 60 seconds apart, so they fall on one day,
        // and the recording runs for 90 seconds starting a day earlier.
        long day = 24 * 3600;
        long today = 1700000000L;
        for (String name : Arrays.asList("c_" + today + ".jpg", "c_" + (today + 60) + ".jpg")) {
            assertTrue(new File(capture, name).createNewFile());
        }
        // A recording's file name carries its start and end seconds, as v_<start>_<end>.jpg.
        assertTrue(new File(video, "v_" + (today - day) + "_" + (today - day + 90) + ".jpg").createNewFile());

        clickMenu(main, R.string.mycenter_my_photos);
        MyPhotoActivity photos = launch(MyPhotoActivity.class);
        RecyclerView list = (RecyclerView) photos.findViewById(R.id.photo_list_view);
        // Five items are expected: the later day's heading and its two shots, then the earlier
        // day's heading and its recording. With the newest day first, the recording is at position
        // 4.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        list.measure(0, 0);
        // The 5000-pixel height lets all five rows be laid out, so the holder at position 4
        // exists.
        list.layout(0, 0, 1000, 5000);
        RecyclerView.ViewHolder record = list.findViewHolderForAdapterPosition(4);
        assertNotNull(record);
        click(record.itemView.findViewById(R.id.click_id));
        RecordPlayBackActivity playBack = launch(RecordPlayBackActivity.class);
        assertNotNull(playBack);
    }

    /** Job 5: a shot saved as .jpeg or in capitals is dated by its name like a .jpg one. */
    @Test
    public void myPhotosDatesAJpegShotByItsName() throws Exception {
        MainActivity main = startOnMeTab();
        File capture = new File(main.getFilesDir(), "qhlink/" + CommonUtil.getUid(main) + "/capture");
        assertTrue(capture.isDirectory() || capture.mkdirs());
        long today = 1700000000L;
        assertTrue(new File(capture, "c_" + today + ".jpg").createNewFile());
        // The .jpeg and .JPG names must be parsed like the .jpg one, which puts all three shots on
        // one day.
        assertTrue(new File(capture, "c_" + (today + 60) + ".jpeg").createNewFile());
        assertTrue(new File(capture, "c_" + (today + 120) + ".JPG").createNewFile());

        clickMenu(main, R.string.mycenter_my_photos);
        MyPhotoActivity photos = launch(MyPhotoActivity.class);
        RecyclerView list = (RecyclerView) photos.findViewById(R.id.photo_list_view);
        // one day: its heading and the three shots
        waitFor(() -> list.getAdapter().getItemCount() >= 4);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /** Job 8: the media push centre: the user's robots, a picture uploaded and pushed to one, and the push's record. */
    @Test
    public void mediaPushUploadsAndPushesAPictureAndShowsItsRecord() throws Exception {
        // 2048 zero bytes are enough for the file to exist and have a size to list.
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/hall.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[2048]);
        }
        // The media store is replaced with a provider holding one row: id 1, the path's bytes
        // ending in a NUL, the file name and its length.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                new Gallery(new Object[]{1, (photo.getPath() + "\0").getBytes(), photo.getName(), photo.length()}));
        MainActivity main = startOnMeTab();
        // The robot is added to a company so that the push centre has one robot to list.
        addCompanyRobot(main, 50008, "Robo");
        clickMenu(main, R.string.smartlife_helper);
        MPSMainActivity mps = launch(MPSMainActivity.class);
        // pulled down at once, before its robot groups have come: the refresh just ends
        mps.onRefresh();
        // After the early refresh, the robot list must still fill with the one robot.
        waitFor(() -> mps.getRobotList() != null && mps.getRobotList().size() == 1);
        assertEquals("Robo", mps.getRobotList().get(0).getName());

        // upload the gallery's picture
        click(mps, R.id.ll_mps_business);
        MPSPushActivity push = launch(MPSPushActivity.class);
        click(push, R.id.tv_material_upload);
        MaterialUploadActivity upload = launch(MaterialUploadActivity.class);
        ListView album = (ListView) upload.findViewById(R.id.mps_materatial_list);
        // Footer rows are not counted, so exactly one album picture is expected.
        waitFor(() -> album.getAdapter() != null && album.getAdapter().getCount() - album.getFooterViewsCount() == 1);
        album.performItemClick(album.getAdapter().getView(0, null, album), 0, 0);
        click(upload, R.id.btn_complete);
        UploadingActivity uploading = launch(UploadingActivity.class);
        ListView sending = (ListView) uploading.findViewById(R.id.lv_robot_list);
        // The upload is done when the single material's progress reaches 100.
        waitFor(() -> sending.getAdapter() != null && sending.getAdapter().getCount() == 1
                && ((com.veldevel.sanlink.app.main.me.mps.entity.Material) sending.getAdapter().getItem(0)).getProgress() == 100);

        // push it to the robot
        MPSMainActivity again = Robolectric.buildActivity(MPSMainActivity.class).setup().get();
        waitFor(() -> again.getRobotList() != null && again.getRobotList().size() == 1);
        click(again, R.id.ll_mps_business);
        MPSPushActivity pictures = launch(MPSPushActivity.class);
        // The fifth tab is chosen once all five tabs exist. Its fragment is then found by its
        // business_type argument of 14; if several match, the last one is kept.
        waitFor(() -> ((TabLayout) pictures.findViewById(R.id.my_tab)).getTabCount() == 5);
        ((TabLayout) pictures.findViewById(R.id.my_tab)).getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        PushFragment picturesPage = null;
        for (android.support.v4.app.Fragment f : pictures.getSupportFragmentManager().getFragments()) {
            if (f instanceof PushFragment && f.getArguments().getInt("business_type") == 14) {
                page = f.getView();
                picturesPage = (PushFragment) f;
            }
        }
        // A null page here would mean that no fragment matched.
        ListView materials = (ListView) page.findViewById(R.id.lv_businessList);
        waitFor(() -> materials.getAdapter() != null && materials.getAdapter().getCount() - materials.getFooterViewsCount() == 1);
        materials.performItemClick(materials.getAdapter().getView(0, null, materials), 0, 0);
        click(pictures, R.id.tv_material_push);
        MPSChoseDeviceActivity choose = launch(MPSChoseDeviceActivity.class);
        ListView devices = (ListView) choose.findViewById(R.id.lv_robot_list);
        waitFor(() -> choose.getRobotList() != null && choose.getRobotList().size() == 1);
        // Only the position is passed to the robot list's item click, with no view.
        devices.performItemClick(null, 0, 0);
        click(choose, R.id.PushBtn);

        // the push's record and its robot
        MPSMainActivity back = Robolectric.buildActivity(MPSMainActivity.class).setup().get();
        waitFor(() -> back.getRobotList() != null && back.getRobotList().size() == 1);
        click(back, R.id.ll_mps_record);
        MPSPushRecordActivity records = launch(MPSPushRecordActivity.class);
        ListView recordList = (ListView) records.findViewById(R.id.lv_mps_record);
        // Header and footer rows are left out of the count, and the first real row sits right
        // after the headers.
        waitFor(() -> recordList.getAdapter() != null && recordList.getAdapter().getCount() - recordList.getHeaderViewsCount()
                - recordList.getFooterViewsCount() == 1);
        int position = recordList.getHeaderViewsCount();
        View row = recordList.getAdapter().getView(position, null, recordList);
        assertEquals("hall.jpg", ((android.widget.TextView) row.findViewById(R.id.tv_title)).getText().toString());
        recordList.performItemClick(row, position, position);
        RecordDetailActivity detail = launch(RecordDetailActivity.class);
        // The record detail's count must start with 1, for the one robot pushed to.
        waitFor(() -> text(detail, R.id.tv_count).startsWith("1"));

        // a second picture uploaded; the pictures list, pulled to refresh, shows the two once each
        File door = new File(photo.getParentFile(), "door.jpg");
        try (FileOutputStream out = new FileOutputStream(door)) {
            out.write(new byte[1024]);
        }
        // Registering again replaces the album with a provider holding only door.jpg, so the
        // upload screen lists one picture again.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                new Gallery(new Object[]{2, (door.getPath() + "\0").getBytes(), door.getName(), door.length()}));
        MPSMainActivity more = Robolectric.buildActivity(MPSMainActivity.class).setup().get();
        waitFor(() -> more.getRobotList() != null && more.getRobotList().size() == 1);
        click(more, R.id.ll_mps_business);
        click(launch(MPSPushActivity.class), R.id.tv_material_upload);
        MaterialUploadActivity upload2 = launch(MaterialUploadActivity.class);
        ListView album2 = (ListView) upload2.findViewById(R.id.mps_materatial_list);
        waitFor(() -> album2.getAdapter() != null && album2.getAdapter().getCount() - album2.getFooterViewsCount() == 1);
        album2.performItemClick(album2.getAdapter().getView(0, null, album2), 0, 0);
        click(upload2, R.id.btn_complete);
        ListView sending2 = (ListView) launch(UploadingActivity.class).findViewById(R.id.lv_robot_list);
        // The uploading list now holds two materials, and both must reach progress 100.
        waitFor(() -> sending2.getAdapter() != null && sending2.getAdapter().getCount() == 2
                && ((com.veldevel.sanlink.app.main.me.mps.entity.Material) sending2.getAdapter().getItem(0)).getProgress() == 100
                && ((com.veldevel.sanlink.app.main.me.mps.entity.Material) sending2.getAdapter().getItem(1)).getProgress() == 100);
        // The pictures page kept from the earlier push is refreshed. It must then show exactly two
        // rows, each upload once, and no repeats.
        picturesPage.onRefresh();
        waitFor(() -> materials.getAdapter().getCount() - materials.getFooterViewsCount() == 2);
    }

    /** Job 8: the media push centre opened with the phone offline: its loading spinner goes. */
    @Test
    public void mediaPushOpenedOfflineEndsItsLoading() throws Exception {
        MainActivity main = startOnMeTab();
        // No active network is set before the push centre opens, so it starts while offline.
        shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        clickMenu(main, R.string.smartlife_helper);
        MPSMainActivity mps = launch(MPSMainActivity.class);
        // Idling the main looper lets the screen's start-up work run before the spinner is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(com.veldevel.sanlink.JobsSupport.loadingDialogGone(mps));
    }

    /** Job 6: in the nano build, whose menu has no member centre, the last row (settings) opens the settings. */
    @Test
    public void nanoMenuSettingsRowOpensSettings() throws Exception {
        // Static flag, set and reset around the test as in the close-account tests.
        Constant.isNanoVersion = true;
        try {
            ListView menu = (ListView) startOnMeTab().findViewById(R.id.menu_gridview);
            // The menu's last row is built through its adapter and must read the settings label
            // before it is tapped.
            int last = menu.getAdapter().getCount() - 1;
            View row = menu.getAdapter().getView(last, null, menu);
            assertEquals(app.getString(R.string.mycenter_my_settings),
                    ((android.widget.TextView) row.findViewById(R.id.menu_text)).getText().toString());
            menu.performItemClick(row, last, last);
            assertNotNull(started(com.veldevel.sanlink.app.main.me.mysetting.MySettingActivity.class));
        } finally {
            Constant.isNanoVersion = false;
        }
    }

    /** Job 6: settings with the update check, about and signing out, the help pages, the help centre and the forum. */
    @Test
    public void settingsAboutHelpAndForum() throws Exception {
        MainActivity main = startOnMeTab();
        clickMenu(main, R.string.mycenter_my_forum);
        // The forum's address must carry a language parameter.
        assertTrue(started(com.veldevel.sanlink.app.main.me.smartforum.MySmartActivity.class)
                .getStringExtra("url").contains("language="));

        clickMenu(main, R.string.mycenter_my_support);
        com.veldevel.sanlink.app.main.me.mysupport.MySupportActivity support =
                launch(com.veldevel.sanlink.app.main.me.mysupport.MySupportActivity.class);
        ListView modules = (ListView) support.findViewById(R.id.support_item_list);
        // The help list must have one row for each entry of Constant.MY_SUPPORT_MODULE_NAME.
        assertEquals(Constant.MY_SUPPORT_MODULE_NAME.length, modules.getAdapter().getCount());
        modules.performItemClick(null, 0, 0);
        com.veldevel.sanlink.app.main.me.mysupport.supportchild.SupportSubActivity sub =
                launch(com.veldevel.sanlink.app.main.me.mysupport.supportchild.SupportSubActivity.class);
        ListView topics = (ListView) sub.findViewById(R.id.sub_listview);
        topics.performItemClick(null, 0, 0);
        com.veldevel.sanlink.app.main.me.mysupport.supportsubchild.SupportChildActivity child =
                launch(com.veldevel.sanlink.app.main.me.mysupport.supportsubchild.SupportChildActivity.class);
        // The first topic of the first module must show the first entry of
        // MY_SUPPORT_MODULE_VOICE_TITLE_CONTENT.
        assertEquals(child.getString(Constant.MY_SUPPORT_MODULE_VOICE_TITLE_CONTENT[0]), text(child, R.id.child_content));
        // the help centre's page, as the cloud serves the address its screen loads
        modules.performItemClick(null, 1, 1);
        com.veldevel.sanlink.app.main.me.smartforum.MySmartActivity help =
                launch(com.veldevel.sanlink.app.main.me.smartforum.MySmartActivity.class);
        // The WebView does not render here, so the address it last loaded is fetched with HttpUtil
        // and its page is checked for the heading.
        String page = com.veldevel.sanlink.util.HttpUtil.getStringByHttp(
                shadowOf((android.webkit.WebView) help.findViewById(R.id.forum_webview)).getLastLoadedUrl());
        assertTrue(page, page != null && page.contains("<h1>Help center</h1>"));

        clickMenu(main, R.string.mycenter_my_settings);
        com.veldevel.sanlink.app.main.me.mysetting.MySettingActivity settings =
                launch(com.veldevel.sanlink.app.main.me.mysetting.MySettingActivity.class);
        // auto-play starts on, and one tap turns it off
        android.widget.ImageButton autoPlay = (android.widget.ImageButton) settings.findViewById(R.id.auto_open_video);
        // The switch is checked by the resource its drawable was made from, which tells on from
        // off.
        assertEquals(R.mipmap.switch_on_controls, shadowOf(autoPlay.getDrawable()).getCreatedFromResId());
        click(settings, R.id.auto_open_video);
        assertEquals(R.mipmap.switch_off_controls, shadowOf(autoPlay.getDrawable()).getCreatedFromResId());
        click(settings, R.id.check_update);
        // The update check must answer with the toast saying the current version is the newest.
        waitForToast(settings.getString(R.string.current_newest_version));
        click(settings, R.id.about_qlink);
        com.veldevel.sanlink.app.main.me.mysetting.aboutqlink.AboutQlinkActivity about =
                launch(com.veldevel.sanlink.app.main.me.mysetting.aboutqlink.AboutQlinkActivity.class);
        assertTrue(text(about, R.id.veldevel_version).length() > 0);
        // Signing out asks first in a dialog. Its right_btn confirms, the login screen must start,
        // and NetApi must report a login status of 0.
        click(settings, R.id.safe_exit);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.right_btn));
        started(LoginActivity.class);
        assertEquals(0, NetApi.getInstance().getLoginStatus());
    }

    /**
     * Job 6: the forum signs the user in with his account and password, and its page opens for him
     * (the WebView doesn't render here: the page it is given to load, as the forum serves it).
     */
    @Test
    public void forumSignsInAndOpensItsPage() throws Exception {
        MainActivity main = startOnMeTab();
        clickMenu(main, R.string.mycenter_my_forum);
        com.veldevel.sanlink.app.main.me.smartforum.MySmartActivity forum =
                launch(com.veldevel.sanlink.app.main.me.smartforum.MySmartActivity.class);
        android.webkit.WebView web = (android.webkit.WebView) forum.findViewById(R.id.forum_webview);
        // The forum signs in through a thirdparty_login_token in its address. The test waits until
        // the WebView was given such an address, then fetches that page and checks that it names
        // the account.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().contains("thirdparty_login_token="));
        String page = com.veldevel.sanlink.util.HttpUtil.getStringByHttp(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("Signed in as " + account));
    }

    /**
     * Job 7: the pay centre lists the user's robot; its rent is ordered and comes back unpaid; the
     * orders list it unpaid, and no paid order is there to invoice.
     */
    @Test
    public void payCentreOrderComesBackUnpaidThenOrdersAndInvoices() throws Exception {
        MainActivity main = startOnMeTab();
        addCompanyRobot(main, 50009, "Robo");
        clickMenu(main, R.string.pay_title);
        MemberCenterActivity member = launch(MemberCenterActivity.class);
        click(member, R.id.robot_pay);
        PayCenterActivity centre = launch(PayCenterActivity.class);
        // The robot's status is filled after the list itself, so the test waits until it is
        // non-null.
        waitFor(() -> centre.getAdapter() != null && centre.getAdapter().getList().size() == 1
                && ((RobotItemInfo) centre.getAdapter().getList().get(0)).getRobotStatus() != null);
        RecyclerView robots = (RecyclerView) centre.findViewById(R.id.session_refresh_rv);
        // The list is laid out at an exact 720 by 1280 so that its rows exist as children.
        robots.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        robots.layout(0, 0, 720, 1280);
        View robotRow = null;
        for (int i = 0; i < robots.getChildCount(); i++) {
            // Keeps the last child that has an item_robot_check view. If there is none, robotRow
            // stays null and the click that follows fails.
            robotRow = robots.getChildAt(i).findViewById(R.id.item_robot_check) != null ? robots.getChildAt(i) : robotRow;
        }
        click(robotRow);
        assertTrue(((RobotItemInfo) centre.getAdapter().getList().get(0)).isCheck());
        click(centre, R.id.payBtn);
        PayActivity pay = launch(PayActivity.class);
        // The pay button opens the payment web page in MySmartActivity, which launch then picks
        // up.
        click(pay, R.id.appay_btn);
        launch(com.veldevel.sanlink.app.main.me.smartforum.MySmartActivity.class);
        // back from WeChat Pay's page, the order is checked
        new android.app.Instrumentation().callActivityOnResume(pay);
        waitFor(() -> dialogSays(pay.getString(R.string.pay_failed_hint)));

        click(member, R.id.pay_record);
        OrderListActivity orders = launch(OrderListActivity.class);
        waitFor(() -> orders.getOrderAdapter() != null && orders.getOrderAdapter().getList().size() == 1);
        RecyclerView orderRows = (RecyclerView) orders.findViewById(R.id.session_refresh_rv);
        // A holder is created and bound directly for row 0, so its state text is read without
        // laying out the list.
        RecyclerView.ViewHolder row = orders.getOrderAdapter().createViewHolder(orderRows, orders.getOrderAdapter().getItemViewType(0));
        orders.getOrderAdapter().bindViewHolder(row, 0);
        assertEquals(orders.getString(R.string.pay_order_status_unpay),
                ((android.widget.TextView) row.itemView.findViewById(R.id.item_state_tv)).getText().toString());
        click(orders, R.id.save_btn);
        InVoiceWriteActivity invoices = launch(InVoiceWriteActivity.class);
        waitFor(() -> invoices.getInvoiceAdapter() != null);
        // With no paid order, the invoice list is empty once its adapter exists.
        assertEquals(0, invoices.getInvoiceAdapter().getList().size());
    }

    /** The user's company gets the robot on the server, and the app syncs its companies. */
    private void addCompanyRobot(MainActivity main, int robot, String name) throws Exception {
        // Creates a company named Home on the server with the one robot, and expects
        // createCompanyV2 to return 0.
        com.veldevel.net.CompanyRobot companyRobot = new com.veldevel.net.CompanyRobot();
        companyRobot.setDevUid(robot);
        companyRobot.setName(name);
        com.veldevel.net.CreateCompany company = new com.veldevel.net.CreateCompany();
        company.setName("Home");
        company.setRobots(new java.util.ArrayList<>(Arrays.asList(companyRobot)));
        assertEquals(0, NetApi.getInstance().createCompanyV2(company, 4243));
        // Asks the app to sync its companies, then waits until the local robot table holds the
        // robot, so that later screens read it from there.
        com.veldevel.sanlink.manager.DataManager.getInstance(main).queryCompany(4244);
        com.veldevel.sanlink.manager.db.CompanyRobotDBManager robots =
                com.veldevel.sanlink.manager.db.CompanyRobotDBManager.getInstance(main);
        waitFor(() -> robots.queryByRobotId(robot) != null);
    }

    /**
     * The user asks the other account to be a friend, which takes the request on its phone (a
     * robot takes it itself), and the app hears it.
     */
    private com.veldevel.sanlink.manager.db.FriendDBManager befriend(MainActivity main, int uid) throws Exception {
        com.veldevel.sanlink.manager.DataManager data = com.veldevel.sanlink.manager.DataManager.getInstance(main);
        // The request is sent from the signed-in user. acceptRequests is then given the uid as
        // text and the shared password.
        data.addBeFriendRequest(uid, 4242);
        com.veldevel.sanlink.JobsSupport.acceptRequests(String.valueOf(uid), password);
        com.veldevel.sanlink.manager.db.FriendDBManager friends = com.veldevel.sanlink.manager.db.FriendDBManager.getInstance(main);
        // Returns only once the local friend table holds the new friend.
        waitFor(() -> friends.queryByUid(uid) != null);
        return friends;
    }

}
