package com.veldevel.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the retail server (part of the cloud stand-in, {@link CloudWeb}): the goods, shop
 * services and logos that the app makes, and which of them (and which theme) each robot (its
 * account) shows. Parameters come in the query or a JSON body; a value that is JSON is kept as what
 * it holds ({"good_img":[...]} as the list good_img). Answers are {"code":200,...}, or 404 with a
 * "msg" for what is not held.
 */
final class RetailServer {
    /** kind to id to record */
    private static final Map<String, Map<Integer, JSONObject>> records = new HashMap<>();
    /** kind and robot account to the ids bound to it */
    private static final Map<String, Set<Integer>> binds = new HashMap<>();
    private static int nextId = 1;

    private RetailServer() {
    }

    static void register() {
        CloudWeb.route("/retailsys/public/operate_goods_info", records("goods", "good_id", "goods_id"));
        CloudWeb.route("/retailsys/public/operate_retail_service", records("service", "service_id", "service_id"));
        CloudWeb.route("/retailsys/public/operate_logo_img", records("logo", "logo_id", "logo_id"));
        CloudWeb.route("/retailsys/public/operate_goods_bind", binds("goods", "bind_goods_id"));
        CloudWeb.route("/retailsys/public/operate_retail_service_bind", binds("service", "bind_service_id"));
        CloudWeb.route("/retailsys/public/operate_logo_bind", binds("logo", "bind_logo_id"));
        CloudWeb.route("/retailsys/public/operate_theme_bind", binds("theme", "bind_theme_id"));
    }

    /** The query's parameters with the JSON body's, each JSON value read as what it holds. */
    private static JSONObject request(Map<String, String> params, byte[] body) throws Exception {
        JSONObject request = Calls.object(new String(body, "UTF-8").trim().startsWith("{") ? body : new byte[0]);
        for (Map.Entry<String, String> e : params.entrySet()) {
            request.put(e.getKey(), e.getValue());
        }
        JSONObject read = new JSONObject();
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String k = keys.next();
            Object value = request.get(k);
            String text = String.valueOf(value).trim();
            if (text.startsWith("{")) {
                JSONObject wrapped = new JSONObject(text);
                String inner = wrapped.keys().hasNext() ? wrapped.keys().next() : k;
                read.put(inner, wrapped.opt(inner));
            } else if (text.startsWith("[")) {
                read.put(k, new JSONArray(text));
            } else {
                read.put(k, value);
            }
        }
        return read;
    }

    private static List<Integer> ids(JSONObject request, String key) {
        List<Integer> ids = new ArrayList<>();
        JSONArray list = request.optJSONArray(key);
        for (int i = 0; list != null && i < list.length(); i++) {
            ids.add(list.optInt(i));
        }
        if (list == null && request.optInt(key) != 0) {
            ids.add(request.optInt(key));
        }
        return ids;
    }

    private static String done(Object data) throws Exception {
        JSONObject answer = new JSONObject().put("code", 200).put("msg", "");
        return (data == null ? answer : answer.put("data", data)).toString();
    }

    private static String missing() throws Exception {
        return new JSONObject().put("code", 404).put("msg", "Not found").toString();
    }

    /** Adds (answering its new id), modifies, shelves or deletes records of the kind. */
    private static com.sun.net.httpserver.HttpHandler records(String kind, String idKey, String idsKey) {
        return Calls.json((p, b) -> {
            synchronized (RetailServer.class) {
                JSONObject request = request(p, b);
                Map<Integer, JSONObject> held = records.computeIfAbsent(kind, k -> new LinkedHashMap<>());
                String action = request.optString("action");
                if (action.equals("add")) {
                    JSONObject record = new JSONObject(request.toString()).put("id", nextId++).put("state", 0);
                    record.remove("action");
                    held.put(record.getInt("id"), record);
                    return done(new JSONObject().put("new_id", record.getInt("id")));
                }
                List<Integer> ids = ids(request, action.equals("delete") ? idsKey : idKey);
                if (ids.isEmpty() || !held.keySet().containsAll(ids)) {
                    return missing();
                }
                for (int id : ids) {
                    if (action.equals("delete")) {
                        held.remove(id);
                    } else {
                        JSONObject record = held.get(id);
                        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                            String k = keys.next();
                            if (!k.equals("action") && !k.equals(idKey)) {
                                record.put(k, request.get(k));
                            }
                        }
                    }
                }
                return done(null);
            }
        });
    }

    /** Gets, binds, unbinds or copies to other robots what a robot shows of the kind. */
    private static com.sun.net.httpserver.HttpHandler binds(String kind, String idsKey) {
        return Calls.json((p, b) -> {
            synchronized (RetailServer.class) {
                JSONObject request = request(p, b);
                String robot = request.optString("cons_content");
                Set<Integer> bound = binds.computeIfAbsent(kind + ":" + robot, k -> new LinkedHashSet<>());
                Map<Integer, JSONObject> held = records.computeIfAbsent(kind, k -> new LinkedHashMap<>());
                if (!kind.equals("theme")) {
                    bound.retainAll(held.keySet());
                }
                switch (request.optString("action")) {
                    case "get":
                        JSONArray data = new JSONArray();
                        for (int id : bound) {
                            data.put(kind.equals("theme") ? new JSONObject().put("id", 1).put("theme_id", id) : held.get(id));
                        }
                        return done(data);
                    case "modify":
                        bound.clear();
                        // fall through: the new binding replaces the old one
                    case "add":
                        List<Integer> ids = ids(request, idsKey);
                        if (!kind.equals("theme") && !held.keySet().containsAll(ids)) {
                            return missing();
                        }
                        bound.addAll(ids);
                        return done(null);
                    case "delete":
                        bound.removeAll(ids(request, idsKey));
                        return done(null);
                    case "syn_data":
                        JSONArray robots = request.optJSONArray("robots");
                        for (int i = 0; robots != null && i < robots.length(); i++) {
                            binds.put(kind + ":" + robots.getString(i), new LinkedHashSet<>(bound));
                        }
                        return done(null);
                    default:
                        return missing();
                }
            }
        });
    }
}
