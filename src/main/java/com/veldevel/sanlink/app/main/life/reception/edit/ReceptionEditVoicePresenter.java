/*
 * Sends add and edit requests for a reception reply and handles their asynchronous answers. A
 * request shows the dialog, takes a seq from BasePresenter and calls IReceptionEdit with the text
 * read from the view. If the call fails at once, the seq is removed, the error is shown and the
 * dialog closes. Otherwise the matching response method later checks the seq with containKey,
 * closes the dialog, and either reports the error or calls complete. The view, the IReceptionEdit
 * instance and the seq keys held by BasePresenter are the state shared between the request and
 * response halves.
 */
package com.veldevel.sanlink.app.main.life.reception.edit;

import android.content.Context;

import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.ReceptionEditImp;
import com.veldevel.sanlink.manager.model.biz.IReceptionEdit;

public class ReceptionEditVoicePresenter extends BasePresenter {

    private static final String TAG = "ReceptionEditVoicePrese";
    private IReceptionEditVoiceView mIReceptionEditVoiceView;
    private IReceptionEdit mIReceptionEdit;

    public ReceptionEditVoicePresenter(Context context,

                                       IReceptionEditVoiceView IReceptionEditVoiceView) {
        super(context);
        this.mIReceptionEditVoiceView = IReceptionEditVoiceView;
        // Each presenter makes its own ReceptionEditImp, and both request methods use it.
        mIReceptionEdit = new ReceptionEditImp();
    }

    public void addReceptionReplyRequest(Boolean isRefuse) {
        mIReceptionEditVoiceView.openDialog();
        // This seq is the key that addReceptionReplyResponse looks up with containKey. It ties the
        // asynchronous answer to this request.
        long seq = getSeq();
        // The refuse flag is mapped to the wire type: true gives 0 and false gives 1.
        int type = isRefuse ? 0 : 1;
        String text = mIReceptionEditVoiceView.getText();
        int result = mIReceptionEdit.addReceptionReplyInfo(type, text, seq);
        // A non-zero return counts as an immediate failure. Removing the seq makes any later
        // response for it be dropped. The dialog is closed here because no response will close it.
        if (result != 0) {
            removeKey(seq);
            mIReceptionEditVoiceView
                    .onFailed(ErrorMsgManager.getString(mContext, result));
            mIReceptionEditVoiceView.closeDialog();
        }
        Log.i(TAG, "addReceptionReplyRequest, seq=" + seq + ",result=" + result);
    }

    public void addReceptionReplyResponse(int result, Object object, long seq) {
        Log.i(TAG, "addReceptionReplyResponse, result=" + result + ",object=" + object + ",seq=" + seq);
        // Unknown or already handled seqs are dropped, so a duplicate response finishes the screen
        // at most once. A non-zero result code is reported as a failure, and any other matching
        // response closes the screen.
        if (!containKey(seq))
            return;
        removeKey(seq);
        // The dialog is closed before the result is checked, so it is hidden on both success and
        // failure.
        mIReceptionEditVoiceView.closeDialog();
        if (result != 0) {
            mIReceptionEditVoiceView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }
        // A zero result finishes the editor through the view.
        mIReceptionEditVoiceView.complete();
    }

    public void editReceptionReplyRequest(int recSeq, int type) {
        mIReceptionEditVoiceView.openDialog();
        long seq = getSeq();
        String text = mIReceptionEditVoiceView.getText();
        // Unlike the add request, the type is passed through as given, together with the record
        // seq that names the reply being edited.
        int result = mIReceptionEdit.editReceptionReplyInfo(type, recSeq, text, seq);
        // Same failure handling as the add request: the key is dropped, the message is shown and
        // the dialog is closed.
        if (result != 0) {
            removeKey(seq);
            mIReceptionEditVoiceView
                    .onFailed(ErrorMsgManager.getString(mContext, result));
            mIReceptionEditVoiceView.closeDialog();
        }
        Log.i(TAG, "editReceptionReplyRequest, seq=" + seq + ",result=" + result);
    }

    public void editReceptionReplyResponse(int result, Object object, long seq) {
        Log.i(TAG, "editReceptionReplyResponse, result=" + result + ",object=" + object + ",seq=" + seq);
        // As with the add response, unknown or already handled seqs are ignored. A repeated
        // response therefore closes the dialog and finishes the screen at most once.
        if (!containKey(seq))
            return;
        removeKey(seq);
        mIReceptionEditVoiceView.closeDialog();
        if (result != 0) {
            mIReceptionEditVoiceView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }
        mIReceptionEditVoiceView.complete();

    }
}
