package com.veldevel.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the close-account server: the reasons a user may give (the data file
 * closeaccount.txt) as {"data":[{"id","englishReason"}]}, and the history of closed accounts, to
 * which a JSON body {"account","uid","imei","deleteReason" (64 flags of 0 or 1),"otherReason"} is
 * added (400 for any other body).
 */
public final class CloseAccountServer {
    private static final List<JsonObject> history = new ArrayList<>();

    private CloseAccountServer() {
    }

    static void register() {
        CloudWeb.route("/api/v1/ct/upload/obtainDelReason", CloseAccountServer::reasons);
        CloudWeb.route("/api/v1/ct/upload/addAccountDelHistory", CloseAccountServer::addHistory);
    }

    private static void reasons(HttpExchange exchange) throws IOException {
        JsonArray data = new JsonArray();
        for (String line : CloudWeb.data("closeaccount.txt")) {
            String[] f = line.split("\t");
            JsonObject reason = new JsonObject();
            reason.addProperty("id", Integer.parseInt(f[0]));
            reason.addProperty("englishReason", f[1]);
            data.add(reason);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", data);
        CloudWeb.json(exchange, answer.toString());
    }

    private static void addHistory(HttpExchange exchange) throws IOException {
        JsonObject entry;
        try {
            entry = JsonParser.parseString(new String(CloudWeb.body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!entry.get("deleteReason").getAsString().matches("[01]{64}") || entry.get("account").getAsString().isEmpty()) {
                entry = null;
            }
        } catch (RuntimeException e) {
            entry = null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", entry == null ? 1 : 0);
        if (entry == null) {
            CloudWeb.reply(exchange, 400, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        entry.addProperty("time", System.currentTimeMillis() / 1000);
        synchronized (history) {
            history.add(entry);
        }
        CloudWeb.json(exchange, answer.toString());
    }
}
