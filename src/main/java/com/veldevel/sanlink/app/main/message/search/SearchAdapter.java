/*
 * Shows a mixed list of chat messages (TextChat) and users (UserInfo) in one RecyclerView,
 * choosing each row's layout by the item's runtime class. getItemViewType maps TextChat to a
 * session row and UserInfo to a friend row; onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it. Each holder's click listener reads the item at its current position
 * from the shared mList and opens a chat, notice or friend detail screen. getCount lets the
 * activity, and through it the presenter, count the rows of a kind already shown, which sets the
 * offset of the next page query. mObject is the activity given to the constructor and is passed to
 * every image load.
 */
package com.veldevel.sanlink.app.main.message.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.app.main.message.chat.zhiyin.ZhiyinActivity;
import com.veldevel.sanlink.app.main.message.friend.detail.FriendDetailActivity;
import com.veldevel.sanlink.app.main.message.session.notice.NoticeActivity;
import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.TextChat;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.MatchUtil;
import com.veldevel.sanlink.view.NineImageView;

import java.util.List;

/**
 * 适配器
 */
public class SearchAdapter extends BaseAdapter<Object> {

    /**
     * These are RecyclerView view types. They are separate from the SearchActivity type values
     * that share the same numbers.
     */
    public static final int TYPE_SESSION = 1;
    public static final int TYPE_FRIEND = 2;

    /**
     * The activity is kept as Object and handed to NineImageView and NewBitmapManager when images
     * load.
     */
    private Object mObject;

    public SearchAdapter(Activity object, List<Object> list) {
        super(list);
        mObject = object;
    }

