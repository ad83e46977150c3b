package com.veldevel.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.veldevel.sanlink.util.ServerHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the update server: the releases the maker has published, from the data file
 * releases.txt, for the asked system and app type, newest version first, as {"recordList":[...]}
 * (version, describ in the asked language, apk address).
 */
public final class UpdateServer {

    private UpdateServer() {
    }

    static void register() {
        CloudWeb.route("/Interface/qlink_update_record.php", UpdateServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = CloudWeb.params(exchange);
        List<String[]> releases = new ArrayList<>();
        for (String line : CloudWeb.data("releases.txt")) {
            String[] f = line.split("\t");
            if (f[0].equalsIgnoreCase(params.get("system")) && f[1].equals(params.get("type"))) {
                releases.add(f);
            }
        }
        releases.sort((a, b) -> compare(b[2], a[2]));
        JsonArray list = new JsonArray();
        for (String[] f : releases) {
            JsonObject release = new JsonObject();
            release.addProperty("version", f[2]);
            release.addProperty("apk", "http://" + ServerHost.address() + f[3]);
            release.addProperty("describ", "zh".equals(params.get("lang")) ? f[5] : f[4]);
            list.add(release);
        }
        JsonObject answer = new JsonObject();
        answer.add("recordList", list);
        CloudWeb.json(exchange, answer.toString());
    }

    /** Compares dotted versions part by part as numbers. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
