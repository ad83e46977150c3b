package com.veldevel.sanlink.util;

/**
 * The host of the app's web, media and statistics servers is a setting (system property
 * sanlink.server.host), pointed at this machine: the fixed addresses the code names are kept in
 * the code but no run calls them.
 */
public final class ServerHost {
    public static final String HOST = System.getProperty("sanlink.server.host", "127.0.0.1");

    private ServerHost() {
    }

    /** The address with its IPv4 host (a fixed server address) replaced by the setting's host. */
    public static String of(String address) {
        return address.replaceFirst("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}", HOST);
    }
}
