package com.veldevel.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.veldevel.sanlink.util.ServerHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the robots' face server (part of the cloud stand-in, {@link CloudWeb}): the
 * acquaintances of each company (face group) with their pictures (features), whether a company
 * uses the face service, and the logs that only robots make: attendance and visits, each with the
 * picture the robot took (a stranger's visits can be made a new acquaintance, with their
 * pictures). A robot's part is played by {@link #attendance} and {@link #visit}. Answers are
 * {"rc":0,"result":...}; an id that is not held answers rc 1.
 */
public final class FaceServer {
    /** the face type of an acquaintance sample, the one the acquaintance list asks for */
    private static final int ACQUAINTANCE = 3;

    private static final class Face {
        int id;
        int group;
        int type = ACQUAINTANCE;
        String name = "";
        String phone = "";
        String remark = "";
        String voice = "";
        String company = "";
        String mail = "";
        String created;
        final Map<Integer, byte[]> features = new LinkedHashMap<>();
    }

    private static final class Record {
        int id;
        int company;
        int faceId;
        String name;
        String time;
        int status;
        int picture;
    }

    private static final Map<Integer, Face> faces = new LinkedHashMap<>();
    private static final Map<Integer, byte[]> pictures = new LinkedHashMap<>();
    private static final Map<Integer, Integer> activations = new LinkedHashMap<>();
    private static final List<Record> attendances = new ArrayList<>();
    private static final List<Record> visits = new ArrayList<>();
    private static int nextId = 1;

    private FaceServer() {
    }

    static void register() {
        CloudWeb.route("/get_comp_info_setting", rc((p, b) -> activation(p)));
        CloudWeb.route("/comp_info_setting", rc((p, b) -> activate(p)));
        CloudWeb.route("/get_face_ids", rc((p, b) -> faceIds(p)));
        CloudWeb.route("/get_face_id_details", rc((p, b) -> details(p)));
        CloudWeb.route("/vis_sample_detail_input", rc(FaceServer::add));
        CloudWeb.route("/post_vis_sample_detail_modify", rc((p, b) -> modify(withBody(p, b))));
        CloudWeb.route("/vis_sample_detail_modify", rc((p, b) -> modify(p)));
        CloudWeb.route("/vis_sample_detail_delete", rc((p, b) -> delete(p)));
        CloudWeb.route("/feature_input", rc(FaceServer::addFeature));
        CloudWeb.route("/feature_delete", rc((p, b) -> deleteFeature(p)));
        CloudWeb.route("/face_picture/", FaceServer::picture);
        CloudWeb.route("/select_attendance_data_comp", rc((p, b) -> attendanceOfDay(p)));
        CloudWeb.route("/get_comp_vis_log", rc((p, b) -> visitsOfDay(p)));
        CloudWeb.route("/get_vistor_reception_log", rc((p, b) -> receptions(p)));
        CloudWeb.route("/vistor_reception_report", rc((p, b) -> received(p)));
        CloudWeb.route("/detectlog_classification", rc((p, b) -> new JSONObject().put("count", strangers(p).size())));
        CloudWeb.route("/stranger_examination_result", rc((p, b) -> strangerPage(p)));
        CloudWeb.route("/stranger_examination_by_ids", rc((p, b) -> acquaint(p, new JSONArray(p.get("ids")))));
        CloudWeb.route("/vis_examination", rc((p, b) -> acquaint(p, new JSONArray().put(num(p, "detectlog_id")))));
    }

    /** An answer's result, computed from the request's parameters and body. */
    interface Result {
        JSONObject result(Map<String, String> params, byte[] body) throws Exception;
    }

    /** rc 0 with the result, rc 1 when the request named nothing held (a null result). */
    static HttpHandler rc(Result answer) {
        return Calls.json((p, b) -> {
            JSONObject result = answer.result(p, b);
            return result == null ? "{\"rc\":1}" : new JSONObject().put("rc", 0).put("result", result).toString();
        });
    }

