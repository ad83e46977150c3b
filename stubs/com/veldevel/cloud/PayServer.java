package com.veldevel.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.veldevel.sanlink.util.ServerHost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the pay server and WeChat Pay behind it (part of the cloud stand-in,
 * {@link CloudWeb}), billing services that are not rebuilt: it sells the rental packages of
 * pay.txt (and the courses of courseware.txt by their goods id), opens orders and lists them, but
 * a payment never succeeds: every order stays unpaid, WeChat's own order is refused, and each
 * robot's status is one that can be paid for (flag 2) with no paid period. It also tells a caller
 * its address, as the address lookup that WeChat's order asks for does.
 */
final class PayServer {
    private static final int PAYABLE = 2;

    private static final List<JSONObject> orders = new ArrayList<>();
    private static int nextOrder = 1;

    private PayServer() {
    }

    static void register() {
        CloudWeb.route("/api/device/status", Calls.json((p, b) -> status(p)));
        CloudWeb.route("/api/package/list", Calls.json((p, b) -> packages()));
        CloudWeb.route("/api/order/create", Calls.json((p, b) -> create(p)));
        CloudWeb.route("/api/order/query", Calls.json((p, b) -> query(p)));
        CloudWeb.route("/api/order/list", Calls.json((p, b) -> list(p)));
        CloudWeb.route("/pay/", PayServer::wechat);
        CloudWeb.route("/cityjson", ex -> CloudWeb.reply(ex, 200, "application/javascript", ("var returnCitySN = {\"cip\": \""
                + ex.getRemoteAddress().getAddress().getHostAddress() + "\"};").getBytes(StandardCharsets.UTF_8)));
    }

    private static String status(Map<String, String> p) throws Exception {
        JSONArray dids = new JSONArray(p.get("did"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < dids.length(); i++) {
            data.put(new JSONObject().put("did", dids.getInt(i)).put("flag", PAYABLE).put("start", "").put("end", ""));
        }
        return new JSONObject().put("rc", 1).put("data", data).toString();
    }

    private static String packages() throws Exception {
        JSONArray list = new JSONArray();
        for (String line : CloudWeb.data("pay.txt")) {
            String[] f = line.split("\\|");
            list.put(new JSONObject().put("id", Integer.parseInt(f[1])).put("name", f[2]).put("payment", Integer.parseInt(f[3])));
        }
        return list.toString();
    }

    /** The name of the goods: a package of pay.txt or a course of courseware.txt; null when there is none. */
    private static String goods(int id) throws Exception {
        for (String line : CloudWeb.data("pay.txt")) {
            String[] f = line.split("\\|");
            if (Integer.parseInt(f[1]) == id) {
                return f[2];
            }
        }
        for (String line : CloudWeb.data("courseware.txt")) {
            String[] f = line.split("\\|");
            if (f[0].equals("course") && Integer.parseInt(f[1]) == id) {
                return f[3];
            }
        }
        return null;
    }

    private static String error(String message) throws Exception {
        return new JSONObject().put("errcode", 1).put("errmsg", message).put("errmsg_en", message).toString();
    }

    private static synchronized String create(Map<String, String> p) throws Exception {
        JSONArray goods = new JSONArray(p.get("goods_list"));
        JSONArray dids = new JSONArray(p.get("did"));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < goods.length(); i++) {
            JSONObject item = goods.getJSONObject(i);
            String name = goods(item.getInt("goods_id"));
            if (name == null) {
                return error("No such goods");
            }
            names.append(names.length() == 0 ? "" : ", ").append(name).append(" x").append(item.getInt("goods_num"));
        }
        String sn = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format(Locale.US, "%04d", nextOrder++);
        String devid = p.get("devid") == null ? "" : p.get("devid");
        orders.add(new JSONObject().put("order_sn", sn).put("uid", Calls.num(p, "uid")).put("devid", devid.split("_")[0])
                .put("did", dids.length() == 0 ? 0 : dids.getInt(0)).put("buy_goods", names.toString())
                .put("buy_goods_en", names.toString()).put("order_amount", Calls.num(p, "order_amount"))
                .put("order_status", 0).put("pay_status", 0).put("pay_name", "").put("pay_time", 0).put("end", ""));
        return new JSONObject().put("errcode", 0).put("order_sn", sn)
                .put("wechat_trade_url", "http://" + ServerHost.address() + "/pay/trade?order_sn=" + sn).toString();
    }

    private static synchronized JSONObject order(String sn) throws Exception {
        for (JSONObject order : orders) {
            if (order.getString("order_sn").equals(sn)) {
                return order;
            }
        }
        return null;
    }

    private static synchronized String query(Map<String, String> p) throws Exception {
        JSONObject order = order(p.get("order_sn"));
        if (order == null) {
            return error("No such order");
        }
        return new JSONObject().put("errcode", 0).put("order_list", new JSONArray().put(order)).toString();
    }

    private static synchronized String list(Map<String, String> p) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject order : orders) {
            if (order.getInt("uid") == Calls.num(p, "uid")) {
                data.put(order);
            }
        }
        return new JSONObject().put("errcode", 0).put("data", data).toString();
    }

    /** WeChat Pay's pages and calls: none of them pays. */
    private static void wechat(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        CloudWeb.body(ex);
        // WeChat Pay itself checks these XML calls, signs its answers and answers a valid unified
        // order with return_code SUCCESS and a prepay_id. This stub reads the request body but
        // ignores it. It answers every unified order with FAIL and every close with SUCCESS, and
        // it gives no result_code and no signature.
        if (path.equals("/pay/unifiedorder") || path.equals("/pay/closeorder")) {
            boolean close = path.equals("/pay/closeorder");
            String xml = "<xml><return_code>" + (close ? "SUCCESS" : "FAIL") + "</return_code><return_msg>"
                    + (close ? "OK" : "WeChat Pay can't be reached here") + "</return_msg></xml>";
            CloudWeb.reply(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<html><body><p>WeChat Pay can't be reached here: the order stays unpaid.</p></body></html>";
        CloudWeb.reply(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
