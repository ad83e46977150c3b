/*
 * Drives device onboarding and then device control over MQTT for the add-device screen.
 * openNetWork runs an ESP-Touch Wi-Fi provisioning task off the main thread, waits on a UDP server
 * for the device's JSON reply, saves its mac and tp, and then sends the MQTT server details by
 * UDP. tallDeviceServerInfo builds the MyMqtt client, and the control methods publish JSON
 * commands through it. Each control method opens the view's loading dialog, which the activity
 * closes when its handler gets an MQTT_MESSAGE. isOpen and isWhite keep local toggle state between
 * calls.
 */
package com.veldevel.sanlink.app.main.life.device;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.udp.UDPSocketClient;
import com.espressif.iot.esptouch.udp.UDPSocketServer;
import com.espressif.iot.esptouch.util.EspWifiAdminSimple;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.app.base.BasePresenter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:设备添加前期工作的Presenter
 */

public class AddPresenter extends BasePresenter {

    private Context mContext;
    private IAddView mIAddView;
    /**
     * Replaced on each openNetWork run after the previous one is closed; onCloseUdp closes it but
     * keeps the reference.
     */
    private UDPSocketServer udpServer;
    private UDPSocketClient udpClient;
    private EsptouchTask task;

    /**
     * IP the device reported in its JSON reply during openNetWork.
     */
    private String mAddress;

    /**
     * Set by tallDeviceServerInfo; showDeviceType posts decoded text to it, so it is null until a
     * connect has been started.
     */
    private Handler mHandler;
    /** Where the server info is broadcast: a setting (sanlink.smartconfig.broadcast), pointed at this machine. */
    private static final String BROADCAST_HOST = System.getProperty("sanlink.smartconfig.broadcast", "127.0.0.1");

    /**
     * Last state sent by sendMessage; it starts false, so the first command sends the open value.
     */
    private boolean isOpen = false;

    /**
     * Picks changeColor's next value; the ZigBee and query methods also flip it.
     */
    boolean isWhite = true;

    public AddPresenter(Context mContext, IAddView mIAddView) {
        super(mContext);
        this.mContext = mContext;
        this.mIAddView = mIAddView;
        // Fills the SSID field with the currently connected Wi-Fi network as soon as the presenter
        // is built.
        this.mIAddView.setSSID(EspWifiAdminSimple.getWifiConnectedSsid(mContext));
    }