    /**
     * A robot of the company records a person's attendance at the time ("yyyy-MM-dd HH:mm:ss"):
     * status 0 on time, 1 late, 2 left early, 3 no clock-in at the start of work, 4 no clock-out
     * at its end, 5 clocked in by hand at the robot.
     */
    public static synchronized void attendance(int company, String name, String time, int status) {
        Record r = new Record();
        r.id = nextId++;
        r.company = company;
        r.name = name;
        r.time = time;
        r.status = status;
        attendances.add(r);
    }

    /**
     * A robot of the company sees a visitor at the time ("yyyy-MM-dd HH:mm:ss"): an acquaintance
     * (its face id) or a stranger (0), received by someone or not, and takes a picture (a JPEG).
     * Returns the visit's log id.
     */
    public static synchronized int visit(int company, int faceId, String time, boolean received, byte[] picture) {
        Record r = new Record();
        r.id = nextId++;
        r.company = company;
        r.faceId = faceId;
        r.time = time;
        r.status = received ? 1 : 0;
        r.picture = store(picture);
        visits.add(r);
        return r.id;
    }

    private static synchronized JSONObject activation(Map<String, String> p) throws JSONException {
        Integer state = activations.get(num(p, "comp_id"));
        return new JSONObject().put("activation_state", state == null ? 0 : state);
    }

    private static synchronized JSONObject activate(Map<String, String> p) throws JSONException {
        activations.put(num(p, "comp_id"), num(p, "activation_state"));
        return activation(p);
    }

    private static synchronized JSONObject faceIds(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (Face f : faces.values()) {
            if (f.group == num(p, "face_group_id") && (!p.containsKey("face_type") || f.type == num(p, "face_type"))) {
                list.put(new JSONObject().put("face_id", f.id).put("face_group_id", f.group));
            }
        }
        return new JSONObject().put("vis_face_list", list);
    }

