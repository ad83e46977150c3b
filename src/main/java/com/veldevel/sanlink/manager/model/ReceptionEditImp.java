/*
 * Manages reception reply texts on the server only. Fetch, add, edit and delete each wrap their
 * input and send it through mNetApi. They return the call's int result, or -1 when the input is
 * rejected locally.
 */
package com.veldevel.sanlink.manager.model;

import android.text.TextUtils;

import com.veldevel.net.ReceptionReply;
import com.veldevel.sanlink.manager.model.biz.IReceptionEdit;

import java.util.List;

public class ReceptionEditImp extends Base implements IReceptionEdit {

    @Override
    public int getReceptionReplys(long msgId) {
        return mNetApi.getReceptionReplys(msgId);
    }

    @Override
    public int addReceptionReplyInfo(int type, String text, long msgId) {
        // Empty or null text returns -1 without a request; the edit path applies the same check.
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        ReceptionReply receptionReply = new ReceptionReply();
        receptionReply.setType(type);
        receptionReply.setText(text);
        return mNetApi.addReceptionReplyInfo(receptionReply, msgId);
    }

    @Override
    public int editReceptionReplyInfo(int type, int seq, String text, long msgId) {
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        ReceptionReply receptionReply = new ReceptionReply();
        receptionReply.setType(type);
        receptionReply.setText(text);
        // seq picks which existing reply is edited; only this path sets it.
        receptionReply.setSeq(seq);
        return mNetApi.editReceptionReplyInfo(receptionReply, msgId);
    }

    @Override
    public int deleteReceptionReplyInfo(List<Integer> seqs, long msgId) {
        // A null or empty seq list returns -1, so no request with nothing to delete is sent.
        if (seqs == null || seqs.isEmpty()) {
            return -1;
        }
        return mNetApi.deleteReceptionReplyInfo(seqs, msgId);
    }
}