    /**
     * 初始化配网以及UDP连接
     */
    public void openNetWork() {
        final String ssid = mIAddView.getSSID();
        final String password = mIAddView.getPassword();
        // The BSSID is looked up for the SSID typed in the view; an empty BSSID, SSID or password
        // makes the method return without any message or dialog.
        final String bssid = EspWifiAdminSimple.getWifiConnectedBssid(mContext, ssid);
        if (TextUtils.isEmpty(bssid) || TextUtils.isEmpty(ssid)) {
            return;
        }
        if (TextUtils.isEmpty(password)) {
            return;
        }
        mIAddView.showLoadding();
        mDisposable.add(Flowable.just(1).
                map(new Function<Integer, IEsptouchResult>() {
                    @Override
                    public IEsptouchResult apply(Integer integer) throws Exception {
                        // Closes any server left from a previous run before a new one is made on
                        // the same port.
                        onCloseUdp();
                        // 130 * 1000 is 130000 ms, passed as the server's timeout argument.
                        udpServer = new UDPSocketServer(22476, 130 * 1000, mContext);
                        task = new EsptouchTask(ssid, bssid, password, mContext, false);
                        // Blocks this io thread until the provisioning task finishes.
                        IEsptouchResult result = task.executeForResult();
                        if (result.isSuc()) {
                            // A non-null reply is decoded with the platform default charset and
                            // used only if it starts with { and ends with }.
                            byte[] bytes = udpServer.receiveSpecLenBytes(1024);
                            if (bytes != null) {
                                String data = new String(bytes);
                                if (data.startsWith("{") && data.endsWith("}")) {
                                    JSONObject jsonObject = new JSONObject(data);
                                    mAddress = jsonObject.optString("ip");
                                    // optString gives an empty string for a missing key, so a
                                    // reply without mac or tp still overwrites the stored value.
                                    String mac = jsonObject.optString("mac");
                                    String tp = jsonObject.optString("tp");
                                    SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance();
                                    sharedPreferencesUtil.writeSharedPreferences(mContext);
                                    sharedPreferencesUtil.putValue("smart_mac",mac);
                                    sharedPreferencesUtil.putValue("smart_tp",tp);
                                    sharedPreferencesUtil.commit();
                                }
                            }
                            // Runs after every successful task, even if no reply came or it wasn't
                            // JSON; the broker host and port from MyMqtt are formatted into a
                            // small JSON object, the port with %d.
                            String head = String.format("{\"hd\":\"wlansmart\",\"server\":\"%s\",\"port\":%d,\"token\":\"AABBCC\"}", MyMqtt.host, Integer.valueOf(MyMqtt.port));
                            SystemClock.sleep(3000);
                            // After the 3 s pause the packet goes out five times 500 ms apart,
                            // about 5.5 s in all; an IOException from txUDP ends the loop and
                            // reaches the error consumer.
                            for (int i = 0; i < 5; i++) {
                                txUDP(BROADCAST_HOST, UDPSocketServer.DEVICE_SERVER_PORT, head);
                                SystemClock.sleep(500);
                            }
                        }
                        // A failed result is returned as is, with nothing sent by UDP.
                        return result;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IEsptouchResult>() {
                    @Override
                    public void accept(IEsptouchResult result) throws Exception {
                        // Runs on the main thread; on success the dialog just closes without a
                        // message.
                        if (!result.isSuc()) {
                            mIAddView.showMsg("操作失败");
                        }
                        mIAddView.dismissLoadding();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any exception from the io work, such as an unparsable reply or a UDP
                        // send error, lands here.
                        mIAddView.showMsg("操作失败");
                        mIAddView.dismissLoadding();
                    }
                }));
    }

    /**
     * Sends txdata, encoded with the platform default charset, as one datagram from a new socket
     * that is closed in finally; lookup and send errors go to the caller.
     */
    private void txUDP(String host, int port, String txdata) throws IOException {
        Log.e("BasePresenter", "send server info txdata:" + txdata);
        InetAddress addr = InetAddress.getByName(host);
        byte[] bufSend = txdata.getBytes();
        DatagramPacket sendPacket = new DatagramPacket(bufSend, bufSend.length, addr, port);
        DatagramSocket udpSocket = new DatagramSocket();
        try {
            udpSocket.send(sendPacket);
        } finally {
            udpSocket.close();
        }
        Log.e("BasePresenter", "send server info address:" + addr + " port:" + port);
    }

    /**
     * 发送UDP数据到本机2525端口
     *
     * @param data    命令数据
     * @param address 未使用
     */
    public void sendUdp(byte[] data, String address) {
        try {
            DatagramSocket datagramSocket = new DatagramSocket();
            try {
                DatagramPacket datagramPacket = new DatagramPacket(data, data.length,
                        InetAddress.getByName("localhost"), 2525);
                datagramSocket.send(datagramPacket);
            } finally {
                datagramSocket.close();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭udp服务
     */
    public void onCloseUdp() {
        // The reference is kept after closing, so a later call closes the same server again.
        if (udpServer != null) {
            udpServer.close();
        }
    }

    /**
     * 关闭MQTT连接
     */
    public void closeMQTT() {
        if (myMqtt != null) {
            myMqtt.closeConnect();
            // Clearing the field makes isConnected false, so the activity's connect button will
            // build a new client.
            myMqtt = null;
        }
    }

    /**
     * 发布消息
     */
    public void sendMessage() {
        // Devices of type icoor get a network check instead of a control command.
        if (myMqtt != null && "icoor".equals(myMqtt.getDeviceType())) {
            checkZigBeeNetwork();
            return;
        }
        if (myMqtt == null || !myMqtt.isConnected()) return;
        // The value is picked from isOpen before it flips; for a switch, a fresh presenter sends
        // 0164, then 0100, then 0164 again.
        String datas = isOpen ? "close" : "open";
        mIAddView.showLoadding();
        if ("switch".equals(myMqtt.getDeviceType())) {
            datas = isOpen ? "0100" : "0164";
        } else if ("colorlight".equals(myMqtt.getDeviceType())) {
            datas = isOpen ? "00000000" : "000000ff";
        }
        // Flips when the command is sent, without waiting for any reply from the device.
        isOpen = !isOpen;

        String data = "{\"cmd\": \"control\", \"datas\":\"" + datas + "\", \"hd\":\"wlansmart\", \"payload\":\"\"}";
        myMqtt.sendMessage(data);
    }

    /**
     * 查询设备状态命令
     */
    public void statusMessage() {
        // Checks only that a client exists, not that it is connected.
        if (myMqtt == null) return;
        String data = "{\"cmd\": \"online\", \"datas\":\"online\", \"hd\":\"wlansmart\", \"payload\":\"\"}";
        myMqtt.sendMessage(data);
    }

    /**
     * 查看和服务器的连接状态
     */
    public boolean isConnected() {
        return myMqtt != null ? myMqtt.isConnected() : false;
    }

    private MyMqtt myMqtt;

    /**
     * 连接MQTT服务器并订阅消息
     */
    public void tallDeviceServerInfo(final Handler handler) {
        // showDeviceType posts to mHandler, so it depends on this assignment.
        mHandler = handler;
        // The activity's handler closes this dialog when the MQTT_MESSAGE below arrives.
        mIAddView.showLoadding();
        mDisposable.add(Flowable.just(1).
                map(new Function<Integer, Boolean>() {
                    @Override
                    public Boolean apply(Integer integer) throws Exception {
                        // Any earlier client is closed and dropped before a new one is built on
                        // the io thread.
                        closeMQTT();
                        myMqtt = new MyMqtt(mContext, handler);
                        // The connection state is read right after construction, and the client
                        // subscribes only if it is already connected.
                        boolean connected = myMqtt.isConnected();
                        if (connected) {
                            myMqtt.subScribe();
                        }
                        return connected;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean connected) throws Exception {
                        Message msg = handler.obtainMessage();
                        // DeviceAddActivity shows an MQTT_MESSAGE's msg.obj as text.
                        msg.what = DeviceAddActivity.MQTT_MESSAGE;
                        msg.obj = connected ? "连接成功" : "连接失败";
                        handler.sendMessage(msg);
                        // Runs even after a failed connect, since statusMessage only checks that a
                        // client exists.
                        statusMessage();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Message msg = handler.obtainMessage();
                        msg.what = DeviceAddActivity.MQTT_MESSAGE;
                        // getMessage may be null; the activity then skips the text but still
                        // closes the dialog.
                        msg.obj = throwable.getMessage();
                        handler.sendMessage(msg);
                    }
                }));
    }

    public void changeColor() {
        if (myMqtt != null && "icoor".equals(myMqtt.getDeviceType())) {
            checkZigBeeNetwork();
            return;
        }
        if (myMqtt == null || !myMqtt.isConnected()) return;
        // true picks 8D000099 and false FCE60099, so calls alternate between the two, starting
        // with 8D000099.
        String datas = isWhite ? "8D000099" : "FCE60099";
        mIAddView.showLoadding();
        isWhite = !isWhite;
        String data = "{\"cmd\": \"control\", \"datas\":\"" + datas + "\", \"hd\":\"wlansmart\", \"payload\":\"\"}";
        myMqtt.sendMessage(data);
    }

    public void openZigBeeNetwork() {
        if (myMqtt == null || !myMqtt.isConnected()) return;
        mIAddView.showLoadding();
        // Flipping isWhite here also changes which value the next changeColor sends.
        isWhite = !isWhite;
        String data = "{\"cmd\": \"join\", \"datas\":\"" + "pro" + "\", \"hd\":\"wlansmart\"}";
        myMqtt.sendMessage(data);
    }

    public void checkZigBeeNetwork() {
        if (myMqtt == null || !myMqtt.isConnected()) return;
        mIAddView.showLoadding();
        isWhite = !isWhite;
        String data = "{\"cmd\": \"online\", \"hd\":\"oeasy\"}";
        myMqtt.sendMessage(data);
    }

    public void queryDeviceStatus() {
        // Uses the text the view currently shows, normally the last MQTT message.
        onQueryStatus(mIAddView.getData());
    }

    public void showDeviceType(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String datas = jsonObject.optString("datas");
            String cmd = jsonObject.optString("cmd");
            // Only online replies whose datas starts with 1C are handled, and only the text from
            // the first 46 onward is hex-decoded; input that isn't JSON ends in the caught
            // JSONException.
            if (datas.startsWith("1C") && "online".equals(cmd)) {
                int index = datas.indexOf("46");
                datas = datas.substring(index, datas.length());
                datas = toStringHex1(datas);
                // The activity's handler shows this text and passes it back here to be parsed
                // again.
                Message msg = mHandler.obtainMessage();
                msg.what = DeviceAddActivity.MQTT_MESSAGE;
                msg.obj = datas;
                mHandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads s as hex digit pairs into bytes and decodes them as UTF-8, so 4142 becomes AB; an odd
     * trailing digit is dropped, a bad pair leaves a zero byte, and s is returned unchanged if
     * decoding fails.
     */
    public String toStringHex1(String s) {
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            s = new String(baKeyword, "utf-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }

    /**
     * A JSON payload whose cmd is "query" sends nothing. Otherwise the query is built from the
     * datas string. For data ending in "…PQ??????ABCD", temp becomes "CDAB" and third becomes
     * "PQ", so datas is "CDABPQ000500".
     */
    public void onQueryStatus(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // If data isn't JSON, the exception is printed and the raw string is used as datas.
            data = jsonObject.optString("datas");
            String cmd = jsonObject.optString("cmd");
            if ("query".equals(cmd)) return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int length = data.length();
        // Needs a connected client and more than 20 characters; anything shorter sends nothing.
        if (myMqtt == null || !myMqtt.isConnected() || data == null || length <= 20) return;
        // 由数据末尾的字段拼出查询参数
        String temp = data.substring(data.length() - 4, data.length());
        String second = temp.substring(0, 2);
        temp = temp.substring(temp.length() - 2, temp.length());
        temp += second;
        // third is the two characters from 12 to 10 places before the end.
        String third = data.substring(data.length() - 12, data.length() - 10);
        mIAddView.showLoadding();
        data = temp + third + "000500";
        isWhite = !isWhite;
        data = "{\"cmd\": \"query\", \"datas\":\"" + data + "\", \"hd\":\"wlansmart\"}";
        myMqtt.sendMessage(data);
    }
}
