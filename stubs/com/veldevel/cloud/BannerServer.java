package com.veldevel.cloud;

/**
 * Stand-in for the banner server that the circle, life and app market pages ask for their ad
 * banners (part of the cloud stand-in, {@link CloudWeb}). Ads are not rebuilt: it answers each page
 * with no banner, in the form the page reads ("data" or "bannerList"), so the page keeps its own.
 */
final class BannerServer {

    private BannerServer() {
    }

    static void register() {
        CloudWeb.route("/qlink/interface/intelligent_circle.php", Calls.json((p, b) -> "{\"data\":[]}"));
        CloudWeb.route("/qlink/interface/intelligent_life.php", Calls.json((p, b) -> "{\"data\":[]}"));
        CloudWeb.route("/appmarket/sanbo_market_banner1.php", Calls.json((p, b) -> "{\"bannerList\":[]}"));
    }
}
