package com.veldevel.sanlink.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's web, media and statistics servers are reached at one address that the settings give
 * (system properties sanlink.server.host and sanlink.server.port), pointed at this machine: the
 * server addresses the code names are kept in the code but no run calls them.
 */
public final class ServerHost {
    public static final String HOST = System.getProperty("sanlink.server.host", "127.0.0.1");
    /** The port; when the setting leaves it open, a free port of this machine. */
    public static final int PORT = Integer.getInteger("sanlink.server.port", freePort());

    private static final Pattern SERVER = Pattern.compile("^(https?://)?[^/:?%]+(:\\d+)?");

    private ServerHost() {
    }

    /** The setting's host and port, as "host:port". */
    public static String address() {
        return HOST + ":" + PORT;
    }

    /** The address with its server (named or IPv4 host, and port) replaced by the setting's. */
    public static String of(String address) {
        Matcher m = SERVER.matcher(address);
        if (!m.find()) {
            return address;
        }
        return (m.group(1) == null ? "" : "http://") + address() + address.substring(m.end());
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            return 8080;
        }
    }
}
