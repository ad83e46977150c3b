/*
 * Sends HTTP GET and POST requests over HttpURLConnection and reports each outcome as an
 * HttpResponse rather than as a checked exception. doGet and doPost follow the same path.
 * openConnection picks a direct or proxied connection, initSsl installs a fresh SSLContext on
 * HTTPS connections, and applyConfig copies headers and timeouts from the RequestConfig. The body
 * is then read with readStream and decoded with CHARSET, and fillResponse copies the status and
 * two headers. Failures map to fixed numeric codes, with messages from the strings table that the
 * static initializer decodes once. The static sslFallbackUsed flag is shared by both request
 * methods.
 */
package cn.jiguang.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.jiguang.e.Logger;
import cn.jiguang.util.StringUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

public class HttpRequester {
    /**
     * Built last in the static initializer from the pattern in slot 31, with an English locale so
     * that month and day names do not follow the device language.
     */
    private static final SimpleDateFormat dateFormat;
    /**
     * Public and mutable; while it is false, neither request method retries a failed handshake on
     * a rewritten URL.
     */
    public static boolean allowSslFallback = false;
    /**
     * Host of the HTTP proxy that openConnection uses on port 80; it is the first string decoded
     * by the static initializer.
     */
    public static final String proxyHost;
    /**
     * Charset name used to decode response bodies and to URL-encode query values; it is the second
     * decoded string.
     */
    public static final String CHARSET;
    /**
     * Messages, log tags and constants addressed by index; slots 0 to 31 are filled in decode
     * order after the proxy host and charset.
     */
    private static final String[] strings;

    /**
     * Replaced on each initSsl call and read by the caller right afterwards; if getInstance fails,
     * it keeps whatever value it had before.
     */
    private static SSLContext sslContext;
    /**
     * Set by the first SSLHandshakeException in either request method; a later handshake failure
     * takes the rewritten-URL retry only when this is already true.
     */
    private static boolean sslFallbackUsed;
    private static TrustManager trustManager;

    /**
     * Returns null only for a null config; otherwise the code is either the server status or one
     * of the local failure codes set below. Errors other than StackOverflowError are rethrown
     * after disconnecting. No request method is set, so HttpURLConnection uses its default of GET.
     */
    public static HttpResponse doGet(Context context, RequestConfig cfg) {
        if (cfg == null) {
            return null;
        }
        // Created before the try so that every catch branch can fill in a code and body for the
        // same URL.
        HttpResponse resp = new HttpResponse(cfg.getUrl());
        HttpURLConnection conn = null;
        try {
            conn = openConnection(context, cfg.getUrl());
            // A new SSLContext is built for every HTTPS request; if building fails and no earlier
            // context exists, the connection keeps its default socket factory.
            if (conn instanceof HttpsURLConnection) {
                initSsl();
                if (sslContext != null) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
                }
            }
            applyConfig(cfg, conn);
            // getInputStream sends the request; for HTTP error statuses HttpURLConnection throws
            // here, so those responses end in the IOException branch instead of reaching
            // fillResponse.
            if (cfg.needsResponseBody()) {
                byte[] bytes = readStream(conn.getInputStream());
                if (bytes != null) {
                    resp.setResponseBody(new String(bytes, CHARSET));
                }
            }
            // When no body is wanted, the getResponseCode call inside fillResponse is what
            // actually performs the request.
            fillResponse(conn, resp);
            if (conn != null) {
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            // MalformedURLException extends IOException, so this branch must stay ahead of the
            // IOException branch to report 3004 rather than 2998.
            Logger.error(strings[11], strings[9] + e.getMessage());
            resp.setResponseCode(3004);
            resp.setResponseBody(strings[14]);
            if (conn != null) {
                conn.disconnect();
            }
        } catch (IOException e2) {
            // 2998 is the default for I/O failures; the checks below overwrite it with 3001 for
            // timeouts, 3003 for unknown hosts and 3005 for handshake failures.
            resp.setResponseCode(2998);
            resp.setResponseBody(strings[7]);
            if (e2 instanceof SocketTimeoutException) {
                resp.setResponseCode(3001);
                resp.setResponseBody(strings[13]);
            } else if (e2 instanceof UnknownHostException) {
                resp.setResponseCode(3003);
                resp.setResponseBody(strings[8]);
            } else if (e2 instanceof SSLHandshakeException) {
                resp.setResponseCode(3005);
                resp.setResponseBody(strings[17]);
                // A repeated handshake failure retries once on the rewritten URL
                if (sslFallbackUsed && allowSslFallback && cfg.getUrl().startsWith(strings[5])) {
                    Logger.debug(strings[11], strings[23]);
                    // The config is changed in place, so the caller's RequestConfig keeps the
                    // rewritten URL, and the recursive call's response replaces this one.
                    cfg.setUrl(rewriteUrl(cfg.getUrl()));
                    resp = doGet(context, cfg);
                    if (conn != null) {
                        conn.disconnect();
                    }
                    return resp;
                }
                // The first handshake failure only arms the flag; this request is still reported
                // with code 3005.
                sslFallbackUsed = true;
            }
            Logger.error(strings[11], strings[6] + e2.getMessage());
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Exception e3) {
            // Any other Exception becomes 3006, with the exception message appended to the body
            // text.
            Logger.error(strings[11], strings[10] + e3.getMessage());
            resp.setResponseCode(3006);
            resp.setResponseBody(strings[16] + e3.getMessage());
            if (conn != null) {
                conn.disconnect();
            }
        } catch (StackOverflowError e4) {
            // StackOverflowError is an Error, so the Exception branch above does not catch it; it
            // gets its own code, 3007.
            Logger.error(strings[11], strings[12]);
            resp.setResponseCode(3007);
            resp.setResponseBody(strings[12]);
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Throwable th) {
            // Any remaining Throwable is rethrown unchanged once the connection has been released.
            if (conn != null) {
                conn.disconnect();
            }
            throw th;
        }
        return resp;
    }