    /** The number of items of the kind (BaseChat or UserInfo) in the list. */
    public int getCount(Class<?> kind) {
        int count = 0;
        for (Object object : mList) {
            if (kind.isInstance(object)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = mList.get(position);
        if (object instanceof TextChat) {
            return TYPE_SESSION;
        } else if (object instanceof UserInfo) {
            return TYPE_FRIEND;
        }
        // Items that are neither TextChat nor UserInfo get the base class's view type, which the
        // switch in onCreateViewHolder does not map.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_SESSION:
                view = createView(parent, R.layout.item_session);
                holder = new SessionViewHolder(view);
                break;
            case TYPE_FRIEND:
                view = createView(parent, R.layout.item_friend);
                holder = new FriendViewHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = mList.get(position);
        // Both checks must match. A holder and item of different kinds bind nothing, and the row
        // keeps whatever it last showed.
        if (holder instanceof SessionViewHolder && object instanceof TextChat) {
            SessionViewHolder sessionHolder = (SessionViewHolder) holder;
            TextChat textChat = (TextChat) object;

            // The message text is set for every room type. Only the avatar and name depend on
            // getRoomType.
            sessionHolder.contentTv.setText(textChat.getText());
            // Room types 5 and 6 use fixed icons and names from resources. Type 1 takes them from
            // the chat's single UserInfo, and type 2 from its GroupChatInfo. Any other type, or a
            // missing user or group, shows the default avatar and the unknown name.
            if (textChat.getRoomType() == 5) {
                sessionHolder.avatarIv.setResId(mObject, R.mipmap.icon_xiaodu);
                sessionHolder.nameTv.setText(R.string.qh_xiaodu);
            } else if (textChat.getRoomType() == 6) {
                sessionHolder.avatarIv.setResId(mObject, R.mipmap.icon_zhiyin);
                sessionHolder.nameTv.setText(R.string.qh_zhiyin);
            } else if (textChat.getRoomType() == 1) {
                UserInfo userInfo = textChat.getUserInfo();
                if (userInfo != null) {
                    String word = userInfo.getLetter();
                    //标记机器人
                    if (word != null && word.contains("机器人")) {
                        sessionHolder.avatarIv.setResId(mObject, MatchUtil.getRobotIcon(userInfo.getType()));
                    } else {
                        sessionHolder.avatarIv.setId(mObject, userInfo.getUid(), userInfo.getAvatarId());
                    }
                    // The remark is preferred; an empty or null remark falls back to the nickname.
                    String name = userInfo.getRemark();
                    if (TextUtils.isEmpty(name)) {
                        name = userInfo.getNickname();
                    }
                    sessionHolder.nameTv.setText(name);
                } else {
                    sessionHolder.avatarIv.setResId(mObject, R.mipmap.icon_default_avatar);
                    sessionHolder.nameTv.setText(R.string.qh_unknown);
                }
            } else if (textChat.getRoomType() == 2) {
                GroupChatInfo groupChatInfo = textChat.getGroupChatInfo();
                if (groupChatInfo != null) {
                    sessionHolder.avatarIv.setList(mObject, groupChatInfo.getAvatar());
                    String name = groupChatInfo.getName();
                    // A group name that is empty or only whitespace, such as "  ", falls back to
                    // the temporary name.
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                        name = groupChatInfo.getTempName();
                    }
                    sessionHolder.nameTv.setText(name);
                } else {
                    sessionHolder.avatarIv.setResId(mObject, R.mipmap.icon_default_avatar);
                    sessionHolder.nameTv.setText(R.string.qh_unknown);
                }
            } else {
                sessionHolder.avatarIv.setResId(mObject, R.mipmap.icon_default_avatar);
                sessionHolder.nameTv.setText(R.string.qh_unknown);
            }
            sessionHolder.dateTv.setText(textChat.getDateText());

            // Holders are reused, so these parts of the session layout are hidden on every bind.
            sessionHolder.updateView.setVisibility(View.GONE);
            sessionHolder.remindTv.setVisibility(View.GONE);
            sessionHolder.muteIv.setVisibility(View.GONE);
            sessionHolder.countTv.setVisibility(View.GONE);
        } else if (holder instanceof FriendViewHolder && object instanceof UserInfo) {
            FriendViewHolder friendHolder = (FriendViewHolder) holder;
            UserInfo userInfo = (UserInfo) object;

            String name = userInfo.getRemark();
            if (TextUtils.isEmpty(name)) {
                name = userInfo.getNickname();
            }
            friendHolder.nameIv.setText(name);

            // Friend rows treat an account of exactly 32 characters as a robot. Those rows get the
            // robot icon for the user's type; all other rows load the avatar, with the default
            // avatar as a fallback.
            boolean isRobot = !TextUtils.isEmpty(userInfo.getAccount()) && userInfo.getAccount().length() == 32;
            if (isRobot) {
                NewBitmapManager.loadBitmap(mObject, MatchUtil.getRobotIcon(userInfo.getType()), friendHolder.avatarIv);
            } else {
                NewBitmapManager.loadBitmapForAvatar(mObject, userInfo.getUid(), userInfo.getAvatarId(),
                        R.mipmap.icon_default_avatar, friendHolder.avatarIv);
            }

            // The letter header from the friend layout is always hidden in search results.
            friendHolder.letterTv.setVisibility(View.GONE);
        }
    }

    private class FriendViewHolder extends RecyclerView.ViewHolder {
        TextView letterTv;
        RelativeLayout friendLayout;
        ImageView avatarIv;
        TextView nameIv;

        private FriendViewHolder(View view) {
            super(view);
            letterTv = (TextView) view.findViewById(R.id.item_friend_letter_tv);
            friendLayout = (RelativeLayout) view.findViewById(R.id.item_friend_layout);
            avatarIv = (ImageView) view.findViewById(R.id.item_friend_iv);
            nameIv = (TextView) view.findViewById(R.id.item_friend_name_tv);

            friendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the listener set once here opens the
                    // item that the row shows now.
                    int position = getLayoutPosition();
                    Object object = mList.get(position);
                    UserInfo userInfo = null;
                    if (object instanceof UserInfo) {
                        userInfo = (UserInfo) object;
                    }
                    if (userInfo != null) {
                        FriendDetailActivity.startActivity(mContext, userInfo);
                    }
                }
            });
        }
    }

    private class SessionViewHolder extends RecyclerView.ViewHolder {
        NineImageView avatarIv;
        View updateView;
        TextView nameTv;
        TextView remindTv;
        TextView contentTv;
        TextView dateTv;
        TextView countTv;
        ImageView muteIv;

        private SessionViewHolder(View view) {
            super(view);
            avatarIv = (NineImageView) view.findViewById(R.id.item_session_iv);
            updateView = view.findViewById(R.id.item_session_update);
            nameTv = (TextView) view.findViewById(R.id.item_session_name_tv);
            remindTv = (TextView) view.findViewById(R.id.item_session_remind_tv);
            contentTv = (TextView) view.findViewById(R.id.item_session_content_tv);
            dateTv = (TextView) view.findViewById(R.id.item_session_date_tv);
            countTv = (TextView) view.findViewById(R.id.item_session_count_tv);
            muteIv = (ImageView) view.findViewById(R.id.item_session_mute_iv);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    Object object = mList.get(position);
                    TextChat chat = null;
                    if (object instanceof TextChat) {
                        chat = (TextChat) object;
                    }
                    if (chat != null) {
                        // Room types 1, 2 and 5 open ChatActivity with the room id, type, company
                        // id and date. Type 4 opens the notice screen and type 6 the Zhiyin
                        // screen. Any other type does nothing.
                        switch (chat.getRoomType()) {
                            case 1:
                            case 2:
                            case 5:
                                ChatActivity.startActivity(mContext, chat.getRoomId(),
                                        chat.getRoomType(), chat.getCompanyId(), chat.getDate());
                                break;
                            case 4:
                                NoticeActivity.startActivity(mContext);
                                break;
                            case 6:
                                ZhiyinActivity.startActivity(mContext, chat.getRoomId(),
                                        chat.getRoomType(), chat.getDate());
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }
}
