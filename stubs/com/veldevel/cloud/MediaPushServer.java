package com.veldevel.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.veldevel.net.CompanyBaseInfo;
import com.veldevel.net.CompanyMember;
import com.veldevel.net.NetApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the media push server (part of the cloud stand-in, {@link CloudWeb}): a token for a
 * signed-in account, its robots grouped by company (as the NetApi stand-in holds them), the
 * material it uploads, its pushes of a material to robots and their records. The kinds of material
 * come from mediapush.txt beside it. A robot takes each push at once (it is a plain stand-in).
 * Every answer carries "result_data"; a request with an unknown token gets "result_code" 401.
 */
final class MediaPushServer {
    /** the all-robots group's name, which the app knows */
    private static final String ALL = "\u5168\u90e8\u5206\u7ec4";
    private static final int ROBOT_ONLINE = 3;
    private static final int PUSHED = 7;
    private static final int ROBOT_PUSHED = 200;

    /** token to account */
    private static final Map<String, String> tokens = new HashMap<>();
    /** account to its materials and to its pushes */
    private static final Map<String, List<JSONObject>> materials = new HashMap<>();
    private static final Map<String, List<JSONObject>> pushes = new HashMap<>();
    private static int nextId = 1;

    private MediaPushServer() {
    }

    static void register() {
        CloudWeb.route("/api/v1/qlink/feature/file/upload", MediaPushServer::upload);
        String[][] calls = {{"admin/authorize/token", "token"}, {"robot/group", "groups"}, {"robot/page", "robots"},
                {"feature/type", "types"}, {"feature/type/page", "materials"}, {"feature/push", "push"},
                {"feature/push/log/page", "pushes"}, {"feature/push/log/detail", "detail"}};
        for (String[] call : calls) {
            CloudWeb.route("/api/v1/qlink/" + call[0], Calls.json((p, b) -> answer(call[1], p, b)));
        }
    }

    private static synchronized String answer(String call, Map<String, String> p, byte[] body) throws Exception {
        JSONObject request = Calls.object(body);
        JSONObject data = new JSONObject();
        if (call.equals("token")) {
            String account = request.optString("user_name");
            if (account.isEmpty()) {
                return "{\"result_code\":400}";
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, account);
            data.put("access_token", token).put("success", true).put("user_name", account);
            return new JSONObject().put("result_data", data).toString();
        }
        String account = tokens.get(request.optString("access_token"));
        if (account == null) {
            return "{\"result_code\":401}";
        }
        JSONObject answer = new JSONObject().put("success", true).put("qlink_id", request.optInt("qlink_id"));
        Map<CompanyBaseInfo, List<CompanyMember>> groups = NetApi.getInstance().companyRobots(account);
        if (call.equals("groups")) {
            JSONArray list = new JSONArray().put(new JSONObject().put("id", 0).put("name", ALL));
            for (CompanyBaseInfo company : groups.keySet()) {
                list.put(new JSONObject().put("id", company.getCompanyId()).put("name", company.getName()));
            }
            data.put("datas", list);
        } else if (call.equals("robots")) {
            Map<Integer, JSONObject> robots = new LinkedHashMap<>();
            for (Map.Entry<CompanyBaseInfo, List<CompanyMember>> e : groups.entrySet()) {
                for (CompanyMember m : e.getValue()) {
                    if (request.optInt("gid") == 0 || request.optInt("gid") == e.getKey().getCompanyId()) {
                        robots.put(m.getUid(), robot(m, account));
                    }
                }
            }
            page(data, new ArrayList<>(robots.values()), request);
        } else if (call.equals("types")) {
            JSONArray types = new JSONArray();
            for (String line : CloudWeb.data("mediapush.txt")) {
                String[] f = line.split("\\|");
                types.put(new JSONObject().put("type", Integer.parseInt(f[1])).put("name", f[2]));
            }
            data.put("types", types);
        } else if (call.equals("materials")) {
            List<JSONObject> chosen = new ArrayList<>();
            for (JSONObject m : list(materials, account)) {
                if (m.getInt("type") == request.optInt("type")) {
                    chosen.add(m);
                }
            }
            page(data, chosen, request);
        } else if (call.equals("push")) {
            JSONObject material = null;
            for (JSONObject m : list(materials, account)) {
                material = m.getInt("id") == request.optInt("id") ? m : material;
            }
            JSONArray dids = request.optJSONArray("dids");
            if (material == null || dids == null || dids.length() == 0) {
                return "{\"result_code\":404}";
            }
            String names = dids.join(",");
            JSONObject push = new JSONObject().put("id", nextId++).put("name", material.getString("name"))
                    .put("type", material.getInt("type")).put("dids", names).put("push_time", System.currentTimeMillis() / 1000)
                    .put("status", PUSHED).put("task_id", UUID.randomUUID().toString()).put("source", 1);
            list(pushes, account).add(0, push);
            data.put("task_id", push.getString("task_id"));
        } else if (call.equals("pushes")) {
            List<JSONObject> chosen = new ArrayList<>();
            String keyword = request.isNull("keyword") ? "" : request.getString("keyword");
            for (JSONObject push : list(pushes, account)) {
                if (push.getString("name").contains(keyword)) {
                    chosen.add(push);
                }
            }
            page(data, chosen, request);
        } else if (call.equals("detail")) {
            JSONArray robots = new JSONArray();
            for (JSONObject push : list(pushes, account)) {
                if (push.getString("task_id").equals(request.optString("task_id"))) {
                    for (String did : push.getString("dids").split(",")) {
                        robots.put(robot(member(groups, Integer.parseInt(did)), account)
                                .put("authority", true).put("status", ROBOT_PUSHED));
                    }
                }
            }
            data.put("datas", robots);
        } else {
            return "{\"result_code\":404}";
        }
        return answer.put("result_data", data).toString();
    }

