/*
 * Binds a list of BaseChat messages to RecyclerView rows for a chat screen and picks one of many
 * row layouts for each message. getItemViewType turns each message's numeric type and sender into
 * a view-type constant. onCreateViewHolder maps that constant to a layout and a holder class.
 * onBindViewHolder then fills the holder, choosing a branch by both the holder class and the
 * message class; the shared date, avatar, name and send-state views are bound first for every row,
 * because each holder extends CommonViewHolder. Row clicks read mList at the holder's layout
 * position and either call listeners set on the adapter or start activities directly, while the
 * public isIdle flag decides whether most image loads run during binding.
 */
package com.veldevel.sanlink.app.main.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.FileUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.view.NoScrollListView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.common.picture.browse.PictureBrowseActivity;
import com.veldevel.sanlink.app.common.web.WebViewActivity;
import com.veldevel.sanlink.app.main.life.reception.video.ReceptionVideoActivity;
import com.veldevel.sanlink.app.main.life.reception.visitor.ReceptionVisitorActivity;
import com.veldevel.sanlink.app.main.me.smartforum.MySmartActivity;
import com.veldevel.sanlink.app.main.message.alarm.ShowAlarmActivity;
import com.veldevel.sanlink.app.main.message.chat.RobotAdapter.RobotMovieAdapter;
import com.veldevel.sanlink.app.main.message.chat.RobotAdapter.RobotNewsAdapter;
import com.veldevel.sanlink.app.main.message.chat.zhiyin.ZhiyinAdapter;
import com.veldevel.sanlink.app.main.message.company.member.MemberDetailActivity;
import com.veldevel.sanlink.app.main.message.friend.detail.FriendDetailActivity;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.Zhiyin;
import com.veldevel.sanlink.entity.ZhiyinResult;
import com.veldevel.sanlink.entity.chat.AlarmChat;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.DumiChat;
import com.veldevel.sanlink.entity.chat.FaceChat;
import com.veldevel.sanlink.entity.chat.FileChat;
import com.veldevel.sanlink.entity.chat.ImageChat;
import com.veldevel.sanlink.entity.chat.MpsChat;
import com.veldevel.sanlink.entity.chat.ReceptionChat;
import com.veldevel.sanlink.entity.chat.RecordChat;
import com.veldevel.sanlink.entity.chat.RobotReplyChat;
import com.veldevel.sanlink.entity.chat.TextChat;
import com.veldevel.sanlink.entity.chat.VideoChat;
import com.veldevel.sanlink.entity.chat.ZhiyinChat;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.util.MatchUtil;
import com.veldevel.sanlink.util.PackageNameUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 消息列表适配器
 */
public class NewChatAdapter extends BaseAdapter<BaseChat> {
    /**
     * Log tag for the image-size and nested-adapter diagnostics written while binding.
     */
    private static final String TAG = "NewChatAdapter";
    /**
     * 系统消息
     */
    public static final int TYPE_SYSTEM = 99;
    /**
     * 知音FAQ列表
     */
    public static final int TYPE_ZHIYIN_LIST = 96;
    /**
     * 接收知音FAQ条目
     */
    public static final int TYPE_ZHIYIN_ITEM_FROM = 97;
    /**
     * 发送知音FAQ条目
     */
    public static final int TYPE_ZHIYIN_ITEM_TO = 98;
    /**
     * 发送文本消息
     */
    public static final int TYPE_TEXT_TO = 100;
    /**
     * 接收文本消息
     */
    public static final int TYPE_TEXT_FROM = 101;
    /**
     * 发送图片消息
     */
    public static final int TYPE_IMAGE_TO = 102;
    /**
     * 接收图片消息
     */
    public static final int TYPE_IMAGE_FROM = 103;
    /**
     * 接收语音消息
     */
    public static final int TYPE_RECORD_FROM = 104;
    /**
     * 发送语音消息
     */
    public static final int TYPE_RECORD_TO = 105;
    /**
     * 接收音视频消息
     */
    public static final int TYPE_VIDEO_FROM = 106;
    /**
     * 发送语音视频消息
     */
    public static final int TYPE_VIDEO_TO = 107;
    /**
     * 接收文件消息
     */
    public static final int TYPE_FILE_FROM = 108;
    /**
     * 发送文件消息
     */
    public static final int TYPE_FILE_TO = 109;
    /**
     * 接收公众号消息
     */
    public static final int TYPE_MPS_FROM = 110;
    /**
     * 发送公众号消息
     */
    public static final int TYPE_MPS_TO = 111;
    /**
     * 接收嘟米消息
     */
    public static final int TYPE_DUMI_FROM = 112;
    /**
     * 发送嘟米消息
     */
    public static final int TYPE_DUMI_TO = 113;
    /**
     * 接收小度消息
     */
    public static final int TYPE_XIAODU = 114;
    /**
     * 从公众号聊天界面广播消息
     */
    public static final int TYPE_MPS = 115;
    /**
     * 接收报警消息
     */
    public static final int TYPE_ALARM_FROM = 116;
    /**
     * 接待应答消息
     */
    public static final int TYPE_RECEPTION_FROM = 117;
    /**
     * 接收短视频消息
     */
    public static final int TYPE_SHORT_VIDEO_FROM = 118;
    /**
     * 发送短视频消息
     */
    public static final int TYPE_SHORT_VIDEO_TO = 119;
    /**
     * 发送机器人回复消息
     */
    public static final int TYPE_ROBOT_REPLY_FROM = 120;
    /**
     * 接收机器人回复消息
     */
    public static final int TYPE_ROBOT_REPLY_TO = 121;
    /**
     * 机器人回复新闻消息
     */
    public static final int TYPE_ROBOT_REPLY_NEWS_FROM = 122;
    /**
     * 机器人回复新闻消息
     */
    public static final int TYPE_ROBOT_REPLY_NEWS_TO = 123;
    /**
     * 机器人回复天气消息
     */
    public static final int TYPE_ROBOT_REPLY_WEATHER_FROM = 124;
    /**
     * 讯飞机器人回复消息
     */
    public static final int TYPE_ROBOT_REPLY_XUNFEI_FROM = 125;

    /**
     * Set through setOnAvatarLongClickListener; while it is null, a long press on an avatar
     * returns false and is not consumed.
     */
    private onAvatarLongClickListener mAvatarLongClickListener;
    /**
     * Receives taps on entries of the FAQ list rows; while it is null those taps do nothing.
     */
    private OnZhiyinItemClickListener mZhiyinListener;
    /**
     * Called when the send-state icon is tapped; binding makes that icon visible only for state 3.
     */
    private OnStateClickListener mStateListener;
    /**
     * The Activity given to the constructor, passed to every NewBitmapManager load as the owner of
     * the request.
     */
    private Object mObject;
    /**
     * Conversation kind from the constructor; only the value 2 makes sender names visible above
     * messages.
     */
    private int mType;
    /**
     * Assigned only inside the reception row's click handler, where it is used to read the stored
     * state of the tapped message.
     */
    private ChatDBManager mChatDBManager;
    /**
     * Size bound in dp, converted with ScreenUtil.dip2px at each use. Images and short-video
     * thumbnails are capped at this width and at twice it in height. Face stickers are drawn as a
     * square of this size, and voice bubbles gain up to this much padding.
     */
    private final int MAX_WIDTH = 120;
    /**
     * When false, binding skips most image loads and only records false in each image view's
     * R.id.app_name tag; the robot avatar is the one load that ignores this flag. The field is
     * public, so the owning screen can change it between binds.
     */
    public boolean isIdle = true;

    /**
     * 构造方法
     *
     * @param object Activity或Fragment
     * @param list   list
     * @param type   type
     */
    public NewChatAdapter(Activity object, List<BaseChat> list, int type) {
        // The list goes to the base adapter, which exposes it to this class through get(position)
        // and mList; the Activity is kept only as the owner for image loads.
        super(list);
        this.mType = type;
        this.mObject = object;
    }

