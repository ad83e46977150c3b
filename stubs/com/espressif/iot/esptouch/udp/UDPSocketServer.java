/*
 * Stand-in for the ESPTouch smart-config library (not served by any registry): a UDP socket that
 * waits for what a newly configured device sends back (its address, MAC and type).
 */
package com.espressif.iot.esptouch.udp;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

public class UDPSocketServer {

    /** The port on which a configured device listens for the server's address. */
    public static final int DEVICE_SERVER_PORT = 22477;

    private DatagramSocket mSocket;

    public UDPSocketServer(int port, int socketTimeout, Context context) {
        try {
            mSocket = new DatagramSocket(port);
            mSocket.setSoTimeout(socketTimeout);
        } catch (IOException e) {
            mSocket = null;
        }
    }

    /**
     * One datagram of at most len bytes, or null on timeout, error or a closed socket.
     */
    public byte[] receiveSpecLenBytes(int len) {
        if (mSocket == null) {
            return null;
        }
        DatagramPacket packet = new DatagramPacket(new byte[len], len);
        try {
            mSocket.receive(packet);
            return Arrays.copyOf(packet.getData(), packet.getLength());
        } catch (IOException e) {
            return null;
        }
    }

    public void close() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }
}
