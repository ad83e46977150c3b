/*
 * Drives a screen where the user picks a reply to a reception request: it sends network requests
 * for saved reply texts and for a map list, then turns their asynchronous responses into a titled
 * list of ReceptionMap rows for the view. Each request takes a sequence number from getSeq, and
 * its response handler acts only while containKey still finds that number, removing it once
 * handled. The accept list is built only after both the reply and map responses have arrived,
 * which two flags track, while the refuse list needs only the replies. Background tasks add or
 * upload visitor records and write a returned face id into the stored chat. setReceptionChat must
 * come before any request that reads the company id.
 */
package com.veldevel.sanlink.app.main.life.reception.reason;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.content.Context;
import android.content.Intent;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.Log;
import com.veldevel.net.NetApi;
import com.veldevel.net.ReceptionMap;
import com.veldevel.net.ReceptionReply;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.reception.video.ReceptionVideoActivity;
import com.veldevel.sanlink.app.main.life.reception.visitor.IReceptionVisitor;
import com.veldevel.sanlink.app.main.life.reception.visitor.ReceptionVisitorImp;
import com.veldevel.sanlink.app.main.life.util.CustomDialogUtil;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.ReceptionChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.model.ChatImp;
import com.veldevel.sanlink.manager.model.ReceptionEditImp;
import com.veldevel.sanlink.manager.model.ReceptionReasonImp;
import com.veldevel.sanlink.manager.model.biz.IChat;
import com.veldevel.sanlink.manager.model.biz.IReceptionEdit;
import com.veldevel.sanlink.manager.model.biz.IReceptionReason;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceptionReasonPresenter extends BasePresenter {
    private static final String TAG = "ReceptionReasonPresente";

    private ReceptionChat mReceptionChat;
    private IReceptionReasonView mIReceptionReasonView;
    private IReceptionReason mIReceptionReason;
    private IReceptionEdit mIReceptionEdit;
    private IChat mIChat;

    /**
     * Both flags gate showAcceptItem and are only ever set to true, so after the first full load
     * every later reply or map response rebuilds the accept list at once.
     */
    private boolean isGetMap = false, isGetResponse = false;
    /**
     * Sequence of the latest map-list request, so a failed response can tell whether it belongs to
     * that request before offering a refresh; -1 until the first request.
     */
    private long mapSeq = -1;
    /**
     * Keeps at most one refresh dialog up at a time; either dialog button clears it.
     */
    private boolean hasShowRefreshDialog = false;
    /**
     * Replies split by type, 1 into acceptlist and 0 into refuselist; both lists are replaced
     * whole on each non-empty reply response.
     */
    List<ReceptionReply> acceptlist = new ArrayList<ReceptionReply>();
    List<ReceptionReply> refuselist = new ArrayList<ReceptionReply>();
    /**
     * Map rows parsed from the latest successful map response; showAcceptItem appends them after
     * its second title row.
     */
    List<ReceptionMap> Receptionmaplist = new ArrayList<ReceptionMap>();

    /**
     * Builds its own model objects; mReceptionChat stays null until setReceptionChat is called.
     */
    public ReceptionReasonPresenter(Context context, IReceptionReasonView iReceptionReasonView) {
        super(context);
        mIReceptionReasonView = iReceptionReasonView;
        mIReceptionReason = new ReceptionReasonImp();
        mIReceptionEdit = new ReceptionEditImp();
        mIChat = new ChatImp(mContext);
    }

    /**
     * Replies are always fetched again, but the map list is fetched only in accept mode because
     * the refuse list never shows it.
     */
    public void onRefresh(boolean isRefuse) {
        getReceptionReplyRequest();
        if (!isRefuse) {
            MapListReceptionRequest();
        }
    }

    /**
     * mapSeq is recorded before sending. A nonzero result means the request was not sent, so its
     * key is dropped at once and the error is shown; otherwise the answer arrives in
     * MapListReceptionResponse.
     */
    public void MapListReceptionRequest() {
        int devuid = mIReceptionReasonView.getdevuid();
        long seq = getSeq();
        mapSeq = seq;
        int result = mIReceptionReason.receptionMapListRequest(devuid,mReceptionChat.getCompanyId(), seq);
        if (result != 0) {
            removeKey(seq);
            mIReceptionReasonView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "MapListReceptionRequest, seq=" + seq + ",result=" + result);
    }

    public void MapListReceptionResponse(int result, final Object obj, long seq) {
        // The error branch runs before the key check, so the message shows even for a stale
        // sequence, but the refresh dialog opens only for the current map request.
        if (result != 0) {
            String errorMsg = ErrorMsgManager.getString(mContext, result);
            mIReceptionReasonView.onFailed(errorMsg);
            if (seq == mapSeq && !hasShowRefreshDialog) {
                hasShowRefreshDialog = true;
                showRefreshDialog();
            }
            return;
        }

        // Unknown or already handled sequences are ignored, so a late or repeated response changes
        // nothing.
        if (!containKey(seq))
            return;

        removeKey(seq);

        SettingParams params = null;
        if (obj instanceof SettingParams)
            params = (SettingParams) obj;
        // Anything other than SettingParams is reported through onFailed with the result code,
        // which is zero at this point.
        if (params == null) {
            mIReceptionReasonView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }

        // This type carries a JSON object whose "list" array holds index/name pairs, each becoming
        // a non-title row; for example {"list":[{"index":3,"name":"Lobby"}]} yields one row with
        // index 3 and description Lobby. A JSON error leaves the list partly filled, yet isGetMap
        // is still set so the accept list can appear.
        if (params.getType() == 1050717) {
            Receptionmaplist = new ArrayList<ReceptionMap>();
            String resultstr = params.getParams();
            try {
                JSONObject jsonObject = new JSONObject(resultstr);
                JSONArray Array = jsonObject.optJSONArray("list");
                if(Array != null) {
                    int length = Array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject object = Array.optJSONObject(i);
                        int descriptionindex = object.optInt("index");
                        String descriptionName = object.optString("name");
                        ReceptionMap receptionMap = new ReceptionMap();
                        receptionMap.setDescription(descriptionName);
                        receptionMap.setIndex(descriptionindex);
                        receptionMap.setIsTitle(false);
                        Receptionmaplist.add(receptionMap);
                    }
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            isGetMap = true;
            showAcceptItem();
        } else if (params.getType() == 1050718 || params.getType() == 1050719 || params.getType() == 1050720) {
            String resultstr = params.getParams();
            if (resultstr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(resultstr);
                    int introduce_result = jsonObject.optInt("result", -1);
                    if (introduce_result == 1) {
                        Intent intent = new Intent(mContext, ReceptionVideoActivity.class);
                        mContext.startActivity(intent);
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        Log.i(TAG, "MapListReceptionResponse, seq=" + seq + ",obj=" + obj);
    }

    /**
     * Sends the chosen map index and description with the company id from mReceptionChat; on a
     * send failure the key is removed and the error shown, as in the other request methods.
     */
    public void ReceptionAcceptRequest(int select, String description) {
        int devuid = mIReceptionReasonView.getdevuid();
        long seq = getSeq();
        int result = mIReceptionReason.receptionMapSelecetRequest(devuid,mReceptionChat.getCompanyId(), select, description, seq);
        if (result != 0) {
            removeKey(seq);
            mIReceptionReasonView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "ReceptionAcceptRequest, seq=" + seq + ",result=" + result);
    }

    /**
     * Same send-then-clean-up pattern as ReceptionAcceptRequest, but without a map index.
     */
    public void ReceptionAcceptWaitRequest(String description) {
        int devuid = mIReceptionReasonView.getdevuid();
        long seq = getSeq();
        int result = mIReceptionReason.receptionWaitRequest(devuid,mReceptionChat.getCompanyId(), description, seq);
        if (result != 0) {
            removeKey(seq);
            mIReceptionReasonView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "ReceptionAcceptWaitRequest, seq=" + seq + ",result=" + result);
    }

    /**
     * Same pattern for a refusal, carrying only the description.
     */
    public void ReceptionRefuseRequest(String description) {
        int devuid = mIReceptionReasonView.getdevuid();
        long seq = getSeq();
        int result = mIReceptionReason.receptionRefuseRequest(devuid,mReceptionChat.getCompanyId(), description, seq);
        if (result != 0) {
            removeKey(seq);
            mIReceptionReasonView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "ReceptionRefuseRequest, seq=" + seq + ",result=" + result);
    }

    /**
     * Unlike the other requests, this one needs neither the device uid nor the company id.
     */
    public void getReceptionReplyRequest() {
        long seq = getSeq();
        int result = mIReceptionEdit.getReceptionReplys(seq);
        if (result != 0) {
            removeKey(seq);
            mIReceptionReasonView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "getReceptionReplyRequest, seq=" + seq + ",result=" + result);
    }

    public void getReceptionReplyResponse(int result, final Object obj, long seq) {
        // Unlike the map response, any failure here offers the refresh dialog whatever its
        // sequence.
        if (result != 0) {
            String errorMsg = ErrorMsgManager.getString(mContext, result);
            mIReceptionReasonView.onFailed(errorMsg);
            if (!hasShowRefreshDialog) {
                hasShowRefreshDialog = true;
                showRefreshDialog();
            }
            return;
        }

        if (!containKey(seq))
            return;

        removeKey(seq);

        // The list is cast without checking its elements. An empty or absent list keeps the
        // previous split, and items of a type other than 1 or 0 are dropped; replies typed 1, 0, 1
        // give two accept items and one refuse item.
        List<ReceptionReply> replyList = null;
        if (obj instanceof List)
            replyList = (List<ReceptionReply>) obj;
        if (replyList != null && !replyList.isEmpty()) {
            acceptlist = new ArrayList<ReceptionReply>();
            refuselist = new ArrayList<ReceptionReply>();
            for (ReceptionReply replytem : replyList) {
                if (replytem.getType() == 1) {
                    acceptlist.add(replytem);
                } else if (replytem.getType() == 0) {
                    refuselist.add(replytem);
                }
            }
        }
        // Refuse mode shows its list right away; accept mode marks the replies as received and
        // waits for the map list too.
        if (mIReceptionReasonView.isRefuse()) {
            showRefuseItem();
        } else {
            isGetResponse = true;
            showAcceptItem();
        }
    }

    /**
     * Builds a title row (index -1), then one row per accept reply (index -2) or a default text
     * when there are none, then a second title, then the map rows with their server indices. Two
     * replies and three maps give 1 + 2 + 1 + 3 = 7 rows. Returns early until both flags are set.
     */
    public void showAcceptItem() {
        if(!(isGetMap&&isGetResponse)){
            return;
        }
        mIReceptionReasonView.closeDialog();
        List<ReceptionMap> receptionMaps = new ArrayList<>();
        ReceptionMap item = new ReceptionMap();
        item.setDescription(mContext.getString(R.string.reception_title));
        item.setIndex(-1);
        item.setIsTitle(true);
        receptionMaps.add(item);

        // With no accept replies a single default "arrive at once" row stands in for them.
        if (acceptlist.isEmpty() || acceptlist.size() == 0) {
            ReceptionMap recpMaps = new ReceptionMap();
            recpMaps.setDescription(mContext.getString(R.string.reception_arrive_at_once));
            recpMaps.setIndex(-2);
            recpMaps.setIsTitle(false);
            receptionMaps.add(recpMaps);
        } else {
            for (ReceptionReply replying : acceptlist) {
                ReceptionMap recpMaps = new ReceptionMap();
                recpMaps.setDescription(replying.getText());
                recpMaps.setIndex(-2);
                recpMaps.setIsTitle(false);
                receptionMaps.add(recpMaps);
            }
        }

        ReceptionMap mapName = new ReceptionMap();
        mapName.setDescription(mContext.getString(R.string.choose_map));
        mapName.setIndex(-1);
        mapName.setIsTitle(true);
        receptionMaps.add(mapName);

        receptionMaps.addAll(Receptionmaplist);
        mIReceptionReasonView.setAdapter(receptionMaps);
    }

    /**
     * Needs no flags because it uses only the reply lists. The title and every reason row carry
     * index -1, and a default text is shown when no refusal replies exist.
     */
    public void showRefuseItem() {
        mIReceptionReasonView.closeDialog();
            List<ReceptionMap> receptionMaps = new ArrayList<>();
            ReceptionMap item = new ReceptionMap();
            item.setDescription(mContext.getString(R.string.choose_refuse_reason));
            item.setIndex(-1);
            item.setIsTitle(true);
            receptionMaps.add(item);

            if (refuselist.isEmpty() || refuselist.size() == 0) {
                ReceptionMap recpMaps = new ReceptionMap();
                recpMaps.setDescription(mContext.getString(R.string.reception_on_meeting));
                recpMaps.setIndex(-1);
                recpMaps.setIsTitle(false);
                receptionMaps.add(recpMaps);
            } else {
                for (ReceptionReply replyingRefuse : refuselist) {
                    ReceptionMap recpMaps = new ReceptionMap();
                    recpMaps.setDescription(replyingRefuse.getText());
                    recpMaps.setIndex(-1);
                    recpMaps.setIsTitle(false);
                    receptionMaps.add(recpMaps);
                }
            }
            mIReceptionReasonView.setAdapter(receptionMaps);

    }

    /**
     * Confirm clears the flag, reopens the loading dialog and reruns onRefresh in the view's
     * current mode; cancel only clears the flag so a later failure can show the dialog again.
     */
    private void showRefreshDialog() {
        mIReceptionReasonView.closeDialog();
        String[] otherButtonTitle = {mContext.getString(R.string.charge_refresh)};
        CustomDialogUtil.showAlertView(mContext, 0, mContext.getString(R.string.Hint), mContext.getString(R.string.reception_get_failed), mContext.getString(R.string.Cancel), otherButtonTitle, new CustomDialogUtil.OnAlertViewClickListener() {
            @Override
            public void confirm(String title) {
                hasShowRefreshDialog = false;
                mIReceptionReasonView.openDialog();
                onRefresh(mIReceptionReasonView.isRefuse());
            }

            @Override
            public void cancel() {
                hasShowRefreshDialog = false;
            }
        });
    }

    /**
     * Takes the id of the stored copy found by sequence and type; with no stored copy the
     * message's own id is used, and nothing is marked read unless it is positive.
     */
    public void updateState(ReceptionChat message) {
        if (message == null)
            return;

        ChatDBManager dbManager = ChatDBManager.getInstance(mContext);
        BaseChat dbMessage = dbManager.queryBySeqType(message);
        if (dbMessage != null) {
            message.setId(dbMessage.getId());
        } else {
            if (message.getId() <= 0)
                return;
        }

        mIChat.updateReadByRecord(message.getRoomId(), message.getRoomType(), message.getId());
    }

    /**
     * Storing the chat also starts the visitor upload at once, which runs only when the chat has a
     * face id.
     */
    public void setReceptionChat(ReceptionChat receptionChat) {
        mReceptionChat = receptionChat;
        uploadVistorLog(mReceptionChat);
    }

    /**
     * Runs only for chats without a face id, the opposite case to uploadVistorLog, so for a given
     * chat at most one of the two sends anything.
     */
    public void addVisitor(final ReceptionChat receptionChat) {
        if (receptionChat == null) {
            return;
        }
        if (receptionChat.getFaceId() != 0) {
            return;
        }

        // Flowable.just(1).map moves the blocking request onto the io scheduler; the reply is
        // handled on the main thread, and the subscription is kept in mDisposable.
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                IReceptionVisitor mIReceptionVisitor = new ReceptionVisitorImp();
                long event_uid = receptionChat.getDetectLogId();
                String requestResult = mIReceptionVisitor.receptionVisitorAddRequest(NetApi.getInstance().getToken(),event_uid, receptionChat.getText(),"","","");
                return requestResult;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // A missing reply or one not starting with "{" counts as a failure and shows the
                // same error as a thrown exception.
                if (null == s || !s.startsWith("{")) {
                    mIReceptionReasonView.onFailed(mContext.getString(R.string.error_msg_410010));
                } else {
                    updateResponse(s);
                }
                mIReceptionReasonView.closeDialog();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mIReceptionReasonView.onFailed(mContext.getString(R.string.error_msg_410010));
                mIReceptionReasonView.closeDialog();
            }
        }));
    }

    /**
     * 上传接待数据到服务端
     */
    public void uploadVistorLog(final ReceptionChat receptionChat) {
        if (receptionChat == null) {
            return;
        }

        // Only chats that already carry a face id are uploaded.
        if (receptionChat.getFaceId() == 0) {
            return;
        }
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                IReceptionVisitor mIReceptionVisitor = new ReceptionVisitorImp();
                long event_uid = receptionChat.getDetectLogId();
                // State 2 marks a refusal and 1 an acceptance, read from the view when the task
                // runs on the io thread.
                int reception_state = 1;
                if (mIReceptionReasonView.isRefuse()) {
                    reception_state = 2;
                } else {
                    reception_state = 1;
                }
                String requestResult = mIReceptionVisitor.receptionVivitorUpload(receptionChat.getFaceId(),Constant.UID,1,reception_state,receptionChat.getCompanyId(),event_uid);
                return requestResult;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // Failures are silent here, unlike addVisitor, but the loading dialog is still
                // closed.
                if (null == s || !s.startsWith("{")) {
                } else {
                    updateResponse(s);
                }
                mIReceptionReasonView.closeDialog();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mIReceptionReasonView.closeDialog();
            }
        }));
    }

    /**
     * Expects a reply such as {"rc":0,"result":{"face_id":57}}; a missing rc reads as -1 and is
     * ignored. A nonzero face id is written into the JSON data of mReceptionChat, not of any chat
     * passed elsewhere, so "face_id":57 is added. The chat is then saved and a broadcast tells
     * listeners to refresh. A JSON error, including one from the chat's own data, is printed and
     * nothing is saved.
     */
    public void updateResponse(String requestResult) {
        try {
            JSONObject json = new JSONObject(requestResult);
            int rc = json.optInt("rc", -1);
            if (rc == 0) {
                JSONObject resultObject = json.optJSONObject("result");
                if (resultObject != null) {
                    int faceId = resultObject.optInt("face_id");
                    if (faceId != 0) {
                        ReceptionChat serverChat = mReceptionChat;
                        if (serverChat != null) {
                            String msgJson = serverChat.getData();
                            JSONObject object = new JSONObject(msgJson);
                            object.put("face_id", faceId);
                            serverChat.setData(object.toString());
                            ChatDBManager.getInstance(mContext).update(serverChat);
                            BroadcastManager.sendAction(mContext, "com.qhcloud.dabao.chat.all.update");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


}
