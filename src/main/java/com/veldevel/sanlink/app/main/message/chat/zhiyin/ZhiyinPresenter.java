/*
 * Runs one chat room's conversation with an answering service: it sends typed text, requests
 * answers, shows replies and pages history in and out of the list held by the view. Each operation
 * reads the room id and type from IZhiyinView, does storage or network work through the IZhiyin
 * model on an RxJava worker thread, then updates the view on the Android main thread. Outgoing
 * text chats move through states 1, 2 and 3 via resend, zhiyinRequest and updateState, and
 * updateList then redraws the matching row. init must run first because it publishes the room id
 * in Constant.CHAT_ROOM_ID and restores the saved draft; close clears that id, marks the room read
 * and saves the current draft.
 */
package com.veldevel.sanlink.app.main.message.chat.zhiyin;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.HttpResponse;
import com.veldevel.sanlink.entity.ResponseListener;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.ZhiyinResult;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.TextChat;
import com.veldevel.sanlink.entity.chat.ZhiyinChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.NotificationManager;
import com.veldevel.sanlink.manager.model.ZhiyinImp;
import com.veldevel.sanlink.manager.model.biz.IZhiyin;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

public class ZhiyinPresenter extends BasePresenter{
    private static final String TAG = "ZhiyinPresenter";
    private IZhiyinView mIZhiyinView;
    private IZhiyin mIZhiyin;
    /**
     * Written on a background thread in init and read on the main thread in its completion
     * callback; it is used only to restore the draft text.
     */
    private Session mSession;

    public ZhiyinPresenter(Context context, IZhiyinView iZhiyinView){
        super(context);
        mIZhiyinView = iZhiyinView;
        mIZhiyin = new ZhiyinImp(context);
        init();
    }

