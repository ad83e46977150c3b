package com.veldevel.cloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud's file store: the app PUTs a file's bytes to the upload address that the
 * SDK handed out (/upload/REQ_ID); the SDK's upload finish stores them under a file id
 * ({@link #keep}), and the download address /download/FILE_ID serves them, as a GET at the upload
 * address does (which the app keeps as the address of a product's pictures).
 */
public final class FileStore {
    private static final Map<String, byte[]> uploaded = new HashMap<>();
    private static final Map<Long, byte[]> files = new HashMap<>();

    private FileStore() {
    }

    static void register() {
        CloudWeb.route("/upload/", FileStore::upload);
        CloudWeb.route("/download/", FileStore::download);
    }

    private static void upload(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] file;
            synchronized (FileStore.class) {
                file = uploaded.get(tail(exchange));
            }
            serve(exchange, file);
            return;
        }
        if (!"PUT".equals(exchange.getRequestMethod())) {
            CloudWeb.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        byte[] body = CloudWeb.body(exchange);
        synchronized (FileStore.class) {
            uploaded.put(tail(exchange), body);
        }
        CloudWeb.reply(exchange, 200, "text/plain", new byte[0]);
    }

    private static void download(HttpExchange exchange) throws IOException {
        byte[] file;
        synchronized (FileStore.class) {
            file = files.get(Long.parseLong(tail(exchange)));
        }
        serve(exchange, file);
    }

    private static void serve(HttpExchange exchange, byte[] file) throws IOException {
        if (file == null) {
            CloudWeb.reply(exchange, 404, "text/plain", new byte[0]);
        } else {
            CloudWeb.reply(exchange, 200, "application/octet-stream", file);
        }
    }

    private static String tail(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Stores what was uploaded for the request under the file id; false when nothing was. */
    public static synchronized boolean keep(String reqId, long fileId) {
        byte[] file = uploaded.get(reqId);
        if (file == null) {
            return false;
        }
        files.put(fileId, file);
        return true;
    }
}
