package com.veldevel.sanlink.app.main.life.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.veldevel.lib.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The MQTT link to a smart device added on the local network (Eclipse Paho). The constructor
 * connects to the broker at host:port; subScribe listens on the device's topic, and every message
 * from the device is posted to the handler as DeviceAddActivity.MQTT_MESSAGE (its text in obj) and
 * sets the device type from its "type" field. sendMessage publishes a command on the command topic.
 * The broker's host is a setting (system property sanlink.mqtt.host), pointed at this machine.
 */
public class MyMqtt {

    private static final String TAG = "MyMqtt";
    public static String host = System.getProperty("sanlink.mqtt.host", "127.0.0.1");
    public static int port = Integer.getInteger("sanlink.mqtt.port", 1883);
    /** Messages from the device arrive on this topic; commands go out on COMMAND_TOPIC. */
    public static final String STATUS_TOPIC = "wlansmart/status";
    public static final String COMMAND_TOPIC = "wlansmart/control";

    private final Handler mHandler;
    private MqttClient mClient;
    private String mDeviceType = "";

    public MyMqtt(Context context, Handler handler) {
        mHandler = handler;
        try {
            mClient = new MqttClient("tcp://" + host + ":" + port, "sanlink-" + UUID.randomUUID(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setConnectionTimeout(10);
            mClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    Log.i(TAG, "connection lost");
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    onDeviceMessage(new String(message.getPayload(), StandardCharsets.UTF_8));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            mClient.connect(options);
        } catch (MqttException e) {
            Log.i(TAG, "connect failed: " + e.getMessage());
        }
    }

    private void onDeviceMessage(String text) {
        try {
            String type = new JSONObject(text).optString("type");
            if (type.length() > 0) {
                mDeviceType = type;
            }
        } catch (Exception e) {
            Log.i(TAG, "not json: " + text);
        }
        Message msg = mHandler.obtainMessage();
        msg.what = DeviceAddActivity.MQTT_MESSAGE;
        msg.obj = text;
        mHandler.sendMessage(msg);
    }

    public boolean isConnected() {
        return mClient != null && mClient.isConnected();
    }

    public void subScribe() {
        try {
            mClient.subscribe(STATUS_TOPIC, 1);
        } catch (MqttException e) {
            Log.i(TAG, "subscribe failed: " + e.getMessage());
        }
    }

    public void sendMessage(String data) {
        if (!isConnected()) {
            return;
        }
        try {
            mClient.publish(COMMAND_TOPIC, new MqttMessage(data.getBytes(StandardCharsets.UTF_8)));
        } catch (MqttException e) {
            Log.i(TAG, "publish failed: " + e.getMessage());
        }
    }

    /**
     * The type the device last reported ("switch", "colorlight", "icoor" ...), empty before that.
     */
    public String getDeviceType() {
        return mDeviceType;
    }

    public void closeConnect() {
        if (mClient == null) {
            return;
        }
        try {
            if (mClient.isConnected()) {
                try {
                    mClient.disconnect();
                } catch (MqttException e) {
                    Log.i(TAG, "disconnect failed: " + e.getMessage());
                    mClient.disconnectForcibly();
                }
            }
            mClient.close();
        } catch (MqttException e) {
            Log.i(TAG, "close failed: " + e.getMessage());
        }
        mClient = null;
    }
}
