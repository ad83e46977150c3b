/*
 * Drives a chat screen: it reads the room id, room type and company id from the IChatView, loads
 * the session draft, the room title and pages of messages through IChat on background threads, and
 * hands the results back to the view on the Android main thread. Outgoing text, images,
 * recordings, files and short videos are checked and then passed to
 * BroadcastManager.sendMsgRequest with a numeric type code. Incoming chats arrive through
 * recvMessage and are either merged into the view's list by id or appended. The constructor must
 * set the view and IChat before init runs, because init and onRefreshChatInfo read both. Voice
 * playback goes through the shared MediaPlayerManager and AudioAnimManager, and onCompletion
 * undoes what openRecord starts; close saves the draft, marks the room read and clears the static
 * Constant.CHAT_ROOM_ID that init set.
 */
package com.veldevel.sanlink.app.main.message.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.Face;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.picture.browse.PictureBrowseActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.ImageChat;
import com.veldevel.sanlink.entity.chat.RecordChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.MediaPlayerManager;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.manager.NotificationManager;
import com.veldevel.sanlink.manager.SystemAudioManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.manager.model.ChatImp;
import com.veldevel.sanlink.manager.model.biz.IChat;
import com.veldevel.sanlink.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Subscription;

/**
 * Chat Activity Presenter
 */
public class ChatPresenter extends BasePresenter implements MediaPlayerManager.OnPlayListener {
    private static final String TAG = "ChatPresenter";
    private IChatView mIChatView;
    private IChat mIChat;
    /**
     * 多媒体播放器
     */
    private MediaPlayerManager mMediaPlayerManager;
    /**
     * 群聊信息
     */
    private GroupChatInfo mGroupChatInfo;
    /**
     * Member count of the group, filled on a background thread in onRefreshChatInfo and shown by
     * the main-thread step only for group rooms with company id 0.
     */
    private int mGroupChatMemberCount;
    /**
     * User behind the title: in group rooms the current user's membership record for Constant.UID,
     * in single rooms the peer. It may be replaced from UserInfoDBManager when a company id is
     * set.
     */
    private UserInfo mUserInfo;
    /**
     * Set only by init's background step and read on the main thread to restore the draft; it
     * stays null if the lookup returns null.
     */
    private Session mSession;
    /**
     * Emoji preview dialog. showGif cancels the previous one before making a new one, so this
     * presenter shows at most one preview at a time.
     */
    private Dialog mDialog;

    /** 点击图片所在索引 */
    private int mCurrentPosition;
    /**
     * Chat whose id matched in the last openPicture(long) lookup; its file goes through checkFile
     * before the browser opens.
     */
    private BaseChat mCurrentChat;

    public ChatPresenter(Context context) {
        super(context);
    }

    /**
     * Field order matters: the view and IChat are assigned before init(), which reads both at
     * once. The single-argument constructor skips all of this and leaves them null. Registering
     * this presenter as the play listener routes the end of playback to onCompletion.
     */
    public ChatPresenter(Context context, IChatView view) {
        this(context);
        mIChatView = view;
        mIChat = new ChatImp(context);

        mMediaPlayerManager = MediaPlayerManager.getInstance();
        mMediaPlayerManager.setOnPlayListener(this);
        init();
    }

