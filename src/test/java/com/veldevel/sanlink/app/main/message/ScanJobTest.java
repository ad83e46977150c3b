package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import com.veldevel.net.GroupInfo;
import com.veldevel.net.GroupQRCode;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.common.qrcode.DecoderActivity;
import com.veldevel.sanlink.app.common.qrcode.view.QRCodeReaderView;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.MessageJobsBase;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;


/**
 * Scanning from the message tab's "+": a smart device's QR code is added in the robot manager; a
 * group's QR code joins the group.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest extends MessageJobsBase {

    @Test
    public void deviceCodeClosesTheScannerWithItsMessage() throws Exception {
        DecoderActivity decoder = openScanner(startSignedIn("scan" + unique()));

        // the camera sees a smart device's QR code
        JobsSupport.showToCamera((QRCodeReaderView) decoder.findViewById(R.id.decoder_qrcode), "macaddr=5CCF7F123456");

        waitFor(decoder::isFinishing);
        assertEquals(decoder.getString(R.string.smartcircle_add_device_in_robot_manager), ShadowToast.getTextOfLatestToast());
    }

    /** Another account's group code, as her group's QR screen shows it: he is in, and its chat opens. */
    @Test
    public void groupCodeJoinsTheGroupAndOpensItsChat() throws Exception {
        String n = unique();
        String ann = "ann" + n;
        seedAccount(ann, "135" + n + "00", "abc123");
        MainActivity main = startSignedIn("joe" + n);

        // on her phone she makes a group and asks for its code
        final NetApi api = NetApi.getInstance();
        final GroupInfo group = new GroupInfo();
        group.setGroupName("hikers" + n);
        final AtomicReference<GroupQRCode> code = new AtomicReference<>();
        api.onOtherPhone(ann, "abc123", (cmd, result, obj, seq) -> {
            if (cmd == 69) {
                code.set((GroupQRCode) obj);
            }
        }, () -> {
            api.createGroup(group, 1);
            api.createGroupQRCode(group.getGroupId(), 2);
        });
        waitFor(() -> code.get() != null);

        DecoderActivity decoder = openScanner(main);
        JobsSupport.showToCamera((QRCodeReaderView) decoder.findViewById(R.id.decoder_qrcode),
                "group_join:" + code.get().getQrcode());

        ChatActivity chat = launch(ChatActivity.class);
        assertEquals(group.getGroupId(), chat.getRoomId());
        assertEquals(2, chat.getRoomType());
        waitFor(() -> decoder.isFinishing() && ("hikers" + n).equals(text(chat, R.id.chat_name_tv)));
    }

    private DecoderActivity openScanner(MainActivity main) throws Exception {
        click(main, R.id.tab_main_1);
        click(main, R.id.message_more_iv);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_message_more_scan_layout));
        return launch(DecoderActivity.class);
    }
}
