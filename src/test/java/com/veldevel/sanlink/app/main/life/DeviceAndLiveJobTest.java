/*
 * Drives the device-add, live video, projector, charge, catch duck and free walk screens under
 * Robolectric while the test plays the other end of each exchange. For the smart device, UDP
 * sockets bound to loopback receive the Wi-Fi and broker settings, and an MQTT client subscribes
 * to the app's commands and publishes status. A camera thread answers RTSP on a local ServerSocket
 * and queues each request, and take drains such queues while waitFor keeps the main looper
 * turning. Robot screens are backed by robotSetting, robotHolds and refuses, which wraps NetApi's
 * receive listener. The device field is shared by deviceOnBroker, publish and closeDevice, so
 * publish needs deviceOnBroker first.
 */
package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.udp.UDPSocketServer;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.catchduck.CatchDuckActivity;
import com.veldevel.sanlink.app.main.life.charge.ChargeActivity;
import com.veldevel.sanlink.app.main.life.device.DeviceAddActivity;
import com.veldevel.sanlink.app.main.life.device.MyMqtt;
import com.veldevel.sanlink.app.main.life.freewalk.FreeWalkActivity;
import com.veldevel.sanlink.app.main.life.live.RtspActivity;
import com.veldevel.sanlink.app.main.life.live.VLCActivity;
import com.veldevel.sanlink.app.main.life.projector.ProjectorActivity;
import com.veldevel.sanlink.app.main.robot.RobotJobsBase;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Device add, live video, projector, charge, catch duck and free walk from the app's start, signed
 * in (for the robot's apps with one robot, which the robots page chooses). The test plays the smart
 * device (UDP sockets on this machine and the local MQTT broker) and the camera's RTSP server (a
 * local socket); what reaches the robot is what the stand-in robot holds.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndLiveJobTest extends RobotJobsBase {
    /**
     * Every socket binds to or sends to loopback, so no datagram or stream leaves this machine.
     */
    private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();
    /**
     * Set by deviceOnBroker and read by publish and closeDevice; it stays null in tests that never
     * reach the broker.
     */
    private MqttClient device;

    /**
     * Runs after every test, even a failing one, so the broker connection is released.
     */
    @After
    public void closeDevice() throws Exception {
        // The null check covers tests with no device; the isConnected check covers a connect that
        // threw.
        if (device != null && device.isConnected()) {
            device.disconnect();
        }
    }

    /** Job 4: the Wi-Fi settings reach the device over UDP, then the app talks to it over MQTT. */
    @Test
    public void deviceAddConfiguresTheDeviceAndSwitchesIt() throws Exception {
        // unique() keeps this sign-in value apart from other tests and runs.
        main = startSignedIn("dv" + unique());
        // Without shadowed connection info the screen has no SSID or BSSID to prefill or send; the
        // rules test below relies on that absence.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        DeviceAddActivity add = openDeviceAdd();
        assertEquals("HomeNet", text(add, R.id.ssid_et));
        // Both sockets are bound before the click so the app's first datagrams are not lost;
        // try-with-resources frees the fixed ports for later tests.
        try (DatagramSocket pairing = listen(EsptouchTask.DEVICE_PORT);
             DatagramSocket serverInfo = listen(UDPSocketServer.DEVICE_SERVER_PORT)) {
            ((TextView) add.findViewById(R.id.password_et)).setText("secret1");
            click(add, R.id.configBtn);
            // Blocks for at most the ten-second timeout set in listen, and the JSON is read only
            // up to getLength.
            DatagramPacket config = receive(pairing);
            JSONObject wifiSettings = new JSONObject(new String(config.getData(), 0, config.getLength(), StandardCharsets.UTF_8));
            assertEquals("HomeNet", wifiSettings.getString("ssid"));
            assertEquals("aa:bb:cc:dd:ee:ff", wifiSettings.getString("bssid"));
            assertEquals("secret1", wifiSettings.getString("password"));
            // the device answers, then tells the phone its address, MAC and type
            send(pairing, "ok", config.getPort());
            send(pairing, "{\"ip\":\"127.0.0.1\",\"mac\":\"A0B1C2\",\"tp\":\"switch\"}", 22476);
            // After the device's info the app sends the broker settings, which must name MyMqtt's
            // host and port.
            DatagramPacket info = receive(serverInfo);
            JSONObject broker = new JSONObject(new String(info.getData(), 0, info.getLength(), StandardCharsets.UTF_8));
            assertEquals("wlansmart", broker.getString("hd"));
            assertEquals(MyMqtt.host, broker.getString("server"));
            assertEquals(MyMqtt.port, broker.getInt("port"));
        }
        // The progress dialog must close first; the latest toast is then checked not to be the
        // failure text.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse("操作失败".equals(ShadowToast.getTextOfLatestToast()));

        // Subscribing before the click catches the command the app sends on connecting.
        BlockingQueue<String> commands = deviceOnBroker();
        click(add, R.id.button2); // connects
        waitFor(() -> "连接成功".equals(text(add, R.id.textView6)));
        // take blocks with the looper running until the command arrives, then checks it is an
        // online command.
        assertTrue(take(commands).contains("\"cmd\": \"online\""));
        // the device reports its type and name (hex after "46")
        publish("{\"cmd\":\"online\",\"datas\":\"1C0A46616E\",\"type\":\"switch\"}");
        waitFor(() -> "Fan".equals(text(add, R.id.textView6)));
        click(add, R.id.button2); // switches it on
        // Once connected and typed, the same button sends a control command instead of connecting.
        assertTrue(take(commands).contains("\"cmd\": \"control\", \"datas\":\"0164\""));
    }

    /** Device add's rules: no Wi-Fi sends nothing; a ZigBee hub gets a network check; a query is built from the last reply. */
    @Test
    public void deviceAddCommandsFollowTheDevice() throws Exception {
        main = startSignedIn("dr" + unique());
        DeviceAddActivity add = openDeviceAdd();
        ((TextView) add.findViewById(R.id.password_et)).setText("secret1");
        // No Wi-Fi info is shadowed here, so the latest dialog must stay the same object after the
        // click.
        Dialog before = ShadowDialog.getLatestDialog();
        click(add, R.id.configBtn);
        assertSame("nothing to configure without Wi-Fi", before, ShadowDialog.getLatestDialog());
        BlockingQueue<String> commands = deviceOnBroker();
        click(add, R.id.button2);
        // Its content is not checked; taking it keeps the later takes aligned with the later
        // clicks.
        take(commands); // the status request on connecting
        // The icoor type is what makes the next click send the network check.
        publish("{\"cmd\":\"status\",\"datas\":\"0000000000PQ123456ABCD\",\"type\":\"icoor\"}");
        waitFor(() -> text(add, R.id.textView6).contains("PQ123456ABCD"));
        click(add, R.id.button2);
        // For this device type the button's command carries hd oeasy.
        assertEquals("{\"cmd\": \"online\", \"hd\":\"oeasy\"}", take(commands));
        click(add, R.id.button5);
        // The expected datas begin with CDAB and PQ, taken from the end and the start of the
        // reply's PQ123456ABCD.
        assertEquals("{\"cmd\": \"query\", \"datas\":\"CDABPQ000500\", \"hd\":\"wlansmart\"}", take(commands));
        click(add, R.id.header_back_iv); // back returns to the previous screen
        assertTrue(add.isFinishing());
    }

    /** Job 6, live video: the screen plays the camera's stream over RTSP and ends it on closing. */
    @Test
    public void liveVideoPlaysTheStreamOverRtsp() throws Exception {
        main = startSignedIn("lv" + unique());
        // Port 0 picks a free port; the server thread accepts only one connection.
        try (ServerSocket camera = new ServerSocket(0, 1, LOCAL)) {
            String url = "rtsp://127.0.0.1:" + camera.getLocalPort() + "/live";
            // true makes DESCRIBE answer with SDP, so the client goes on to SETUP and PLAY.
            BlockingQueue<String> requests = serveRtsp(camera, true);
            RtspActivity.startActivity(main, url, "viewer", "pw");
            // setup runs create, start and resume on the intent that started returned, which opens
            // the RTSP connection.
            ActivityController<RtspActivity> live = Robolectric.buildActivity(RtspActivity.class, started(RtspActivity.class)).setup();
            // Basic auth is Base64 of user:password; NO_WRAP keeps it on one header line.
            String auth = "Authorization: Basic " + Base64.encodeToString("viewer:pw".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            String options = take(requests);
            assertTrue(options, options.startsWith("OPTIONS " + url + " RTSP/1.0") && options.contains(auth));
            assertTrue(take(requests).startsWith("DESCRIBE " + url + " RTSP/1.0"));
            String setup = take(requests);
            // track1 comes from the SDP control attribute; interleaved=0-1 asks for RTP on the
            // same TCP connection.
            assertTrue(setup, setup.startsWith("SETUP " + url + "/track1 RTSP/1.0") && setup.contains("interleaved=0-1"));
            String play = take(requests);
            // 4711 is the session the server returned to SETUP; PLAY must echo it.
            assertTrue(play, play.startsWith("PLAY " + url) && play.contains("Session: 4711"));
            live.destroy();
            String teardown = take(requests);
            assertTrue(teardown, teardown.startsWith("TEARDOWN " + url) && teardown.contains("Session: 4711"));
        }
    }

    /** Live video's rules: a refused stream stops before SETUP; the player screen opens once at a time. */
    @Test
    public void liveVideoStopsOnRefusalAndOpensOnce() throws Exception {
        main = startSignedIn("lr" + unique());
        try (ServerSocket camera = new ServerSocket(0, 1, LOCAL)) {
            String url = "rtsp://127.0.0.1:" + camera.getLocalPort() + "/live";
            // false answers DESCRIBE with 404, so no session is ever created.
            BlockingQueue<String> requests = serveRtsp(camera, false);
            // With null credentials the first request must carry no Authorization header.
            RtspActivity.startActivity(main, url, null, null);
            ActivityController<RtspActivity> live = Robolectric.buildActivity(RtspActivity.class, started(RtspActivity.class)).setup();
            assertFalse(take(requests).contains("Authorization"));
            assertTrue(take(requests).startsWith("DESCRIBE"));
            // Even after the refusal, destroy still sends TEARDOWN, but with no Session header
            // since SETUP never ran.
            live.destroy();
            String next = take(requests);
            assertTrue(next, next.startsWith("TEARDOWN") && !next.contains("Session"));
        }
        // Two starts back to back; after started takes the first, findStarted must find no second.
        VLCActivity.startActivity(main, "rtsp://127.0.0.1:8554/live");
        VLCActivity.startActivity(main, "rtsp://127.0.0.1:8554/other");
        ActivityController<VLCActivity> vlc = Robolectric.buildActivity(VLCActivity.class, started(VLCActivity.class)).setup();
        assertNull("a second player is not opened", JobsSupport.findStarted(app, VLCActivity.class));
        assertEquals("Live View", text(vlc.get(), R.id.header_title_tv));
        // After the player is destroyed a new start goes through again.
        vlc.destroy();
        waitFor(() -> vlc.get().isFinishing());
        VLCActivity.startActivity(main, "rtsp://127.0.0.1:8554/live");
        assertNotNull(started(VLCActivity.class));
    }

    /** Job 6, projector: switching it on and choosing the wall mode reach the robot. */
    @Test
    public void projectorSettingsReachTheRobot() throws Exception {
        startWithRobot();
        // The robots page stores the chosen robot in the static CURRENT_UID, which the screens
        // below read.
        assertEquals("the robots page chose the robot", robot, LifeConstant.CURRENT_UID);
        ProjectorActivity projector = open(ProjectorActivity.class);
        // getSettingParams stays null until the robot's answer to the query is parsed.
        waitFor(() -> projector.getSettingParams() != null); // the robot answered the query
        ListView list = (ListView) projector.findViewById(R.id.projector_listview);
        ((CompoundButton) row(list, 0).findViewById(R.id.switchButton)).performClick();
        // The loading dialog closes only when the robot answers, so robotHolds is read after it
        // has stored the change.
        waitFor(() -> JobsSupport.loadingDialogGone(projector)); // the robot answered: the projector is on
        assertTrue(robotHolds(1048578).contains("\"ohp_enable\":true"));
        rowClick(list, 3); // mode option opens ceiling and wall
        rowClick(list, 5);
        // String.valueOf turns a null from robotHolds into "null", so the wait keeps polling
        // instead of throwing.
        waitFor(() -> String.valueOf(robotHolds(1048578)).contains("\"ohp_mode\":\"ohp_mode_wall\""));
        // row measures and lays the list out again on each call, so the label is read from the
        // current row.
        waitFor(() -> projector.getString(R.string.secure_projecter_mode_wall)
                .equals(((TextView) row(list, 3).findViewById(R.id.item_text)).getText().toString()));
        assertTrue(((CompoundButton) row(list, 0).findViewById(R.id.switchButton)).isChecked());
    }

    /**
     * Job 6, charge from remote control, on a robot that nobody has set up: the battery that its
     * card shows shows, charging starts at the robot (it goes to its pile) and the stop ends it.
     */
    @Test
    public void chargeStartsAtTheRobot() throws Exception {
        startWithRobot();
        // The pattern accepts a value like 85% but not 0%, an empty text or one without the sign.
        waitFor(() -> ((TextView) robotCard(R.id.power_text)).getText().toString().matches("[1-9][0-9]*%")); // the robot reported its battery
        String battery = ((TextView) robotCard(R.id.power_text)).getText().toString();
        click(robotCard(R.id.robot_control_btn));
        click(launch(RobotMainActivity.class), R.id.charge_btn);
        ActivityController<ChargeActivity> controller = Robolectric.buildActivity(ChargeActivity.class, started(ChargeActivity.class)).setup();
        ChargeActivity charge = controller.get();
        // The count text is charge_info_2 followed by the card's battery text, for example
        // charge_info_2 then 85%.
        waitFor(() -> (charge.getString(R.string.charge_info_2) + battery).equals(text(charge, R.id.charge_num_tv)));
        assertEquals(charge.getString(R.string.charge_info_3), text(charge, R.id.charge_btn));
        assertTrue("Charge is enabled", charge.findViewById(R.id.charge_btn).isEnabled());
        click(charge, R.id.charge_btn);
        waitFor(() -> charge.getString(R.string.charge_info_7).equals(text(charge, R.id.chargeInfo_tv)));
        assertEquals(charge.getString(R.string.charge_info_9), text(charge, R.id.charge_btn));
        // The pushed state reports the pile reached, moving the info text to charge_info_10.
        robotSetting(1050714, "{\"charge_status\":2}"); // the robot reaches its pile
        waitFor(() -> charge.getString(R.string.charge_info_10).equals(text(charge, R.id.chargeInfo_tv)));
        assertEquals(charge.getString(R.string.charge_info_9), text(charge, R.id.charge_btn));
        click(charge, R.id.charge_btn); // stop charging
        waitFor(() -> charge.getString(R.string.charge_info_3).equals(text(charge, R.id.charge_btn)));
        controller.destroy();
    }

    /** Charge's rules: low battery; no pile found stops the polling; a robot that can't charge closes the screen. */
    @Test
    public void chargeLowBatteryNoPileAndUnsupported() throws Exception {
        startWithRobot();
        // Preloads a not-charging state with 15% battery and no pile found.
        robotSetting(1050715, "{\"battery_level\":15,\"charge_status\":1,\"isChargePileFind\":0}"); // not charging
        // ConcurrentHashMap, since the wrapped listener reads it off the test thread while the
        // test changes it later.
        Map<Integer, String> answers = new ConcurrentHashMap<>();
        answers.put(1050714, "{\"result\":0,\"error\":1000}");
        refuses(answers);
        ChargeActivity.startActivity(main, 0);
        ActivityController<ChargeActivity> controller = Robolectric.buildActivity(ChargeActivity.class, started(ChargeActivity.class)).setup();
        ChargeActivity charge = controller.get();
        // charge_info_1 is the text shown for the low battery preloaded above.
        waitFor(() -> charge.getString(R.string.charge_info_1).equals(text(charge, R.id.chargeInfo_tv)));
        click(charge, R.id.charge_btn);
        // The overridden answer, result 0 with error 1000, leads to charge_info_6 and
        // charge_info_12.
        waitFor(() -> charge.getString(R.string.charge_info_6).equals(text(charge, R.id.chargeInfo_tv)));
        assertEquals(charge.getString(R.string.charge_info_12), text(charge, R.id.charge_num_tv));
        // From here that type passes through unchanged and 1050716 is answered with result -5
        // instead.
        answers.remove(1050714);
        answers.put(1050716, "{\"result\":-5}");
        // until gives the screen 1500 ms to finish; the next line asserts it did not, proving
        // polling stopped.
        until(charge::isFinishing, 1500);
        assertFalse("polls stay stopped after no pile was found", charge.isFinishing());
        // The retry gets the -5 answer, which closes the screen.
        click(charge, R.id.charge_btn); // tries again
        waitFor(charge::isFinishing);
        controller.destroy();
    }

    /** Job 6, catch duck: the duck starts at the robot and the screen shows it running. */
    @Test
    public void catchDuckStartsAtTheRobot() throws Exception {
        startWithRobot();
        robotSetting(1050669, "{}"); // the duck is stopped
        CatchDuckActivity duck = open(CatchDuckActivity.class);
        // shown gives the drawable's resource id, or 0 before any is set.
        waitFor(() -> shown(duck, R.id.img_btn) == R.mipmap.operater_close);
        click(duck, R.id.img_btn);
        waitFor(() -> shown(duck, R.id.img_btn) == R.mipmap.operater_on);
        assertNotNull("the start reached the robot", robotHolds(1050668));
        assertEquals(R.drawable.duck_animation, shown(duck, R.id.img_duck));
        // The duck image must be an AnimationDrawable that has been started.
        assertTrue("the duck shown turns", ((AnimationDrawable) ((ImageView) duck.findViewById(R.id.img_duck)).getDrawable()).isRunning());
    }

    /** Catch duck's rules: a refused stop shows the robot's error; refresh asks the duck's state again. */
    @Test
    public void catchDuckFailedStopAndRefresh() throws Exception {
        startWithRobot();
        robotSetting(1050668, "{}"); // the duck runs
        // Only this type is overridden; the start and state answers pass unchanged.
        refuses(1050669, "{\"result\":0,\"error_code\":7}");
        CatchDuckActivity duck = open(CatchDuckActivity.class);
        waitFor(() -> shown(duck, R.id.img_btn) == R.mipmap.operater_on);
        click(duck, R.id.img_btn); // stop: the robot refuses
        // ErrorMsgManager turns the answer's error_code 7 into the toast text.
        waitFor(() -> ErrorMsgManager.getString(duck, 7).equals(ShadowToast.getTextOfLatestToast()));
        robotSetting(1050669, "{}"); // the duck stops on its own
        // The refresh asks the duck's state again and so sees the stop pushed just before.
        click(duck, R.id.right_imbt);
        waitFor(() -> shown(duck, R.id.img_btn) == R.mipmap.operater_close);
        assertEquals(R.mipmap.duck_off, shown(duck, R.id.img_duck));
    }

    /** Job 6, free walk: recording is chosen, then free walk starts at the robot with it. */
    @Test
    public void freeWalkStartsWithRecording() throws Exception {
        startWithRobot();
        robotSetting(1050672, "{\"record_enabled\":0}"); // stopped, not recording
        FreeWalkActivity walk = open(FreeWalkActivity.class);
        waitFor(() -> shown(walk, R.id.image_record) == R.mipmap.switch_off_controls);
        assertEquals(R.mipmap.operater_close, shown(walk, R.id.image_btn));
        // The record switch is set before start so the start command carries record_enabled 1.
        click(walk, R.id.image_record);
        click(walk, R.id.image_btn);
        waitFor(() -> shown(walk, R.id.image_btn) == R.mipmap.operater_on);
        assertTrue(robotHolds(1050671).contains("\"record_enabled\":1"));
        assertEquals(R.mipmap.freewalk_on, shown(walk, R.id.image_freewalk));
    }

    // ---- the device, the camera and the robot ----

    private DeviceAddActivity openDeviceAdd() throws Exception {
        DeviceAddActivity.startActivity(main);
        DeviceAddActivity add = launch(DeviceAddActivity.class);
        // The title check confirms the intended screen opened before the test uses its fields.
        assertEquals(add.getString(R.string.smart_network_setting), text(add, R.id.header_title_tv));
        return add;
    }

    private static DatagramSocket listen(int port) throws Exception {
        DatagramSocket socket = new DatagramSocket(port, LOCAL);
        // A receive that gets no datagram in ten seconds throws instead of hanging the test.
        socket.setSoTimeout(10000);
        return socket;
    }

    private static DatagramPacket receive(DatagramSocket socket) throws Exception {
        // 1024 bytes is the largest datagram read; a longer one is cut to that length.
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        socket.receive(packet);
        return packet;
    }

    private static void send(DatagramSocket from, String text, int port) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // Sent to loopback at the given port, from the socket passed in, so the app sees that
        // socket's port as the sender.
        from.send(new DatagramPacket(data, data.length, LOCAL, port));
    }

    /** The device on the local broker: what the app commands arrives in the queue. */
    private BlockingQueue<String> deviceOnBroker() throws Exception {
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        // A unique client id avoids the broker dropping another client with the same id;
        // MemoryPersistence keeps no files.
        device = new MqttClient("tcp://" + MyMqtt.host + ":" + MyMqtt.port, "device-" + unique(), new MemoryPersistence());
        device.connect();
        // The callback runs on Paho's thread; the blocking queue hands payloads to the test
        // thread.
        device.subscribe(MyMqtt.COMMAND_TOPIC, (topic, message) -> commands.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
        return commands;
    }

    private void publish(String text) throws Exception {
        // QoS 1 and not retained, so a later subscriber does not get this status again.
        device.publish(MyMqtt.STATUS_TOPIC, text.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /** The next message, while the app's main looper runs. */
    private static String take(BlockingQueue<String> queue) throws Exception {
        // The one-element array carries the result across the lambda's calls; once set, the
        // short-circuit stops polling.
        String[] next = new String[1];
        // Short 20 ms polls let waitFor keep the main looper running between tries.
        JobsSupport.waitFor(() -> next[0] != null || (next[0] = queue.poll(20, TimeUnit.MILLISECONDS)) != null);
        return next[0];
    }

    /**
     * A camera's RTSP server for one connection: answers OPTIONS, DESCRIBE (one track, or 404 when
     * the stream is refused), SETUP and PLAY, then sends an RTP packet; the requests go to the queue.
     */
    private static BlockingQueue<String> serveRtsp(ServerSocket server, boolean streams) {
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        new Thread(() -> {
            // Serves the single accepted connection until the client closes it or a read fails.
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                OutputStream out = s.getOutputStream();
                StringBuilder request = new StringBuilder();
                // A request's lines collect until the blank line that ends it; only then is it
                // answered.
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    if (!line.isEmpty()) {
                        request.append(line).append('\n');
                        continue;
                    }
                    String r = request.toString();
                    request.setLength(0);
                    requests.add(r);
                    // DOTALL lets the pattern span lines; a request without CSeq would be returned
                    // whole, so every answer echoes what the client sent.
                    String cseq = r.replaceAll("(?s).*CSeq: (\\d+).*", "$1");
                    // One video track with payload type 96 and control track1, which the client
                    // appends to the URL for SETUP.
                    String sdp = "v=0\r\nm=video 0 RTP/AVP 96\r\na=control:track1\r\n";
                    // Refused DESCRIBE gets 404; DESCRIBE gets the SDP with its Content-Length,
                    // which equals its byte count since it is ASCII; SETUP gets session 4711; all
                    // else gets a bare 200.
                    String answer = r.startsWith("DESCRIBE") && !streams ? "RTSP/1.0 404 Not Found\r\nCSeq: " + cseq + "\r\n\r\n"
                            : "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n" + (r.startsWith("DESCRIBE")
                            ? "Content-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp
                            : r.startsWith("SETUP") ? "Session: 4711;timeout=60\r\n\r\n" : "\r\n");
                    out.write(answer.getBytes(StandardCharsets.UTF_8));
                    if (r.startsWith("PLAY")) {
                        // After the PLAY answer this frame follows on the same connection,
                        // interleaved with the RTSP replies.
                        out.write(new byte[]{'$', 0, 0, 13, (byte) 0x80, 96, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 7});
                    }
                    out.flush();
                }
            } catch (Exception e) {
                // An error becomes a queue entry, so a waiting take returns it and the failing
                // assert prints it.
                requests.add("server: " + e);
            }
        }, "camera").start();
        return requests;
    }

    /** A robot that refuses: a settings command of a type in answers is answered with that JSON, others as the stand-in robot does. */
    private void refuses(Map<Integer, String> answers) throws Exception {
        // The current private listener is read by reflection so the wrapper below can still pass
        // every answer on to it.
        java.lang.reflect.Field field = NetApi.class.getDeclaredField("rListener");
        field.setAccessible(true);
        NetApi.ShowRecvListener listener = (NetApi.ShowRecvListener) field.get(NetApi.getInstance());
        java.lang.reflect.Field params = SettingParams.class.getDeclaredField("params");
        params.setAccessible(true);
        // The wrapper overwrites the private params of a matching SettingParams before the app's
        // listener parses it; other results pass unchanged.
        NetApi.getInstance().setrListener((cmd, result, obj, seq) -> {
            try {
                if (obj instanceof SettingParams && answers.containsKey(((SettingParams) obj).getType())) {
                    params.set(obj, answers.get(((SettingParams) obj).getType()));
                }
            } catch (IllegalAccessException e) {
                // Wrapped unchecked because the listener's callback cannot throw checked
                // exceptions.
                throw new IllegalStateException(e);
            }
            listener.showRecv(cmd, result, obj, seq);
        });
    }

    /**
     * Shorthand for overriding a single settings type.
     */
    private void refuses(int type, String answer) throws Exception {
        Map<Integer, String> answers = new ConcurrentHashMap<>();
        answers.put(type, answer);
        refuses(answers);
    }

    // ---- the screens ----

    private <T extends Activity> T open(Class<T> cls) {
        // Opens the screen straight from an intent carrying the robot_name extra; setup runs its
        // lifecycle up to resume.
        return Robolectric.buildActivity(cls, new Intent(main, cls).putExtra("robot_name", "Robo")).setup().get();
    }

    private static int shown(Activity activity, int id) {
        ImageView image = (ImageView) activity.findViewById(id);
        // A Robolectric shadow records the resource id a drawable was created from.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static View row(ListView list, int position) {
        // Nothing draws the list under Robolectric, so it is measured and laid out at 1080 by 1920
        // to create its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Children are indexed from the first visible position; a row outside the laid-out area
        // gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void rowClick(ListView list, int position) {
        // performItemClick returns true only when an item click listener handled the click.
        assertTrue(list.performItemClick(row(list, position), position, position));
    }
}
