/*
 * Holds the answer_type and answer_user_id ints through getters only; only package code or
 * reflection sets them.
 */
package com.veldevel.net;

public class ResponseFriend {
    int answer_type;
    int answer_user_id;

    public int getAnswer_type() {
        return answer_type;
    }

    public int getAnswer_user_id() {
        return answer_user_id;
    }
}