    public void init() {
        // 初始化数据
        final int roomId = mIChatView.getRoomId();
        final int roomType = mIChatView.getRoomType();
        final int companyId = mIChatView.getCompanyId();
        // Publishes the open room in the shared static field; close() sets it back to 0.
        Constant.CHAT_ROOM_ID = roomId;

        // Clears any notification posted for this room as the screen opens.
        NotificationManager.dismissNotification(mContext, roomId);

        // Flowable.empty() emits no items. The doOnSubscribe body runs the session lookup on the
        // new thread chosen by subscribeOn, and the completion action then runs on the main
        // thread, so the draft is applied only after mSession has been loaded.
        Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                mSession = mIChat.getSession(roomId, roomType, companyId);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                if (null != mSession) {
                    String drafts = mSession.getDrafts();
                    // A draft that is exactly "@" is restored as "@ ". Any other draft, including
                    // null, is passed to setContent unchanged.
                    if ("@".equals(drafts)) {
                        drafts = drafts + " ";
                    }
                    mIChatView.setContent(drafts);
                }
            }
        }).subscribe();

        // 需要手动调一次刷新
        onRefreshChatInfo();
    }

    /**
     * 添加提醒
     *
     * @param position 位置
     * @param userInfo 用户信息
     * @param isAt     是否输入@
     */
    public void addRemind(int position, UserInfo userInfo, boolean isAt) {
        if (null == userInfo) {
            return;
        }
        // 添加到编辑框
        String remark = userInfo.getNickname();
        // Works on the view's current text; position is the offset where the mention starts.
        StringBuilder stringBuilder = new StringBuilder(mIChatView.getContent());
        // When isAt is false no @ was typed, so one is inserted at position. When isAt is true the
        // @ is taken to be at position already. Either way the nickname goes one character after
        // position. Example: content "hi ", position 3, isAt false gives "hi @" and then "hi @Bob
        // ".
        if (!isAt) {
            stringBuilder.insert(position, "@");
        }
        int index = position + 1;
        // Clamps the insert point so StringBuilder.insert cannot throw. Example: with isAt true,
        // content "hi " and position 3, index 4 exceeds length 3, becomes 3, and the result is "hi
        // Bob ".
        if (index > stringBuilder.length()) {
            index = stringBuilder.length();
        }
        stringBuilder.insert(index, remark + " ");
        Log.i(TAG, "addRemind, remark=" + remark + ",index=" + index + ",build=" + stringBuilder.toString());
        mIChatView.setContent(stringBuilder.toString());
    }


    /**
     * 重发消息
     */
    public void resend(BaseChat chat) {
        // Only chats in state 3 are resent; null or any other state is ignored.
        if (null == chat || chat.getState() != 3) {
            return;
        }
        // The state is changed to 1 and the row is redrawn before the resend request is broadcast.
        chat.setState(1);
        mIChatView.notifyDataByPosition(chat.getPosition());
        // 重发消息
        BroadcastManager.resendMsgRequest(mContext, chat.clone());
    }

    /**
     * 发送文本
     */
    public void sendText() {
        // Sends the edit box content as type 0. The box is not cleared here; recvMessage clears it
        // when the user's own type 0 chat comes back.
        String message = mIChatView.getContent();
        sendText(message, 0);
    }

    /**
     * 发送文本
     *
     * @param message 文本
     * @param type    消息类型
     */
    public void sendText(String message, int type) {
        // Rejects null, empty and whitespace-only text. Example: "   " trims to "", so
        // chat_send_empty is reported and nothing is broadcast.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(message.trim())) {
            mIChatView.onFailed(R.string.chat_send_empty);
            return;
        }

        // Room id, room type and company id are read from the view at send time, so the message
        // goes to whichever room the view reports at that moment.
        BroadcastManager.sendMsgRequest(mContext, mIChatView.getRoomId(), mIChatView.getRoomType(),
                message, type, mIChatView.getCompanyId());

    }

    /**
     * 显示表情大图
     *
     * @param face     表情
     * @param position 位置
     */
    public void showGif(Face face, int position) {
        // Cancels the previous preview, so tapping a second face replaces the first dialog instead
        // of stacking a new one on it.
        if (mDialog != null) {
            mDialog.cancel();
        }
        mDialog = new Dialog(mContext, R.style.show_gif_dialog);
        // Sets the content view first; the findViewById call below depends on that layout being in
        // place.
        setDialogSize(mDialog, position);

        ImageView mShowImg = (ImageView) mDialog.findViewById(R.id.face_show_gv);
        // Tags the image with the activity's class name under image_cache_key before
        // NewBitmapManager.loadBitmap receives the view.
        mShowImg.setTag(R.id.image_cache_key, ChatActivity.class.getName());
        NewBitmapManager.loadBitmap(mContext, face.getResId(), mShowImg);
        mDialog.show();
    }

    /**
     * 设置表情弹框大图的大小
     *
     * @param mDialog  弹框
     * @param position 第几位
     */
    private void setDialogSize(Dialog mDialog, int position) {
        mDialog.setContentView(R.layout.face_show_gif_dialog);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 清除布局中的FLAG_DIM_BEHIND标志，否则背景是黑色模糊效果。

        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // With BOTTOM|LEFT gravity, lp.x and lp.y are offsets from the window's left and bottom
        // edges, so the preview is placed according to position.
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        android.util.Log.i(TAG, "setDialogposition: " + position);
        // Picks one of two heights from position: 0–3, 8–11 and 16 use y_510, and all others use
        // y_270. Example: position 5 gives y_270, position 9 gives y_510.
        if (position == 0 || position == 1 || position == 2 || position == 3 || position == 8 || position == 9 || position == 10 || position == 11 || position == 16) {
            lp.y = mContext.getResources().getDimensionPixelOffset(R.dimen.y_510); // y位置
        } else {
            lp.y = mContext.getResources().getDimensionPixelOffset(R.dimen.y_270); // y位置
        }
        // Picks the horizontal offset from position modulo 4 for positions 0–16: remainder 0 gives
        // x_45, 1 gives x_270 and 2 gives x_540. Everything else, including remainder 3 and any
        // position above 16, gives x_765. Example: position 6 gives x_540, position 17 gives
        // x_765.
        if (position == 0 || position == 4 || position == 8 || position == 12 || position == 16) {
            lp.x = mContext.getResources().getDimensionPixelOffset(R.dimen.x_45); // x位置
        } else if (position == 1 || position == 5 || position == 9 || position == 13) {
            lp.x = mContext.getResources().getDimensionPixelOffset(R.dimen.x_270);
        } else if (position == 2 || position == 6 || position == 10 || position == 14) {
            lp.x = mContext.getResources().getDimensionPixelOffset(R.dimen.x_540);
        } else {
            lp.x = mContext.getResources().getDimensionPixelOffset(R.dimen.x_765);
        }
        android.util.Log.i(TAG, "lpx: " + lp.x);
        window.setAttributes(lp);
    }

    /**
     * 停止显示
     */
    public void stopShowGif() {
        // Dismisses the dialog but leaves mDialog set, so a later showGif still cancels this same
        // dialog before replacing it.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * 发送图片
     *
     * @param path      文件路径
     * @param isChecked 是否选择了原图
     */
    public void sendImage(final String path, final boolean isChecked) {
        // An empty path fails at once with chat_send_image_failed.
        if (TextUtils.isEmpty(path)) {
            mIChatView.onFailed(R.string.chat_send_image_failed);
            return;
        }

        // Reads the stored rotation. A result of 0 sends straight away on the calling thread; any
        // other value first rewrites the file upright on a background thread.
        final int deg = AndroidUtil.getBitmapDegree(path);
        Log.i(TAG, "degree:" + deg);
        if (0 == deg) {
            // The message packs the path with an original-image flag and uses type code 2.
            // Example: isChecked true gives "/sdcard/a.jpg|0", false gives "/sdcard/a.jpg|1".
            String message = String.format(Locale.US, "%s|%d", path, isChecked ? 0 : 1);
            BroadcastManager.sendMsgRequest(mContext, mIChatView.getRoomId(), mIChatView.getRoomType(),
                    message, 2, mIChatView.getCompanyId());
        } else {
            // The loading indicator is hidden in both the completion callback and the error
            // callback.
            mIChatView.showLoadding();
            Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
                @Override
                public void accept(Subscription subscription) throws Exception {
                    // Runs on the new thread from subscribeOn. fixPicture overwrites the file at
                    // path, so the send below uses the same path after rotation.
                    fixPicture(path, deg);
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                @Override
                public void run() throws Exception {
                    String message = String.format(Locale.US, "%s|%d", path, isChecked ? 0 : 1);
                    BroadcastManager.sendMsgRequest(mContext, mIChatView.getRoomId(), mIChatView.getRoomType(),
                            message, 2, mIChatView.getCompanyId());
                    mIChatView.hideLoadding();
                }
            }).subscribe(new Consumer<Object>() {
                // The item consumer is empty because Flowable.empty() emits nothing; only
                // completion and error matter.
                @Override
                public void accept(Object o) throws Exception {
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Reached by exceptions that fixPicture does not catch itself, such as runtime
                    // exceptions; the image is then not sent.
                    Log.i(TAG, "fixPicture error: " + throwable);
                    mIChatView.hideLoadding();
                    mIChatView.onFailed(R.string.chat_send_image_failed);
                }
            });
        }

    }

    /**
     * 修改图片角度
     *
     * @param path 路径
     * @param deg  角度
     */
    public void fixPicture(String path, int deg) {
        // Nothing to do for 0 degrees; sendImage only calls this with a non-zero angle.
        if (deg == 0) {
            return;
        }
        try {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            // The first decode reads only the bounds into options. The size it finds is not used
            // to pick the sample size, which is fixed below.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream boundsStream = mContext.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            // A sample size of 4 decodes at a quarter of each dimension. Example: a 4000x3000
            // photo becomes 1000x750, and 750x1000 after a 90 degree turn.
            options.inSampleSize = 4;
            options.inJustDecodeBounds = false;

            // A fresh stream is opened because the bounds pass used up the first one.
            InputStream decodeStream = mContext.getContentResolver().openInputStream(uri);
            Bitmap bmp = BitmapFactory.decodeStream(decodeStream, null, options);
            decodeStream.close();
            Matrix matrix = new Matrix();
            matrix.postRotate(deg);

            // createBitmap with the rotation matrix and filtering gives the upright copy, which is
            // then written as PNG at quality 100 into memory.
            Bitmap cropBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                    bmp.getHeight(), matrix, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            // The original file is overwritten with the PNG bytes whatever its extension. The
            // stream is closed in finally even if writing fails.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                baos.writeTo(fileOutputStream);
            } finally {
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            // File and IO errors are only printed, so sendImage still completes and sends the
            // path.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Type code 4 is used for voice recordings, with the path alone as the message.
     */
    public void sendRecord(String path) {
        if (TextUtils.isEmpty(path)) {
            mIChatView.onFailed(R.string.chat_send_voice_failed);
            return;
        }
        BroadcastManager.sendMsgRequest(mContext, mIChatView.getRoomId(), mIChatView.getRoomType(),
                path, 4, mIChatView.getCompanyId());
    }

    /**
     * Type code 3 is used for files, with the path as the message.
     */
    public void sendFile(String path) {
        if (TextUtils.isEmpty(path)) {
            mIChatView.onFailed(R.string.chat_send_file_failed);
            return;
        }
        BroadcastManager.sendMsgRequest(mContext, mIChatView.getRoomId(), mIChatView.getRoomType(),
                path, 3, mIChatView.getCompanyId());
    }

    /**
     * An empty path or file name returns silently; unlike the other senders, this one does not
     * call onFailed.
     */
    public void sendShotVideo(String path, String fileName, int duration) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            return;
        }
        int roomId = mIChatView.getRoomId();
        int roomType = mIChatView.getRoomType();
        // The message format is path|fileName|duration with type code 8. Example:
        // "/v/a.mp4|a.mp4|12".
        String message = path + "|" + fileName + "|" + duration;
        BroadcastManager.sendMsgRequest(mContext, roomId, roomType, message, 8,
                mIChatView.getCompanyId());
    }

    /**
     * 接收到消息
     *
     * @param chat 消息
     */
    public void recvMessage(BaseChat chat) {
        // Type 28 chats are never shown here.
        if (null == chat || chat.getType() == 28) {
            return;
        }

        final int roomId = mIChatView.getRoomId();
        final int roomType = mIChatView.getRoomType();

        int chatRoomId = chat.getRoomId();
        int chatRoomType = chat.getRoomType();
        // Chats for any other room id or room type are dropped, so messages from other
        // conversations never enter this list.
        if (roomId != chatRoomId || roomType != chatRoomType) {
            return;
        }

        boolean isExist = false;
        // A chat whose id is already listed, such as the echo of one the user sent, only updates
        // that row's state and redraws it; it is not appended a second time.
        List<BaseChat> list = mIChatView.getList();
        if (null != list) {
            for (BaseChat listed : list) {
                if (null != listed && listed.getId() == chat.getId()) {
                    listed.setState(chat.getState());
                    mIChatView.notifyDataByPosition(listed.getPosition());
                    isExist = true;
                    break;
                }
            }
        }

        if (!isExist) {
            boolean isSelf = false;
            // New chats from Constant.UID count as the user's own. For a type 0 chat the edit box
            // is cleared here, because sendText leaves it filled.
            if (chat.getFromId() == Constant.UID) {
                isSelf = true;
                if (chat.getType() == 0) {
                    // 清除编辑框的文本
                    mIChatView.setContent("");
                }
            }
            addMessage(chat, isSelf);
        }
    }

    /**
     * 添加到聊天界面
     *
     * @param chat   聊天消息
     * @param isSelf 是否是自己发送的
     */
    public void addMessage(BaseChat chat, boolean isSelf) {
        // Chats that carry no user info get the view's user info.
        if (chat.getUserInfo() == null) {
            chat.setUserInfo(mIChatView.getUserInfo());
        }
        List<BaseChat> list = mIChatView.getList();
        // With no list yet a new one is created; setAdapter receives the list with the isSelf
        // flag.
        if (null == list) {
            list = new ArrayList<>();
        }
        list.add(chat);
        mIChatView.setAdapter(list, isSelf, true);
    }

    /**
     * 标记语音已点击
     *
     * @param roomId   房间id
     * @param roomType 房间类型
     * @param chatId   消息id
     */
    public void updateReadByRecord(int roomId, int roomType, long chatId) {
        // Hands the read mark to IChat directly on the calling thread.
        mIChat.updateReadByRecord(roomId, roomType, chatId);
    }

    /**
     * 初始化房间信息
     */
    public void onRefreshChatInfo() {
        Log.i(TAG, "onRefreshChatInfo");
        final int roomId = mIChatView.getRoomId();
        final int roomType = mIChatView.getRoomType();

        // The subscription is kept in mDisposable. Lookups by room type run on a new thread, and
        // the title is set on the main thread from their results.
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                // Group rooms (type 2) load the group info, the member count and the current
                // user's membership. Single rooms (type 1) load the peer. Other types load nothing
                // here.
                if (roomType == 2) {
                    //群聊天
                    mGroupChatInfo = mIChat.getGroupChatInfo(mIChatView.getRoomId());
                    mGroupChatMemberCount = mIChat.getGroupChatMemberCount(mIChatView
                            .getRoomId());
                    mUserInfo = mIChat.getUserInfoByGroup(roomId, Constant.UID);
                } else if (roomType == 1) {
                    //单聊
                    mUserInfo = mIChat.getUserInfo(roomId);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // count stays -1 for every title except group and company rooms; name starts
                // empty.
                int count = -1;
                String name = "";
                // For group rooms the detail entry is enabled only when the membership was found,
                // has state 0 and the company id is 0.
                if (roomType == 2) {
                    //群聊天
                    mIChatView.showChatDetail(mUserInfo != null
                            && mUserInfo.getState() == 0 && mIChatView.getCompanyId() == 0);
                }
                // Type 2 with group info and company id 0 uses the group name, or the
                // qh_group_chat string when the name is null or blank, together with the member
                // count. A type 2 room that fails this test falls through to the company branch
                // below.
                if ((roomType == 2) && (mGroupChatInfo != null) && mIChatView.getCompanyId() == 0) {
                    //群聊天
                    name = mGroupChatInfo.getName();
                    if (name == null || TextUtils.isEmpty(name.trim())) {
                        name = mContext.getResources().getString(R.string.qh_group_chat);
                    }
                    count = mGroupChatMemberCount;
                } else if (roomType == 1) {
                    //单聊
                    if (mIChatView.getCompanyId() != 0) {
                        // With a company id, the peer is read again from UserInfoDBManager on the
                        // main thread, replacing what the background step loaded.
                        mUserInfo = UserInfoDBManager.getInstance(mContext).queryByUid(roomId);
                    }
                    // No user means no title: the method returns before setName.
                    if (mUserInfo == null)
                        return;
                    // Live is shown only for account type 0. The title prefers the remark and
                    // falls back to the nickname when the remark is empty.
                    mIChatView.setShowLive(mUserInfo.getAccountType() == 0 ? true : false);
                    name = mUserInfo.getRemark();
                    if (TextUtils.isEmpty(name)) {
                        name = mUserInfo.getNickname();
                    }
                    mIChatView.setUsedrInfo(mUserInfo);
                } else if (roomType == 5) {
                    //小度
                    name = mContext.getResources().getString(R.string.qh_xiaodu);
                } else if (roomType == 6) {
                    //机器人（知音）
                    name = mContext.getResources().getString(R.string.qh_zhiyin_session);
                } else if (roomType == 2) {
                    //企业会话
                    int companyId = mIChatView.getCompanyId();
                    // Reached for type 2 when the group info is missing or a company id is set.
                    // With company id 0, name stays empty and count stays -1. Example: company id
                    // 5 shows that company's name and the member count from MemberDBManager, both
                    // read on the main thread.
                    if (companyId != 0) {
                        DBCompanyInfo companyInfo = CompanyDBManager.getInstance(mContext)
                                .queryByCompanyId(companyId);
                        if (companyInfo != null) {
                            name = companyInfo.getName();
                        }
                        count = MemberDBManager.getInstance(mContext).queryCount(companyId);
                    }
                } else {
                    // Any other room type returns without calling setName.
                    return;
                }
                mIChatView.setName(name, count);
            }
        }).subscribe());
    }

    /**
     * 初始化数据
     *
     * @param date 时间戳
     */
    public void initData(long date) {
        // A positive date is shifted down by one and loaded in the same direction as onLoad, and
        // the page is appended with addAdapter. A date of 0 or less loads the room from scratch
        // and replaces the list through setAdapter.
        if (date > 0) {
            loadData(date - 1, false);
        } else {
            final int roomId = mIChatView.getRoomId();
            final int roomType = mIChatView.getRoomType();
            final int companyId = mIChatView.getCompanyId();

            // just(1) only triggers the map, which runs the query on a new thread; the integer
            // itself is ignored.
            mDisposable.add(Flowable.just(1).map(new Function<Integer, List<BaseChat>>() {

                @Override
                public List<BaseChat> apply(Integer light) throws Exception {
                    Log.i(TAG, "loadData, date=" + date);
                    return mIChat.queryByRoomId(roomId, roomType, companyId, 0);
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BaseChat>>() {
                @Override
                public void accept(List<BaseChat> list) throws Exception {
                    // For type 7 rooms, chats whose sender id equals the room id get the view's
                    // user info before they are shown.
                    if (roomType == 7) {
                        for (BaseChat chat : list) {
                            if (chat.getFromId() == roomId) {
                                chat.setUserInfo(mIChatView.getUserInfo());
                            }
                        }
                    }
                    mIChatView.setAdapter(list, true, true);
                }
            }, new Consumer<Throwable>() {

                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Any error, including a null list from the query, which makes map fail,
                    // reports onFailed with an empty string.
                    Log.i(TAG, "没有更多");
                    mIChatView.onFailed("");
                }
            }));
        }
    }


    /**
     * 下拉刷新
     */
    public void onRefresh() {
        // Pull-down loads older chats from the earliest date given by IChat.getMinDate, with
        // isAbove true. An empty list only reports onFailed("").
        final List<BaseChat> list = mIChatView.getList();
        if (null != list && !list.isEmpty()) {
            long time = mIChat.getMinDate(list);
            loadData(time, true);
        } else {
            mIChatView.onFailed("");
        }
    }

    /**
     * 上拉刷新
     */
    public void onLoad() {
        // Pull-up starts from the latest date given by getMaxDate, with isAbove false.
        final List<BaseChat> list = mIChatView.getList();
        if (null != list && !list.isEmpty()) {
            long time = mIChat.getMaxDate(list);
            loadData(time, false);
        } else {
            mIChatView.onFailed("");
        }
    }


    /**
     * Shared page loader: it queries by date and direction on a new thread and passes the page to
     * addAdapter with the same isAbove flag.
     */
    private void loadData(final long date, final boolean isAbove) {
        final int roomId = mIChatView.getRoomId();
        final int roomType = mIChatView.getRoomType();
        final int companyId = mIChatView.getCompanyId();

        mDisposable.add(Flowable.just(1).map(new Function<Integer, List<BaseChat>>() {

            @Override
            public List<BaseChat> apply(Integer light) throws Exception {
                Log.i(TAG, "loadData, date=" + date);
                return mIChat.queryById(roomId, roomType, companyId, date, isAbove);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BaseChat>>() {
            @Override
            public void accept(List<BaseChat> list) throws Exception {
                // Same type 7 sender fill as in initData.
                if (roomType == 7) {
                    for (BaseChat chat : list) {
                        if (chat.getFromId() == roomId) {
                            chat.setUserInfo(mIChatView.getUserInfo());
                        }
                    }
                }
                mIChatView.addAdapter(list, isAbove);
            }
        }, new Consumer<Throwable>() {

            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.i(TAG, "没有更多");
                mIChatView.onFailed("");
            }
        }));
    }

    /**
     * 打开录音文件
     *
     * @param view     视图
     * @param chat     聊天消息
     * @param position 位置
     */
    public void openRecord(View view, BaseChat chat, int position) {
        RecordChat recordChat = null;
        // Anything that is not a RecordChat, including null, is ignored.
        if (chat instanceof RecordChat) {
            recordChat = (RecordChat) chat;
        }
        if (recordChat == null) {
            return;
        }
        // The adapter is fetched up front for the redraw after the duration update below.
        NewChatAdapter adapter = mIChatView.getAdapter();

        // Tapping the row that already owns the animation toggles playback: a playing clip stops
        // and releases the audio listener, and a stopped one restarts with the data already
        // loaded.
        if (AudioAnimManager.getPosition() == position) {

            if (mMediaPlayerManager.isPlaying()) {
                SystemAudioManager.getInstance(mContext).unregisterListener();
                mMediaPlayerManager.stop();
                AudioAnimManager.stopAnim();
            } else {
                SystemAudioManager.getInstance(mContext).registerListener();
                mMediaPlayerManager.start();
                AudioAnimManager.startAnim(position, view);
            }

        } else {
            // 为空则需要下载
            String path = recordChat.getPath();
            // An empty stored path falls back to the record path derived from the file id.
            if (TextUtils.isEmpty(path)) {
                path = FileUtil.getRecordPath(mContext, recordChat.getFileId());
            }

            if (TextUtils.isEmpty(path)) {
                mIChatView.onFailed(R.string.qh_the_file_path_is_empty);
                return;
            }
            File file = new File(path);
            // If the file is missing, shows the qh_loading message, requests a download with type
            // 3 and a fresh sequence number, and returns; playback does not start on this tap.
            if (!file.exists() || !file.isFile()) {
                mIChatView.onFailed(R.string.qh_loading);
                BroadcastManager.fileDownloadRequest(mContext, path, recordChat.getFileId(), 3, AndroidUtil.getSEQ());
                return;
            }
            // 标记为已读
            if (recordChat.getState() == 4) {
                // State 4 becomes 5, both in storage through updateReadByRecord and on the object
                // itself.
                updateReadByRecord(recordChat.getRoomId(), recordChat.getRoomType(), recordChat.getId());
                recordChat.setState(5);
            }

            // Data must be set before getDuration, which is read from the loaded clip.
            mMediaPlayerManager.setData(path);

            // 设置显示时长
            if (recordChat.getDuration() <= 0) {
                // A stored duration of 0 or less is replaced with the player's value, written into
                // the chat's JSON data under "duration", saved with updateData, and the list is
                // redrawn. On a JSON error the storage update is skipped, but the in-memory
                // duration is kept.
                int duration = mMediaPlayerManager.getDuration();

                recordChat.setDuration(duration);
                try {
                    JSONObject jsonObject = new JSONObject(recordChat.getData());
                    jsonObject.put("duration", duration);

                    String data = jsonObject.toString();
                    recordChat.setData(data);

                    mIChat.updateData(recordChat.getRoomId(), recordChat.getRoomType(), recordChat.getId(), data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }

            // Playback starts only if checkFile passes. The listener registered here is
            // unregistered in onCompletion or in the stop branch above.
            if (checkFile(chat, file)) {

                SystemAudioManager.getInstance(mContext).registerListener();
                mMediaPlayerManager.start();
                AudioAnimManager.startAnim(position, view);
            }
        }

    }

    /**
     * Returns false for null arguments, or when the chat is at least seven days old and the file
     * is empty. 604800 seconds is seven days, compared in milliseconds against currentTimeMillis,
     * so getDate is treated as epoch milliseconds.
     */
    private boolean checkFile(BaseChat recordChat, File file) {
        if (file == null || recordChat == null) {
            return false;
        }
        // Example: a chat dated eight days ago with a 0-byte file fails with error_msg_213203. The
        // same chat with a non-empty file passes, and so does a one-day-old empty file.
        long currentTime = System.currentTimeMillis();
        // 过期且文件为空时提示
        if ((currentTime - recordChat.getDate()) >= 604800 * 1000L && file.length() <= 0) {
            mIChatView.onFailed(R.string.error_msg_213203);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 打开图片
     *
     * @param id 消息id
     */
    public void openPicture(final long id) {
        // 查找房间内所有图片消息
        final int roomId = mIChatView.getRoomId();
        final int roomType = mIChatView.getRoomType();
        final int companyId = mIChatView.getCompanyId();

        // Filled on the io thread and read on the main thread after completion.
        final List<Object> list = new ArrayList<>();
        Disposable disposable = Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                // Queries the room's type 2 chats. Each ImageChat adds its path, and the one whose
                // id matches sets mCurrentPosition to its index i.
                List<BaseChat> chatList = mIChat.queryChatByType(roomId, roomType, companyId, 2);
                // A null or empty result leaves the list empty, but the stream still completes.
                if (chatList == null || chatList.isEmpty()) {
                    return;
                }
                int size = chatList.size();
                for (int i = 0; i < size; i++) {
                    BaseChat chat = chatList.get(i);
                    if (chat instanceof ImageChat) {
                        ImageChat imageChat = (ImageChat) chat;
                        if (id == imageChat.getId()) {
                            mCurrentPosition = i;
                            mCurrentChat = chat;
                        }
                        list.add(imageChat.getPath());
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // The matched image's file goes through checkFile; an old, empty file stops the
                // browser from opening.
                if (mCurrentChat != null) {
                    ImageChat chat = (ImageChat) mCurrentChat;
                    File file = new File(chat.getPath());
                    if (!checkFile(mCurrentChat, file)) {
                        return;
                    }
                }
                // Opens the browser with all collected paths, starting at mCurrentPosition and
                // passing icon_chat_default_image.
                PictureBrowseActivity.startActivity(mContext, list, mCurrentPosition, R.mipmap
                        .icon_chat_default_image);
            }
        }).subscribe();
        mDisposable.add(disposable);
    }

    public void openPicture(final String path) {
        final List<Object> list = new ArrayList<>();

        // Same flow for a single path at index 0, without checkFile.
        Disposable disposable = Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                list.add(path);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                PictureBrowseActivity.startActivity(mContext, list, 0, R.mipmap.icon_chat_default_image);
            }
        }).subscribe();
        mDisposable.add(disposable);
    }

    public void stop() {
        // Releases playback through the shared MediaPlayerManager.
        mMediaPlayerManager.close();
    }

    @Override
    public void close() {
        super.close();
        // Stops the voice animation and clears the open-room marker before saving state.
        AudioAnimManager.close();
        Constant.CHAT_ROOM_ID = 0;
        // The room values and the draft text are read from the view now, on the calling thread,
        // because the background step runs later.
        final int roomId = mIChatView.getRoomId();
        final int roomType = mIChatView.getRoomType();
        final String content = mIChatView.getContent();
        final int companyId = mIChatView.getCompanyId();

        // On an io thread, marks every chat in the room read, saves the current text as the draft
        // that init restores, then broadcasts the notice update action. Nothing observes
        // completion or errors.
        Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                mIChat.updateAllRead(roomId, roomType, companyId);
                mIChat.updateDrafts(roomId, roomType, companyId, content);
                BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public void onCompletion() {
        // Player callback registered in the constructor: it releases the audio listener and stops
        // the animation that openRecord started.
        Log.i(TAG, "onCompletion");
        SystemAudioManager.getInstance(mContext).unregisterListener();
        AudioAnimManager.stopAnim();
    }
}
