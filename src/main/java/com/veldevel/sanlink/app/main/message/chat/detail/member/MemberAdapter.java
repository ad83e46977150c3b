/*
 * Binds group members to grid cells, each showing an avatar and a display name, and reports cell
 * taps with the tapped user through the base adapter's listener. The avatar source is chosen from
 * the member's letter field, and the name comes from the remark or, failing that, the nickname.
 */
package com.veldevel.sanlink.app.main.message.chat.detail.member;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.List;

public class MemberAdapter extends BaseAdapter<UserInfo> {

    private static final String TAG = "MemberAdapter";

    /**
     * Holds the Activity given to the constructor, passed to NewBitmapManager as the load context
     * for each image.
     */
    private Object mObject;

    public MemberAdapter(Activity object, List<UserInfo> list) {
        super(list);
        mObject = object;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberViewHolder(createView(parent, R.layout.item_chat_detail_friend));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserInfo data = mList.get(position);
        MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
        // Stores the current adapter position on the item itself each time it is bound.
        data.setPosition(position);
        String letter = data.getLetter();
        // A letter containing the first marker string selects a robot icon picked by the member's
        // type, and the second marker selects a fixed icon. Any other letter, or a null one, loads
        // the member's own avatar by uid and avatar id, with the default avatar as placeholder.
        if (letter != null) {
            if (letter.contains("机器人")) {
                NewBitmapManager.loadBitmap(mObject, MatchUtil.getRobotIcon(data.getType()), memberViewHolder.avatarIv);
            } else if (letter.contains("知音")) {
                NewBitmapManager.loadBitmap(mObject, R.mipmap.icon_zhiyin, memberViewHolder.avatarIv);
            } else {
                NewBitmapManager.loadBitmapForAvatar(mObject, data.getUid(), data.getAvatarId(), R.mipmap.icon_default_avatar, memberViewHolder.avatarIv);
            }
        } else {
            NewBitmapManager.loadBitmapForAvatar(mObject, data.getUid(), data.getAvatarId(), R.mipmap.icon_default_avatar, memberViewHolder.avatarIv);
        }
        String name = data.getNickname();
        String remark = data.getRemark();
        // The remark wins when present: remark "Boss" with nickname "Amy" shows "Boss", while an
        // empty or null remark shows "Amy".
        if (TextUtils.isEmpty(remark)) {
            memberViewHolder.nameTv.setText(name);
        } else {
            memberViewHolder.nameTv.setText(remark);
        }
    }

    private class MemberViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarIv;
        TextView nameTv;

        private MemberViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.item_chat_detail_friend_iv);
            nameTv = (TextView) itemView.findViewById(R.id.item_chat_detail_friend_tv);
            // One listener per holder; the position is read at click time with getLayoutPosition,
            // so it reflects the item currently bound rather than the one present when the holder
            // was created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClick(view, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
        }

    }
}