    /**
     * 获取列表项类型
     *
     * @param position 列表项索引
     * @return 列表项类型
     */
    @Override
    public int getItemViewType(int position) {
        // Maps the stored message type plus its direction to a view-type constant. Direction comes
        // from comparing the sender id with Constant.UID: a message from the current user gets the
        // _TO variant and any other sender gets _FROM. Example: a type 2 message whose fromId
        // equals Constant.UID becomes TYPE_IMAGE_TO (102).
        BaseChat chat = get(position);
        int type = chat.getType();
        int viewType;
        switch (type) {
            case 0://文本
                viewType = Constant.UID == chat.getFromId() ? TYPE_TEXT_TO : TYPE_TEXT_FROM;
                break;
            case 2://图片
                viewType = Constant.UID == chat.getFromId() ? TYPE_IMAGE_TO : TYPE_IMAGE_FROM;
                break;
            case 4://语音
                viewType = Constant.UID == chat.getFromId() ? TYPE_RECORD_TO : TYPE_RECORD_FROM;
                break;
            // Types 10 and 11 share one row pair; onBindViewHolder later tells them apart to pick
            // video icons for 10 and audio icons for 11.
            case 10:
            case 11:
                viewType = Constant.UID == chat.getFromId() ? TYPE_VIDEO_TO : TYPE_VIDEO_FROM;
                break;
            case 3:
                viewType = Constant.UID == chat.getFromId() ? TYPE_FILE_TO : TYPE_FILE_FROM;
                break;
            case 6:
                // A sender id of -1 or lower gives the single TYPE_XIAODU card, whatever
                // Constant.UID is; only real sender ids are split by direction.
                if (chat.getFromId() <= -1) {
                    viewType = TYPE_XIAODU;
                } else {
                    viewType = Constant.UID == chat.getFromId() ? TYPE_DUMI_TO : TYPE_DUMI_FROM;
                }
                break;
            case 5:
                // Same rule as type 6: a sender id of -1 or lower gives the broadcast card, which
                // opens a link itself instead of calling the item listener.
                if (chat.getFromId() <= -1) {
                    viewType = TYPE_MPS;
                } else {
                    viewType = Constant.UID == chat.getFromId() ? TYPE_MPS_TO : TYPE_MPS_FROM;
                }
                break;
            // Alarm and reception rows have only an incoming variant, so the sender is not
            // compared here.
            case 20:
                viewType = TYPE_ALARM_FROM;
                break;
            case 23:
                viewType = TYPE_RECEPTION_FROM;
                break;
            // Type 24 reuses the image rows; binding then chooses the image or face branch by the
            // message class, not by this number.
            case 24:
                viewType = Constant.UID == chat.getFromId() ? TYPE_IMAGE_TO : TYPE_IMAGE_FROM;
                break;
            // Type 10004 shares the reception row; binding shows its raw text and hides the
            // visitor link for it.
            case 10004:
                viewType = TYPE_RECEPTION_FROM;
                break;
            // Types 1 and 28 reuse the voice rows alongside type 4.
            case 1:
            case 28:
                viewType = Constant.UID == chat.getFromId() ? TYPE_RECORD_TO : TYPE_RECORD_FROM;
                break;
            // Robot replies start with a plain reply row picked by direction. Here the current
            // user's messages map to TYPE_ROBOT_REPLY_FROM and others to TYPE_ROBOT_REPLY_TO; both
            // create the same holder and layout, so only the number differs. The refinement below
            // runs only for a RobotReplyChat with a non-null replyType; otherwise this default
            // stands.
            case 25:
                //机器人回复
                viewType = Constant.UID == chat.getFromId() ? TYPE_ROBOT_REPLY_FROM : TYPE_ROBOT_REPLY_TO;
                //根据内容判断返回的信息类型，天气，新闻...
                RobotReplyChat robotReplyChat = null;
                if (chat instanceof RobotReplyChat) {
                    robotReplyChat = (RobotReplyChat) chat;
                }
                if (null != robotReplyChat) {
                    DuerMsg duerMsg = robotReplyChat.getDuerMsg();

                    String replyType = robotReplyChat.getReplyType();
                    if (null != replyType) {
                        // The checks have a fixed precedence. The three replyType values starting
                        // with xunfei_ win first, then a DuerMsg whose result bot id is
                        // duer_weather, then a DuerMsg with exactly one view. Example: with a
                        // different replyType and a DuerMsg holding one view whose list has 5
                        // items, the row is news. With 1 item, with 2 views, or with no DuerMsg,
                        // it is the plain reply row.
                        if ((replyType.length() != 0 && replyType.equals("xunfei_text")) ||
                                replyType.equals("xunfei_unsupport") || replyType.equals("xunfei_weather")) {
                            //讯飞回复
                            viewType = TYPE_ROBOT_REPLY_XUNFEI_FROM;
                        } else if (null != duerMsg && null != duerMsg.getResult().getBot_id()
                                && "duer_weather".equals(duerMsg.getResult().getBot_id())) {
                            viewType = TYPE_ROBOT_REPLY_WEATHER_FROM;
                        } else if (null != duerMsg && duerMsg.getResult().getViews().size() == 1) {
                            List<DuerMsg.ResultBean.ViewsBean.ListBean> viewItems = duerMsg.getResult().getViews().get(0).getList();
                            // More than one entry in the single view counts as news. A null list
                            // or a single entry falls back to the plain reply row. getResult() is
                            // used without a null check in these branches, so any DuerMsg that
                            // reaches them must carry a result.
                            if (viewItems != null && viewItems.size() > 1) {
                                viewType = Constant.UID == chat.getFromId() ? TYPE_ROBOT_REPLY_NEWS_FROM : TYPE_ROBOT_REPLY_NEWS_TO;
                            } else {
                                viewType = Constant.UID == chat.getFromId() ? TYPE_ROBOT_REPLY_FROM : TYPE_ROBOT_REPLY_TO;
                            }
                        } else {
                            viewType = Constant.UID == chat.getFromId() ? TYPE_ROBOT_REPLY_FROM : TYPE_ROBOT_REPLY_TO;
                        }
                    }
                }
                break;
            case 8://短视频
                viewType = Constant.UID == chat.getFromId() ? TYPE_SHORT_VIDEO_TO : TYPE_SHORT_VIDEO_FROM;
                break;
            // Type 98 carries a whole FAQ list and has no direction; type 99 carries one entry and
            // is split by sender.
            case 98://知音FAQ消息
                viewType = TYPE_ZHIYIN_LIST;
                break;
            case 99://知音FAQ条目
                viewType = Constant.UID == chat.getFromId() ? TYPE_ZHIYIN_ITEM_TO : TYPE_ZHIYIN_ITEM_FROM;
                break;
            // Every unlisted type falls to TYPE_SYSTEM, including 26 and 27, which the system
            // branch of onBindViewHolder turns into the reception start and close notices.
            default:
                viewType = TYPE_SYSTEM;
                break;
        }
        return viewType;
    }

