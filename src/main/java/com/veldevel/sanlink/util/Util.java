package com.veldevel.sanlink.util;

import com.veldevel.lib.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/** HTTP requests of the pay, course and service screens, and the signing of their parameters. */
public class Util {

    private static final String TAG = "Util";
    private static final int TIMEOUT = 15000;

    /** A request's HTTP status and body text. */
    public static class HttpResult {
        private final int statusCode;
        private final String result;

        public HttpResult(int statusCode, String result) {
            this.statusCode = statusCode;
            this.result = result;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getResult() {
            return result;
        }
    }

    private static HttpResult request(String url, String method, String body, String contentType) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(HttpUtil.readAll(in), "UTF-8");
            return new HttpResult(code, text);
        } catch (IOException e) {
            Log.e(TAG, method + " " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] bytes(HttpResult result) {
        if (result == null || result.getStatusCode() / 100 != 2) {
            return null;
        }
        try {
            return result.getResult().getBytes("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** The body of a GET, null when it fails. */
    public static byte[] httpGet(String url) {
        return bytes(request(url, "GET", null, null));
    }

    /** The body of a POST of the text (none when null), null when it fails. */
    public static byte[] httpPost(String url, String entity) {
        return bytes(request(url, "POST", entity == null ? "" : entity, "application/x-www-form-urlencoded"));
    }

    /** A POST of the JSON text; the status and body, status -1 when it could not be sent. */
    public static HttpResult httpPost2(String url, String json) {
        HttpResult result = request(url, "POST", json == null ? "" : json, "application/json");
        return result == null ? new HttpResult(-1, "") : result;
    }

    /** The body of a PUT of the JSON text (none when null), null when it fails. */
    public static String httpPut(String url, String json) {
        HttpResult result = request(url, "PUT", json == null ? "" : json, "application/json");
        return result == null || result.getStatusCode() / 100 != 2 ? null : result.getResult();
    }

    /** The body of a POST of the JSON text, null when it fails. */
    public static String sendHttpPost(String url, String json) {
        HttpResult result = request(url, "POST", json == null ? "" : json, "application/json");
        return result == null || result.getStatusCode() / 100 != 2 ? null : result.getResult();
    }

    /** A random 32-character hex id. */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The MD5 of the text's UTF-8 bytes in lower-case hex. */
    public static String signString(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : md) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return "";
        }
    }
}
