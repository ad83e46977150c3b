/*
 * Carries the reception screen's messages to the device and records the visitor on the server.
 * tellRobotOpen and tellRobotClose send subtype 26 and 27 messages through sendMessage, which
 * wraps NetApi.onSendMessage and uses the chat's company id. sendRecord hands a recorded voice
 * file to BroadcastManager as subtype 28. addVisitor runs the visitor-add request on an io thread,
 * then updateResponse writes the returned face id into the chat's JSON data and its field, saves
 * the chat and broadcasts a refresh. Each call reads the chat back from the view, so the view must
 * have the chat before any of them runs.
 */
package com.veldevel.sanlink.app.main.life.reception.video;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.reception.visitor.IReceptionVisitor;
import com.veldevel.sanlink.app.main.life.reception.visitor.ReceptionVisitorImp;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.chat.ReceptionChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.view.VideoPlayView;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceptionVideoPresenter extends BasePresenter {

    private NetApi mNetApi;
    private IReceptionVideoView mVideoPlay;

    private boolean mIsOpening = false;
    private Object object = new Object();
    private boolean mIsClosing = false;

    private VideoPlayView mVideoView;

    public ReceptionVideoPresenter(IReceptionVideoView videoPlay, Context context) {
        super(context);
        mNetApi = NetApi.getInstance();
        // The view is kept and queried on each call instead of copying the chat at construction.
        mVideoPlay = videoPlay;
        mVideoView = new VideoPlayView(context);
    }

    public void tellRobotOpen(int devId) {
        ReceptionChat chat = mVideoPlay.getReceptionChat();
        if (chat != null) {
            sendMessage(devId, null, 26, chat.getCompanyId(), getSeq());
        }
    }

    public void tellRobotClose(int devId) {
        ReceptionChat chat = mVideoPlay.getReceptionChat();
        if (chat != null) {
            int companyId = chat.getCompanyId();
            // The close message carries the reception_close string as bytes, while the open
            // message sends no payload.
            sendMessage(devId, mContext.getString(R.string.reception_close).getBytes(), 27, companyId, getSeq());
        }
        // The flag is cleared even when chat is null.
        Constant.IS_RECEPTION_VIDEO_LIVE = false;
    }

    public void sendMessage(int uid, byte[] data, int messageSubtype, int companyId, long seq) {
        // Company id 0 selects message type 0 and any other id selects type 1; the id itself also
        // travels as a string.
        int msgType = companyId == 0 ? 0 : 1;
        if (msgType >= 0) {
            // Null data is sent as an empty byte array with length 0, so onSendMessage never
            // receives null content.
            int contentLen = data == null ? "".getBytes().length : data.length;
            byte[] content = data == null ? "".getBytes() : data;
            mNetApi.onSendMessage(uid, content, contentLen, messageSubtype, 1, msgType,
                    String.valueOf(companyId), seq);
        }
    }

    public void sendRecord(String path, int devId) {
        ReceptionChat chat = mVideoPlay.getReceptionChat();
        // With no file path or no chat, the method reports chat_send_voice_failed through the
        // view's onFailed instead of sending.
        if (!TextUtils.isEmpty(path) && chat != null) {
            int companyId = chat.getCompanyId();
            BroadcastManager.sendMsgRequest(mContext, devId, 1, path, 28, companyId);
        } else {
            mVideoPlay.onFailed(R.string.chat_send_voice_failed);
        }
    }


    public void addVisitor(final ReceptionChat chat) {
        if (chat == null) return;
        // Only a chat without a face id is registered; once updateResponse stores one, a repeat
        // call does nothing.
        if (chat.getFaceId() == 0) {
            mVideoPlay.showLoadding();
            // Flowable.just(1) only serves to move the request onto the io scheduler, and its
            // value is ignored. The subscription is kept in mDisposable.
            mDisposable.add(Flowable.just(1).map(new Function<Integer, String>() {

                @Override
                public String apply(Integer integer) throws Exception {

                    IReceptionVisitor receptionVisitor = new ReceptionVisitorImp();
                    long detectLogId = chat.getDetectLogId();
                    return receptionVisitor.receptionVisitorAddRequest(
                            NetApi.getInstance().getToken()
                            , detectLogId
                            , chat.getText()
                            , ""
                            , ""
                            , "");
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String result) throws Exception {
                            // Only text starting with '{' is parsed as JSON, and any other reply
                            // is dropped; the loader is hidden either way.
                            if (result != null && result.startsWith("{")) {
                                updateResponse(result);
                            }
                            mVideoPlay.hideLoadding();

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // An error only hides the loader and leaves the chat unchanged.
                            mVideoPlay.hideLoadding();
                        }
                    }));

        }
    }

    public void updateResponse(String result) {
        try {
            JSONObject js = new JSONObject(result);
            // A missing rc reads as -1, so only an explicit rc of 0 counts as success.
            int rc = js.optInt("rc", -1);
            if (rc == 0) {
                JSONObject visitor_result = js.optJSONObject("result");
                if (visitor_result != null) {
                    // A missing face_id reads as 0, and then nothing is stored. For example,
                    // {"rc":0,"result":{"face_id":42}} puts face_id 42 into the chat's data JSON
                    // and its field, updates the database row and broadcasts the update action.
                    int faceId = visitor_result.optInt("face_id");
                    if (faceId != 0) {
                        ReceptionChat chat = mVideoPlay.getReceptionChat();
                        if (chat == null) {
                            return;
                        }
                        String data = chat.getData();
                        // The chat's data must already hold JSON object text; otherwise the
                        // JSONException is caught below before setData runs, so nothing is saved.
                        JSONObject jsonObject = new JSONObject(data);
                        jsonObject.put("face_id", faceId);
                        chat.setData(jsonObject.toString());
                        chat.setFaceId(faceId);
                        //更新数据库
                        ChatDBManager.getInstance(mContext)
                                .update(chat);
                        //通知刷新
                        BroadcastManager.sendAction(mContext, "com.qhcloud.dabao.chat.all.update");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
