package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldevel.sanlink.app.main.life.device.AddPresenter;
import com.veldevel.sanlink.app.main.life.device.IAddView;
import com.veldevel.sanlink.app.main.life.live.RtspClinet.Stream.RtpStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rules the live video and device add jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LifeCRulesTest {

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
