/*
 * Holds the parts of one RTSP stream endpoint and assembles them into URL and credential strings.
 * getLiveAddress embeds the account and password that getAccount and getPassword return
 * separately, while getRtspAddress leaves them out.
 */
package com.veldevel.net;

public class RtspLiveInfo {

    private int appId;
    private int rtsp_port;
    private int uid;
    private String token;
    private String rtsp_ip;
    private String uid_sessionid;


    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }


    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }


    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public int getRtspPort() {
        return rtsp_port;
    }

    public void setRtspPort(int rtsp_port) {
        this.rtsp_port = rtsp_port;
    }

    public String getRtspIp() {
        return rtsp_ip;
    }

    public void setRtspIp(String rtsp_ip) {
        this.rtsp_ip = rtsp_ip;
    }


    public String getUidSessionId() {
        return uid_sessionid;
    }

    public void setUidSessionId(String uid_sessionid) {
        this.uid_sessionid = uid_sessionid;
    }

    public String getLiveAddress() {
        return String.format("rtsp://%d_%d:%s@%s:%d/%s.sdp"
                , getUid()
                , getAppId()
                , getToken()
                , getRtspIp()
                , getRtspPort()
                , getUidSessionId());
    }

    public String getRtspAddress() {
        return String.format("rtsp://%s:%d/%s.sdp"
                , getRtspIp()
                , getRtspPort()
                , getUidSessionId());
    }

    /**
     * Same uid_appId form as the user part of getLiveAddress, e.g. 12_3.
     */
    public String getAccount() {
        return String.format("%d_%d"
                , getUid()
                , getAppId());
    }

    public String getPassword() {
        return getToken();
    }
}
