/*
 * Runs one chat room screen, where intent extras give the room id, room type and company, and the
 * room type decides which header button, input bar and extra buttons show. User actions such as
 * sending text, picking a picture, file or short video, recording audio, tapping faces and
 * long-pressing rows are handed to a ChatPresenter. The presenter answers through the IChatView
 * methods here, which fill, extend or rebind the message adapter. Picker screens reply through
 * onActivityResult, and local broadcasts bring send results and room, friend and file-download
 * updates, each passed to the presenter or triggering a rebind. The presenter is built in
 * initData, closed and rebuilt in onNewIntent, stopped in onStop and closed in onDestroy.
 */
package com.veldevel.sanlink.app.main.message.chat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.MediaFileUtil;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.net.Face;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.common.file.FileSystemActivity;
import com.veldevel.sanlink.app.common.picture.PictureActivity;
import com.veldevel.sanlink.app.dialog.CustomDialogFragment;
import com.veldevel.sanlink.app.main.message.chat.detail.ChatDetailActivity;
import com.veldevel.sanlink.app.main.message.chat.detail.manager.groupmember.GroupMemberActivity;
import com.veldevel.sanlink.app.main.message.chat.filedetail.FileDetailActivity;
import com.veldevel.sanlink.app.main.message.chat.shortvideo.RecordActivity;
import com.veldevel.sanlink.app.main.message.chat.shortvideo.ShortVideoActivity;
import com.veldevel.sanlink.app.main.message.company.member.MemberDetailActivity;
import com.veldevel.sanlink.app.main.message.friend.detail.FriendDetailActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.FileChat;
import com.veldevel.sanlink.entity.chat.VideoChat;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.view.ChatMoreManager;
import com.veldevel.sanlink.manager.view.VideoManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.FaceUtil;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.view.RecordView;
import com.veldevel.sanlink.view.recyclePageView.HorizontalPageLayoutManager;
import com.veldevel.sanlink.view.recyclePageView.PagingScrollHelper;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatActivity extends BaseActivity implements View.OnClickListener, FaceAdapter.onTouchListener, IChatView, PagingScrollHelper.onPageChangeListener {

    private static final String TAG = "ChatActivity";
    /**
     * 选择图片~
     */
    public static final int REQUEST_PICTURE = 1;
    /**
     * 选择文件
     */
    public static final int REQUEST_FILE = 2;
    /**
     * 文件详情
     */
    public static final int REQUEST_FILE_DETAIL = 3;
    /**
     * 提醒
     */
    public static final int REQUEST_REMIND = 4;
    /**
     * 选择短视频
     */
    public static final int REQUEST_SHORT_VIDEO = 5;
    /**
     * 请求权限~
     */
    private static final int REQUEST_PERMISSION_AUDIO = 1;

    private TextView mNameView;
    private TextView mNameCountView;
    private ImageView mChatDetailIv;
    private PullRefreshLayout mRefreshLayout;
    private XRecyclerView mRecyclerView;
    private LinearLayout mContentLayout;
    private ClearEditText mContentEt;
    private ImageView mSendIv;
    private LinearLayout mMoreLayout;
    /**
     * The six bottom buttons, filled by initView in this fixed order: 0 audio, 1 face, 2 picture,
     * 3 short video, 4 live video, 5 file. setMoreDetailSelect, setShowLive, requestAudioSuccess
     * and the room-type branches index into it by these positions.
     */
    private ImageView[] mMoreViews = new ImageView[6];
    private LinearLayout mBottomLayout;
    private LinearLayout mBottomVideoLayout;
    private Button mButtonVideo;

    private FrameLayout mMoreDetailLayout;
    private RecordView mMoreDetailRecordIv;
    private RecyclerView mMoreDetailFaceRv;
    private RelativeLayout mFaceIndicatorRv;
    private ImageView mFaceIndicator1;
    private ImageView mFaceIndicator2;
    private ImageView mFaceIndicator3;

    /**
     * Replaced on each onNewIntent, and every handler reads this field at call time, so they all
     * reach the presenter for the current room.
     */
    private ChatPresenter mPresenter;

    private UserInfo mUserInfo;

    private NewChatAdapter mAdapter;
    private FaceAdapter mFaceAdapter;

    private LinearLayoutManager mManager;

    private VideoManager mVideoManager;

    private int mRoomId;
    /**
     * Decides which controls show. Type 1 shows the live video button, type 2 hides it, and type 7
     * hides the extra-actions row and the audio and face buttons. Only type 2 opens the member
     * picker on "@" and adds reminders on an avatar long press.
     */
    private int mRoomType;

    private int mCompanyId;

    /**
     * Start offset of the latest edit in the input box. addRemind uses it as the insertion point.
     */
    private int mContentStart;

    /**
     * Popup shown on a long press of a message row. A delete made from it reports back through
     * mMoreLongClickListener.
     */
    private ChatMoreManager<BaseChat> mChatMoreManager;

    /**
     * Replaces the user the title and bottom bars are based on. The next setName re-runs
     * judgeIsRobot against it.
     */
    @Override
    public void setUsedrInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    /**
     * A null user opens nothing. The user's uid becomes the room id, and the user itself travels
     * as the user_info extra, which initData uses to set the title.
     */
    public static void startActivity(Context context, UserInfo user, int roomType) {
        if (user == null) {
            return;
        }
        Intent intent = getNewIntent(context, user.getUid(), roomType, 0);
        intent.putExtra("user_info", user);
        context.startActivity(intent);
    }

    /**
     * Opens a room with company id 0, so for non-7 rooms the header button opens
     * ChatDetailActivity rather than MemberDetailActivity.
     */
    public static void startActivity(Context context, int id, int roomType) {
        context.startActivity(getNewIntent(context, id, roomType, 0));
    }

    public static void startActivity(Context context, int id, int roomType, int companyId) {
        context.startActivity(getNewIntent(context, id, roomType, companyId));
    }

    /**
     * The date variant opens the room of the given company. initData hands the date to the
     * presenter, while every other entry point falls back to -1.
     */
    public static void startActivity(Context context, int id, int roomType, int companyId, long date) {
        Intent intent = getNewIntent(context, id, roomType, companyId);
        intent.putExtra("date", date);
        context.startActivity(intent);
    }

    /**
     * Builds the intent whose room_id, room_type and company_id extras initData and onNewIntent
     * read back, each defaulting to 0 when absent. No launch flags are added here.
     */
    public static Intent getNewIntent(Context context, int id, int roomType, int companyId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("room_id", id);
        intent.putExtra("room_type", roomType);
        intent.putExtra("company_id", companyId);
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the screen's intent, so a recreated screen (initData) opens this room again.
        setIntent(intent);
        // Closed first, while the fields still hold the old room's ids.
        mPresenter.close();
        mRoomId = intent.getIntExtra("room_id", 0);
        mRoomType = intent.getIntExtra("room_type", 0);
        // Absent for the id-only entry points. The title is then left untouched here.
        mUserInfo = intent.getParcelableExtra("user_info");
        mCompanyId = intent.getIntExtra("company_id", 0);

        //名字显示
        if (mUserInfo != null) {
            String name = mUserInfo.getRemark();
            setName(TextUtils.isEmpty(name) ? mUserInfo.getNickname() : name, -1);
        }
        // Unlike initData, the type 1 and 2 branches here make the audio and face buttons (indices
        // 0 and 1) visible again, because a previous type-7 room may have hidden them.
        if (mRoomType == 1) {
            mChatDetailIv.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.VISIBLE);
            mMoreLayout.setVisibility(View.VISIBLE);
            mChatDetailIv.setImageResource(R.mipmap.icon_chat_single);
            mMoreViews[0].setVisibility(View.VISIBLE);
            mMoreViews[1].setVisibility(View.VISIBLE);
            setShowLive(true);
        } else if (mRoomType == 2) {
            mChatDetailIv.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.VISIBLE);
            mMoreLayout.setVisibility(View.VISIBLE);
            mChatDetailIv.setImageResource(R.mipmap.icon_chat_group);
            mMoreViews[0].setVisibility(View.VISIBLE);
            mMoreViews[1].setVisibility(View.VISIBLE);
            setShowLive(false);
        } else if (mRoomType == 7) {
            mMoreLayout.setVisibility(View.GONE);
            mMoreViews[0].setVisibility(View.GONE);
            mMoreViews[1].setVisibility(View.GONE);
        } else {
            mChatDetailIv.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.GONE);
            mMoreLayout.setVisibility(View.GONE);
        }

        // The VideoManager built in initData is reused: only its id and company are swapped.
        mVideoManager.setUid(mRoomId);
        mVideoManager.setCompanyId(getCompanyId());
        // The closed presenter's work is disposed, so a new one (its constructor runs init) loads
        // the new room.
        mPresenter = new ChatPresenter(this, this);
        mPresenter.initData(-1);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_chat);
        mNameView = (TextView) findViewById(R.id.chat_name_tv);
        mNameCountView = (TextView) findViewById(R.id.chat_name_count_tv);
        mChatDetailIv = (ImageView) findViewById(R.id.header_right_iv);

        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.chat_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.chat_refresh_rv);
        mContentLayout = (LinearLayout) findViewById(R.id.chat_content_layout);

        mContentEt = (ClearEditText) findViewById(R.id.chat_content_et);
        mMoreLayout = (LinearLayout) findViewById(R.id.tab_chat_more_layout);
        mSendIv = (ImageView) findViewById(R.id.chat_send_iv);
        // The order set here is the index order that the rest of the screen relies on for
        // mMoreViews.
        mMoreViews[0] = (ImageView) findViewById(R.id.chat_audio_iv);
        mMoreViews[1] = (ImageView) findViewById(R.id.chat_face_iv);
        mMoreViews[2] = (ImageView) findViewById(R.id.chat_more_picture_iv);
        mMoreViews[3] = (ImageView) findViewById(R.id.chat_more_short_video_iv);
        mMoreViews[4] = (ImageView) findViewById(R.id.chat_more_video_iv);
        mMoreViews[5] = (ImageView) findViewById(R.id.chat_more_file_iv);
        mMoreDetailLayout = (FrameLayout) findViewById(R.id.chat_more_detail_layout);
        mMoreDetailRecordIv = (RecordView) findViewById(R.id.chat_more_detail_record_iv);
        mMoreDetailFaceRv = (RecyclerView) findViewById(R.id.chat_more_detail_face_rv);
        mFaceIndicatorRv = (RelativeLayout) findViewById(R.id.face_indicator_rv);
        mFaceIndicator1 = (ImageView) findViewById(R.id.face_indicator_1);
        mFaceIndicator2 = (ImageView) findViewById(R.id.face_indicator_2);
        mFaceIndicator3 = (ImageView) findViewById(R.id.face_indicator_3);

        mBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_layout);
        mBottomVideoLayout = (LinearLayout) findViewById(R.id.ll_bottom_video_layout);

        mButtonVideo = (Button) findViewById(R.id.btn_video);
    }

    @Override
    protected void initListener() {
        mChatDetailIv.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRefreshLayout.setOnLoadListener(mLoadListener);
        mSendIv.setOnClickListener(this);
        mButtonVideo.setOnClickListener(this);

        // Every one of the six entries must already be set by initView, or this loop throws.
        for (ImageView iv : mMoreViews) {
            iv.setOnClickListener(this);
        }
        // Listens to every layout pass of the whole window, which is how opening of the keyboard
        // is detected (see mOnGlobalLayoutListener).
        mBaseView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        mContentEt.addTextChangedListener(mTextWatcher);
        mMoreDetailRecordIv.setOnRecordListener(mRecordListener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qhcloud.qlink.send.message.response");
        filter.addAction("com.qhcloud.qlink.chat.info.update");
        filter.addAction("com.qhcloud.qlink.friend.update");
        filter.addAction("com.qhcloud.qlink.chat.update");
        filter.addAction("com.qhcloud.qlink.file.download.response");
        // Local broadcasts only. Registered here and unregistered in onDestroy, while
        // mChatReceiver filters the room-specific actions by room id and type.
        LocalBroadcastManager.getInstance(this).registerReceiver(mChatReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mRoomId = intent.getIntExtra("room_id", 0);
        mRoomType = intent.getIntExtra("room_type", 0);
        long date = intent.getLongExtra("date", -1);
        mUserInfo = intent.getParcelableExtra("user_info");
        mCompanyId = intent.getIntExtra("company_id", 0);
        //名字显示
        if (mUserInfo != null) {
            String name = mUserInfo.getRemark();
            setName(TextUtils.isEmpty(name) ? mUserInfo.getNickname() : name, -1);
        }

        // Type 1 shows the header button, input and live video button. Type 2 shows the same but
        // hides live video. Type 7 keeps the header button but hides the extra-actions row and the
        // audio and face buttons. Any other type hides the header button, input and extra-actions
        // row.
        if (mRoomType == 1) {
            mChatDetailIv.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.VISIBLE);
            mMoreLayout.setVisibility(View.VISIBLE);
            mChatDetailIv.setImageResource(R.mipmap.icon_chat_single);
            setShowLive(true);
        } else if (mRoomType == 2) {
            mChatDetailIv.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.VISIBLE);
            mMoreLayout.setVisibility(View.VISIBLE);
            mChatDetailIv.setImageResource(R.mipmap.icon_chat_group);
            setShowLive(false);
        } else if (mRoomType == 7) {
            mChatDetailIv.setVisibility(View.VISIBLE);
            mChatDetailIv.setImageResource(R.mipmap.icon_chat_single);
            mMoreLayout.setVisibility(View.GONE);
            mMoreViews[0].setVisibility(View.GONE);
            mMoreViews[1].setVisibility(View.GONE);
        } else {
            mChatDetailIv.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.GONE);
            mMoreLayout.setVisibility(View.GONE);
        }

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                if (mAdapter != null) {
                    // 0: 滚动停止
                    if (scrollState == 0) {
                        mAdapter.isIdle = true;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.isIdle = false;
                    }
                }
            }
        });
        mRecyclerView.setLoad(true);
        mManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mManager);
        // Built with the room id and company read just above, and before the presenter exists.
        mVideoManager = new VideoManager(this, mRoomId, getCompanyId());

        mChatMoreManager = new ChatMoreManager<>(this);
        mChatMoreManager.setOnMoreLongClickListener(mMoreLongClickListener);

        mPresenter = new ChatPresenter(this, this);
        mPresenter.initData(date);

        // The face grid is set up only once per screen, because onNewIntent does not call it
        // again.
        addFace();
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 判断当前是否启动软键盘
     */
    private boolean isKeyboardShown(View rootView) {
        // The keyboard counts as shown when the root view's bottom exceeds the visible frame's
        // bottom by more than 100 dp. Example: density 3.0 gives a 300 px threshold, so root
        // bottom 2000 and visible bottom 1200 give 800 > 300 and the result is true. A 96 px gap
        // gives false.
        int softKeyboardHeight = 100;

        Rect rect = new Rect();

        rootView.getWindowVisibleDisplayFrame(rect);

        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();

        int heightDiff = rootView.getBottom() - rect.bottom;

        boolean isKeyboardShown = heightDiff > softKeyboardHeight * dm.density;

        return isKeyboardShown;

    }

    /**
     * Keyboard state seen at the previous global layout, so the listener reacts only to the change
     * from hidden to shown.
     */
    private boolean mKeyboardShown = false;

    /**
     * 判断是否是机器人
     */
    public void judgeIsRobot(){
        // Acts only when there is a user and Constant.isNanoVersion is set; otherwise the bottom
        // bars keep their current visibility. A 32-character account swaps the text input bar for
        // the video button bar, while a null or other-length account shows the normal input bar.
        if(null!=mUserInfo){
            if (Constant.isNanoVersion){
                if (mUserInfo.getAccount()==null){
                    mBottomLayout.setVisibility(View.VISIBLE);
                    mBottomVideoLayout.setVisibility(View.GONE);
                }else if(mUserInfo.getAccount().length()==32){
                    mBottomLayout.setVisibility(View.GONE);
                    mBottomVideoLayout.setVisibility(View.VISIBLE);
                }else{
                    mBottomLayout.setVisibility(View.VISIBLE);
                    mBottomVideoLayout.setVisibility(View.GONE);
                }
            }

        }

    }

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            //软键盘打开时根布局可见区域的bottom值变小

            boolean isShown = isKeyboardShown(mBaseView.getRootView());
            //软键盘刚显示时收起更多布局
            if (isShown && !mKeyboardShown) {
                // Closing the face or record panel here keeps it and the keyboard from showing
                // together, just as setMoreDetailSelect hides the keyboard when it opens a panel.
                resetMoreView();
                if (mAdapter != null) {
                    //滑动到最后一项
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                }
            }

            // Saved after the check, so repeated layouts while the keyboard stays up do nothing.
            mKeyboardShown = isShown;
        }

    };


    /**
     * 下拉刷新
     */
    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // What a refresh or load fetches is up to the presenter. setAdapter, addAdapter,
            // onSuccess and onFailed each stop the indicator again.
            mPresenter.onRefresh();
        }
    };

    /**
     * 上拉加载
     */
    private PullRefreshLayout.OnLoadListener mLoadListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            mPresenter.onLoad();
        }
    };

    /**
     * Callback from FaceAdapter. A touch with true stops the gif preview that a long press on a
     * face started.
     */
    @Override
    public void onTouch(boolean touch) {
        if (touch) {
            mPresenter.stopShowGif();
        }
    }

    /**
     * item点击事件
     */
    private BaseAdapter.OnItemClickListener<BaseChat> mItemListener = new BaseAdapter.OnItemClickListener<BaseChat>() {
        @Override
        public void onItemClick(View view, int position, BaseChat chat) {
            // Taps are ignored until the first setAdapter has created the adapter.
            if (mAdapter == null || chat == null) {
                return;
            }
            // Types 1 and 4 go to openRecord with the row view and position, type 2 opens a
            // picture by chat id, and type 3 is a file. Types 10 and 11 open the video popup, type
            // 8 plays a short video, and any other type is ignored.
            switch (chat.getType()) {
                case 1:
                case 4:
                    mPresenter.openRecord(view, chat, position);
                    break;
                case 2:
                    mPresenter.openPicture(chat.getId());
                    break;
                case 3: {
                    FileChat fileChat = chat instanceof FileChat ? (FileChat) chat : null;
                    if (fileChat == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(fileChat.getPath())) {
                        showMsg(R.string.qh_the_file_path_is_empty);
                        return;
                    }
                    File f = new File(fileChat.getPath());
                    // The file is fetched again when it is missing, is not a regular file, or its
                    // length differs from the recorded size by more than 0.1%. Example: length
                    // 500000 and size 499000 differ by 1000 > 500, so FileDetailActivity opens.
                    // For files under 1000 bytes, integer division makes the tolerance 0, so any
                    // difference counts.
                    if (!f.exists() || !f.isFile() || Math.abs(f.length() - fileChat.getFileSize()) > f.length() / 1000) {
                        // Request code 3 is REQUEST_FILE_DETAIL. On RESULT_OK, onActivityResult
                        // rebinds the list.
                        FileDetailActivity.startActivityForResult(ChatActivity.this, fileChat.getPath(), fileChat.getFileId(), fileChat.getType(), fileChat.getFileSize(), 3);
                    } else if (MediaFileUtil.isImageFileType(fileChat.getPath())) {
                        mPresenter.openPicture(fileChat.getPath());
                    } else {
                        FileUtil.openFile(ChatActivity.this, f);
                    }
                    break;
                }
                case 10:
                case 11:
                    mVideoManager.showPop(mBaseView);
                    break;
                case 8: {
                    VideoChat videoChat = chat instanceof VideoChat ? (VideoChat) chat : null;
                    if (videoChat == null) {
                        return;
                    }
                    ShortVideoActivity.startPlayActivity(ChatActivity.this, videoChat, false);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 表情点击事件
     */
    private BaseAdapter.OnItemClickListener<Face> mFaceItemListener = new BaseAdapter.OnItemClickListener<Face>() {
        @Override
        public void onItemClick(View view, int position, Face face) {
            // Faces without a name are ignored. The name is sent as message text through sendText,
            // with 24 as its second argument.
            if (face == null || TextUtils.isEmpty(face.getName())) {
                return;
            }
            mPresenter.sendText(face.getName(), 24);
        }
    };

    /**
     * 长按表情事件
     */
    private BaseAdapter.OnLongItemClickListener<Face> mFaceLongItemListener = new BaseAdapter.OnLongItemClickListener<Face>() {
        @Override
        public boolean onLongItemClick(View view, int position, Face face) {
            if (face == null || TextUtils.isEmpty(face.getName())) {
                return false;
            }
            // The gif shown here is stopped again by onTouch(true).
            mPresenter.showGif(face, position);
            return true;
        }
    };

    /**
     * 长按事件
     */
    private BaseAdapter.OnLongItemClickListener<BaseChat> mLongItemListener = new BaseAdapter.OnLongItemClickListener<BaseChat>() {
        @Override
        public boolean onLongItemClick(View view, int position, BaseChat chat) {
            // uFlags is a bit set for ChatMoreManager.showPop. Bit 1 is set only for type 0, bit 2
            // when the state is 2 or 4 and the type is in the listed set, and bit 4 always.
            // Example: type 0 in state 2 gives 1|2|4 = 7, and type 3 in state 3 gives 4.
            int type = chat.getType();
            int uFlags = type == 0 ? 1 : 0;
            if (chat.getState() == 4 || chat.getState() == 2) {
                switch (type) {
                    case 0:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 21:
                    case 99:
                        uFlags |= 2;
                        break;
                    default:
                        break;
                }
            }
            uFlags |= 4;
            mChatMoreManager.showPop(mBaseView, position, chat, uFlags);
            return true;
        }
    };

    @Override
    public void showLoadding() {
        showDialog();
    }

    @Override
    public void hideLoadding() {
        dismissDialog();
    }

    /**
     * Both pull indicators are stopped before the base class reports the outcome. onFailed does
     * the same.
     */
    @Override
    public void onSuccess() {
        mRefreshLayout.stopRefreshAndLoad();
        super.onSuccess();
    }

    @Override
    public void onFailed(String msg) {
        mRefreshLayout.stopRefreshAndLoad();
        super.onFailed(msg);
    }

    private NewChatAdapter.OnStateClickListener mStateListener = new NewChatAdapter.OnStateClickListener() {
        @Override
        public void onState(View view, final BaseChat chat) {
            // Only state 3 offers a resend, so tapping the state icon in any other state does
            // nothing. Cancel just closes the dialog.
            if (chat.getState() == 3) {
                CustomDialogFragment.Builder(getString(R.string.qh_retry_message_), new CustomDialogFragment.DialogListener() {
                    @Override
                    public void onConfirm(View view) {
                        mPresenter.resend(chat);
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                }).showDialog(getSupportFragmentManager());
            }
        }
    };

    /**
     * 长按对话框点击事件
     */
    private ChatMoreManager.OnMoreLongClickListener<BaseChat> mMoreLongClickListener = new ChatMoreManager.OnMoreLongClickListener<BaseChat>() {
        @Override
        public void onDelete(long result, int position, BaseChat chat) {
            // A result of 0 or less counts as a failed delete, as does a missing chat or adapter.
            if (result <= 0 || chat == null || mAdapter == null) {
                onFailed(R.string.qh_failed);
                return;
            }
            List<BaseChat> list = mAdapter.getList();
            if (list != null) {
                // Removes by object equality but notifies by the given position, so position must
                // still be the chat's index in the list.
                list.remove(chat);
                mAdapter.notifyItemRemoved(position);
                // Rebinds the row that moved into the freed slot, if any, since the row above it
                // has changed.
                if (mAdapter.getItemCount() > position) {
                    mAdapter.notifyItemRangeChanged(position, 1);
                }
            }
        }
    };

    private NewChatAdapter.onAvatarLongClickListener mAvatarLongClickListener =
            new NewChatAdapter.onAvatarLongClickListener() {
                @Override
                public boolean onItemLongClick(View view, UserInfo userInfo) {
                    // Only type 2 rooms insert a reminder for the pressed avatar at the last edit
                    // offset, passing false as the third argument. Other rooms return false and
                    // leave the press unhandled.
                    if (mRoomType == 2) {
                        mPresenter.addRemind(mContentStart, userInfo, false);
                        return true;
                    }
                    return false;
                }
            };

    /**
     * 录音事件
     */
    private RecordView.OnRecordListener mRecordListener = new RecordView.OnRecordListener() {
        @Override
        public void onRecord(View view, String path, long time) {
            // Only the path reaches the presenter. The recorded length is just logged.
            Log.i(TAG, "path=" + path + ",time=" + time);
            mPresenter.sendRecord(path);
        }

        @Override
        public void onCancel(View view, String msg) {
            // The cancel message goes through onFailed, which also stops the refresh indicators.
            onFailed(msg);
        }
    };

    @Override
    public void onClick(View v) {
        mNameCountView.getVisibility();
        switch (v.getId()) {
            case R.id.chat_audio_iv:
                // From Android M on, the panel opens only after RECORD_AUDIO is granted.
                // MPermissions routes the result through onRequestPermissionsResult to
                // ChatActivity$$PermissionProxy, which calls requestAudioSuccess or
                // requestAudioFailed. Older versions toggle the panel at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MPermissions.requestPermissions(this, REQUEST_PERMISSION_AUDIO, Manifest.permission.RECORD_AUDIO);
                } else {
                    setMoreDetailSelect(0, !v.isSelected());
                }

                // Usage is recorded on every tap, whether or not the permission is later granted.
                DataStatisticsUtil.writeFunctionToDB(8, 2056, this);
                break;
            case R.id.chat_face_iv:
                setMoreDetailSelect(1, !v.isSelected());

                DataStatisticsUtil.writeFunctionToDB(8, 2054, this);
                break;
            case R.id.chat_more_file_iv:
                // Picker screens reply through onActivityResult with these request codes. The
                // panel is closed as each picker opens.
                FileSystemActivity.startActivityForResult(ChatActivity.this, REQUEST_FILE);

                DataStatisticsUtil.writeFunctionToDB(8, 2053, this);
                resetMoreView();
                break;
            case R.id.chat_more_picture_iv:
                PictureActivity.startActivityForResult(ChatActivity.this, null, 1, REQUEST_PICTURE);

                DataStatisticsUtil.writeFunctionToDB(8, 2049, this);
                resetMoreView();
                break;
            case R.id.chat_more_short_video_iv:
                RecordActivity.startActivity(this, REQUEST_SHORT_VIDEO);

                DataStatisticsUtil.writeFunctionToDB(8, 2050, this);
                resetMoreView();
                break;
            case R.id.chat_more_video_iv:
            case R.id.btn_video:
                // The keyboard is hidden before the video popup opens. btn_video belongs to the
                // bar that judgeIsRobot shows for 32-character accounts.
                KeyboardUtil.hideSoftInput(this);
                mVideoManager.showPop(mBaseView);
                resetMoreView();
                break;
            case R.id.chat_send_iv:
                mPresenter.sendText();

                DataStatisticsUtil.writeFunctionToDB(8, 2055, this);
                break;
            case R.id.header_right_iv:
                // Type 7 opens the friend's details. Otherwise a nonzero company opens member
                // details, and anything else opens the chat details.
                if (mRoomType == 7) {
                    FriendDetailActivity.startActivity(this, mUserInfo);
                } else if (getCompanyId() != 0) {
                    MemberDetailActivity.startActivity(this, getCompanyId(), getRoomId(), 0, true);
                } else {
                    ChatDetailActivity.startActivity(this, mRoomId, mRoomType, getCompanyId());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ChatMoreManager sees every touch first. Its handling does not stop the normal dispatch
        // that follows.
        mChatMoreManager.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 重置MoreView
     */
    private void resetMoreView() {
        // Deselects all six buttons and hides the panel, the record view and the face page
        // indicator. The face list itself is hidden only through its container.
        for (ImageView mMoreView : mMoreViews) {
            mMoreView.setSelected(false);
        }

        mMoreDetailLayout.setVisibility(View.GONE);
        mMoreDetailRecordIv.setVisibility(View.GONE);
        mFaceIndicatorRv.setVisibility(View.GONE);
    }

    /**
     * 设置MoreDetail Select
     */
    private void setMoreDetailSelect(int index, boolean isSelect) {
        // Only audio (0) and face (1) have a panel. Any other index is ignored.
        if (index != 0 && index != 1) {
            return;
        }

        // Opening hides the keyboard and scrolls to the newest row. Closing leaves both alone.
        if (isSelect) {
            KeyboardUtil.hideSoftInput(this);
            if (mAdapter != null) {
                mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        }

        // Resetting first makes the panels exclusive. Example: with the face panel open, a tap on
        // audio clears face and then selects audio with its record view.
        resetMoreView();

        mMoreViews[index].setSelected(isSelect);
        mMoreDetailLayout.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        if (index == 0) {
            mMoreDetailRecordIv.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        } else {
            mFaceIndicatorRv.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * EditText文字改变事件
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Recorded on every edit, so it holds the offset of the most recent change, including
            // deletions.
            mContentStart = start;
            mSendIv.setSelected(!TextUtils.isEmpty(mContentEt.getText().toString()));

            // count > 0 means characters were added. Only an insertion of exactly "@" in a type 2
            // room opens the member picker, so pasting "@a" compares "@a" and does nothing.
            if (count > 0 && mRoomType == 2) {
                CharSequence sub = s.subSequence(start, start+count);
                Log.i(TAG, "text=" + sub);
                if ("@".equals(sub.toString())) {
                    // 组聊 @
                    GroupMemberActivity.startActivityForResult(ChatActivity.this, mRoomId, getCompanyId(),
                            2, REQUEST_REMIND);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void setName(String name, int count) {
        mNameView.setVisibility(View.VISIBLE);
        if (count == -1) {
            mNameCountView.setVisibility(View.GONE);
        } else {
            mNameCountView.setVisibility(View.VISIBLE);
            mNameCountView.setText(String.format(Locale.getDefault(), "(%d)", count));
        }
        mNameView.setText(name);
        judgeIsRobot();
    }

    @Override
    public void showChatDetail(boolean show) {
        mChatDetailIv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getCount() {
        // 0 before the first setAdapter.
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    @Override
    public int getRoomId() {
        return mRoomId;
    }

    @Override
    public int getRoomType() {
        return mRoomType;
    }

    @Override
    public int getCompanyId() {
        return mCompanyId;
    }

    @Override
    public UserInfo getUserInfo(){return mUserInfo;}
    @Override
    public String getContent() {
        return mContentEt.getText().toString();
    }

    @Override
    public void setContent(String content) {
        // Null clears the box, and the cursor is moved to the end of the new text.
        if (content == null) {
            content = "";
        }
        mContentEt.setText(content);
        mContentEt.setSelection(content.length());
    }

    @Override
    public void setShowLive(boolean show) {
        // Index 4 is chat_more_video_iv.
        mMoreViews[4].setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public List<BaseChat> getList() {
        // null until the first setAdapter, so callers must allow for that.
        return mAdapter != null ? mAdapter.getList() : null;
    }

    @Override
    public NewChatAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(List<BaseChat> list, boolean scrollBottom, boolean scrollEndCheck) {
        Log.i(TAG, "setAdapter,move=" + scrollBottom + ",check=" + scrollEndCheck);
        mRefreshLayout.stopRefreshAndLoad();
        if (mAdapter == null) {
            mAdapter = new NewChatAdapter(this, list, mRoomType);
            mAdapter.setOnItemClickListener(mItemListener);
            mAdapter.setOnLongItemClickListener(mLongItemListener);
            mAdapter.setOnStateClickListener(mStateListener);
            mAdapter.setOnAvatarLongClickListener(mAvatarLongClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
        // Scrolls to the last row when asked, or when scrollEndCheck is set and the list cannot
        // scroll further down, which means the user was already at the bottom.
        if (scrollBottom || (scrollEndCheck && !mRecyclerView.canScrollVertically(1))) {
            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void addAdapter(List<BaseChat> list, boolean isTop) {
        mRefreshLayout.stopRefreshAndLoad();
        // With no adapter or list yet, this batch becomes the whole list and nothing scrolls.
        if (mAdapter == null || mAdapter.getList() == null) {
            setAdapter(list, false, false);
            return;
        }

        // Null or empty batches change nothing, though the indicators above are still stopped.
        if (list == null || list.isEmpty()) {
            return;
        }
        List<BaseChat> currentList = mAdapter.getList();
        if (isTop) {
            currentList.addAll(0, list);
        } else {
            currentList.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
        // Example: prepending 20 older rows moves the former first row to index 20, which is then
        // pinned to the top with no offset.
        if (isTop) {
            // 保持在加载前的第一条位置
            mManager.scrollToPositionWithOffset(list.size(), 0);
        }
    }

    @Override
    public void notifyData() {
        // Rebinds everything and scrolls smoothly toward position getCount(). Does nothing before
        // the first setAdapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mRecyclerView.smoothScrollToPosition(mAdapter.getCount());
        }
    }

    @Override
    public void notifyDataByPosition(int position) {
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Called by ChatActivity$$PermissionProxy for code 1 when granted, and toggles the audio panel
     * as a tap does on older versions. Code 1 also equals REQUEST_PICTURE, but permission results
     * and activity results come through separate callbacks.
     */
    @PermissionGrant(REQUEST_PERMISSION_AUDIO)
    public void requestAudioSuccess() {
        setMoreDetailSelect(0, !mMoreViews[0].isSelected());
    }

    @PermissionDenied(REQUEST_PERMISSION_AUDIO)
    public void requestAudioFailed() {
        showMsg(R.string.qh_no_record_permission);
        resetMoreView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions dispatches to the annotated methods through the proxy before the base class
        // sees the result.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_PICTURE:
                // Only the first selected path is sent, together with the full_image choice, which
                // defaults to false.
                if (resultCode == RESULT_OK) {
                    List<String> list = data.getStringArrayListExtra("select_list");
                    boolean fullImage = data.getBooleanExtra("full_image", false);
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    mPresenter.sendImage(list.get(0), fullImage);
                }
                break;
            case REQUEST_FILE:
                if (resultCode == RESULT_OK) {
                    // The chosen path goes straight to sendFile.
                    String file = data.getStringExtra("path");
                    mPresenter.sendFile(file);
                }
                break;
            case REQUEST_FILE_DETAIL:
                if (resultCode == RESULT_OK && mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case REQUEST_REMIND:
                // Inserts the picked member at mContentStart, passing true as the third argument,
                // unlike the avatar path.
                if (resultCode == RESULT_OK && data != null) {
                    UserInfo userInfo = data.getParcelableExtra("user_info");
                    mPresenter.addRemind(mContentStart, userInfo, true);
                }
                break;
            case REQUEST_SHORT_VIDEO:
                if (resultCode == RESULT_OK) {
                    // iv_path and path go to sendShotVideo with total_time, which is 0 if absent.
                    String path = data.getStringExtra("iv_path");
                    String videoPath = data.getStringExtra("path");
                    int time = data.getIntExtra("total_time", 0);
                    mPresenter.sendShotVideo(path, videoPath, time);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        // The presenter is stopped on every onStop, not only when the screen is destroyed.
        super.onStop();
        mPresenter.stop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // The presenter is closed, both popups are dismissed, the adapter is dropped, and the
        // receiver is unregistered, all before the base class finishes.
        mPresenter.close();
        mVideoManager.dismissPop();
        mChatMoreManager.dismissPop();
        mAdapter = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mChatReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any nonzero result is shown as an error message, and every returned chat is still
            // passed to recvMessage.
            if ("com.qhcloud.qlink.send.message.response".equals(action)) {
                int result = intent.getIntExtra("result", 0);
                if (result != 0) {
                    showMsg(ErrorMsgManager.getString(ChatActivity.this, result));
                }
                ArrayList<BaseChat> chatList = intent.getParcelableArrayListExtra("base_chat");
                if (chatList != null) {
                    for (BaseChat chat : chatList) {
                        mPresenter.recvMessage(chat);
                    }
                }
            } else if ("com.qhcloud.qlink.chat.info.update".equals(action)) {
                int roomId = intent.getIntExtra("room_id", 0);
                int roomType = intent.getIntExtra("room_type", 0);
                Log.i(TAG, "roomId=" + roomId + ",roomType=" + roomType);
                // Updates for other rooms are ignored: both id and type must match.
                if (roomId != mRoomId || roomType != mRoomType) {
                    return;
                }
                mPresenter.onRefreshChatInfo();
            } else if ("com.qhcloud.qlink.chat.update".equals(action)) {
                int roomId = intent.getIntExtra("room_id", 0);
                int roomType = intent.getIntExtra("room_type", 0);
                Log.i(TAG, "roomId=" + roomId + ",roomType=" + roomType);
                if (roomId != mRoomId || roomType != mRoomType) {
                    return;
                }
                // A matching update refreshes the room info and reloads messages with no start
                // date (-1).
                mPresenter.onRefreshChatInfo();
                mPresenter.initData(-1);
            } else if ("com.qhcloud.qlink.friend.update".equals(action)) {
                // Friend updates carry no room filter, so the open chat reloads on each one.
                mPresenter.onRefreshChatInfo();
                mPresenter.initData(-1);
            } else if ("com.qhcloud.qlink.file.download.response".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                int type = intent.getIntExtra("file_type", -1);
                Log.i(TAG, "mChatReceiver,result=" + result + ",fileType=" + type);
                // Only successful downloads of file_type 2 trigger a rebind. Missing extras
                // default to -1 and are ignored.
                if (type == 2 && result == 0 && mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 绑定表情适配器
     */
    private void addFace() {
        // The face grid uses the paging layout manager built with 2 and 4. The PagingScrollHelper
        // is then attached to the list, given onPageChange as its listener, and told to read the
        // layout manager.
        HorizontalPageLayoutManager mHorizontalPageLayoutManager = new HorizontalPageLayoutManager(2, 4);
        mMoreDetailFaceRv.setLayoutManager(mHorizontalPageLayoutManager);
        mFaceAdapter = new FaceAdapter(FaceUtil.getInstance(this).getFaceList());
        mMoreDetailFaceRv.setAdapter(mFaceAdapter);
        mFaceAdapter.setOnItemClickListener(mFaceItemListener);
        mFaceAdapter.setOnLongItemClickListener(mFaceLongItemListener);
        mFaceAdapter.setOnTouchListener(this);
        scrollHelper.setUpRecycleView(mMoreDetailFaceRv);
        scrollHelper.setOnPageChangeListener(this);
        scrollHelper.updateLayoutManger();
    }

    //表情分页滚动
    PagingScrollHelper scrollHelper = new PagingScrollHelper();

    @Override
    public void onPageChange(int index) {
        android.util.Log.i(TAG, "onPageChange: " + index);
        // There are three indicator dots. Pages 0 and 1 highlight their own dot, and any other
        // index highlights the third.
        if (index == 0) {
            mFaceIndicator1.setBackgroundResource(R.drawable.indicator_face_chosen);
            mFaceIndicator2.setBackgroundResource(R.drawable.indicator_face_unchosen);
            mFaceIndicator3.setBackgroundResource(R.drawable.indicator_face_unchosen);
        } else if (index == 1) {
            mFaceIndicator1.setBackgroundResource(R.drawable.indicator_face_unchosen);
            mFaceIndicator2.setBackgroundResource(R.drawable.indicator_face_chosen);
            mFaceIndicator3.setBackgroundResource(R.drawable.indicator_face_unchosen);
        } else {
            mFaceIndicator1.setBackgroundResource(R.drawable.indicator_face_unchosen);
            mFaceIndicator2.setBackgroundResource(R.drawable.indicator_face_unchosen);
            mFaceIndicator3.setBackgroundResource(R.drawable.indicator_face_chosen);
        }
    }

}
