package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.common.qrcode.DecoderActivity;
import com.veldevel.sanlink.app.common.qrcode.view.QRCodeReaderView;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.MessageJobsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Scanning from the message tab's "+": a smart device's QR code is added in the robot manager. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest extends MessageJobsBase {

    @Test
    public void deviceCodeClosesTheScannerWithItsMessage() throws Exception {
        MainActivity main = startSignedIn("scan" + unique());
        click(main, R.id.tab_main_1);
        click(main, R.id.message_more_iv);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_message_more_scan_layout));
        DecoderActivity decoder = launch(DecoderActivity.class);

        // the camera sees a smart device's QR code
        JobsSupport.showToCamera((QRCodeReaderView) decoder.findViewById(R.id.decoder_qrcode), "macaddr=5CCF7F123456");

        waitFor(decoder::isFinishing);
        assertEquals(decoder.getString(R.string.smartcircle_add_device_in_robot_manager), ShadowToast.getTextOfLatestToast());
    }
}