    // XOR-decodes the string table and the public constants
    static {
        // Has 32 slots; the loop fills them in order from 0 to 31 after first producing the proxy
        // host and the charset.
        String[] strArr = new String[32];
        String str = "";
        String[] strArr2 = strArr;
        // i decides where the next decoded string goes: 31 sends it to proxy, 32 to charset, and
        // -1 (the default case) and 0 to 30 send it to the table.
        int i = 31;
        // Next table slot to write.
        int i2 = 0;
        String proxy = null;
        String charset = null;
        outer:
        while (true) {
            char[] toCharArray = str.toCharArray();
            int length = toCharArray.length;
            int i5 = 0;
            // z true means the character at i5 still needs decoding; for strings of two or more
            // characters it starts false, so the else branch below sets it before the first
            // character.
            boolean z = length <= 1;
            while (true) {
                if (z) {
                    int i6 = i5;
                    while (true) {
                        char c = toCharArray[i5];
                        int i7;
                        // The key for a character depends on its index modulo 5: remainders 1, 2
                        // and 3 have their own values, and remainders 0 and 4 share the default.
                        switch (i6 % 5) {
                            case 1:
                                i7 = 30;
                                break;
                            case 2:
                                i7 = 43;
                                break;
                            case 3:
                                i7 = 4;
                                break;
                            default:
                                i7 = 108;
                                break;
                        }
                        toCharArray[i5] = (char) (c ^ i7);
                        i6++;
                        // Each pass decodes exactly one character, because the loop breaks as soon
                        // as the length is non-zero.
                        if (length != 0) {
                            break;
                        }
                        i5 = length;
                    }
                    // Moves to the next character and returns to the end-of-string check.
                    i5 = i6;
                    z = false;
                } else if (length <= i5) {
                    // All characters are decoded; the result is interned and then routed by i.
                    String intern = new String(toCharArray).intern();
                    // Example route: i starts at 31, so the first string becomes proxy; case 31
                    // sets i to 32 for charset; case 32 sets i to -1, so the default branch stores
                    // the third string in slot 0 and moves to case 0, which stores slot 1, and so
                    // on until case 30 stores slot 31.
                    switch (i) {
                        case 0:
                            strArr2[i2] = intern;
                            i2 = 2;
                            str = "";
                            i = 1;
                            break;
                        case 1:
                            strArr2[i2] = intern;
                            i2 = 3;
                            str = "";
                            i = 2;
                            break;
                        case 2:
                            strArr2[i2] = intern;
                            str = "";
                            i = 3;
                            i2 = 4;
                            break;
                        case 3:
                            strArr2[i2] = intern;
                            str = "";
                            i = 4;
                            i2 = 5;
                            break;
                        case 4:
                            strArr2[i2] = intern;
                            i2 = 6;
                            str = "";
                            i = 5;
                            break;
                        case 5:
                            strArr2[i2] = intern;
                            i2 = 7;
                            str = "";
                            i = 6;
                            break;
                        case 6:
                            strArr2[i2] = intern;
                            i2 = 8;
                            str = "";
                            i = 7;
                            break;
                        case 7:
                            strArr2[i2] = intern;
                            i2 = 9;
                            str = "";
                            i = 8;
                            break;
                        case 8:
                            strArr2[i2] = intern;
                            i2 = 10;
                            str = "";
                            i = 9;
                            break;
                        case 9:
                            strArr2[i2] = intern;
                            i2 = 11;
                            str = "";
                            i = 10;
                            break;
                        case 10:
                            strArr2[i2] = intern;
                            i2 = 12;
                            str = "";
                            i = 11;
                            break;
                        case 11:
                            strArr2[i2] = intern;
                            i2 = 13;
                            str = "";
                            i = 12;
                            break;
                        case 12:
                            strArr2[i2] = intern;
                            i2 = 14;
                            str = "";
                            i = 13;
                            break;
                        case 13:
                            strArr2[i2] = intern;
                            i2 = 15;
                            str = "";
                            i = 14;
                            break;
                        case 14:
                            strArr2[i2] = intern;
                            i2 = 16;
                            str = "";
                            i = 15;
                            break;
                        case 15:
                            strArr2[i2] = intern;
                            i2 = 17;
                            str = "";
                            i = 16;
                            break;
                        case 16:
                            strArr2[i2] = intern;
                            i2 = 18;
                            str = "";
                            i = 17;
                            break;
                        case 17:
                            strArr2[i2] = intern;
                            i2 = 19;
                            str = "";
                            i = 18;
                            break;
                        case 18:
                            strArr2[i2] = intern;
                            i2 = 20;
                            str = "";
                            i = 19;
                            break;
                        case 19:
                            strArr2[i2] = intern;
                            i2 = 21;
                            str = "";
                            i = 20;
                            break;
                        case 20:
                            strArr2[i2] = intern;
                            str = "";
                            i = 21;
                            // Cases 20 and 21 restart the outer loop directly instead of reaching
                            // the shared break below; the resulting i, i2 and str are the same.
                            strArr2 = strArr;
                            i2 = 22;
                            continue outer;
                        case 21:
                            strArr2[i2] = intern;
                            str = "";
                            i2 = 23;
                            strArr2 = strArr;
                            i = 22;
                            continue outer;
                        case 22:
                            strArr2[i2] = intern;
                            str = "";
                            i = 23;
                            i2 = 24;
                            break;
                        case 23:
                            strArr2[i2] = intern;
                            str = "";
                            i = 24;
                            i2 = 25;
                            break;
                        case 24:
                            strArr2[i2] = intern;
                            str = "";
                            i = 25;
                            i2 = 26;
                            break;
                        case 25:
                            strArr2[i2] = intern;
                            str = "";
                            i = 26;
                            i2 = 27;
                            break;
                        case 26:
                            strArr2[i2] = intern;
                            str = "";
                            i = 27;
                            i2 = 28;
                            break;
                        case 27:
                            strArr2[i2] = intern;
                            str = "";
                            i = 28;
                            i2 = 29;
                            break;
                        case 28:
                            strArr2[i2] = intern;
                            str = "";
                            i = 29;
                            i2 = 30;
                            break;
                        case 29:
                            strArr2[i2] = intern;
                            str = "";
                            i = 30;
                            i2 = 31;
                            break;
                        case 30:
                            strArr2[i2] = intern;
                            // The last slot has been written; str and i are not reset because
                            // decoding ends here.
                            break outer;
                        case 31:
                            // Proxy and charset go to locals rather than the table, and i2 stays
                            // 0, so the next table write is slot 0.
                            proxy = intern;
                            str = "";
                            i = 32;
                            continue outer;
                        case 32:
                            charset = intern;
                            str = "";
                            i = -1;
                            continue outer;
                        default:
                            strArr2[i2] = intern;
                            str = "";
                            i2 = 1;
                            i = 0;
                            break;
                    }
                    // Leaving the inner loop returns to the outer loop, which starts decoding the
                    // next string held in str.
                    strArr2 = strArr;
                    break;
                } else {
                    z = true;
                }
            }
        }
        // The static finals are assigned once, after the loop, from the locals.
        proxyHost = proxy;
        CHARSET = charset;
        strings = strArr;
        // Depends on the table, so it is created last.
        dateFormat = new SimpleDateFormat(strings[31], Locale.ENGLISH);
    }

