package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;
import com.veldevel.sanlink.app.main.life.servicereport.attendance.AttendanceReportActivity;
import com.veldevel.sanlink.app.main.life.servicereport.visitors.VisitorsReportActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Job 6 of the life part: a company's attendance and visitors reports, which the robots' face
 * server gives (here a small server on this machine that the server setting points at).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceReportJobTest extends LifeJobsBase {
    private HttpServer faceServer;

    private void serve(String path, final String json) {
        faceServer.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = json.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
    }

    @After
    public void stopServer() {
        if (faceServer != null) {
            faceServer.stop(0);
        }
    }

    private static Callable<Boolean> shows(final TextView tv, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(tv.getText().toString());
            }
        };
    }

    @Test
    public void attendanceThenVisitorsReport() throws Exception {
        startWithRobot();
        faceServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/select_attendance_data_comp", "{\"rc\":0,\"result\":{\"late_count\":2,\"leave_early_count\":1,"
                + "\"attendance_count\":8,\"comp_count\":10,\"late_list\":[]}}");
        serve("/get_comp_vis_log", "{\"rc\":0,\"result\":{\"visits\":5,\"visits_face\":3,\"reception_num\":4,"
                + "\"vis_list\":[]}}");
        faceServer.start();
        ServerInfo info = NetApi.getInstance().getServerInfo();
        Field face = ServerInfo.class.getDeclaredField("faceAddress");
        face.setAccessible(true);
        face.set(info, "127.0.0.1:" + faceServer.getAddress().getPort());

        AttendanceReportActivity.startActivity(main, LifeConstant.CURRENT_COMPANY);
        AttendanceReportActivity attendance = launch(AttendanceReportActivity.class);
        waitFor(shows(attendance.getLateNumberTv(), "2"));
        assertEquals("1", attendance.getLeaveBeforeTv().getText().toString());

        VisitorsReportActivity.startActivity(main, LifeConstant.CURRENT_COMPANY);
        VisitorsReportActivity visitors = launch(VisitorsReportActivity.class);
        waitFor(shows(visitors.getLaiFangTv(), "5"));
        assertEquals("4", visitors.getJieDaiTv().getText().toString());
    }
}
