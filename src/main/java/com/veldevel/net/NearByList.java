/*
 * Holds distance, status, type and uid. status has a getter but no setter, while the other three
 * can be set and read; values never set read 0.
 */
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

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
