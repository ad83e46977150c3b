/*
 * Pairs an int result code with a uid through getters and setters; values never set read 0.
 */
package com.veldevel.net;

public class GetUID {
    int result;
    int uid;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
