package com.veldevel.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.veldevel.sanlink.util.ServerHost;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the discover server: the topics (videos the maker's staff publish) of the data file
 * discover.txt, listed a page at a time (getTopicList), a topic's video address (getTopicUrl, which
 * counts a read) and likes (actionTopic, action up or down); reads and likes are kept in memory.
 * Answers {"rc":0,"data":...}, rc 1 for an unknown topic or action.
 */
public final class DiscoverServer {
    private static final Map<Integer, Integer> reads = new HashMap<>();
    private static final Map<Integer, Integer> likes = new HashMap<>();

    private DiscoverServer() {
    }

    static void register() {
        // the server's path for the public channel, and for the test and development ones
        CloudWeb.route("/index/discover/", DiscoverServer::handle);
        CloudWeb.route("/discover/", DiscoverServer::handle);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = CloudWeb.params(exchange);
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        List<String> topics = CloudWeb.data("discover.txt");
        JsonObject answer = new JsonObject();
        answer.addProperty("rc", 0);
        if (call.equals("getTopicList")) {
            int page = Math.max(1, parse(params.get("page"), 1));
            int size = Math.max(1, parse(params.get("pagesize"), 10));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * size; i < topics.size() && i < page * size; i++) {
                data.add(topic(topics.get(i).split("\t")));
            }
            answer.add("data", data);
        } else {
            String[] topic = find(topics, parse(params.get("topic_id"), 0));
            int id = topic == null ? 0 : Integer.parseInt(topic[0]);
            String action = params.get("action");
            if (topic != null && call.equals("getTopicUrl")) {
                reads.put(id, reads.getOrDefault(id, 0) + 1);
                answer.addProperty("data", "http://" + ServerHost.address() + topic[8]);
            } else if (topic != null && call.equals("actionTopic") && ("up".equals(action) || "down".equals(action))) {
                likes.put(id, Math.max(0, likes.getOrDefault(id, 0) + ("up".equals(action) ? 1 : -1)));
                answer.addProperty("data", likes.get(id));
            } else {
                answer.addProperty("rc", 1);
            }
        }
        CloudWeb.json(exchange, answer.toString());
    }

    /** A line: id, type, create time, seconds, size, author, title, description, video path. */
    private static JsonObject topic(String[] f) {
        int id = Integer.parseInt(f[0]);
        JsonObject topic = new JsonObject();
        topic.addProperty("id", id);
        topic.addProperty("type", f[1]);
        topic.addProperty("create_time", f[2]);
        topic.addProperty("update_time", f[2]);
        topic.addProperty("topic_sec", f[3]);
        topic.addProperty("topic_size", f[4]);
        topic.addProperty("author", f[5]);
        topic.addProperty("topic", f[6]);
        topic.addProperty("desc", f[7]);
        topic.addProperty("read_num", String.valueOf(reads.getOrDefault(id, 0)));
        topic.addProperty("support_num", String.valueOf(likes.getOrDefault(id, 0)));
        return topic;
    }

    private static String[] find(List<String> topics, int id) {
        for (String line : topics) {
            String[] f = line.split("\t");
            if (Integer.parseInt(f[0]) == id) {
                return f;
            }
        }
        return null;
    }

    private static int parse(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
