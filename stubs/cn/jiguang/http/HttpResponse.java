/*
 * Stand-in for the JPush SDK's reply of cn.jiguang.http.HttpRequester (not served): the URL, the
 * response code, the body and the headers that the requester copies.
 */
package cn.jiguang.http;

import java.util.HashMap;
import java.util.Map;

public class HttpResponse {
    private final String url;
    private int responseCode;
    private String responseBody;
    private final Map<String, String> headers = new HashMap<>();

    public HttpResponse(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }
}