    /**
     * Called from the constructor, so the view must already answer getRoomId and getRoomType when
     * the presenter is built.
     */
    public void init(){
        final int roomId = mIZhiyinView.getRoomId();
        final int roomType = mIZhiyinView.getRoomType();
        // A process-wide static, reset to 0 in close, so other code can tell which room is
        // currently open.
        Constant.CHAT_ROOM_ID = roomId;
        //草稿
        Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // Flowable.empty does no work of its own; the session lookup runs here
                        // because subscribeOn moves the subscription, and with it this callback,
                        // onto a new thread.
                        mSession = mIZhiyin.getSession(roomId, roomType);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // No stored session leaves the input as it is.
                        if(mSession != null){
                            mIZhiyinView.setContent(mSession.getDrafts());
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Text that is empty or only whitespace, such as "   ", is rejected with a message before any
     * storage or network work starts.
     */
    public void sendText(){
        String text = mIZhiyinView.getContent();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            mIZhiyinView.onFailed(R.string.chat_send_empty);
            return;
        }

        final int roomId = mIZhiyinView.getRoomId();
        final int roomType = mIZhiyinView.getRoomType();
        Flowable.just(text)
                .map(new Function<String, TextChat>() {
                    @Override
                    public TextChat apply(String content) throws Exception {
                        // The chat is built and saved on the io thread; a positive id from update
                        // is copied onto it so later state changes can find the same row.
                        TextChat textChat = mIZhiyin.getTextChat(roomId, roomType, content, true);
                        // Returning null from an RxJava 2 map makes the stream signal an error, so
                        // the send-failure message is shown instead of an empty chat.
                        if (textChat == null)
                            return null;
                        long id = mIZhiyin.update(textChat);
                        if (id > 0)
                            textChat.setId(id);
                        return textChat;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TextChat>() {
                    @Override
                    public void accept(TextChat textChat) throws Exception {
                        // Clears the input, shows the outgoing chat, then asks the service about
                        // it with the title shown above the suggested answers.
                        mIZhiyinView.setContent("");
                        addMessage(textChat, true);
                        zhiyinRequest(textChat, "你想问的是不是以下内容?");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIZhiyinView.onFailed(R.string.qh_failed_send);
                    }
                });
    }

    /**
     * Passes a null chat, so the request carries no user text and no chat state is updated when it
     * succeeds or fails.
     */
    public void faq(){
        /**
         * 直接发送消息
         */
        zhiyinRequest(null, "你可以对我说:");
    }

    /**
     * 添加消息，不刷新数据库
     * @param chat
     * @param isMe
     */
    public void addMessage(BaseChat chat, boolean isMe){
        // The inherited isFinishing check keeps a closing screen from being given a new list.
        if(isFinishing()){
            return;
        }

        // A null list from the view is replaced by a new one, so the first message still appears;
        // the whole list is handed back through setAdapter each time.
        List<BaseChat> list = mIZhiyinView.getList();
        if(list == null){
            list = new ArrayList<>();
        }
        list.add(chat);
        mIZhiyinView.setAdapter(list, isMe);
    }

    /**
     * Messages for any other room or room type are ignored, since only the open room's list is
     * shown.
     */
    public void recvMessage(BaseChat chat){
        if(chat == null)
            return;
        int roomId = mIZhiyinView.getRoomId();
        int roomType = mIZhiyinView.getRoomType();
        int roomID = chat.getRoomId();
        int roomTYPE = chat.getRoomType();
        if(roomId == roomID && roomType == roomTYPE){
            List<BaseChat> list = mIZhiyinView.getList();
            boolean isExist = false;
            if(list != null){
                for(BaseChat baseChat : list){
                    if(baseChat == null)
                        continue;
                    // A known id means this is a state update for a row already shown, so only
                    // that row is redrawn and nothing is appended.
                    if(baseChat.getId() == chat.getId()){
                        baseChat.setState(chat.getState());
                        mIZhiyinView.notifyDataByPosition(baseChat.getPosition());
                        isExist = true;
                        break;
                    }
                }
            }

            if(!isExist){
                boolean isMe = false;
                // A new message sent by the current user also clears the input box, as sendText
                // does.
                if(chat.getFromId() == Constant.UID){
                    mIZhiyinView.setContent("");
                    isMe = true;
                }
                addMessage(chat, isMe);
            }
        }
    }

    /**
     * 重新发送
     * @param chat
     */
    public void resend(BaseChat chat){
        // Only TextChat can be resent; other chat kinds are ignored.
        if(chat == null)
            return;
        if(chat instanceof TextChat){
            // State 1 is set and drawn at once, before the request, and the response later
            // replaces it with 2 or 3 through updateState.
            chat.setState(1);
            mIZhiyinView.notifyDataByPosition(chat.getPosition());
            zhiyinRequest((TextChat) chat, "你想问的是不是以下内容?");
        }
    }

    /**
     * 向智音发送请求
     * @param textChat
     * @param title
     */
    public void zhiyinRequest(final TextChat textChat, final String title){
        // The listener is built per request so its callbacks keep the chat and title it was made
        // for.
        ResponseListener listener = new ResponseListener<HttpResponse<List<ZhiyinResult>>>(){
            @Override
            public void onSuccess(HttpResponse<List<ZhiyinResult>> response) {
                Log.i(TAG, "onSuccess");
                if(textChat != null){
                    // The state is saved before the reply is shown, and is skipped when faq sent
                    // no chat.
                    updateState(textChat, 2);
                }
                sendSuccess(response, title);
            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.i(TAG, "onFailed");
                mIZhiyinView.onFailed("网络异常");
                if(textChat != null){
                    updateState(textChat, 3);
                }
            }
        };
        // The model performs the request and reports back through the listener.
        mIZhiyin.zhiyinRequest(textChat, listener);
    }

    public void sendSuccess(HttpResponse<List<ZhiyinResult>> response, String title){
        if(response == null)
            return;
        // Any non-zero result is shown as a fixed text reply instead of answer items; a zero
        // result shows the returned answer list under the given title.
        if(response.getResult() != 0){
            showZhiyin("我是知音，负责对机器人使用问题进行专业解答，如需聊天，请和你关联的机器人进行联系.");
        }else{
            showZhiyin(response.getData(), title);
        }
    }

    /**
     * 点击问题item
     * @param item
     */
    public void showZhiyinItem(ZhiyinResult item){
        // A tapped answer is wrapped in a one-item list with the title "click" and shown as a new
        // reply.
        if(item == null)
            return;
        List<ZhiyinResult> list = new ArrayList<>();
        list.add(item);
        showZhiyin(list, "click");
    }

    private void showZhiyin(List<ZhiyinResult> list, final String title){
        // A null or empty answer list adds no message.
        if(list == null || list.isEmpty())
            return;
        final int roomId = mIZhiyinView.getRoomId();
        final int roomType = mIZhiyinView.getRoomType();
        Flowable.just(1)
                .map(new Function<Integer, ZhiyinChat>() {
                    @Override
                    public ZhiyinChat apply(Integer integer) throws Exception {
                        // The answer chat is built and saved on the io thread, and the id that
                        // update returns is set on it without a check.
                        ZhiyinChat zhiyinChat = mIZhiyin.getZhiyinChat(roomId, roomType, list, title);
                        if(zhiyinChat == null)
                            return null;
                        long id = mIZhiyin.update(zhiyinChat);
                        // Because the mapper can return null, a null answer chat ends in the error
                        // consumer, which only prints the stack trace.
                        zhiyinChat.setId(id);
                        return zhiyinChat;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ZhiyinChat>() {
                    @Override
                    public void accept(ZhiyinChat zhiyinChat) throws Exception {
                        addMessage(zhiyinChat, true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Shows a fixed text as a stored text chat, with false passed to getTextChat where sendText
     * passes true; empty text is ignored.
     */
    public void showZhiyin(final String text){
        if(TextUtils.isEmpty(text))
            return;
        final int roomId = mIZhiyinView.getRoomId();
        final int roomType = mIZhiyinView.getRoomType();
        Flowable.just(1)
                .map(new Function<Integer, TextChat>() {
                    @Override
                    public TextChat apply(Integer integer) throws Exception {
                        TextChat textChat = mIZhiyin.getTextChat(roomId, roomType, text, false);
                        if(textChat == null)
                            return null;
                        long id = mIZhiyin.update(textChat);
                        textChat.setId(id);
                        return textChat;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TextChat>() {
                    @Override
                    public void accept(TextChat textChat) throws Exception {
                        // Like every other path here, the new chat goes through addMessage, which
                        // respects isFinishing.
                        addMessage(textChat, true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Example: a failed request calls this with state 3, which is saved on the io thread and then
     * redrawn on the main thread.
     */
    public void updateState(final TextChat chat, final int state){
        if(isFinishing())
            return;
        if(chat == null)
            return;
        Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // The state is set on the shared chat object before saving, so the object
                        // updateList reads already holds the new value.
                        chat.setState(state);
                        mIZhiyin.update(chat);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs after the save finishes, on the main thread.
                        updateList(chat);
                    }
                })
                .subscribe();
    }

    /**
     * Finds the row by id, copies the state onto the list's own object and redraws just that
     * position; with no match nothing changes.
     */
    public void updateList(BaseChat chat){
        List<BaseChat> list = mIZhiyinView.getList();
        if(list == null)
            return;
        for(BaseChat baseChat : list){
            if(baseChat == null)
                continue;
            if(baseChat.getId() == chat.getId()){
                baseChat.setState(chat.getState());
                mIZhiyinView.notifyDataByPosition(baseChat.getPosition());
                break;
            }
        }
    }

    public void initData(long date){
        // A positive date pages from one unit before it, in the same direction as onLoad; zero or
        // negative loads the room from scratch.
        if(date > 0){
            loadData(date-1, false);
        }else{
            final int roomId = mIZhiyinView.getRoomId();
            final int roomType = mIZhiyinView.getRoomType();
            mDisposable.add(Flowable.just(1)
                    .map(new Function<Integer, List<BaseChat>>() {
                        @Override
                        public List<BaseChat> apply(Integer integer) throws Exception {
                            // Passes 0 as the last argument to the model's room query.
                            return mIZhiyin.queryByRoomId(roomId, roomType, 0);
                        }
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<BaseChat>>() {
                        @Override
                        public void accept(List<BaseChat> baseChats) throws Exception {
                            // The loaded list replaces whatever the view held.
                            mIZhiyinView.setAdapter(baseChats, true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // An error shows onFailed with an empty message, which is also what
                            // the paging methods use when nothing is loaded.
                            Log.i(TAG, "没有更多");
                            mIZhiyinView.onFailed("");
                        }
                    }));
        }
    }

    /**
     * Pages from the oldest shown message: the first item's date with isAbove true.
     */
    public void onRefresh(){
        List<BaseChat> list = mIZhiyinView.getList();
        if(list == null || list.isEmpty()){
            mIZhiyinView.onFailed("");
            return;
        }
        long date = list.get(0).getDate();
        loadData(date, true);
    }

    /**
     * Pages from the newest shown message: the last item's date with isAbove false.
     */
    public void onLoad(){
        List<BaseChat> list = mIZhiyinView.getList();
        if(list == null || list.isEmpty()){
            mIZhiyinView.onFailed("");
            return;
        }
        long date = list.get(list.size()-1).getDate();
        loadData(date, false);
    }

    private void loadData(final long date, final boolean isAbove){
        final int roomId = mIZhiyinView.getRoomId();
        final int roomType = mIZhiyinView.getRoomType();
        // Unlike the send paths, paging subscriptions are kept in the inherited mDisposable.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, List<BaseChat>>() {
                    @Override
                    public List<BaseChat> apply(Integer integer) throws Exception {
                        Log.i(TAG, "loadData, date=" + date);
                        return mIZhiyin.queryById(roomId, roomType, date, isAbove);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BaseChat>>() {
                    @Override
                    public void accept(List<BaseChat> baseChats) throws Exception {
                        // The view adds the loaded chats on the side isAbove picks rather than
                        // replacing the list.
                        mIZhiyinView.addAdapter(baseChats, isAbove);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.i(TAG, "没有更多");
                        mIZhiyinView.onFailed("");
                    }
                }));
    }

    @Override
    public void close(){
        super.close();

        // Cleared before the background work starts, while the room id, type and draft are read on
        // the calling thread for that work.
        Constant.CHAT_ROOM_ID = 0;
        final int roomId = mIZhiyinView.getRoomId();
        final int roomType = mIZhiyinView.getRoomType();
        final String drafts = mIZhiyinView.getContent();
        Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // The single bar makes both updates run even when the first returns true;
                        // the room's notification is dismissed if either reports true.
                        if(mIZhiyin.updateAllRead(roomId, roomType)
                                | mIZhiyin.updateDrafts(roomId, roomType, drafts)){
                            NotificationManager.dismissNotification(mContext, roomId);
                        }
                        // The broadcast is sent every time, whatever the two updates returned.
                        BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

}
