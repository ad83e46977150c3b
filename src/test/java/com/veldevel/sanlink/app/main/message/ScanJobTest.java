package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.common.qrcode.DecoderActivity;
import com.veldevel.sanlink.app.common.qrcode.view.QRCodeReaderView;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.MessageJobsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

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

        // the camera sees a smart device's QR code (a preview frame's luminance plane)
        int size = 240;
        BitMatrix matrix = new QRCodeWriter().encode("macaddr=5CCF7F123456", BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        Field field = QRCodeReaderView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(decoder.findViewById(R.id.decoder_qrcode));
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame);

        waitFor(decoder::isFinishing);
        assertEquals(decoder.getString(R.string.smartcircle_add_device_in_robot_manager), ShadowToast.getTextOfLatestToast());
    }
}
