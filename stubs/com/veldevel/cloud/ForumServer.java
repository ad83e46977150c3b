package com.veldevel.cloud;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.veldevel.net.NetApi;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the forum server (part of the cloud stand-in, {@link CloudWeb}). Its sign-in
 * (/index/bbs/login?login_id=account&login_pwd=the password's MD5) checks both against the account
 * that NetApi keeps and answers {"account","token"} with a new token (403 for a wrong account or
 * password); its page (/, the forum's address, to which the app adds the account and token it got)
 * is a small HTML page showing the account that the token signed in (403 for an unknown token). The
 * root without a forum token is the shop's page, which the mall opens ({@link PageServer#shop}).
 */
final class ForumServer {
    /** the accounts signed in, by their tokens */
    private static final Map<String, String> signedIn = new HashMap<>();

    private ForumServer() {
    }

    static void register() {
        CloudWeb.route("/index/bbs/login", ForumServer::login);
        CloudWeb.route("/", ForumServer::page);
    }

    private static void login(HttpExchange exchange) throws IOException {
        Map<String, String> p = CloudWeb.params(exchange);
        String account = NetApi.getInstance().accountWithPasswordMd5(p.get("login_id"), p.get("login_pwd"));
        if (account == null) {
            CloudWeb.reply(exchange, 403, "text/plain", "wrong account or password".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (signedIn) {
            signedIn.put(token, account);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("account", account);
        answer.addProperty("token", token);
        CloudWeb.json(exchange, answer.toString());
    }

    private static void page(HttpExchange exchange) throws IOException {
        // "/" is the server's fallback: any path that no server serves
        if (!"/".equals(exchange.getRequestURI().getPath())) {
            CloudWeb.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> p = CloudWeb.params(exchange);
        if (!p.containsKey("thirdparty_login_token")) {
            PageServer.shop(exchange);
            return;
        }
        String account;
        synchronized (signedIn) {
            account = signedIn.get(p.get("thirdparty_login_token"));
        }
        if (account == null) {
            CloudWeb.reply(exchange, 403, "text/html; charset=utf-8",
                    "<html><body><p>Please sign in.</p></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        CloudWeb.reply(exchange, 200, "text/html; charset=utf-8", ("<html><head><title>Forum</title></head><body>"
                + "<h1>Forum</h1><p>Signed in as " + account + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
