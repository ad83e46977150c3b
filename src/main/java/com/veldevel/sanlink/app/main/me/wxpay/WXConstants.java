package com.veldevel.sanlink.app.main.me.wxpay;

import com.veldevel.sanlink.util.ServerHost;

/**
 * WeChat Pay settings and the pay server's addresses. The pay server and WeChat Pay are billing
 * services that are not rebuilt: the addresses point at the cloud stand-in (the ServerHost
 * setting), where an order never comes back paid. The app id, merchant id and keys are not
 * known and stay empty.
 */
public class WXConstants {
    public static String APP_ID = "";
    public static String MCH_ID = "";
    public static final String APPKEY = "";
    public static final String APP_KEY = "";

    public static final String BASE_PAY_URL_ONLINE = ServerHost.of("http://127.0.0.1:8280");
    public static final String BASE_PAY_URL_TEST = ServerHost.of("http://127.0.0.1:8281");

    public static final String OPEN_QHCLOUD_ORDER = "/api/order/create";
    public static final String QUERY_SINGLE_ORDER = "/api/order/query";
    public static final String QUERY_ALL_ORDER = "/api/order/list";
    public static final String QUERY_DEV_STATUS = "/api/device/status";
    public static final String QUERY_PACKAGE = BASE_PAY_URL_ONLINE + "/api/package/list";
    public static final String QUERY_PAY_CHECK = BASE_PAY_URL_ONLINE + "/pay/check?order_sn=";

    public static final String ORDER_URL = BASE_PAY_URL_ONLINE + "/pay/unifiedorder";
    public static final String CLOSE_ORDER = BASE_PAY_URL_ONLINE + "/pay/closeorder";
}
