/*
 * Holds ask_uid, dev_uid and msg_id beside a type and a permission, all set but not read back; the
 * three ids have the same names as fields of RequestFriend.
 */
package com.veldevel.net;

public class ResponseBeFriend {
    int permission;
    int type;
    int msg_id;
    int dev_uid;
    int ask_uid;

    public void setAsk_uid(int ask_uid) {
        this.ask_uid = ask_uid;
    }

    public void setDev_uid(int dev_uid) {
        this.dev_uid = dev_uid;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