    private static synchronized JSONObject details(Map<String, String> p) throws JSONException {
        JSONArray ids = new JSONArray(p.get("list_vis"));
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            Face f = faces.get(ids.getInt(i));
            if (f != null && f.group == num(p, "face_group_id")) {
                list.put(describe(f));
            }
        }
        return new JSONObject().put("count", list.length()).put("faceinfo_arry", list);
    }

    private static JSONObject describe(Face f) throws JSONException {
        JSONArray features = new JSONArray();
        for (int id : f.features.keySet()) {
            features.put(new JSONObject().put("face_feature_id", id).put("oss_url", url(id)));
        }
        String icon = f.features.isEmpty() ? "" : url(f.features.keySet().iterator().next());
        return new JSONObject().put("face_id", f.id).put("u_id", f.id).put("face_type", f.type)
                .put("face_name", f.name).put("phone_number", f.phone).put("remark", f.remark)
                .put("robot_voice", f.voice).put("company", f.company).put("mail", f.mail).put("create_time", f.created).put("icon_path", icon)
                .put("feature_info", features);
    }

    /** A new acquaintance of the face group with its first picture (the request's body). */
    private static synchronized JSONObject add(Map<String, String> p, byte[] picture) throws JSONException {
        if (picture.length == 0) {
            return null;
        }
        Face f = new Face();
        f.id = nextId++;
        f.group = num(p, "face_group_id");
        f.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        faces.put(f.id, f);
        change(f, p);
        int feature = store(f, picture);
        return new JSONObject().put("face_id", f.id).put("face_feature_id", feature).put("oss_url", url(feature));
    }

    private static synchronized JSONObject modify(Map<String, String> p) throws JSONException {
        Face f = faces.get(num(p, "face_id"));
        if (f == null) {
            return null;
        }
        change(f, p);
        return describe(f);
    }

    private static void change(Face f, Map<String, String> p) {
        f.name = p.containsKey("face_name") ? p.get("face_name") : f.name;
        f.phone = p.containsKey("phone_number") ? p.get("phone_number") : f.phone;
        f.remark = p.containsKey("remark") ? p.get("remark") : f.remark;
        f.voice = p.containsKey("robot_voice") ? p.get("robot_voice") : f.voice;
        f.company = p.containsKey("company") ? p.get("company") : f.company;
        f.mail = p.containsKey("mail") ? p.get("mail") : f.mail;
    }

    private static synchronized JSONObject delete(Map<String, String> p) throws JSONException {
        Face f = faces.remove(num(p, "face_id"));
        if (f == null) {
            return null;
        }
        pictures.keySet().removeAll(f.features.keySet());
        return new JSONObject();
    }

    private static synchronized JSONObject addFeature(Map<String, String> p, byte[] picture) throws JSONException {
        Face f = faces.get(num(p, "face_id"));
        if (f == null || picture.length == 0) {
            return null;
        }
        int feature = store(f, picture);
        return new JSONObject().put("face_feature_id", feature).put("oss_url", url(feature));
    }

    private static synchronized JSONObject deleteFeature(Map<String, String> p) throws JSONException {
        Face f = faces.get(num(p, "face_id"));
        int feature = num(p, "face_feature_id");
        if (f == null || f.features.remove(feature) == null) {
            return null;
        }
        pictures.remove(feature);
        return new JSONObject();
    }

    private static int store(Face f, byte[] picture) {
        int id = store(picture);
        f.features.put(id, picture);
        return id;
    }

    /** Keeps the picture under a new id, which /face_picture/id serves. */
    private static int store(byte[] picture) {
        int id = nextId++;
        pictures.put(id, picture);
        return id;
    }

    private static String url(int feature) {
        return "http://" + ServerHost.address() + "/face_picture/" + feature;
    }

    private static void picture(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] picture;
        synchronized (FaceServer.class) {
            picture = pictures.get(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
        }
        if (picture == null) {
            CloudWeb.reply(ex, 404, "text/plain", new byte[0]);
        } else {
            CloudWeb.reply(ex, 200, "image/jpeg", picture);
        }
    }

    /**
     * The attendance of the company on the day (time "yyyy-MM-dd"): counts and the lists of each kind;
     * the absent are the company's people (all who ever clocked) not present that day.
     */
    private static synchronized JSONObject attendanceOfDay(Map<String, String> p) throws JSONException {
        int[] counts = new int[6];
        JSONArray[] lists = {null, new JSONArray(), new JSONArray(), new JSONArray(), new JSONArray(), null};
        Set<String> present = new LinkedHashSet<>();
        Set<String> staff = new LinkedHashSet<>();
        for (Record r : attendances) {
            if (r.company != num(p, "comp_id")) {
                continue;
            }
            staff.add(r.name);
            if (r.time.startsWith(p.get("time"))) {
                counts[r.status]++;
                if (r.status != 3) {
                    present.add(r.name);
                }
                if (lists[r.status] != null) {
                    lists[r.status].put(new JSONObject().put("name", r.name).put("time", r.time));
                }
            }
        }
        return new JSONObject().put("late_count", counts[1]).put("leave_early_count", counts[2])
                .put("lack_startwork", counts[3]).put("lack_endwork", counts[4])
                .put("manual_knuckling", counts[5]).put("absenteeism_comp", staff.size() - present.size())
                .put("attendance_count", present.size()).put("comp_count", staff.size())
                .put("late_list", lists[1]).put("leave_early_list", lists[2])
                .put("lack_startwork_list", lists[3]).put("lack_endwork_list", lists[4]);
    }

    private static List<Record> visitsOfDay(int company, String day) {
        List<Record> list = new ArrayList<>();
        for (Record r : visits) {
            if (r.company == company && r.time.startsWith(day)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The company's visits on the day: how many, how many known faces, how many received, and a page of them. */
    private static synchronized JSONObject visitsOfDay(Map<String, String> p) throws JSONException {
        Set<Integer> known = new LinkedHashSet<>();
        int received = 0;
        List<Record> day = visitsOfDay(num(p, "comp_id"), p.get("time"));
        for (Record r : day) {
            if (r.faceId != 0) {
                known.add(r.faceId);
            }
            received += r.status;
        }
        return new JSONObject().put("visits", day.size()).put("visits_face", known.size())
                .put("reception_num", received).put("vis_list", page(day, p));
    }

    /** A page of the company's visits on the day with their reception. */
    private static synchronized JSONObject receptions(Map<String, String> p) throws JSONException {
        List<Record> day = visitsOfDay(num(p, "comp_id"), p.get("time"));
        return new JSONObject().put("count", day.size()).put("vis_reception_list", page(day, p));
    }

    /** The page of the visits that the request's page and page_size name, each with its reception and the face's current name. */
    private static JSONArray page(List<Record> visits, Map<String, String> p) throws JSONException {
        int size = Math.max(1, num(p, "page_size"));
        int from = Math.max(0, num(p, "page") - 1) * size;
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(visits.size(), from + size); i++) {
            Record r = visits.get(i);
            Face face = faces.get(r.faceId);
            list.put(new JSONObject().put("vis_face_id", r.faceId).put("vis_face_name", face == null ? "" : face.name)
                    .put("reception_time", r.time).put("reception_status", r.status));
        }
        return list;
    }

    /** The app reports how a visit (its log id) was received. */
    private static synchronized JSONObject received(Map<String, String> p) throws JSONException {
        for (Record r : visits) {
            if (r.id == num(p, "detectlog_id")) {
                r.status = num(p, "reception_status");
                return new JSONObject();
            }
        }
        return null;
    }

    /** The parameters with the body's JSON object's values. */
    /** The company's visits by strangers (no known face). */
    private static synchronized List<Record> strangers(Map<String, String> p) {
        List<Record> list = new ArrayList<>();
        for (Record r : visits) {
            if (r.company == num(p, "comp_id") && r.faceId == 0) {
                list.add(0, r);
            }
        }
        return list;
    }

    private static synchronized JSONObject strangerPage(Map<String, String> p) throws JSONException {
        List<Record> list = strangers(p);
        int size = Math.max(1, num(p, "page_size"));
        int from = Math.max(0, num(p, "page") - 1) * size;
        JSONArray people = new JSONArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            Record r = list.get(i);
            JSONObject log = new JSONObject().put("detectlog_id", r.id).put("face_id", 0).put("feature_id", 0)
                    .put("face_type", 0).put("time", r.time).put("oss_url", url(r.picture));
            people.put(new JSONObject().put("detectlog", new JSONArray().put(log)));
        }
        return new JSONObject().put("count", list.size()).put("person_info", people);
    }

    /** The strangers of the visit logs become one new acquaintance of the company, named by the request, with the visits' pictures. */
    private static synchronized JSONObject acquaint(Map<String, String> p, JSONArray logs) throws JSONException {
        List<Record> seen = new ArrayList<>();
        for (Record r : visits) {
            for (int i = 0; i < logs.length(); i++) {
                if (r.id == logs.getInt(i) && r.faceId == 0) {
                    seen.add(r);
                }
            }
        }
        if (seen.isEmpty()) {
            return null;
        }
        Face f = new Face();
        f.id = nextId++;
        f.group = seen.get(0).company;
        f.created = seen.get(0).time;
        faces.put(f.id, f);
        change(f, p);
        for (Record r : seen) {
            r.faceId = f.id;
            f.features.put(r.picture, pictures.get(r.picture));
        }
        return new JSONObject().put("face_id", f.id);
    }

    private static Map<String, String> withBody(Map<String, String> p, byte[] body) throws Exception {
        JSONObject json = Calls.object(body);
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String k = keys.next();
            p.put(k, json.getString(k));
        }
        return p;
    }

    private static int num(Map<String, String> p, String key) {
        return Calls.num(p, key);
    }
}
