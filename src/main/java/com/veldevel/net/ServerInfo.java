/*
 * Holds server settings: fAQServer, mpsServer, p2pServer and smsServer each pair a string with an
 * int port, alongside the addressInfo, faceAddress and redAddress strings and a userId. Each
 * server field and its port is set separately, so nothing keeps a port matched to its server.
 */
package com.veldevel.net;

public class ServerInfo {
    String addressInfo;
    String fAQServer;
    /**
     * Ports are plain ints with no range check, so values outside 0 to 65535 are stored as given.
     */
    int fAQServerPort;
    /**
     * faceAddress and redAddress have getters but no setters, so only package code or reflection
     * fills them; otherwise they stay null.
     */
    String faceAddress;
    String redAddress;
    String mpsServer;
    int mpsServerPort;
    String p2pServer;
    int p2pServerPort;
    String smsServer;
    int smsServerPort;
    int userId;

    public String getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(String addressInfo) {
        this.addressInfo = addressInfo;
    }

    public String getFAQServer() {
        return fAQServer;
    }

    public void setFAQServer(String fAQServer) {
        this.fAQServer = fAQServer;
    }

    public int getFAQServerPort() {
        return fAQServerPort;
    }

    public void setFAQServerPort(int fAQServerPort) {
        this.fAQServerPort = fAQServerPort;
    }

    public String getFaceAddress() {
        return faceAddress;
    }

    public String getMpsServer() {
        return mpsServer;
    }

    public void setMpsServer(String mpsServer) {
        this.mpsServer = mpsServer;
    }

    public int getMpsServerPort() {
        return mpsServerPort;
    }

    public void setMpsServerPort(int mpsServerPort) {
        this.mpsServerPort = mpsServerPort;
    }

    public String getP2pServer() {
        return p2pServer;
    }

    public void setP2pServer(String p2pServer) {
        this.p2pServer = p2pServer;
    }

    public int getP2pServerPort() {
        return p2pServerPort;
    }

    public void setP2pServerPort(int p2pServerPort) {
        this.p2pServerPort = p2pServerPort;
    }

    public String getSmsServer() {
        return smsServer;
    }

    public void setSmsServer(String smsServer) {
        this.smsServer = smsServer;
    }

    public int getSmsServerPort() {
        return smsServerPort;
    }

    public void setSmsServerPort(int smsServerPort) {
        this.smsServerPort = smsServerPort;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getRedAddress() {
        return redAddress;
    }
}
