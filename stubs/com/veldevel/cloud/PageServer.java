package com.veldevel.cloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the cloud's pages that the maker's staff author, from the data file pages.txt: the
 * help centre (/index/helpcenter/index?type=PRODUCT, and the test and development channels' path),
 * a page of the help rows for that product type (all of them when the request names none; 404 for
 * a type with no rows), the shop's page (the root, which the mall opens and which sends no forum
 * token; ForumServer hands it over), a page of the shop's goods, and the investment page
 * (/zs/index.html on the file host, which the Me tab opens), a page of its rows.
 */
final class PageServer {

    private PageServer() {
    }

    static void register() {
        // the server's path for the public channel, and for the test and development ones
        CloudWeb.route("/index/helpcenter/", PageServer::help);
        CloudWeb.route("/cloud/public/index/helpcenter/", PageServer::help);
        CloudWeb.route("/zs/index.html", PageServer::investment);
    }

    private static void help(HttpExchange exchange) throws IOException {
        String type = CloudWeb.params(exchange).get("type");
        String rows = rows("help", type);
        if (rows.isEmpty()) {
            CloudWeb.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        page(exchange, "Help center", rows);
    }

    /** The shop's page: its goods. */
    static void shop(HttpExchange exchange) throws IOException {
        page(exchange, "Shop", rows("shop", null));
    }

    /** The investment page: investing in and partnering with the maker's robots. */
    private static void investment(HttpExchange exchange) throws IOException {
        page(exchange, "Investment", rows("investment", null));
    }

    /** The rows of the page (for the product type, or all when it is null) as headings and texts. */
    private static String rows(String page, String type) throws IOException {
        StringBuilder html = new StringBuilder();
        for (String line : CloudWeb.data("pages.txt")) {
            String[] f = line.split("\t");
            if (f[0].equals(page) && (type == null || f[1].equals(type))) {
                html.append("<h2>").append(f[2]).append("</h2><p>").append(f[3]).append("</p>");
            }
        }
        return html.toString();
    }

    private static void page(HttpExchange exchange, String title, String rows) throws IOException {
        CloudWeb.reply(exchange, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + rows + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
