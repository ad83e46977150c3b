package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CreateCompany;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.device.AddPresenter;
import com.veldevel.sanlink.app.main.life.device.IAddView;
import com.veldevel.sanlink.app.main.life.live.RtspClinet.Stream.RtpStream;
import com.veldevel.sanlink.app.main.life.robotsecure.SecureActivity;
import com.veldevel.sanlink.app.main.life.safehome.protectstrategy.ProtectStrategyActivity;
import com.veldevel.sanlink.app.main.life.safehome.protectstrategy.memberadd.MemberAddActivity;
import com.veldevel.sanlink.app.main.life.safehome.protectstrategy.strategyedit.StrategyEditActivity;
import com.veldevel.sanlink.app.main.robot.RobotJobsBase;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules the lifeC jobs rest on: safe home's strategy (refused changes, what a strategy needs, its
 * members), the robots page's rows, robot security's password, live video and device add.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeCRulesTest extends RobotJobsBase {

    /** A protection change the app forbids leaves the strategy as it was. */
    @Test
    public void forbiddenProtectionChangeLeavesTheStrategy() throws Exception {
        ProtectStrategyActivity strategy = openStrategy();
        waitFor(() -> JobsSupport.loadingDialogGone(strategy)); // the robot's strategy shows
        click(strategy, R.id.photo_storage_local); // photos are always kept on the robot
        assertEquals(strategy.getString(R.string.local_storage_must_be_choosen), ShadowToast.getTextOfLatestToast());
        assertFalse(robotHolds(1050683).contains("picture_storage"));
    }

    /** A strategy is saved only with an area of four corners, or a line whose ends lie far enough apart. */
    @Test
    public void strategyNeedsFourCornersOrALongEnoughLine() throws Exception {
        ProtectStrategyActivity strategy = openStrategy();
        // another phone of the robot's users set its line earlier
        robotSetting(1050687, "{\"broder_enabled\":1,\"type\":1,\"start_x\":40,\"start_y\":50,\"end_x\":41,\"end_y\":50}");
        click(strategy, R.id.ruqin_image);
        StrategyEditActivity area = launch(StrategyEditActivity.class);
        waitFor(() -> JobsSupport.loadingDialogGone(area)); // the robot's area shows
        click(area, R.id.cancel_image_id); // the user clears the area
        click(area, R.id.save_image_id);
        assertEquals(area.getString(R.string.must_four_point), ShadowToast.getTextOfLatestToast());
        area.finish();
        click(strategy, R.id.yuejie_image);
        StrategyEditActivity line = launch(StrategyEditActivity.class);
        int white = line.getResources().getColor(R.color.white);
        waitFor(() -> ((TextView) line.findViewById(R.id.left_btn)).getCurrentTextColor() == white); // the robot's line, crossed leftwards
        click(line, R.id.save_image_id);
        assertEquals(line.getString(R.string.point_distance_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(robotHolds(1050685).contains("left_top_x"));
        assertTrue(robotHolds(1050687).contains("\"end_x\":41"));
    }

    /** The robots page lists the robots two a row; the chosen one stands alone, opened with its functions. */
    @Test
    public void robotsStandTwoARowAndTheChosenOneAlone() throws Exception {
        startWithRobot();
        String n = unique();
        CreateCompany shop = new CreateCompany();
        shop.setName("Shop" + n);
        shop.setRobots(new ArrayList<CompanyRobot>());
        for (String name : new String[]{"Left" + n, "Right" + n}) {
            CompanyRobot r = new CompanyRobot();
            r.setDevUid(seedAccount(String.format("r%s%s%020d", name, n, 0), "13" + unique() + name.length() + "0", "abc123"));
            r.setName(name);
            shop.getRobots().add(r);
        }
        assertEquals(0, NetApi.getInstance().createCompanyV2(shop, 7002));
        RecyclerView rows = (RecyclerView) robotsPage().getView().findViewById(R.id.session_refresh_rv);
        ((PullRefreshLayout) robotsPage().getView().findViewById(R.id.session_refresh_layout)).postRefresh(true);
        // the robot chosen before stays alone and open; the new two share a row
        waitFor(() -> rows.getAdapter().getItemCount() == 2 && name(rows, 1, R.id.right_robot_name_tv).equals("Right" + n));
        String first = CompanyRobotDBManager.getInstance(main).queryByRobotId(robot).getName();
        assertEquals(first, name(rows, 0, R.id.robot_name_tv));
        click(row(rows, 1, R.id.cardViewRight));
        waitFor(() -> ("Right" + n).equals(name(rows, 1, R.id.robot_name_tv)));
        assertEquals(first, name(rows, 0, R.id.left_robot_name_tv));
        assertEquals("Left" + n, name(rows, 0, R.id.right_robot_name_tv));
    }

    /** Safe home's members: saving none changed sends nothing; at most ten get the robot's alarms. */
    @Test
    public void membersAreSavedOnlyChangedAndTenAtMost() throws Exception {
        startWithRobot();
        for (int i = 0; i < 11; i++) { // eleven accounts add the robot as a friend
            String pal = "pm" + unique();
            seedAccount(pal, "133" + unique() + "00", "abc123");
            JobsSupport.addRobotElsewhere(robot, pal, Constant.ACCOUNT, "abc123");
        }
        Intent intent = new Intent(main, MemberAddActivity.class).putExtra("deviceid", robot);
        ActivityController<MemberAddActivity> screen = Robolectric.buildActivity(MemberAddActivity.class, intent).setup();
        MemberAddActivity unchanged = screen.get();
        RecyclerView first = (RecyclerView) unchanged.findViewById(R.id.data_list_recycleview);
        waitFor(() -> first.getAdapter().getItemCount() == 12); // the family title and the eleven
        click(unchanged, R.id.header_save);
        waitFor(unchanged::isFinishing);
        assertEquals(unchanged.getString(R.string.member_not_change), ShadowToast.getTextOfLatestToast());
        assertFalse(String.valueOf(robotHolds(1050683)).contains("family_member"));
        screen.pause().stop().destroy();

        MemberAddActivity add = Robolectric.buildActivity(MemberAddActivity.class, intent).setup().get();
        RecyclerView rows = (RecyclerView) add.findViewById(R.id.data_list_recycleview);
        waitFor(() -> rows.getAdapter().getItemCount() == 12);
        for (int added = 0; added <= 10; added++) { // the first candidate, below the added ones and the titles
            click(row(rows, added == 0 ? 1 : added + 2, R.id.item_btn));
        }
        assertEquals(add.getString(R.string.max_ten_user), ShadowToast.getTextOfLatestToast());
        click(add, R.id.header_save);
        waitFor(add::isFinishing);
        assertEquals(10, new org.json.JSONObject(robotHolds(1050683)).getJSONArray("family_member").length());
    }

    /** Robot security takes a new password of one to eight letters or digits, confirmed the same. */
    @Test
    public void robotPasswordIsShortLettersOrDigitsConfirmed() {
        SecureActivity secure = Robolectric.buildActivity(SecureActivity.class).setup().get();
        TextView password = (TextView) secure.findViewById(R.id.password_et);
        TextView confirm = (TextView) secure.findViewById(R.id.confirm_password_et);
        for (String bad : new String[]{"123456789", "12 34", "pass-1"}) {
            password.setText(bad);
            confirm.setText(bad);
            click(secure, R.id.update_btn);
            assertEquals(bad, secure.getString(R.string.qh_password_hint2), ShadowToast.getTextOfLatestToast());
        }
        password.setText("abc123");
        confirm.setText("abc124");
        click(secure, R.id.update_btn);
        assertEquals(secure.getString(R.string.confirm_pwd_not_same), ShadowToast.getTextOfLatestToast());
    }

    private static String name(RecyclerView rows, int position, int id) {
        View view = row(rows, position, id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private ProtectStrategyActivity openStrategy() throws Exception {
        startWithRobot();
        Intent intent = new Intent(main, ProtectStrategyActivity.class).putExtra("deviceinfo",
                CompanyRobotDBManager.getInstance(main).queryByRobotId(robot).getUserInfo());
        return Robolectric.buildActivity(ProtectStrategyActivity.class, intent).setup().get();
    }

    /** RTP packets: header fields, CSRCs, header extension and padding; non-RTP packets are dropped. */
    @Test
    public void rtpHeaderIsParsedAndBadPacketsDropped() {
        final List<RtpStream.StreamPacks> packs = new ArrayList<>();
        RtpStream stream = new RtpStream() {
            @Override
            protected void recombinePacket(StreamPacks pack) {
                packs.add(pack);
            }
        };
        byte[] packet = {(byte) 0xB1, (byte) 0xE1, 0x12, 0x34, 1, 2, 3, 4, 0, 0, 0, 7, // v2 P X CC=1, M pt 97
                0, 0, 0, 9, // CSRC
                0, 0, 0, 1, 5, 5, 5, 5, // extension of one word
                9, 8, 0, 2}; // payload, two bytes of padding
        stream.receiveData(packet, packet.length);
        stream.receiveData(new byte[]{0x40, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1}, 13); // version 1
        stream.receiveData(packet, 11); // shorter than a header
        assertEquals(1, packs.size());
        RtpStream.StreamPacks pack = packs.get(0);
        assertTrue(pack.mark);
        assertEquals(97, pack.type);
        assertEquals(0x1234, pack.sequence);
        assertEquals(0x01020304L, pack.timestamp);
        assertArrayEquals(new byte[]{9, 8}, pack.data);
    }

    /** A device's reply carries its type as hex UTF-8; an odd trailing digit is dropped. */
    @Test
    public void deviceTypeIsDecodedFromHex() {
        AddPresenter presenter = new AddPresenter(RuntimeEnvironment.getApplication(), new IAddView() {
            public String getSSID() { return ""; }
            public String getPassword() { return ""; }
            public void setSSID(String ssid) { }
            public void showLoadding() { }
            public void dismissLoadding() { }
            public String getData() { return ""; }
            public void showMsg(int resId) { }
            public void showMsg(String msg) { }
            public void onSuccess() { }
            public void onFailed(String msg) { }
            public void onFailed(int code) { }
        });
        assertEquals("Fan", presenter.toStringHex1("46616e"));
        assertEquals("Fa", presenter.toStringHex1("46616"));
    }
}