    /** The robot of the account's companies, or one that none of them holds. */
    private static CompanyMember member(Map<CompanyBaseInfo, List<CompanyMember>> groups, int uid) {
        for (List<CompanyMember> robots : groups.values()) {
            for (CompanyMember m : robots) {
                if (m.getUid() == uid) {
                    return m;
                }
            }
        }
        CompanyMember m = new CompanyMember();
        m.setUid(uid);
        return m;
    }

    private static JSONObject robot(CompanyMember m, String owner) throws Exception {
        String devid = NetApi.getInstance().accountOf(m.getUid());
        String name = m.getName() == null ? devid : m.getName();
        return new JSONObject().put("name", name).put("online", ROBOT_ONLINE).put("remark", "").put("owner", owner)
                .put("devid", devid).put("did", m.getUid()).put("devtype", "");
    }

    private static List<JSONObject> list(Map<String, List<JSONObject>> lists, String account) {
        return lists.computeIfAbsent(account, k -> new ArrayList<>());
    }

    /** The request's page of the items, with the count of all of them ("total"). */
    private static void page(JSONObject data, List<JSONObject> items, JSONObject request) throws Exception {
        int size = Math.max(1, request.optInt("page_size", 20));
        int index = Math.max(1, request.optInt("page_index", 1));
        JSONArray page = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(items.size(), index * size); i++) {
            page.put(items.get(i));
        }
        data.put("page_size", size).put("page_index", index).put("total", items.size()).put("datas", page);
    }

    /** The kind of material of an upload's file type: 6 a picture (14), else a video (4). */
    private static int kind(int fileType) {
        return fileType == 6 ? 14 : 4;
    }

    /** A multipart upload of one material (its kind in "type") by the token's account. */
    private static void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(CloudWeb.body(ex), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        int fileSize = 0;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (name.group(3) != null) {
                fileName = new String(name.group(3).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                fileSize = content.length();
            } else {
                fields.put(name.group(1), content);
            }
        }
        String answer;
        synchronized (MediaPushServer.class) {
            String account = tokens.get(fields.get("access_token"));
            if (account == null || fileName == null) {
                answer = "{\"result_code\":401}";
            } else {
                try {
                    list(materials, account).add(0, new JSONObject().put("id", nextId++).put("type", kind(Calls.num(fields, "type")))
                            .put("name", fileName).put("file_size", fileSize).put("create_time", System.currentTimeMillis() / 1000));
                } catch (org.json.JSONException e) {
                    throw new IOException(e);
                }
                answer = "{\"success\":true}";
            }
        }
        CloudWeb.json(ex, answer);
    }
}
