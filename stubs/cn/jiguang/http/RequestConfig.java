/*
 * Stand-in for the JPush SDK's request settings of cn.jiguang.http.HttpRequester (not served):
 * the URL, headers, body, timeouts (negative: the connection's default) and whether the reply's
 * body is read.
 */
package cn.jiguang.http;

import java.util.Map;

public class RequestConfig {
    private String url;
    private Map<String, String> headers;
    private byte[] body;
    private int connectTimeout = -1;
    private int readTimeout = -1;
    private boolean needsResponseBody = true;

    public RequestConfig(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean needsResponseBody() {
        return needsResponseBody;
    }
}
