package com.veldevel.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the statistics server: an upload is a JSON body {"uid","type","data":[records]};
 * the records are kept in memory with the uid and type and the answer is {"success":true}, or
 * false for a body without them.
 */
public final class StatisticsServer {
    private static final List<JsonObject> records = new ArrayList<>();

    private StatisticsServer() {
    }

    static void register() {
        CloudWeb.route("/api/v1/qlink/upload", StatisticsServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        boolean success = false;
        try {
            JsonObject upload = JsonParser.parseString(new String(CloudWeb.body(exchange), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            JsonArray data = upload.getAsJsonArray("data");
            int uid = upload.get("uid").getAsInt();
            int type = upload.get("type").getAsInt();
            synchronized (records) {
                for (JsonElement record : data) {
                    JsonObject kept = record.getAsJsonObject().deepCopy();
                    kept.addProperty("uid", uid);
                    kept.addProperty("type", type);
                    records.add(kept);
                }
            }
            success = true;
        } catch (RuntimeException e) {
            // not an upload: answered as failed
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        CloudWeb.json(exchange, answer.toString());
    }
}
