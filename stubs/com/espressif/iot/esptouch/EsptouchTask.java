/*
 * Stand-in for the ESPTouch smart-config library (not served by any registry). The real task
 * hides the Wi-Fi settings in the lengths of broadcast UDP packets for a device in pairing mode;
 * the device is hardware that can't be had here. This one sends the settings as one JSON datagram
 * to the device's port on the host that the setting sanlink.smartconfig.host names (this machine),
 * and succeeds when a device answers on the reply port before the timeout.
 */
package com.espressif.iot.esptouch;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class EsptouchTask {

    /** The port a device in pairing mode listens on, and the port its answer comes back to. */
    public static final int DEVICE_PORT = 7001;
    public static final int REPLY_PORT = 18266;
    private static final int TIMEOUT_MS = 10000;

    private final String mSsid;
    private final String mBssid;
    private final String mPassword;
    private final boolean mSsidHidden;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context, boolean isSsidHidden) {
        mSsid = apSsid;
        mBssid = apBssid;
        mPassword = apPassword;
        mSsidHidden = isSsidHidden;
    }

    public IEsptouchResult executeForResult() {
        final boolean answered = send();
        return new IEsptouchResult() {
            @Override
            public boolean isSuc() {
                return answered;
            }
        };
    }

    private boolean send() {
        try (DatagramSocket socket = new DatagramSocket(REPLY_PORT)) {
            socket.setSoTimeout(TIMEOUT_MS);
            byte[] data = new JSONObject().put("ssid", mSsid).put("bssid", mBssid).put("password", mPassword)
                    .put("hidden", mSsidHidden).toString().getBytes(StandardCharsets.UTF_8);
            InetAddress host = InetAddress.getByName(System.getProperty("sanlink.smartconfig.host", "127.0.0.1"));
            socket.send(new DatagramPacket(data, data.length, host, DEVICE_PORT));
            DatagramPacket reply = new DatagramPacket(new byte[64], 64);
            socket.receive(reply);
            return reply.getLength() > 0;
        } catch (SocketTimeoutException e) {
            return false;
        } catch (IOException | JSONException e) {
            return false;
        }
    }
}
