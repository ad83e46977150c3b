package com.veldevel.sanlink.entity;

/**
 * The Zhiyin (question and answer) server that the cloud hands out: address, port and token.
 */
public class ZhiyinServer {
    private int result;
    private String ip;
    private int port;
    private String token;


    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
