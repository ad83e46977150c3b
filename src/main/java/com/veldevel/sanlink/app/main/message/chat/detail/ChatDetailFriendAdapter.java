/*
 * Feeds the chat-details member grid from a mixed list of UserInfo members and the marker strings
 * "add" and "del". Member cells show an avatar chosen by the letter field and a name taken from
 * the remark, or from the nickname when the remark is empty. Marker cells show the add or remove
 * icon and hide the name while keeping its space. setList swaps the list and redraws, and cells
 * reuse a holder stored in the view tag.
 */
package com.veldevel.sanlink.app.main.message.chat.detail;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.List;

public class ChatDetailFriendAdapter extends BaseAdapter {
    private static final String TAG = "ChatDetailFriendAdapter";
    /**
     * getView draws only two kinds of element here: UserInfo members and String markers.
     */
    private List<Object> mList;
    private Activity mActivity;

    public ChatDetailFriendAdapter(Activity context, List<Object> list) {
        mList = list;
        mActivity = context;
    }

    public void setList(List<Object> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null. The activity's click listener then matches neither
        // kind and does nothing.
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_chat_detail_friend,
                    parent, false);
            viewHolder.avatarIv = (ImageView) convertView.findViewById(R.id.item_chat_detail_friend_iv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_chat_detail_friend_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Object obj = getItem(position);
        if (obj instanceof UserInfo) {
            UserInfo userInfo = (UserInfo) obj;
            // The avatar source depends on the letter text. If it contains 机器人, a robot icon
            // chosen by user type is used; if it contains 知音, a fixed icon is used. Otherwise the
            // user's avatar is loaded by uid and avatar id, with a default image, and a null
            // letter takes this path too.
            String letter = userInfo.getLetter();
            if (letter != null) {
                if (letter.contains("机器人")) {
                    NewBitmapManager.loadBitmap(mActivity, MatchUtil.getRobotIcon(userInfo.getType()), viewHolder.avatarIv);
                } else if (letter.contains("知音")) {
                    NewBitmapManager.loadBitmap(mActivity, R.mipmap.icon_zhiyin, viewHolder.avatarIv);
                } else {
                    NewBitmapManager.loadBitmapForAvatar(mActivity, userInfo.getUid(), userInfo.getAvatarId(),
                            R.mipmap.icon_default_avatar, viewHolder.avatarIv);
                }
            } else {
                NewBitmapManager.loadBitmapForAvatar(mActivity, userInfo.getUid(), userInfo.getAvatarId(),
                        R.mipmap.icon_default_avatar, viewHolder.avatarIv);
            }
            String nickname = userInfo.getNickname();
            String remarkName = userInfo.getRemark();
            // The remark wins when it is non-empty. For example, an empty remark with a nickname
            // set shows the nickname.
            if (TextUtils.isEmpty(remarkName)) {
                viewHolder.nameTv.setText(nickname);
            } else {
                viewHolder.nameTv.setText(remarkName);
            }
            // Set back to visible because a recycled marker cell may have left it invisible.
            viewHolder.nameTv.setVisibility(View.VISIBLE);
        } else if (obj instanceof String) {
            String marker = (String) obj;
            if ("add".equals(marker)) {
                viewHolder.avatarIv.setImageResource(R.mipmap.icon_chat_add_friend);
            } else if ("del".equals(marker)) {
                viewHolder.avatarIv.setImageResource(R.mipmap.icon_chat_del_friend);
            }
            // INVISIBLE rather than GONE keeps the name's space in the cell layout.
            viewHolder.nameTv.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
    }

}
