package com.veldevel.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.veldevel.sanlink.util.ServerHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cloud's web servers (file store, face, discover, courseware, media push, pay,
 * update, retail, statistics, forum ...), which can't be had here: one HTTP server at the address
 * that the settings give (util/ServerHost), started when the app's SDK connects to the cloud
 * (NetApi.initLib). Each server is a handler of this folder for the paths it serves; state is kept
 * in memory and each answer is computed from the requests. Content that only the maker's staff
 * would author comes from a data file per server beside it (read by {@link #data}).
 */
public final class CloudWeb {
    private static HttpServer server;

    private CloudWeb() {
    }

    /** Starts the servers once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(ServerHost.HOST, ServerHost.PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("the cloud stand-in can't listen at " + ServerHost.address(), e);
        }
        server.setExecutor(Executors.newCachedThreadPool());
        // each server's paths
        FileStore.register();
        DiscoverServer.register();
        UpdateServer.register();
        StatisticsServer.register();
        CloseAccountServer.register();
        FaceServer.register();
        RedDotServer.register();
        CoursewareServer.register();
        MediaPushServer.register();
        PayServer.register();
        SemanticServer.register();
        RetailServer.register();
        BannerServer.register();
        ForumServer.register();
        PageServer.register();
        server.start();
    }

    /** Serves the paths under the prefix with the handler; its errors answer 500. */
    static void route(String prefix, HttpHandler handler) {
        server.createContext(prefix, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    /** The request's parameters: the query's and, for a form body, the body's. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(exchange), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void json(HttpExchange exchange, String json) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The lines of a data file beside this class (stubs/com/veldevel/cloud/NAME), '#' lines left out. */
    static List<String> data(String name) throws IOException {
        List<String> lines = new ArrayList<>();
        try (InputStream in = CloudWeb.class.getResourceAsStream(name)) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }
}
