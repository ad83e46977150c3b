/*
 * Read-only notice record with an answer type, device and destination uids, a message id, note
 * time and note type; without setters, values arrive through the package-private fields.
 */
package com.veldevel.net;

public class SystemMessage {
    int answer_type;
    int dev_uid;
    int dst_uid;
    int msg_id;
    int note_time;
    int note_type;

    public int getAnswer_type() {
        return answer_type;
    }

    public int getDev_uid() {
        return dev_uid;
    }

    public int getDst_uid() {
        return dst_uid;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public int getNote_time() {
        return note_time;
    }

    public int getNote_type() {
        return note_type;
    }
}
