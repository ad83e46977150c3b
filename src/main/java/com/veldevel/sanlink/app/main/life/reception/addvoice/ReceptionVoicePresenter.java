/*
 * Loads and deletes the custom reception replies through IReceptionEdit and passes them to the
 * view. Each request takes a seq from getSeq, and a nonzero synchronous result is reported at
 * once. Otherwise the reply comes back later through getReceptionReplyResponse or
 * deleteReceptionReplyResponse, which use containKey and removeKey so that each seq is handled
 * once. Loaded replies are split by type into accept and refuse lists, and their sizes decide
 * whether receptionEdit is allowed under the five-item limit.
 */
package com.veldevel.sanlink.app.main.life.reception.addvoice;

import android.content.Context;

import com.veldevel.lib.util.Log;
import com.veldevel.net.ReceptionReply;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.reception.edit.ReceptionEditVoiceActivity;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.ReceptionEditImp;
import com.veldevel.sanlink.manager.model.biz.IReceptionEdit;

import java.util.ArrayList;
import java.util.List;

public class ReceptionVoicePresenter extends BasePresenter {

    private static final String TAG = "ReceptionVoicePresenter";

    private IReceptionVoiceView mIReceptionVoiceView;
    private IReceptionEdit mIReceptionEdit;
    private static final int MAX_ITEM = 5;

    /**
     * -1 until the first list reply is processed, and receptionEdit will not open the editor while
     * either count is -1.
     */
    private int accepttotal = -1;
    private int refusetotal = -1;

    public ReceptionVoicePresenter(Context mContext, IReceptionVoiceView iReceptionVoiceView) {
        super(mContext);
        this.mIReceptionVoiceView = iReceptionVoiceView;
        mIReceptionEdit = new ReceptionEditImp();
    }

    public void onRefresh(){
        getReceptionReplyRequest();
    }
    /**
     * 获取回复列表
     */
    public void getReceptionReplyRequest(){
        mIReceptionVoiceView.openDialog();
        long seq = getSeq();
        // The returned status only says whether the request went out. The list arrives later
        // through getReceptionReplyResponse.
        int result = mIReceptionEdit.getReceptionReplys(seq);
        if (0 != result) {
            mIReceptionVoiceView.closeDialog();
            removeKey(seq);
            String message = ErrorMsgManager.getString(mContext, result);
            mIReceptionVoiceView.onFailed(message);
        }
        Log.i(TAG,"getReceptionReplyRequest, seq="+seq+",result="+result);
    }

    public void getReceptionReplyResponse(int result, Object object, long seq){
        if(0 != result){
            mIReceptionVoiceView.closeDialog();
            removeKey(seq);
            String message = ErrorMsgManager.getString(mContext, result);
            mIReceptionVoiceView.onFailed(message);
            return;
        }
        mIReceptionVoiceView.onSuccess();
        // A response whose seq is no longer pending stops here, after onSuccess, so a repeated or
        // unrequested reply does not rebuild the list or the counts.
        if(!containKey(seq)){
            return;
        }
        removeKey(seq);
        List<ReceptionReply> list = null;
        if (object instanceof List){
            list = (List<ReceptionReply>)object;
        }
        // An empty list is treated like no list, which leaves both counts at 0.
        if (list != null && list.isEmpty()){
            list = null;
        }
        List<ReceptionReply> accepts = new ArrayList<>();
        List<ReceptionReply> refuses = new ArrayList<>();
        if (list != null){
            for (ReceptionReply reply : list){
                // Type 1 goes to accepts and type 0 to refuses, and any other type is dropped. For
                // example, 3 type-1 and 5 type-0 replies give accepttotal 3 and refusetotal 5.
                if (reply.getType() == 1){
                    accepts.add(reply);
                }else if (reply.getType() == 0){
                    refuses.add(reply);
                }
            }
        }
        accepttotal = accepts.size();
        refusetotal = refuses.size();
        // Only the list for the screen's mode is shown, but both counts are kept for
        // receptionEdit.
        if (mIReceptionVoiceView.isRefuse()){
            mIReceptionVoiceView.setAdapter(refuses);
        }else {
            mIReceptionVoiceView.setAdapter(accepts);
        }
        mIReceptionVoiceView.closeDialog();
    }

    public void deleteReceptionReplyRequest(List<Integer> seq_item){
        mIReceptionVoiceView.openDialog();
        long seq = getSeq();
        int result = mIReceptionEdit.deleteReceptionReplyInfo(seq_item, seq);
        if(0 != result){
            mIReceptionVoiceView.closeDialog();
            removeKey(seq);
            String message = ErrorMsgManager.getString(mContext, result);
            mIReceptionVoiceView.onFailed(message);
        }
    }

    public void deleteReceptionReplyResponse(int result, Object object, long seq){
        Log.i(TAG,"deleteReceptionReplyResponse, result="+result
                +",object="+object+",seq="+seq);
        // Checked before the dialog is closed, so a stale reply leaves any progress dialog alone.
        if(!containKey(seq)){
            return;
        }
        removeKey(seq);
        mIReceptionVoiceView.closeDialog();
        if(0 != result){
            String message = ErrorMsgManager.getString(mContext, result);
            mIReceptionVoiceView.onFailed(message);
            return;
        }
        // A successful delete response reloads the list, which also updates the counts.
        getReceptionReplyRequest();
    }

    public void receptionEdit(){
        Boolean isRefuse = mIReceptionVoiceView.isRefuse();
        // The counts stay -1 until a list reply arrives, so before that the editor is blocked with
        // the network error message.
        if (accepttotal == -1 || refusetotal == -1){
            mIReceptionVoiceView.onFailed(mContext.getString(R.string.network_error));
            return;
        }
        if (isRefuse){
            // With refusetotal 5 and MAX_ITEM 5 the limit message shows, while at 4 the editor
            // opens.
            if (refusetotal >= MAX_ITEM){
                mIReceptionVoiceView.onFailed(mContext.getString(R.string.reception_list_limit_5));
                return;
            }
        }else {
            if (accepttotal >= MAX_ITEM){
                mIReceptionVoiceView.onFailed(mContext.getString(R.string.reception_list_limit_5));
                return;
            }
        }
        ReceptionEditVoiceActivity.startActivity(mContext,isRefuse);
    }
}
