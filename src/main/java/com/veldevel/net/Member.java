/*
 * Holds a uid and its department id through getters only.
 */
package com.veldevel.net;

public class Member {
    int departId;
    int uid;

    public int getDepartId() {
        return departId;
    }

    public int getUid() {
        return uid;
    }
}
