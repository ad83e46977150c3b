package com.veldevel.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for a robot, a device that can't be had here: a plain robot that carries out the
 * settings commands the server hands it (NetApi.onSendSettingCMD) on the settings it holds, and
 * answers each. It holds one JSON object per robot and command type (the sub-commands of one type,
 * an app's get, set, add, modify and delete, share it). A command's params, when a held list's
 * items share a key (beside "id") with them and they carry an "id":
 * - with "id" 0 are a new item, added to that list with the next id;
 * - with another id name an item of it: params that change one of the item's values change it,
 *   others delete it; an id that the list doesn't hold is refused.
 * Other params are settings, whose keys are kept (a query's empty params keep nothing).
 * The answer holds what the robot holds, the request's keys, "sub_cmd" when the command had one,
 * and "result": 0 when refused, else the "result" that these hold (an earlier command left it),
 * else 1.
 */
final class StandInRobot {

    private StandInRobot() {
    }

    /** Carries out the command on held (JSON by "uid:type") and returns the answer's JSON. */
    static String answer(Map<String, String> held, Settings settings) {
        String key = settings.uid + ":" + settings.type;
        JSONObject state = object(held.get(key));
        JSONObject request = object(settings.params);
        try {
            boolean done = carryOut(state, request);
            held.put(key, state.toString());
            JSONObject answer = new JSONObject(state.toString());
            for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                String k = keys.next();
                answer.put(k, request.get(k));
            }
            if (settings.subCmd != 0) {
                answer.put("sub_cmd", settings.subCmd);
            }
            if (!done || !answer.has("result")) {
                answer.put("result", done ? 1 : 0);
            }
            return answer.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Applies the request to the state; false when it is refused. */
    private static boolean carryOut(JSONObject state, JSONObject request) throws JSONException {
        if (request.has("id")) {
            int id = request.optInt("id");
            JSONArray first = null;
            for (Iterator<String> keys = state.keys(); keys.hasNext(); ) {
                JSONArray list = state.optJSONArray(keys.next());
                if (list == null || !sharesKey(list, request)) {
                    continue;
                }
                first = first == null ? list : first;
                for (int i = 0; id != 0 && i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null && item.optInt("id") == id) {
                        if (changes(item, request)) {
                            copyKeys(request, item);
                        } else {
                            list.remove(i);
                        }
                        return true;
                    }
                }
            }
            if (first != null) {
                if (id != 0) {
                    return false;
                }
                first.put(new JSONObject(request.toString()).put("id", nextId(first)));
                return true;
            }
        }
        copyKeys(request, state);
        return true;
    }

    /** True when the list's items are objects that hold one of the request's keys beside "id". */
    private static boolean sharesKey(JSONArray list, JSONObject request) {
        JSONObject first = list.optJSONObject(0);
        if (first == null) {
            return false;
        }
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String k = keys.next();
            if (!k.equals("id") && first.has(k)) {
                return true;
            }
        }
        return false;
    }

    /** True when the request gives one of the item's keys (beside "id") another value. */
    private static boolean changes(JSONObject item, JSONObject request) {
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String k = keys.next();
            if (!k.equals("id") && item.has(k) && !String.valueOf(item.opt(k)).equals(String.valueOf(request.opt(k)))) {
                return true;
            }
        }
        return false;
    }

    private static int nextId(JSONArray list) {
        int max = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            max = Math.max(max, item == null ? 0 : item.optInt("id"));
        }
        return max + 1;
    }

    private static void copyKeys(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String k = keys.next();
            to.put(k, from.get(k));
        }
    }

    /** The params as a JSON object; empty when there are none or they are not an object. */
    private static JSONObject object(String json) {
        try {
            return json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