    /**
     * Returns null or empty input unchanged. If the URL starts with the prefix in slot 24, its
     * first five characters are replaced by the text in slot 25; any other URL is returned as is.
     * An exception is logged and the original URL is returned.
     */
    private static String rewriteUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        String str2 = str;
        try {
            if (str.startsWith(strings[24])) {
                str2 = strings[25] + str.substring(5);
            }
            return str2;
        } catch (Exception e) {
            Logger.debug(strings[11], strings[26] + e.getMessage());
            return str;
        }
    }

    /**
     * Appends each key followed by its value URL-encoded with CHARSET, in the map's iteration
     * order; keys are not encoded. A null or empty map gives an empty string. An exception stops
     * the loop: it is printed, and the text built so far is returned.
     */
    public static String buildQuery(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("");
        if (map != null && map.size() > 0) {
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            try {
                while (it.hasNext()) {
                    Map.Entry<String, String> next = it.next();
                    sb.append(next.getKey());
                    sb.append("");
                    sb.append(URLEncoder.encode(next.getValue(), CHARSET));
                    if (it.hasNext()) {
                        sb.append("");
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return sb.toString();
    }

    /**
     * Returns a direct connection unless all of these hold: a context is given, the permission in
     * slot 0 is granted, the active network is not Wi-Fi, and its extra info equals slot 1, 3 or
     * 4. The URL is parsed first, so a bad URL throws MalformedURLException even when the context
     * is null.
     */
    public static HttpURLConnection openConnection(Context context, String str) throws IOException {
        URL url = new URL(str);
        if (context != null) {
            try {
                // checkPermission returns 0, which is PERMISSION_GRANTED, when the app holds the
                // permission.
                if (context.getPackageManager().checkPermission(strings[0], context.getPackageName()) == 0) {
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(strings[2])).getActiveNetworkInfo();
                    // Non-Wi-Fi networks with matching extra info go through an HTTP proxy on port 80
                    if (activeNetworkInfo != null && activeNetworkInfo.getType() != 1) {
                        String extraInfo = activeNetworkInfo.getExtraInfo();
                        if (extraInfo != null && (extraInfo.equals(strings[3]) || extraInfo.equals(strings[4]) || extraInfo.equals(strings[1]))) {
                            return (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, 80)));
                        }
                    }
                }
            } catch (Throwable th2) {
            }
        }
        // Reached on every other path, including when any lookup above throws, because that
        // Throwable is swallowed.
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Builds a new context for the protocol named in slot 30 on each call; null key-manager and
     * trust-manager arrays make init use the platform defaults. Each failure kind is logged with
     * its own message and is not thrown.
     */
    public static void initSsl() {
        try {
            sslContext = SSLContext.getInstance(strings[30]);
            sslContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            Logger.error(strings[11], strings[28] + e.getMessage());
        } catch (KeyManagementException e2) {
            Logger.error(strings[11], strings[27] + e2.getMessage());
        } catch (Exception e3) {
            Logger.error(strings[11], strings[29] + e3.getMessage());
        }
    }

    /**
     * Headers are set before the timeouts. Negative timeouts leave the connection defaults in
     * place, while zero is passed through and means no timeout for HttpURLConnection.
     */
    private static void applyConfig(RequestConfig cfg, HttpURLConnection conn) {
        if (cfg == null || conn == null) {
            return;
        }
        setHeaders(cfg.getHeaders(), conn);
        if (cfg.getConnectTimeout() >= 0) {
            conn.setConnectTimeout(cfg.getConnectTimeout());
        }
        if (cfg.getReadTimeout() >= 0) {
            conn.setReadTimeout(cfg.getReadTimeout());
        }
    }

    /**
     * getResponseCode sends the request if it has not gone out yet, and it can throw IOException,
     * which then reaches the caller's catch branches.
     */
    private static void fillResponse(HttpURLConnection conn, HttpResponse resp) throws IOException {
        if (conn == null) {
            return;
        }
        resp.setResponseCode(conn.getResponseCode());
        // Stores the value of the response header named in slot 22 under the key in slot 21; the
        // next line does the same for slot 20 under slot 19.
        resp.setHeader(strings[21], conn.getHeaderField(strings[22]));
        resp.setHeader(strings[19], conn.getHeaderField(strings[20]));
    }

    /**
     * Must run before the connection is opened, since setRequestProperty throws
     * IllegalStateException once connected. Entries with an empty key are skipped, and a later
     * value for the same key replaces an earlier one.
     */
    public static void setHeaders(Map<String, String> headers, HttpURLConnection conn) {
        if (headers == null || headers.size() == 0 || conn == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (!StringUtils.isEmpty(entry.getKey())) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes it; an empty stream
     * yields a zero-length array.
     */
    public static byte[] readStream(InputStream in1) throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = in1.read(buffer)) != -1) {
            bao.write(buffer, 0, len);
        }
        in1.close();
        return bao.toByteArray();
    }

    /**
     * Same flow and failure codes as doGet, but with the request method from slot 18, output
     * enabled, and the config body written before the response is read.
     */
    public static HttpResponse doPost(Context context, RequestConfig cfg) {
        if (cfg == null) {
            return null;
        }
        HttpResponse resp = new HttpResponse(cfg.getUrl());
        HttpURLConnection conn = null;
        try {
            conn = openConnection(context, cfg.getUrl());
            if (conn instanceof HttpsURLConnection) {
                initSsl();
                if (sslContext != null) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
                }
            }
            applyConfig(cfg, conn);
            // The method and doOutput must be set before getOutputStream or getInputStream opens
            // the connection.
            conn.setRequestMethod(strings[18]);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            byte[] d = cfg.getBody();
            if (d != null) {
                // getOutputStream opens the connection, so headers and timeouts have already been
                // applied by this point; with a null body nothing is written.
                conn.getOutputStream().write(d);
            }
            // Without a body read, the getResponseCode call inside fillResponse completes the
            // exchange.
            if (cfg.needsResponseBody()) {
                byte[] bytes = readStream(conn.getInputStream());
                if (bytes != null) {
                    resp.setResponseBody(new String(bytes, CHARSET));
                }
            }
            fillResponse(conn, resp);
            if (conn != null) {
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            Logger.error(strings[11], strings[9] + e.getMessage());
            resp.setResponseCode(3004);
            resp.setResponseBody(strings[14]);
            if (conn != null) {
                conn.disconnect();
            }
        } catch (IOException e2) {
            // Same code mapping as in doGet: 2998 by default, overwritten for timeouts, unknown
            // hosts and handshake failures.
            resp.setResponseCode(2998);
            resp.setResponseBody(strings[7]);
            if (e2 instanceof SocketTimeoutException) {
                resp.setResponseCode(3001);
                resp.setResponseBody(strings[13]);
            } else if (e2 instanceof UnknownHostException) {
                resp.setResponseCode(3003);
                resp.setResponseBody(strings[8]);
            } else if (e2 instanceof SSLHandshakeException) {
                resp.setResponseCode(3005);
                resp.setResponseBody(strings[17]);
                // A repeated handshake failure retries once on the rewritten URL
                if (sslFallbackUsed && allowSslFallback && cfg.getUrl().startsWith(strings[5])) {
                    Logger.debug(strings[11], strings[15]);
                    cfg.setUrl(rewriteUrl(cfg.getUrl()));
                    // The caller's config keeps the rewritten URL after this recursive call
                    // returns.
                    resp = doPost(context, cfg);
                    if (conn != null) {
                        conn.disconnect();
                    }
                    return resp;
                }
                // Shared with doGet, so a handshake failure in either method arms the retry for
                // both.
                sslFallbackUsed = true;
            }
            Logger.error(strings[11], strings[6] + e2.getMessage());
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Exception e3) {
            Logger.error(strings[11], strings[10] + e3.getMessage());
            resp.setResponseCode(3006);
            resp.setResponseBody(strings[16] + e3.getMessage());
            if (conn != null) {
                conn.disconnect();
            }
        } catch (StackOverflowError e4) {
            // Caught separately because StackOverflowError is not an Exception.
            Logger.error(strings[11], strings[12]);
            resp.setResponseCode(3007);
            resp.setResponseBody(strings[12]);
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Throwable th) {
            // Rethrown unchanged after the connection is released.
            if (conn != null) {
                conn.disconnect();
            }
            throw th;
        }
        return resp;
    }
}
