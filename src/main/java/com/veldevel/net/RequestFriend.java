/*
 * Holds ask_uid, dev_uid, a dsc string and msg_id through getters only, with no setters.
 */
package com.veldevel.net;

public class RequestFriend {
    int ask_uid;
    int dev_uid;
    String dsc;
    int msg_id;

    public int getAsk_uid() {
        return ask_uid;
    }

    public int getDev_uid() {
        return dev_uid;
    }

    public String getDsc() {
        return dsc;
    }

    public int getMsg_id() {
        return msg_id;
    }
}
