package com.veldevel.net;

public class NearByList {
    int distance;
    int status;
    int type;
    int uid;

    public int getDistance() {
        return distance;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }
}
