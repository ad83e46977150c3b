/*
 * Runs a one-shot UDP handshake. A socket bound to the given port waits for datagrams, and the
 * first whose text starts with "{" gets a fixed JSON reply, after which the socket closes. receive
 * keeps the last packet in a field, and response answers that packet's sender, so response only
 * works after a receive. The socket is static, so all instances share whichever one the latest
 * constructor opened.
 */
package com.veldevel.sanlink.app.main.life.device;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class UdpServerSocket {
    /**
     * Static, so constructing a second instance replaces the socket that earlier instances use.
     */
    private static DatagramSocket datagramSocket;
    private byte[] buffer = new byte[1024];
    private DatagramPacket packet = null;
    private InetSocketAddress socketAddress = null;
    private boolean start = true;

    public UdpServerSocket(int port) throws Exception {
        Log.e("WlanSmart", "UdpServerSocket->port:" + port);
        datagramSocket = new DatagramSocket(port);
        // Each receive blocks for at most 20 seconds and then throws a SocketTimeoutException,
        // which ends startServer through its catch block.
        datagramSocket.setSoTimeout(20000);
        System.out.println("服务端启动!");
    }

    public static void main(String[] args) throws Exception {
        UdpServerSocket server = new UdpServerSocket(22476);
        while (true) {
            server.receive();
            server.response("你好,吃了吗!");
        }
    }

    public void startServer() {
        String result = "";
        try {
            // stopServer is only seen between receives, so a blocked receive still waits for data
            // or the timeout.
            while (start) {
                Log.e("WlanSmart", "startServer:=================================");
                result = receive();
                Log.e("WlanSmart", "result:" + result);
                if (result != null && result.startsWith("{")) {
                    String stringBuffer = "{\"hd\":\"wlans\",\"server\":\"mqtt.example\",\"port\":1883,\"token\":\"AABBCC\"}";
                    response(stringBuffer);
                    break;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.e("WlanSmart", "result:" + e.getMessage());
        }
        // Runs after a reply, a timeout or any other exception, so the shared socket is closed on
        // every exit.
        if (null != datagramSocket) {
            datagramSocket.close();
        }
    }

    public void stopServer() {
        start = false;
    }

    public final String receive() throws IOException {
        // Datagrams longer than the 1024-byte buffer are truncated.
        packet = new DatagramPacket(buffer, buffer.length);
        datagramSocket.receive(packet);
        String info = new String(packet.getData(), 0, packet.getLength());
        System.out.println("接收信息：" + info);
        Log.e("WlanSmart", "receive->info:" + info);
        return info;
    }

    public final void response(String info) throws IOException {
        System.out.println("客户端地址 : " + packet.getAddress().getHostAddress() + ",端口：" + packet.getPort());
        Log.e("WlanSmart", "response->port:" + packet.getPort());
        DatagramPacket dp = new DatagramPacket(buffer, buffer.length, packet.getAddress(), packet.getPort());
        // Replaces the shared buffer as the payload, so only the reply's bytes are sent.
        dp.setData(info.getBytes());
        datagramSocket.send(dp);
        Log.e("WlanSmart", "response->info:" + info);
    }
}