    /**
     * 创建列表项视图
     *
     * @param parent   parent
     * @param viewType viewType
     * @return 列表项视图
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Each view type gets one layout, and incoming/outgoing pairs share a holder class that
        // differs only in layout. The xunfei robot reply reuses the incoming text layout and
        // TextViewHolder. All four robot reply/news types inflate chat_robot_news, but news types
        // get a different holder. A view type not listed falls to the system row, matching the
        // default in getItemViewType.
        switch (viewType) {
            case TYPE_TEXT_TO:
                holder = new TextViewHolder(createView(parent, R.layout.item_chat_to_text));
                break;
            case TYPE_TEXT_FROM:
            case TYPE_ROBOT_REPLY_XUNFEI_FROM:
                holder = new TextViewHolder(createView(parent, R.layout.item_chat_from_text));
                break;
            case TYPE_ROBOT_REPLY_FROM:
                holder = new RobotMovieListViewHolder(createView(parent, R.layout.chat_robot_news));
                break;
            case TYPE_ROBOT_REPLY_TO:
                holder = new RobotMovieListViewHolder(createView(parent, R.layout.chat_robot_news));
                break;
            case TYPE_ROBOT_REPLY_NEWS_FROM:
                holder = new RobotNewsListViewHolder(createView(parent, R.layout.chat_robot_news));
                break;
            case TYPE_ROBOT_REPLY_NEWS_TO:
                holder = new RobotNewsListViewHolder(createView(parent, R.layout.chat_robot_news));
                break;
            case TYPE_ROBOT_REPLY_WEATHER_FROM:
                holder = new RobotWeatherViewHolder(createView(parent, R.layout.chat_robot_weather));
                break;
            case TYPE_IMAGE_TO:
                holder = new ImageViewHolder(createView(parent, R.layout.item_chat_to_image));
                break;
            case TYPE_IMAGE_FROM:
                holder = new ImageViewHolder(createView(parent, R.layout.item_chat_from_image));
                break;
            case TYPE_RECORD_FROM:
                holder = new RecordViewHolder(createView(parent, R.layout.item_chat_from_record));
                break;
            case TYPE_RECORD_TO:
                holder = new RecordViewHolder(createView(parent, R.layout.item_chat_to_record));
                break;
            case TYPE_VIDEO_FROM:
                holder = new VideoViewHolder(createView(parent, R.layout.item_chat_from_video));
                break;
            case TYPE_VIDEO_TO:
                holder = new VideoViewHolder(createView(parent, R.layout.item_chat_to_video));
                break;
            case TYPE_FILE_FROM:
                holder = new FileViewHolder(createView(parent, R.layout.item_chat_from_file));
                break;
            case TYPE_FILE_TO:
                holder = new FileViewHolder(createView(parent, R.layout.item_chat_to_file));
                break;
            case TYPE_SHORT_VIDEO_FROM:
                holder = new ShortVideoViewHolder(createView(parent, R.layout.item_chat_from_short_video));
                break;
            case TYPE_SHORT_VIDEO_TO:
                holder = new ShortVideoViewHolder(createView(parent, R.layout.item_chat_to_short_video));
                break;
            case TYPE_MPS:
                holder = new MPSBroadcastViewHolder(createView(parent, R.layout.item_chat_mps));
                break;
            case TYPE_MPS_FROM:
                holder = new MpsViewHolder(createView(parent, R.layout.item_chat_from_mps));
                break;
            case TYPE_MPS_TO:
                holder = new MpsViewHolder(createView(parent, R.layout.item_chat_to_mps));
                break;
            case TYPE_DUMI_FROM:
                holder = new DumiViewHolder(createView(parent, R.layout.item_chat_from_dumi));
                break;
            case TYPE_DUMI_TO:
                holder = new DumiViewHolder(createView(parent, R.layout.item_chat_to_dumi));
                break;
            case TYPE_XIAODU:
                holder = new XiaoduViewHolder(createView(parent, R.layout.item_chat_xiaodu));
                break;
            case TYPE_ALARM_FROM:
                holder = new AlarmViewHolder(createView(parent, R.layout.item_chat_from_alarm));
                break;
            case TYPE_RECEPTION_FROM:
                holder = new ReceptionViewHolder(createView(parent, R.layout.item_chat_from_reception));
                break;
            case TYPE_ZHIYIN_LIST:
                holder = new ZhiyinListViewHolder(createView(parent, R.layout.item_chat_from_zhiyin_list));
                break;
            case TYPE_ZHIYIN_ITEM_FROM:
                holder = new ZhiyinItemViewHolder(createView(parent, R.layout.item_chat_from_zhiyin_item));
                break;
            case TYPE_ZHIYIN_ITEM_TO:
                holder = new ZhiyinItemViewHolder(createView(parent, R.layout.item_chat_to_zhiyin_item));
                break;
            default:
                holder = new SystemViewHolder(createView(parent, R.layout.item_chat_system));
                break;
        }

        return holder;
    }

    /**
     * 绑定列表项视图数据
     *
     * @param holder   holder
     * @param position 列表项索引
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding runs in two stages: the shared CommonViewHolder views first, then at most one
        // branch selected by both holder class and message class. If the pair matches no branch,
        // only the shared views are filled and the type-specific views keep what a recycled holder
        // showed before.
        BaseChat chat = get(position);
        // Writes the adapter index into the message on every bind, so the stored value follows the
        // latest binding of that message.
        chat.setPosition(position);
        UserInfo info = chat.getUserInfo();
        // Every holder class here extends CommonViewHolder, so this block runs for all rows. Its
        // child views are null in layouts that lack them, hence the checks below. dateTv is used
        // without a check and must exist in every item layout.
        if (holder instanceof CommonViewHolder) {//布局有重叠
            CommonViewHolder viewHolder = (CommonViewHolder) holder;
            viewHolder.dateTv.setText(chat.getDateText());
            // The timestamp shows on the first row and whenever at least 60000 ms (one minute)
            // separate this message from the one above it. Example: previous message at 10:00:00
            // and this one at 10:00:45 is a 45000 ms gap, so the date is hidden; at 10:01:00 the
            // gap is 60000 and the date shows.
            if (position == 0) {
                viewHolder.dateTv.setVisibility(View.VISIBLE);
            } else {
                BaseChat baseChat = mList.get(position - 1);
                if (chat.getDate() - baseChat.getDate() < 60000) {
                    viewHolder.dateTv.setVisibility(View.GONE);
                } else {
                    viewHolder.dateTv.setVisibility(View.VISIBLE);
                }
            }
            if (null != info) {

                if (viewHolder.avatarIv != null) {
                    // The tag stores the isIdle value seen at bind time, so an avatar whose load
                    // was skipped carries false.
                    viewHolder.avatarIv.setTag(R.id.app_name, isIdle);
                    String letter = info.getLetter();
                    if (letter != null) {

                        // A letter containing 机器人 loads the robot icon for info.getType(), even
                        // when isIdle is false. A letter containing 知音 loads the fixed
                        // icon_zhiyin. Any other letter, or a null letter, loads the user's avatar
                        // by uid and avatar id with icon_default_avatar as placeholder. The last
                        // two cases load only while isIdle is true.
                        if (letter.contains("机器人")) {
                            //加载机器人头像
                            NewBitmapManager.loadBitmap(mObject, MatchUtil.getRobotIcon(info.getType()), viewHolder.avatarIv);
                        } else if (letter.contains("知音")) {
                            //知音头像
                            if (isIdle) {
                                NewBitmapManager.loadBitmap(mObject, R.mipmap.icon_zhiyin, viewHolder.avatarIv);
                            }
                        } else {
                            if (isIdle) {
                                NewBitmapManager.loadBitmapForAvatar(mObject, info.getUid(), info.getAvatarId(), R.mipmap.icon_default_avatar, viewHolder.avatarIv);
                            }
                        }

                    } else {
                        if (isIdle) {
                            NewBitmapManager.loadBitmapForAvatar(mObject, info.getUid(), info.getAvatarId(), R.mipmap.icon_default_avatar, viewHolder.avatarIv);
                        }
                    }
                }
                if (viewHolder.nameView != null) {
                    // Sender names show only when mType is 2, but the text is set either way. The
                    // remark is used unless it is null or empty, in which case the nickname
                    // replaces it.
                    viewHolder.nameView.setVisibility(mType == 2 ? View.VISIBLE : View.GONE);
                    String name = info.getRemark();
                    if (TextUtils.isEmpty(name)) {
                        name = info.getNickname();
                    }
                    viewHolder.nameView.setText(name);
                }
            } else {
                // Without user info the name is blanked and the default avatar loads
                // unconditionally, so a recycled row does not keep the previous sender.
                if (viewHolder.nameView != null) {
                    viewHolder.nameView.setText("");
                }
                if (viewHolder.avatarIv != null) {
                    NewBitmapManager.loadBitmap(mObject, R.mipmap.icon_default_avatar, viewHolder.avatarIv);
                }
            }
            // The send state is shown only when the layout has both views. State 1 shows the
            // spinner, state 3 shows the tappable failure icon, and states 2, 4 and 5 hide both.
            // Any other value leaves both views as the recycled holder last had them.
            if (viewHolder.progressBar != null && viewHolder.stateIv != null) {
                switch (chat.getState()) {
                    case 1://发送中
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.stateIv.setVisibility(View.GONE);
                        break;
                    case 2://已完成
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.stateIv.setVisibility(View.GONE);
                        break;
                    case 3://发送失败
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.stateIv.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.stateIv.setVisibility(View.GONE);
                        break;
                    case 5:
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.stateIv.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
        // Text containing a closing font tag is parsed with Html.fromHtml, so colored markup
        // renders; other text is shown literally. A null text leaves the previous content in the
        // view.
        if (holder instanceof TextViewHolder && chat instanceof TextChat) {//文本消息
            TextChat textChat = (TextChat) chat;
            TextViewHolder viewHolder = (TextViewHolder) holder;
            String text = textChat.getText();
            if (text != null) {
                if (text.contains("</font>")) {
                    viewHolder.contentTv.setText(Html.fromHtml(text));
                } else {
                    viewHolder.contentTv.setText(text);
                }
            }
        } else if (holder instanceof ImageViewHolder) {//图片消息
            // The existing layout params object is changed in place and applied again at the end
            // of this branch.
            ImageViewHolder viewHolder = (ImageViewHolder) holder;
            ViewGroup.LayoutParams params = viewHolder.contentIv.getLayoutParams();
            if (chat instanceof ImageChat) {
                ImageChat imageChat = (ImageChat) chat;
                //真实图片的宽和高
                int width = imageChat.getWidth();
                int height = imageChat.getHeight();
                Log.i(TAG, "width=" + width + ",height=" + height);
                // An image with a known size is scaled to fit within maxWidth by 2*maxWidth,
                // keeping its aspect ratio; one already inside both bounds keeps its size. Tall
                // images, more than twice as high as wide, are pinned to maxHeight and all others
                // to maxWidth. Example with dip2px(120) = 240 px: 1000x3000 becomes 160x480,
                // 1000x500 becomes 240x120, and 200x100 stays 200x100.
                if (width > 0 && height > 0) {
                    int maxWidth = ScreenUtil.dip2px(MAX_WIDTH);
                    int maxHeight = maxWidth * 2;
                    if (width > maxWidth || height > maxHeight) {
                        if (height > 2 * width) {//纵向最大的时候
                            int temp = width;
                            width = temp * maxHeight / height;
                            height = maxHeight;
                        } else {//其他情况下
                            int temp = height;
                            height = temp * maxWidth / width;
                            width = maxWidth;
                        }
                    }
                    params.width = width;
                    params.height = height;
                } else {
                    // A size of zero or below on either side falls back to a square of MAX_WIDTH
                    // dp.
                    params.width = ScreenUtil.dip2px(MAX_WIDTH);
                    params.height = ScreenUtil.dip2px(MAX_WIDTH);
                }
                Log.i(TAG, "params.width=" + params.width + ",height=" + params.height);
                viewHolder.contentIv.setTag(R.id.app_name, isIdle);
                // The load gets the local path, the file id and the scaled width and height, with
                // icon_chat_default_image as placeholder; the call is skipped entirely while
                // isIdle is false.
                if (isIdle) {
                    NewBitmapManager.loadBitmap(mObject, imageChat.getPath(), imageChat.getFileId(), R.mipmap.icon_chat_default_image,
                            width, height, 0, viewHolder.contentIv);
                }
            } else if (chat instanceof FaceChat) {
                // Face messages are drawn from a resource id in a fixed MAX_WIDTH square and
                // ignore any size stored on the message.
                FaceChat faceChat = (FaceChat) chat;
                int length = ScreenUtil.dip2px(MAX_WIDTH);
                params.width = length;
                params.height = length;
                viewHolder.contentIv.setLayoutParams(params);
                viewHolder.contentIv.setTag(R.id.app_name, isIdle);
                if (isIdle) {
                    NewBitmapManager.loadBitmap(mObject, faceChat.getResId(),
                            length, length, 0, viewHolder.contentIv);
                }
            }

            // Applies the params for both image and face messages; a holder bound with neither
            // class keeps whatever size the params already held.
            viewHolder.contentIv.setLayoutParams(params);
        } else if (holder instanceof RecordViewHolder && chat instanceof RecordChat) {//语音消息
            RecordViewHolder viewHolder = (RecordViewHolder) holder;
            RecordChat recordChat = (RecordChat) chat;
            long duration = recordChat.getDuration();//持续时间
            // The bubble widens with duration through padding: full dip2px(120) at a duration of
            // 20 or more, proportionally less below. Division runs before multiplication, so with
            // 240 px and a duration of 5 the padding is 240/20*5 = 60 px, and a duration of 0 gets
            // none. The padding goes on the left for the current user's messages and on the right
            // for others.
            int padding = ScreenUtil.dip2px(MAX_WIDTH);
            if (duration < 20) {
                padding = (int) (padding / 20 * duration);
            }
            if (Constant.UID == recordChat.getFromId()) {
                viewHolder.recordLayout.setPadding(padding, 0, ScreenUtil.dip2px(8), 0);
            } else {
                viewHolder.recordLayout.setPadding(ScreenUtil.dip2px(8), 0, padding, 0);
            }
            if (viewHolder.stateView != null) {
                // stateView is hidden only for state 5 and shown for every other state.
                viewHolder.stateView.setVisibility(recordChat.getState() == 5 ? View.GONE : View.VISIBLE);
            }
            // The length label shows only for a nonzero duration in state 2, 4 or 5. It is written
            // as the number followed by a double-quote mark, for example 12 then the mark.
            if (recordChat.getDuration() != 0 &&
                    (recordChat.getState() == 2
                            || recordChat.getState() == 4
                            || recordChat.getState() == 5)) {
                viewHolder.durationTv.setVisibility(View.VISIBLE);
                viewHolder.durationTv.setText(String.format(Locale.getDefault(), "%d\"", recordChat.getDuration()));
            } else {
                viewHolder.durationTv.setVisibility(View.GONE);
            }
            // If this position is the one AudioAnimManager tracks, the manager is pointed at this
            // row's view, so the animation follows whichever recycled view now shows that message.
            if (position == AudioAnimManager.getPosition()) {
                AudioAnimManager.setView(viewHolder.itemView);
            }
        } else if (holder instanceof FileViewHolder && chat instanceof FileChat) {//文件消息
            FileViewHolder viewHolder = (FileViewHolder) holder;
            FileChat fileChat = (FileChat) chat;
            viewHolder.nameView.setText(fileChat.getFileName());
            viewHolder.sizeView.setText(FileUtil.fileSizeToString(fileChat.getFileSize()));
            viewHolder.imageView.setImageResource(FileUtil.getFileResId(fileChat.getFileName()));
            // Outgoing files hide the download label; incoming ones always show it as downloaded
            // or not downloaded.
            if (Constant.UID == fileChat.getFromId()) {
                //发送文件
                viewHolder.fileStateView.setVisibility(View.GONE);
            } else {
                //接收文件
                viewHolder.fileStateView.setVisibility(View.VISIBLE);
                // An incoming file counts as downloaded when its local path names an existing
                // regular file whose length is within one thousandth of the recorded size.
                // Example: a 1000000 byte file against a recorded 1000500 differs by 500, within
                // the 1000 tolerance, so it shows as downloaded. Because the tolerance uses
                // integer division, a file under 1000 bytes must match exactly.
                if (TextUtils.isEmpty(fileChat.getPath())) {
                    viewHolder.fileStateView.setText(R.string.qh_no_download);
                } else {
                    File file = new File(fileChat.getPath());
                    if (file.exists() && file.isFile()
                            && Math.abs(file.length() - fileChat.getFileSize()) <= file.length() / 1000) {
                        viewHolder.fileStateView.setText(R.string.qh_downloaded);
                    } else {
                        viewHolder.fileStateView.setText(R.string.qh_no_download);
                    }
                }

            }
        } else if (holder instanceof ShortVideoViewHolder && chat instanceof VideoChat) {
            ShortVideoViewHolder viewHolder = (ShortVideoViewHolder) holder;
            VideoChat videoChat = (VideoChat) chat;
            int width = videoChat.getWidth();
            int height = videoChat.getHeight();
            // With no stored thumbnail path, a new path is built in the short-video directory's
            // thumb folder, named from the current time to the second as yyyyMMddHHmmss.png; the
            // loader gets this path together with getThumbId.
            String path = videoChat.getThumbPath();
            if (TextUtils.isEmpty(path)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                path = com.veldevel.sanlink.util.FileUtil.getShortVideoPath(mContext) + File.separator + "thumb" + File.separator + simpleDateFormat.format(System.currentTimeMillis()) + ".png";
            }

            // The thumb folder is created, with any missing parents, on each bind where it does
            // not exist yet.
            File file_thumb = new File(com.veldevel.sanlink.util.FileUtil.getShortVideoPath(mContext) + File.separator + "thumb");
            if (!file_thumb.exists()) {
                file_thumb.mkdirs();
            }
            int duration = videoChat.getDuration();
            Log.i(TAG, "width=" + width + ",height=" + height);
            ViewGroup.LayoutParams layoutParams = viewHolder.videoIv.getLayoutParams();
            // Same scaling rule as images. Example with a 240 px bound: a 720x1280 thumbnail is
            // not more than twice as tall as wide, so it becomes 240 wide and 1280*240/720 = 426
            // tall.
            if (width > 0 && height > 0) {
                int maxWidth = ScreenUtil.dip2px(MAX_WIDTH);
                int maxHeight = maxWidth * 2;
                if (width > maxWidth || height > maxHeight) {
                    if (height > 2 * width) {//纵向最大的时候
                        int temp = width;
                        width = temp * maxHeight / height;
                        height = maxHeight;
                    } else {//其他情况下
                        int temp = height;
                        height = temp * maxWidth / width;
                        width = maxWidth;
                    }
                }
                layoutParams.width = width;
                layoutParams.height = height;
            } else {
                layoutParams.width = ScreenUtil.dip2px(MAX_WIDTH);
                // Unknown video size falls back to MAX_WIDTH by 80 dp rather than a square.
                layoutParams.height = ScreenUtil.dip2px(80);
            }
            Log.i(TAG, "params.width=" + layoutParams.width + ",height=" + layoutParams.height);

            viewHolder.videoIv.setLayoutParams(layoutParams);
            viewHolder.videoIv.setTag(R.id.app_name, isIdle);
            if (isIdle) {
                NewBitmapManager.loadBitmap(mObject, path, videoChat.getThumbId(), R.mipmap.icon_chat_default_image, width, height, 0, viewHolder.videoIv);
            }
            // The duration is in seconds, shown as minutes and seconds, as the session list shows it.
            viewHolder.timeTv.setText(String.format(Locale.getDefault(), "%02d:%02d", duration / 60, duration % 60));
            // With the formatting above, a duration of 125 reads 02:05. The play overlay is made
            // visible on every bind of a short-video row.
            viewHolder.playIv.setVisibility(View.VISIBLE);
        } else if (holder instanceof VideoViewHolder && chat instanceof TextChat) {//音视频消息
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            TextChat textChat = (TextChat) chat;
            viewHolder.textView.setText(textChat.getText());
            // Type 10 gets the video call icons and the other type routed here, 11, gets the audio
            // ones; the direction again picks the to or from variant.
            if (textChat.getType() == 10) {
                viewHolder.videoView.setImageResource(Constant.UID == textChat.getFromId() ? R.mipmap.icon_to_video : R.mipmap.icon_from_video);
            } else {
                viewHolder.videoView.setImageResource(Constant.UID == textChat.getFromId() ? R.mipmap.icon_to_audio : R.mipmap.icon_from_audio);
            }
        } else if (holder instanceof MpsViewHolder && chat instanceof MpsChat) {//公众号消息
            MpsViewHolder viewHolder = (MpsViewHolder) holder;
            MpsChat mpsChat = (MpsChat) chat;
            // The icon is chosen from the package name and module, and the date is shown in
            // DateUtil.FORMATYMD form.
            viewHolder.imageView.setImageResource(PackageNameUtil.getIcon(mpsChat.getPackageName(), mpsChat.getModule()));
            viewHolder.nameView.setText(mpsChat.getMpsName());
            viewHolder.dateView.setText(DateUtil.formatDate(DateUtil.FORMATYMD, new Date(mpsChat.getDate())));
            if (viewHolder.companyView != null) {
                String company = mpsChat.getCompany();
                // An empty company, or the literal string null, is replaced by the default 商家
                // label before being put into the forwarded-from sentence.
                if (TextUtils.isEmpty(company) || "null".equals(company)) {
                    company = "商家";
                }
                viewHolder.companyView.setText(String.format(Locale.getDefault(), "来自%s的转发", company));
            }
        } else if (holder instanceof MPSBroadcastViewHolder && chat instanceof MpsChat) {
            MPSBroadcastViewHolder viewHolder = (MPSBroadcastViewHolder) holder;
            MpsChat mpsChat = (MpsChat) chat;
            viewHolder.nameView.setText(mpsChat.getName());
            if (viewHolder.descView != null) {
                String company = mpsChat.getCompany();
                // Same company fallback as the forwarded MPS row, applied only when the layout has
                // a description view.
                if (TextUtils.isEmpty(company) || "null".equals(company)) {
                    company = "商家";
                }
                viewHolder.descView.setText(String.format(Locale.getDefault(), "来自%s的转发", company));
            }
            // The broadcast cover loads from getCover with icon_file as placeholder, and only
            // while isIdle is true.
            viewHolder.imageView.setTag(R.id.app_name, isIdle);
            if (isIdle) {
                NewBitmapManager.loadBitmap(mObject, mpsChat.getCover(), R.mipmap.icon_file, 0, viewHolder.imageView);
            }
        } else if (holder instanceof DumiViewHolder && chat instanceof DumiChat) {//嘟米消息
            DumiViewHolder viewHolder = (DumiViewHolder) holder;
            DumiChat dumiChat = (DumiChat) chat;
            // The picture loads only while isIdle is true; title and description are set on every
            // bind.
            viewHolder.imageView.setTag(R.id.app_name, isIdle);
            if (isIdle) {
                NewBitmapManager.loadBitmap(mObject, dumiChat.getImageUrl(), R.mipmap.icon_file, 0, viewHolder.imageView);
            }
            viewHolder.titleView.setText(dumiChat.getTitle());
            viewHolder.descView.setText(dumiChat.getDesc());
        } else if (holder instanceof XiaoduViewHolder && chat instanceof DumiChat) {//小度消息
            XiaoduViewHolder viewHolder = (XiaoduViewHolder) holder;
            DumiChat dumiChat = (DumiChat) chat;
            viewHolder.imageView.setTag(R.id.app_name, isIdle);
            if (isIdle) {
                NewBitmapManager.loadBitmap(mObject, dumiChat.getImageUrl(), R.mipmap.icon_file, 0, viewHolder.imageView);
            }
            viewHolder.titleView.setText(dumiChat.getTitle());
            viewHolder.descView.setText(dumiChat.getDesc());
            // The origin line uses the same 商家 fallback, but the sentence carries only the origin
            // and no forwarded wording.
            String company = dumiChat.getOrigin();
            if (TextUtils.isEmpty(company) || "null".equals(company)) {
                company = "商家";
            }
            viewHolder.companyView.setText(String.format(Locale.getDefault(), "来自%s", company));
        } else if (holder instanceof AlarmViewHolder && chat instanceof AlarmChat) {//报警消息
            AlarmViewHolder viewHolder = (AlarmViewHolder) holder;
            AlarmChat alarmChat = (AlarmChat) chat;
            // The tip string is a format template. Alarm types 1 to 3 fill it with their own
            // label; any other type shows the template unfilled.
            String content = mContext.getString(R.string.qh_alarm_tip1);
            switch (alarmChat.getAlarmType()) {
                case 1:
                    content = String.format(Locale.getDefault(), content, mContext.getString(R.string.qh_alarm_1));
                    break;
                case 2:
                    content = String.format(Locale.getDefault(), content, mContext.getString(R.string.qh_alarm_2));
                    break;
                case 3:
                    content = String.format(Locale.getDefault(), content, mContext.getString(R.string.qh_alarm_3));
                    break;
                default:
                    break;
            }
            viewHolder.alarmView.setText(content);
        } else if (holder instanceof SystemViewHolder && chat instanceof TextChat) {//系统消息
            SystemViewHolder viewHolder = (SystemViewHolder) holder;
            TextChat textChat = (TextChat) chat;
            // Formatting through %s turns a null text into the word null, so only an empty text
            // hides the label. Types 27 and 26 ignore the text and show the reception closed and
            // started strings.
            String content = String.format(Locale.getDefault(), "%s", textChat.getText());
            if (textChat.getType() == 27) {
                content = mContext.getString(R.string.reception_close);
            } else if (textChat.getType() == 26) {
                content = mContext.getString(R.string.reception_start);
            } else if (TextUtils.isEmpty(content)) {

            }
            viewHolder.contentTv.setText(content);
            viewHolder.contentTv.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        } else if (chat instanceof ZhiyinChat) {
            Zhiyin zhiyin = ((ZhiyinChat) chat).getZhiyin();
            List<ZhiyinResult> list = zhiyin.getList();
            if (holder instanceof ZhiyinListViewHolder) {
                ZhiyinListViewHolder viewHolder = (ZhiyinListViewHolder) holder;
                viewHolder.titleTv.setText(zhiyin.getTitle());
                viewHolder.titleTv.setVisibility(TextUtils.isEmpty(zhiyin.getTitle()) ? View.GONE : View.VISIBLE);
                // The list title is hidden when empty, and the entries go into the nested list
                // view through setAdapter.
                viewHolder.setAdapter(list);
            } else if (holder instanceof ZhiyinItemViewHolder) {
                ZhiyinItemViewHolder viewHolder = (ZhiyinItemViewHolder) holder;
                // A single-entry row shows only the first result; an empty or null list hides both
                // the question and the answer.
                if (list != null && !list.isEmpty()) {
                    ZhiyinResult result = list.get(0);
                    viewHolder.titleTv.setVisibility(result.getClassification() == 2 ? View.GONE : View.VISIBLE);
                    viewHolder.titleTv.setVisibility(View.VISIBLE);
                    viewHolder.answerTv.setVisibility(View.VISIBLE);
                    // After these calls the question line is visible exactly when the question is
                    // non-empty, and the answer is always visible; the question reads FAQ:
                    // followed by its text.
                    if (TextUtils.isEmpty(result.getQuestion())) {
                        viewHolder.titleTv.setVisibility(View.GONE);
                    }
                    viewHolder.titleTv.setText(String.format(Locale.getDefault(), "FAQ:%s", result.getQuestion()));
                    String answerStr = result.getAnswer();
                    // An answer containing href= is parsed as HTML with auto-linking off, so only
                    // its anchor tags become links. Any other answer is plain text with
                    // Linkify.ALL detecting web addresses, emails, phone numbers and map
                    // addresses. The mask is set before setText because auto-linking is applied
                    // when text is set.
                    if(answerStr != null && answerStr.indexOf("href=")!=-1){
                        viewHolder.answerTv.setAutoLinkMask(0);
                        Spanned answer =Html.fromHtml(answerStr);
                        viewHolder.answerTv.setText(answer);
                    }else{
                        viewHolder.answerTv.setAutoLinkMask(Linkify.ALL);
                        viewHolder.answerTv.setText(answerStr);
                    }
                    //点击url 跳转到webView
                    viewHolder.answerTv.setMovementMethod(LinkMovementMethod.getInstance());
                    // LinkMovementMethod makes the link spans respond to taps. The text is then
                    // rebuilt: a copy is stripped of all spans, and each URLSpan is added back as
                    // a MyURLSpan over the same range, carrying the link target and the visible
                    // link text. Example: an anchor showing Help yields MyURLSpan(its url, Help),
                    // so a tap opens MySmartActivity instead of the URLSpan's default view intent.
                    CharSequence text =viewHolder.answerTv.getText();
                    if (text instanceof Spannable) {
                        int end = text.length();
                        Spannable sp = (Spannable)viewHolder.answerTv.getText();
                        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                        SpannableStringBuilder style=new SpannableStringBuilder(text);
                        // clearSpans also drops any styling spans that Html.fromHtml produced, so
                        // only the replacement link spans remain.
                        style.clearSpans();
                        for (URLSpan url : urls) {
                            MyURLSpan myURLSpan = new MyURLSpan(url.getURL(),sp.subSequence(sp.getSpanStart(url), sp.getSpanEnd(url)).toString());
                            // SPAN_EXCLUSIVE_INCLUSIVE means text inserted right at the end of a
                            // link range becomes part of that link.
                            style.setSpan(myURLSpan, sp.getSpanStart(url),
                                    sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        viewHolder.answerTv.setText(style);

                    }

                } else {
                    viewHolder.titleTv.setVisibility(View.GONE);
                    viewHolder.answerTv.setVisibility(View.GONE);
                }
            }

        } else if (holder instanceof ReceptionViewHolder && chat instanceof ReceptionChat) {//接待
            ReceptionChat receptionChat = (ReceptionChat) chat;
            ReceptionViewHolder viewHolder = (ReceptionViewHolder) holder;
            String receptText;
            // A null or empty text shows the generic visit message; otherwise the text is wrapped
            // in quotes and passed into the tell-you template. Type 10004 then overrides both with
            // its raw text.
            if (null == receptionChat.getText() || receptionChat.getText().isEmpty()) {
                receptText = mContext.getString(R.string.reception_have_visit);
            } else {
                receptText = mContext.getString(R.string.reception_tell_you, " \" " + receptionChat.getText() + " \" ");
            }
            if (receptionChat.getType() == 10004) {
                receptText = receptionChat.getText();
            }
            viewHolder.ReceptionTextTv.setText(receptText);
            viewHolder.ReceptionViewIv.setTag(R.id.app_name, isIdle);
            // The visitor-edit link is hidden for type 10004, for reception type 1 and for skipped
            // messages, and shown otherwise.
            viewHolder.ReceptionVisitorTv.
                    setVisibility((receptionChat.getType() == 10004
                            || receptionChat.getReceptionType() == 1
                            ||  receptionChat.isSkip() ) ? View.GONE : View.VISIBLE);
            // The snapshot loads by file id with reception_chat_default as placeholder, and only
            // while isIdle is true.
            if (isIdle) {
                NewBitmapManager.loadBitmap(mObject, receptionChat.getFileId(),
                        R.mipmap.reception_chat_default, 0, viewHolder.ReceptionViewIv);
            }
        } else if (holder instanceof RobotMovieListViewHolder && chat instanceof RobotReplyChat) {//机器人语音文字回复
            RobotReplyChat robotReplyChat = (RobotReplyChat) chat;
            RobotMovieListViewHolder robotViewHolder = (RobotMovieListViewHolder) holder;
            // The whole DuerMsg goes to the holder, which lists every view of its result.
            robotViewHolder.setAdapter(robotReplyChat.getDuerMsg());
        } else if (holder instanceof RobotNewsListViewHolder && chat instanceof RobotReplyChat) {//机器人新闻回复
            RobotReplyChat robotReplyChat = (RobotReplyChat) chat;
            RobotNewsListViewHolder robotViewHolder = (RobotNewsListViewHolder) holder;
            DuerMsg duerMsg = robotReplyChat.getDuerMsg();
            // Only a result with exactly one view is listed, matching the news test in
            // getItemViewType; otherwise the holder keeps the entries from its last binding.
            if (duerMsg.getResult().getViews().size() == 1) {
                robotViewHolder.setAdapter(duerMsg.getResult().getViews().get(0).getList());
            }
        } else if (holder instanceof RobotWeatherViewHolder && chat instanceof RobotReplyChat) {//机器人天气回复
            RobotReplyChat robotReplyChat = (RobotReplyChat) chat;
            RobotWeatherViewHolder robotViewHolder = (RobotWeatherViewHolder) holder;
            String text = robotReplyChat.getText();
            String title = robotReplyChat.getTitle();
            // The card is filled only when both text and title are non-empty. Otherwise nothing is
            // set, and a recycled card keeps its previous content.
            if (null != text && null != title && text.length() != 0 && title.length() != 0) {
                robotViewHolder.WeatherTextTv.setText(text);
                robotViewHolder.WeatherTitleTv.setText(title);
                robotViewHolder.WeatherViewIv.setTag(R.id.app_name, isIdle);
                if (isIdle) {
                    NewBitmapManager.loadBitmap(mObject, robotReplyChat.getImgUrl(),
                            R.mipmap.reception_chat_default, 0, robotViewHolder.WeatherViewIv);
                }
            }
        } else if (holder instanceof TextViewHolder && chat instanceof RobotReplyChat) {//机器人讯飞文字回复
            RobotReplyChat robotReplyChat = (RobotReplyChat) chat;
            TextViewHolder viewHolder = (TextViewHolder) holder;
            String text = null;
            String type = robotReplyChat.getReplyType();
            // A null reply type ends the bind here; this is the last branch, so no other binding
            // is skipped.
            if (null == type) {
                return;
            }
            // Unsupported replies show a fixed string, and text replies show their own text.
            // Weather replies show a multi-line summary built from the city, weather, temperature
            // range, wind, air quality and source of getXunfeiWeather. Other reply types leave
            // text null, so the view is unchanged.
            if (type.equals("xunfei_unsupport")) {
                text = mContext.getString(R.string.robot_unsupport);
            } else if (type.equals("xunfei_text")) {
                text = robotReplyChat.getText();
            } else if (type.equals("xunfei_weather")) {
                text = robotReplyChat.getXunfeiWeather().getCity() + mContext.getString(R.string.robot_today)
                        + robotReplyChat.getXunfeiWeather().getWeather() + "\n\n"
                        + mContext.getString(R.string.robot_temperature) + robotReplyChat.getXunfeiWeather().getTempRange()
                        + "\n" + mContext.getString(R.string.robot_wind) + robotReplyChat.getXunfeiWeather().getWind() + "\n"
                        + mContext.getString(R.string.robot_air_quality) + robotReplyChat.getXunfeiWeather().getAirQuality()
                        + "\n" + mContext.getString(R.string.robot_come_from) + robotReplyChat.getXunfeiWeather().getSourceName();
            }
            if (null != text && text.length() != 0) {
                viewHolder.contentTv.setText(text);
            }
        }
    }

    /**
     * 设置状态栏监听器
     *
     * @param l l
     */
    public void setOnStateClickListener(OnStateClickListener l) {
        // Holders read this field when the icon is tapped, so replacing the listener also affects
        // rows that already exist.
        mStateListener = l;
    }

