/*
 * Read-only pair of answer type and answer uid; no setters exist.
 */
package com.veldevel.net;

public class AnswerMsg {
    int answer_type;
    int answer_uid;

    public int getAnswer_type() {
        return answer_type;
    }

    public int getAnswer_uid() {
        return answer_uid;
    }
}
