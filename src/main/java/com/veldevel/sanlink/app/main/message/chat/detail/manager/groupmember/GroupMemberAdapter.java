/*
 * Binds member entries to rows that show a name, an avatar and a letter header, and maps an index
 * letter to a row position for scrolling. Rows come from the base adapter's mList. A row tap is
 * handed to the listener set by the activity, together with the tapped entry.
 */
package com.veldevel.sanlink.app.main.message.chat.detail.manager.groupmember;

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
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;

import java.util.List;

/**
 * 群员适配器
 */
public class GroupMemberAdapter extends BaseAdapter<UserInfo> {
    private static final String TAG = "GroupMemberAdapter";

    /**
     * Held only to pass to the bitmap loader.
     */
    private Object mActivity;

    public GroupMemberAdapter(Activity activity, List<UserInfo> mList) {
        super(mList);
        mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createView(parent, R.layout.item_group_member);
        GroupMemberViewHolder viewHolder = new GroupMemberViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Stores the bound index on the entry itself before filling the row.
        final UserInfo userInfo = mList.get(position);
        final GroupMemberViewHolder memberViewHolder = (GroupMemberViewHolder) holder;
        userInfo.setPosition(position);
        //设置备注，如果有
        String remark = userInfo.getRemark();
        String name;
        // A non-empty remark wins over the nickname; for example remark "Boss" with nickname "Tom"
        // shows "Boss".
        if (TextUtils.isEmpty(remark)) {
            name = userInfo.getNickname();
        } else {
            name = remark;
        }
        memberViewHolder.nameIv.setText(name);
        // An avatar id of -1 marks the synthetic everyone entry from remind mode, which gets a
        // fixed icon instead of a loaded avatar.
        if (userInfo.getAvatarId() == -1) {
            NewBitmapManager.loadBitmap(mActivity,
                    R.mipmap.select_all,
                    memberViewHolder.avatarIv);
        } else {
            NewBitmapManager.loadBitmap(mActivity,
                    userInfo.getAvatarId(),
                    R.mipmap.icon_default_avatar,
                    1,
                    memberViewHolder.avatarIv);
        }

        final String letter = userInfo.getLetter();

        memberViewHolder.letterTv.setText(letter);

        // A header shows only where a new letter group starts: for letters A, A, B, rows 0 and 2
        // show it and row 1 hides it. An empty letter always keeps its header visible.
        if (position == 0) {
            memberViewHolder.letterTv.setVisibility(View.VISIBLE);
        } else {
            String sec = mList.get(position - 1).getLetter();
            if (!TextUtils.isEmpty(letter) && letter.equals(sec)) {
                memberViewHolder.letterTv.setVisibility(View.GONE);
            } else {
                memberViewHolder.letterTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 字符所在位置
     *
     * @param letter
     * @return
     */
    public int StringToPosition(String letter) {
        // An empty letter gives 0, the top of the list; a letter that no member has gives -1.
        if (TextUtils.isEmpty(letter) || mList == null) {
            return 0;
        }
        for (int i = 0, count = mList.size(); i < count; i++) {
            UserInfo userInfo = mList.get(i);
            // Case is ignored, so "a" matches an entry lettered "A", and the first matching index
            // is returned.
            int result = letter.compareToIgnoreCase(userInfo.getLetter());
            if (result == 0) {
                return i;
            }
        }
        return -1;
    }

    private class GroupMemberViewHolder extends RecyclerView.ViewHolder {

        TextView letterTv;
        ImageView avatarIv;
        TextView nameIv;
        RelativeLayout memberLayout;

        private GroupMemberViewHolder(View itemView) {
            super(itemView);
            letterTv = (TextView) itemView.findViewById(R.id.item_group_member_letter_tv);
            memberLayout = (RelativeLayout) itemView.findViewById(R.id.item_group_member_layout);
            avatarIv = (ImageView) itemView.findViewById(R.id.item_group_member_avatar_iv);
            nameIv = (TextView) itemView.findViewById(R.id.item_group_member_name_tv);
            memberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != mListener){
                        // The position is read at click time, so the entry passed out is the one
                        // currently at that row.
                        mListener.onItemClick(v,getLayoutPosition(),mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
