package com.veldevel.sanlink.app.main.message.chat.near;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.Near;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;

import java.util.List;

/**
 * Description  NearAdapter
 */
public class NearAdapter extends BaseAdapter<Near> {

    private static final String TAG = "NearAdapter";
    private Object mObject;
    public OnAddBeFriendListener mOnAddBeFriendListener;

    public NearAdapter(Object object, List<Near> list) {
        super(list);
        mObject = object;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NearViewHolder(createView(parent, R.layout.item_near));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NearViewHolder viewHolder = (NearViewHolder) holder;
        Near near = mList.get(position);
        // Stores the index this item was last bound at. It changes only on a later bind, not when
        // the list is reordered.
        near.setPosition(position);
        UserInfo userInfo = near.getUserInfo();
        // Without user info the avatar and title are not set on this bind.
        if (userInfo != null) {
            // 加载头像
            NewBitmapManager.loadBitmapForAvatar(mObject, userInfo
                            .getUid(), userInfo.getAvatarId(), R.mipmap.icon_default_avatar,
                    viewHolder.avatarIv);
            // A non-empty remark wins. A null or empty remark falls back to the nickname.
            String remark = userInfo.getRemark();
            if (TextUtils.isEmpty(remark))
                remark = userInfo.getNickname();
            viewHolder.titleTv.setText(remark);
        }
        viewHolder.contentTv.setText(near.getContent());
        // Both branches set the color because holders are reused and would otherwise keep a
        // previous row's color.
        if (near.getChatState() == 3) {
            viewHolder.contentTv.setTextColor(mContext.getResources().getColor(R.color.colorRed));
        } else {
            viewHolder.contentTv.setTextColor(mContext.getResources().getColor(R.color.colorTextHint));
        }
        int unReadCount = near.getUnReadCount();
        if (unReadCount > 0) {
            viewHolder.countTv.setText(String.valueOf(unReadCount));
            viewHolder.countTv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
            // shift.
            viewHolder.countTv.setVisibility(View.INVISIBLE);
        }
        // The add icon is hidden once an apply has been recorded for this entry.
        viewHolder.addFriendTv.setVisibility(near.isApply() ? View.INVISIBLE : View
                .VISIBLE);
    }

    /**
     * Holder for one row. Its click listeners are attached once, and each reads the row index at
     * click time, so a recycled holder reports the row it currently shows.
     */
    private class NearViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView titleTv;
        TextView contentTv;
        ImageView addFriendTv;
        TextView countTv;

        private NearViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView
                    .findViewById(R.id.item_near_avatar_iv);
            titleTv = (TextView) itemView.findViewById(R.id.item_near_title_tv);
            contentTv = (TextView) itemView.findViewById(R.id
                    .item_near_content_tv);
            addFriendTv = (ImageView) itemView.findViewById(R.id.item_near_add_friend_iv);
            countTv = (TextView) itemView.findViewById(R.id.item_near_count_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClick(view, getLayoutPosition(), mList
                                .get(getLayoutPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return mLongListener != null && mLongListener.onLongItemClick(view,
                            getLayoutPosition(), mList.get(getLayoutPosition()));
                }
            });
            addFriendTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAddBeFriendListener != null) {
                        int position = getLayoutPosition();
                        Near near = mList.get(position);
                        // The user info may still be null here; the presenter's addBeFriendRequest
                        // returns early on null.
                        if (near != null) {
                            mOnAddBeFriendListener.onAdd(v, getLayoutPosition(), near.getUserInfo());
                        }
                    }
                }
            });
        }
    }


    public interface OnAddBeFriendListener {
        void onAdd(View view, int position, UserInfo userInfo);
    }

    /**
     * Only one listener is held, and a later call replaces it.
     */
    public void setOnAddBeFriendListener(OnAddBeFriendListener onAddBeFriendListener) {
        mOnAddBeFriendListener = onAddBeFriendListener;
    }
}