    /**
     * 设置知音FAQ条目点击事件监听器
     *
     * @param l l
     */
    public void setOnZhiyinItemClickListener(OnZhiyinItemClickListener l) {
        // Read at tap time by the FAQ list rows, so it may be set or replaced after rows exist.
        this.mZhiyinListener = l;
    }

    /**
     * 列表项状态栏点击事件监听器
     */
    public interface OnStateClickListener {
        /**
         * 点击事件
         *
         * @param v    v
         * @param chat chat
         */
        void onState(View v, BaseChat chat);
    }

    /**
     * 知音FAQ条目点击事件监听器
     */
    public interface OnZhiyinItemClickListener {
        /**
         * 点击事件
         *
         * @param v      v
         * @param result 知音FAQ条目
         */
        void onItemClick(View v, ZhiyinResult result);
    }

    /**
     * Row for text messages and for xunfei robot replies. Its long-press and touch listeners work
     * together so that a consumed long press is not also taken as a tap on the text.
     */
    private class TextViewHolder extends CommonViewHolder {
        TextView contentTv;

        private TextViewHolder(View itemView) {
            super(itemView);
            contentTv = (TextView) itemView.findViewById(R.id.chat_text_content_tv);
            // The long-click result is saved in the R.id.text_view_long_click tag, so the touch
            // listener can see it when the finger lifts.
            contentTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        // getLayoutPosition indexes mList directly, so the row's position must
                        // still match the list when the press arrives.
                        boolean isConsume = mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                        v.setTag(R.id.text_view_long_click, isConsume);
                        return isConsume;
                    }
                    return false;
                }
            });
            // An OnTouchListener runs before the TextView's own onTouchEvent, and this one returns
            // false, so the TextView still receives each event. ACTION_DOWN clears the tag. On
            // ACTION_UP after a consumed long press, the action is rewritten to ACTION_CANCEL, so
            // the TextView does not treat the release as a click or a link tap.
            contentTv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setTag(R.id.text_view_long_click, false);
                            break;
                        case MotionEvent.ACTION_UP:
                            Object obj = v.getTag(R.id.text_view_long_click);
                            if (obj instanceof Boolean && (boolean) obj == true) {
                                event.setAction(MotionEvent.ACTION_CANCEL);
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Shared by image and face messages; taps and long presses on the picture go to the
     * adapter-level listeners with the picture view and the row's message.
     */
    private class ImageViewHolder extends CommonViewHolder {
        ImageView contentIv;

        private ImageViewHolder(View itemView) {
            super(itemView);
            contentIv = (ImageView) itemView.findViewById(R.id.chat_image_content_iv);
            contentIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            contentIv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }
    /**
     * Only a long press on the whole entry is handled here; taps on links inside the answer are
     * handled by MyURLSpan.
     */
    private class ZhiyinItemViewHolder extends CommonViewHolder {
        TextView titleTv,answerTv;
        LinearLayout layout;

        private ZhiyinItemViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.chat_zhiyin_layout);
            titleTv = (TextView) itemView.findViewById(R.id.chat_zhiyin_title_tv);
            answerTv = (TextView) itemView.findViewById(R.id.chat_zhiyin_answer_tv);
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    //机器人天气播报
    private class RobotWeatherViewHolder extends CommonViewHolder {
        ImageView WeatherViewIv;
        TextView WeatherTextTv, WeatherTitleTv;
        RelativeLayout WeatherRelativeLayout;

        private RobotWeatherViewHolder(View itemView) {
            super(itemView);
            WeatherViewIv = (ImageView) itemView.findViewById(R.id.chat_robot_weather_content_iv);
            WeatherTextTv = (TextView) itemView.findViewById(R.id.chat_robot_weather_content_tv);
            WeatherTitleTv = (TextView) itemView.findViewById(R.id.chat_robot_weather_title_tv);
            WeatherRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.chat_robot_weather_layout);
            // A tap anywhere on the card opens the reply's url in WebViewActivity with an empty
            // title; rows whose message is not a RobotReplyChat ignore the tap.
            WeatherRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseChat chat = mList.get(getLayoutPosition());
                    RobotReplyChat robotReplyChat;
                    if (chat instanceof RobotReplyChat) {
                        robotReplyChat = (RobotReplyChat) chat;
                        String url = robotReplyChat.getUrl();
                        WebViewActivity.startActivity(mContext, "", url);
                    }
                }
            });
        }
    }

    //机器人百科回复
    private class RobotBaikeViewHolder extends CommonViewHolder {
        ImageView BaikeViewIv;
        TextView BaikeTextTv;
        RelativeLayout BaikeRelativeLayout;

        private RobotBaikeViewHolder(View itemView) {
            super(itemView);
            BaikeViewIv = (ImageView) itemView.findViewById(R.id.chat_robot_baike_content_iv);
            BaikeTextTv = (TextView) itemView.findViewById(R.id.chat_robot_baike_content_tv);
            BaikeRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.chat_robot_baike_layout);
            // Same click handling as the weather card: the reply's url opens in WebViewActivity
            // with an empty title.
            BaikeRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseChat chat = mList.get(getLayoutPosition());
                    RobotReplyChat robotReplyChat;
                    if (chat instanceof RobotReplyChat) {
                        robotReplyChat = (RobotReplyChat) chat;
                        String url = robotReplyChat.getUrl();
                        WebViewActivity.startActivity(mContext, "", url);
                    }
                }
            });
        }
    }

    //接待
    private class ReceptionViewHolder extends CommonViewHolder {
        ImageView ReceptionViewIv;
        TextView ReceptionTextTv, ReceptionVisitorTv;
        RelativeLayout layout;

        private ReceptionViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.chat_reception_layout);
            ReceptionViewIv = (ImageView) itemView.findViewById(R.id.chat_image_reception_iv);
            ReceptionTextTv = (TextView) itemView.findViewById(R.id.chat_text_reception_tv);

            ReceptionVisitorTv = (TextView) itemView.findViewById(R.id.chat_visitor_edit_tv);
            // Paint.setFlags replaces all paint flags, so anti-aliasing is turned back on right
            // after the underline is set.
            ReceptionVisitorTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            ReceptionVisitorTv.getPaint().setAntiAlias(true);
            ReceptionVisitorTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts without a check, because reception rows are bound from ReceptionChat
                    // messages; opens the visitor screen with the file id and the message id.
                    ReceptionChat chat = (ReceptionChat) mList.get(getLayoutPosition());
                    ReceptionVisitorActivity.startActivity(mContext, chat.getFileId(), chat.getId());
                }
            });

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseChat chat = mList.get(getLayoutPosition());
                    ReceptionChat receptionChat = (ReceptionChat) chat;
                    // The tap action depends on the message's age. The stored state is read from
                    // ChatDBManager by message id. Type 10004, a message older than 30 seconds, or
                    // a stored state of 5 opens the snapshot in PictureBrowseActivity; anything
                    // else opens ReceptionVideoActivity. Example: a message received 12 seconds
                    // ago in state 2 opens the video screen, while the same message 45 seconds
                    // later opens the picture.
                    mChatDBManager = ChatDBManager.getInstance(mContext);
                    long msgId = chat.getId();
                    int state = mChatDBManager.queryById(msgId).getState();
                    android.util.Log.i(TAG, "state:" + state);
                    if (chat.getType() == 10004 || System.currentTimeMillis() - chat.getDate() > 30 * 1000 || state == 5) {
                        if (chat instanceof ReceptionChat) {
                            // isBig is a static flag on PictureBrowseActivity, set before the
                            // activity starts.
                            PictureBrowseActivity.isBig = true;
                            long file_id = receptionChat.getFileId();
                            PictureBrowseActivity.startActivity(mContext, file_id, R.mipmap.reception_chat_default);
                        }
                    } else {
                        ReceptionVideoActivity.startActivity(mContext, receptionChat);
                    }
                }
            });

            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });

        }
    }

    private class RecordViewHolder extends CommonViewHolder {
        FrameLayout recordLayout;
        ImageView recordIv;
        TextView durationTv;
        View stateView;

        private RecordViewHolder(View itemView) {
            super(itemView);
            recordLayout = (FrameLayout) itemView.findViewById(R.id.chat_record_layout);
            recordIv = (ImageView) itemView.findViewById(R.id.chat_record_iv);
            durationTv = (TextView) itemView.findViewById(R.id.chat_duration_tv);
            stateView = itemView.findViewById(R.id.chat_record_state_view);
            recordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // This listener receives the whole row, itemView, rather than the tapped
                        // layout that the other rows pass.
                        mListener.onItemClick(itemView, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            recordLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    private class FileViewHolder extends CommonViewHolder {
        RelativeLayout fileLayout;
        ImageView imageView;
        TextView nameView, sizeView, fileStateView;

        private FileViewHolder(View itemView) {
            super(itemView);
            fileLayout = (RelativeLayout) itemView.findViewById(R.id.chat_file_layout);
            imageView = (ImageView) itemView.findViewById(R.id.chat_file_iv);
            nameView = (TextView) itemView.findViewById(R.id.chat_file_name_tv);
            sizeView = (TextView) itemView.findViewById(R.id.chat_file_size_tv);
            fileStateView = (TextView) itemView.findViewById(R.id.chat_file_state_tv);
            // Taps and long presses on the file card go to the adapter-level listeners; what a tap
            // does with the file is up to them.
            fileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            fileLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    private class ShortVideoViewHolder extends CommonViewHolder {
        ImageView videoIv, playIv;
        TextView timeTv;

        private ShortVideoViewHolder(View itemView) {
            super(itemView);
            videoIv = (ImageView) itemView.findViewById(R.id.chat_short_content_iv);
            timeTv = (TextView) itemView.findViewById(R.id.chat_time_tv);
            playIv = (ImageView) itemView.findViewById(R.id.chat_short_play_iv);
            // Only the thumbnail reacts to taps; the play overlay has no listener of its own.
            videoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            videoIv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    private class VideoViewHolder extends CommonViewHolder {
        LinearLayout videoLayout;
        ImageView videoView;
        TextView textView;

        private VideoViewHolder(View itemView) {
            super(itemView);
            videoLayout = (LinearLayout) itemView.findViewById(R.id.chat_video_layout);
            videoView = (ImageView) itemView.findViewById(R.id.chat_video_iv);
            textView = (TextView) itemView.findViewById(R.id.chat_video_tv);
            // Both call types share this layout, and taps go to the item listener with the row's
            // message.
            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            videoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    private class MpsViewHolder extends CommonViewHolder {
        RelativeLayout mpsLayout;
        ImageView imageView;
        TextView nameView, dateView, companyView;

        private MpsViewHolder(View itemView) {
            super(itemView);
            mpsLayout = (RelativeLayout) itemView.findViewById(R.id.chat_mps_layout);
            imageView = (ImageView) itemView.findViewById(R.id.chat_mps_iv);
            nameView = (TextView) itemView.findViewById(R.id.chat_mps_name_tv);
            dateView = (TextView) itemView.findViewById(R.id.chat_mps_date_tv);
            companyView = (TextView) itemView.findViewById(R.id.chat_mps_company_tv);
            // Unlike the broadcast card, the forwarded MPS card passes taps to the item listener
            // instead of opening a page itself.
            mpsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            mpsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    private class MPSBroadcastViewHolder extends CommonViewHolder {
        RelativeLayout mpsLayout;
        ImageView imageView;
        TextView nameView, descView;

        private MPSBroadcastViewHolder(View itemView) {
            super(itemView);
            mpsLayout = (RelativeLayout) itemView.findViewById(R.id.chat_mps_layout);
            imageView = (ImageView) itemView.findViewById(R.id.chat_mps_iv);
            nameView = (TextView) itemView.findViewById(R.id.chat_mps_name_tv);
            descView = (TextView) itemView.findViewById(R.id.chat_mps_desc_tv);
            // A tap opens the broadcast link in WebViewActivity, titled with the message name.
            mpsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseChat chat = mList.get(getLayoutPosition());
                    if (chat instanceof MpsChat) {
                        MpsChat mpsChat = (MpsChat) chat;
                        WebViewActivity.startActivity(mContext, mpsChat.getName(), mpsChat.getLink());
                    }
                }
            });
            mpsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    private class DumiViewHolder extends CommonViewHolder {
        RelativeLayout mpsLayout;
        ImageView imageView;
        TextView titleView, descView;

        private DumiViewHolder(View itemView) {
            super(itemView);
            mpsLayout = (RelativeLayout) itemView.findViewById(R.id.chat_dumi_layout);
            imageView = (ImageView) itemView.findViewById(R.id.chat_dumi_iv);
            titleView = (TextView) itemView.findViewById(R.id.chat_dumi_title_tv);
            descView = (TextView) itemView.findViewById(R.id.chat_dumi_desc_tv);
            // A tap opens the Dumi link in WebViewActivity, titled with its title; rows whose
            // message is not a DumiChat ignore the tap.
            mpsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseChat chat = mList.get(getLayoutPosition());
                    if (chat instanceof DumiChat) {
                        DumiChat dumiChat = (DumiChat) chat;
                        WebViewActivity.startActivity(mContext, dumiChat.getTitle(), dumiChat.getLink());
                    }
                }
            });
            mpsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    private class XiaoduViewHolder extends CommonViewHolder {
        RelativeLayout xiaoduLayout;
        ImageView imageView;
        TextView titleView, descView, companyView;

        private XiaoduViewHolder(View itemView) {
            super(itemView);
            xiaoduLayout = (RelativeLayout) itemView.findViewById(R.id.chat_xiaodu_layout);
            imageView = (ImageView) itemView.findViewById(R.id.chat_xiaodu_avatar_iv);
            titleView = (TextView) itemView.findViewById(R.id.chat_xiaodu_title_tv);
            descView = (TextView) itemView.findViewById(R.id.chat_xiaodu_desc_tv);
            companyView = (TextView) itemView.findViewById(R.id.chat_xiaodu_company_tv);
            // Same behaviour as the Dumi card: the link opens in WebViewActivity, titled with the
            // message title.
            xiaoduLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseChat chat = mList.get(getLayoutPosition());
                    if (chat instanceof DumiChat) {
                        DumiChat dumiChat = (DumiChat) chat;
                        WebViewActivity.startActivity(mContext, dumiChat.getTitle(), dumiChat.getLink());
                    }
                }
            });
            xiaoduLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    private class AlarmViewHolder extends CommonViewHolder {
        TextView alarmView, eyeView, videoView;
        LinearLayout alarmLayout;

        private AlarmViewHolder(View itemView) {
            super(itemView);
            alarmLayout = (LinearLayout) itemView.findViewById(R.id.chat_alarm_layout);
            alarmView = (TextView) itemView.findViewById(R.id.chat_alarm_tv);
            eyeView = (TextView) itemView.findViewById(R.id.chat_alarm_robot_eye_tv);
            videoView = (TextView) itemView.findViewById(R.id.chat_alarm_robot_video_tv);
            // Both action labels are drawn underlined; anti-aliasing is set again because setFlags
            // replaced the flags.
            eyeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            eyeView.getPaint().setAntiAlias(true);
            videoView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            videoView.getPaint().setAntiAlias(true);
            eyeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sender id of the alarm message is stored under choosen_robot_uid and
                    // committed before RobotMainActivity starts, so the value is saved by the time
                    // that screen launches.
                    BaseChat chat = mList.get(getLayoutPosition());
                    if (null != chat) {
                        SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
                        SharedPreferencesUtil.getInstance().putValue("choosen_robot_uid", chat.getFromId());
                        SharedPreferencesUtil.getInstance().commit();
                        Intent intent = new Intent(mContext, RobotMainActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });

            // Opens ShowAlarmActivity with the sender's remark, or nickname when the remark is
            // empty, plus the room id, alarm type and alarm time; a message without user info does
            // nothing.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseChat baseChat = mList.get(getLayoutPosition());
                    AlarmChat chat = null;
                    UserInfo info = null;
                    if (baseChat instanceof AlarmChat) {
                        chat = (AlarmChat) baseChat;
                        info = chat.getUserInfo();
                    }
                    if (chat != null && info != null) {
                        String name = info.getRemark();
                        if (TextUtils.isEmpty(name)) {
                            name = info.getNickname();
                        }
                        ShowAlarmActivity.startActivity(mContext, name, chat.getRoomId(), chat.getAlarmType(), chat.getAlarmTime());
                    }
                }
            });

            alarmLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    /**
     * System rows attach no listeners of their own beyond those CommonViewHolder adds for views
     * that exist in the layout.
     */
    private class SystemViewHolder extends CommonViewHolder {
        TextView contentTv;

        private SystemViewHolder(View itemView) {
            super(itemView);
            contentTv = (TextView) itemView.findViewById(R.id.chat_system_tv);
        }
    }

    private class ZhiyinListViewHolder extends CommonViewHolder {
        LinearLayout layout;
        ZhiyinAdapter adapter;
        TextView titleTv;
        NoScrollListView listView;

        private ZhiyinListViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.chat_zhiyin_layout);
            titleTv = (TextView) itemView.findViewById(R.id.chat_zhiyin_title_tv);
            listView = (NoScrollListView) itemView.findViewById(R.id.chat_zhiyin_list);
            // Entry taps take the result from the nested adapter by position and pass it to
            // mZhiyinListener. The adapter field is assigned by setAdapter, which binding calls
            // for this holder before the row is shown.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ZhiyinResult result = (ZhiyinResult) adapter.getItem(position);
                    if (mZhiyinListener != null) {
                        mZhiyinListener.onItemClick(view, result);
                    }
                }
            });
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }

        /**
         * 设置列表适配器
         *
         * @param list list
         */
        public void setAdapter(List<ZhiyinResult> list) {
            Log.i(TAG, "adapter=" + (adapter == null));
            // The nested adapter is built once per holder and afterwards only given a new list.
            // Calling setAdapter again on the list view makes it drop its old rows and lay out the
            // new data.
            if (adapter == null) {
                adapter = new ZhiyinAdapter(mContext, list);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(list);
                listView.setAdapter(adapter);
            }
        }
    }

    private class RobotMovieListViewHolder extends CommonViewHolder {
        LinearLayout layout;
        RobotMovieAdapter adapter;
        NoScrollListView listView;

        private RobotMovieListViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.chat_news_layout);
            listView = (NoScrollListView) itemView.findViewById(R.id.chat_news_list);
            // A tapped view opens its own url. Without one, the first entry of its list opens with
            // that entry's title. If neither has a url, the tap does nothing.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DuerMsg.ResultBean.ViewsBean result = adapter.getItem(position);

                    if (null == result) {
                        return;
                    }
                    String url = result.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        WebViewActivity.startActivity(mContext, "", url);
                        return;
                    } else {
                        List<DuerMsg.ResultBean.ViewsBean.ListBean> list = result.getList();
                        if (list != null && !list.isEmpty()) {
                            url = list.get(0).getUrl();
                            String title = list.get(0).getTitle();
                            if (!TextUtils.isEmpty(url)) {
                                WebViewActivity.startActivity(mContext, title, url);
                                return;
                            }
                        }
                    }
                }
            });
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }

        /**
         * 设置列表适配器
         *
         * @param list list
         */
        public void setAdapter(DuerMsg list) {
            Log.i(TAG, "adapter=" + (adapter == null));
            // list.getResult().getViews() is used without null checks, so the DuerMsg passed in
            // must carry a result.
            if (adapter == null) {
                adapter = new RobotMovieAdapter(mContext, list.getResult().getViews());
                listView.setAdapter(adapter);
            } else {
                adapter.setList(list.getResult().getViews());
                listView.setAdapter(adapter);
            }
        }
    }

    private class RobotNewsListViewHolder extends CommonViewHolder {
        LinearLayout layout;
        RobotNewsAdapter adapter;
        NoScrollListView listView;

        private RobotNewsListViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.chat_news_layout);
            listView = (NoScrollListView) itemView.findViewById(R.id.chat_news_list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the tapped news entry's url, titled with its title, when the url is
                    // non-empty.
                    DuerMsg.ResultBean.ViewsBean.ListBean result = adapter.getItem(position);
                    if (null == result) {
                        return;
                    }
                    String url = result.getUrl();
                    String title = result.getTitle();
                    if (null != url && url.length() != 0) {
                        WebViewActivity.startActivity(mContext, title, url);
                    }
                }
            });
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }

        /**
         * 设置列表适配器
         *
         * @param list list
         */
        public void setAdapter(List<DuerMsg.ResultBean.ViewsBean.ListBean> list) {
            Log.i(TAG, "adapter=" + (adapter == null));
            if (adapter == null) {
                adapter = new RobotNewsAdapter(mContext, list);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(list);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Looks up the row views shared by all layouts. Any of them is null in a layout that lacks it,
     * so listeners are attached only to views that exist.
     */
    private class CommonViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv, stateIv;
        TextView dateTv, nameView;
        ProgressBar progressBar;

        private CommonViewHolder(View itemView) {
            super(itemView);
            dateTv = (TextView) itemView.findViewById(R.id.chat_date_tv);
            avatarIv = (ImageView) itemView.findViewById(R.id.chat_avatar_iv);
            nameView = (TextView) itemView.findViewById(R.id.chat_name_tv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.chat_state_pb);
            stateIv = (ImageView) itemView.findViewById(R.id.chat_state_iv);
            if (avatarIv != null) {
                avatarIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Avatar taps open the member detail screen when the message carries a
                        // nonzero company id, and the friend detail screen otherwise; messages
                        // without user info ignore the tap.
                        BaseChat baseChat = mList.get(getLayoutPosition());
                        if (baseChat != null && baseChat.getUserInfo() != null) {
                            UserInfo userInfo = baseChat.getUserInfo();
                            int companyId = baseChat.getCompanyId();
                            if (companyId != 0) {
                                MemberDetailActivity.startActivity(mContext, companyId, userInfo.getUid(), 0, true);
                            } else {
                                FriendDetailActivity.startActivity(mContext, userInfo);
                            }
                        }
                    }
                });
                avatarIv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press is consumed only when the avatar listener is set, the
                        // message has user info, and the listener returns true.
                        if (mAvatarLongClickListener != null) {
                            BaseChat baseChat = mList.get(getLayoutPosition());
                            if (baseChat != null && baseChat.getUserInfo() != null) {
                                UserInfo userInfo = baseChat.getUserInfo();
                                return mAvatarLongClickListener.onItemLongClick(v, userInfo);
                            }
                        }
                        return false;
                    }
                });
            }
            if (stateIv != null) {
                stateIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the tapped icon and the message behind this row to
                        // mStateListener; with no listener set the tap does nothing.
                        if (mStateListener != null) {
                            mStateListener.onState(v, mList.get(getLayoutPosition()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Replaces URLSpan in FAQ answers. A tap starts MySmartActivity with the link under the url
     * extra and the link's visible text under title, instead of the framework's default view
     * intent.
     */
    private class MyURLSpan extends ClickableSpan {
        private String mUrl,mTitle;

        MyURLSpan(String url,String title) {
            mUrl = url;
            mTitle = title;
        }

        @Override
        public void onClick(View widget) {
            //用户点击的是url  -----> 做跳转处理
            Intent intent = new Intent(mContext, MySmartActivity.class);
            intent.putExtra("url",mUrl);
            intent.putExtra("title",mTitle);
            mContext.startActivity(intent);
        }
    }

    public class CustomClickUrlSpan extends ClickableSpan {
        private String url = null;
        private OnLinkClickListener mListener;

        public CustomClickUrlSpan(String url, OnLinkClickListener listener) {
            this.url = url;
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
        }

    }

    public interface OnLinkClickListener {
        void onLinkClick(View view);
    }

    /**
     * 设置长按事件监听器
     *
     * @param l 监听器
     */
    public void setOnAvatarLongClickListener(onAvatarLongClickListener l) {
        // Holders read this field when a long press happens, so the listener may be set after rows
        // exist.
        mAvatarLongClickListener = l;
    }

    /**
     * 头像长按事件监听器
     */
    public interface onAvatarLongClickListener {
        /**
         * 长按事件
         *
         * @param v        v
         * @param userInfo 用户信息
         * @return 是否消费事件
         */
        boolean onItemLongClick(View v, UserInfo userInfo);
    }
}
