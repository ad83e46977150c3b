package com.veldevel.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.veldevel.sanlink.util.ServerHost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the red-dot (morning check) server (part of the cloud stand-in, {@link CloudWeb}):
 * the checks that the robots of a kindergarten make of each child, which only a robot records
 * ({@link #check} plays its part) with the picture it took and the red dots it found on it,
 * listed per day as normal or abnormal (a positive result); each check's picture is served at
 * /reddot_picture/ID.
 */
public final class RedDotServer {
    private static final class Check {
        int id;
        int company;
        String name;
        String time;
        double temperature;
        boolean positive;
        byte[] picture;
        int[][] dots;
    }

    private static final List<Check> checks = new ArrayList<>();

    private RedDotServer() {
    }

    static void register() {
        CloudWeb.route("/get_reddot_detect_log", FaceServer.rc((p, b) -> log(p)));
        CloudWeb.route("/reddot_picture/", RedDotServer::picture);
    }

    /**
     * A robot of the company checks a child at the time ("yyyy-MM-dd HH:mm:ss") and takes a picture
     * (JPEG) of it, finding the red dots on it (each x, y, width, height); returns the check's id.
     */
    public static synchronized int check(int company, String name, String time, double temperature, boolean positive,
                                         byte[] picture, int[]... dots) {
        Check c = new Check();
        c.id = checks.size() + 1;
        c.company = company;
        c.name = name;
        c.time = time;
        c.temperature = temperature;
        c.positive = positive;
        c.picture = picture;
        c.dots = dots;
        checks.add(c);
        return c.id;
    }

    /** The day's counts and a page of its normal (key types 4 and 9) or abnormal checks. */
    private static synchronized JSONObject log(Map<String, String> p) throws Exception {
        int keyType = Calls.num(p, "key_type");
        boolean abnormal = keyType == 5 || keyType == 10;
        int all = 0;
        int positives = 0;
        List<Check> chosen = new ArrayList<>();
        for (Check c : checks) {
            if (c.company == Calls.num(p, "comp_id") && c.time.startsWith(p.get("time"))) {
                all++;
                positives += c.positive ? 1 : 0;
                if (c.positive == abnormal) {
                    chosen.add(c);
                }
            }
        }
        int size = Math.max(1, Calls.num(p, "page_size"));
        int from = Math.max(0, Calls.num(p, "page") - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(chosen.size(), from + size); i++) {
            Check c = chosen.get(i);
            JSONArray dots = new JSONArray();
            for (int[] d : c.dots) {
                dots.put(new JSONObject().put("x", d[0]).put("y", d[1]).put("width", d[2]).put("height", d[3]));
            }
            page.put(new JSONObject().put("reddot_detectlog_id", c.id).put("u_id", c.id).put("face_name", c.name)
                    .put("reddot_disease_result", c.positive ? 1 : 0).put("reddot_detect_time", c.time)
                    .put("temperature", c.temperature).put("reddot", dots)
                    .put("oss_url", "http://" + ServerHost.address() + "/reddot_picture/" + c.id));
        }
        return new JSONObject().put("reddot_detect_num", all).put("reddot_detect_normal_num", all - positives)
                .put("reddot_detect_abnormal_num", positives).put("reddot_detect_log", page);
    }

    private static void picture(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
        byte[] picture;
        synchronized (RedDotServer.class) {
            picture = id < 1 || id > checks.size() ? null : checks.get(id - 1).picture;
        }
        if (picture == null) {
            CloudWeb.reply(ex, 404, "text/plain", new byte[0]);
        } else {
            CloudWeb.reply(ex, 200, "image/jpeg", picture);
        }
    }
}
