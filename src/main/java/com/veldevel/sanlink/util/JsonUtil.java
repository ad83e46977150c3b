package com.veldevel.sanlink.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.veldevel.sanlink.app.main.message.chat.DuerMsg;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the JSON payloads of robot replies and call invitations. */
public class JsonUtil {

    private static final JsonUtil INSTANCE = new JsonUtil();

    private final Gson mGson = new Gson();

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    /** The robot's Duer reply in the JSON, null when it is not one. */
    public DuerMsg getDuer(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            DuerMsg msg = mGson.fromJson(json, DuerMsg.class);
            return msg == null || msg.getResult() == null ? null : msg;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The video server of a call invitation, "host:port", from its "p2p_server_address" and
     * "p2p_server_port" (the host alone when it has no port); "" when the JSON has none.
     */
    public static String jsonP2PServerIP(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String host = object.optString("p2p_server_address");
            int port = object.optInt("p2p_server_port");
            if (TextUtils.isEmpty(host)) {
                return "";
            }
            return port > 0 ? host + ":" + port : host;
        } catch (JSONException e) {
            return "";
        }
    }
}
