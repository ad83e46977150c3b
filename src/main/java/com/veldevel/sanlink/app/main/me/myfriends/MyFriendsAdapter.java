/*
 * Adapts a list of UserInfo into RecyclerView rows, each with a name, an avatar and a letter
 * header. onBindViewHolder shows a header only where a row's letter differs from the row before,
 * so groups form when the list is ordered by letter. StringToPosition finds the first row with a
 * given letter, so callers can jump to a group. Clicks and long clicks on a row are reported by
 * position to an onItemClickListener set from outside.
 */
package com.veldevel.sanlink.app.main.me.myfriends;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;

import java.util.ArrayList;

public class MyFriendsAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Held by reference as passed to the constructor; when null, getItemCount reports 0 rows.
     */
    private ArrayList<UserInfo> mFriendList;
    /**
     * May stay null, and then row clicks are ignored.
     */
    private onItemClickListener mListener;
    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }
    public MyFriendsAdapter(Context context, ArrayList<UserInfo> friendList) {
        mFriendList = friendList;
        mContext = context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_friend, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder == null) return;
        if (viewHolder instanceof ContentViewHolder) {
            ContentViewHolder holder = (ContentViewHolder) viewHolder;
            UserInfo info = mFriendList.get(position);
            // Each UserInfo records the position it was last bound at.
            info.setPosition(position);
            // A null or empty remark falls back to the nickname, so a remark the user has set
            // wins.
            if (TextUtils.isEmpty(info.getRemark())) {
                holder.nameIv.setText(info.getNickname());
            } else{
                holder.nameIv.setText(info.getRemark());
            }
            // Loads the avatar by uid and avatar id, with the default icon resource passed as the
            // fallback.
            NewBitmapManager.loadBitmapForAvatar(mContext,info.getUid(),info.getAvatarId(), R.mipmap.avatar_default_icon,holder.avatarIv);
            String letter = info.getLetter();
            holder.letterTv.setText(letter);
            // Show the letter header only for the first item of each letter group
            if (position == 0) {
                holder.letterTv.setVisibility(View.VISIBLE);
            } else {
                // For example, letters "A", "A", "B" give headers at positions 0 and 2 only; an
                // empty letter always shows its header, as does a null previous entry.
                Object item = mFriendList.get(position - 1);
                if (item instanceof UserInfo) {
                    UserInfo preItem = ((UserInfo) item);
                    String preLetter = preItem.getLetter();
                    if (TextUtils.isEmpty(letter) || !letter.equals(preLetter)) {
                        holder.letterTv.setVisibility(View.VISIBLE);
                    } else {
                        holder.letterTv.setVisibility(View.GONE);
                    }
                } else {
                    holder.letterTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    @Override
    public int getItemCount() {
        return mFriendList == null ? 0 : mFriendList.size();
    }
    private class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView letterTv;
        RelativeLayout friendLayout;
        ImageView avatarIv;
        TextView nameIv;
        private ContentViewHolder(View itemView) {
            super(itemView);
            letterTv = (TextView) itemView.findViewById(R.id.item_friend_letter_tv);
            friendLayout =  (RelativeLayout)itemView.findViewById(R.id.item_friend_layout);
            avatarIv = (ImageView)itemView.findViewById(R.id.item_friend_iv);
            nameIv = (TextView)itemView.findViewById(R.id.item_friend_name_tv);
            friendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        // getLayoutPosition is read at click time, so the position matches the
                        // row's current place in the layout, not the position it was bound at.
                        mListener.onItemClick(getLayoutPosition());
                    }
                }
            });
            friendLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(mListener!=null){
                        mListener.onItemLongClick(getLayoutPosition());
                    }
                    // Returning true consumes the long press, so no plain click follows it.
                    return true;
                }
            });
        }
    }
    /**
     * Returns the index of the first entry whose letter equals the argument ignoring case, so "b"
     * matches "B". It returns -1 when no entry matches, and 0 when the letter is empty or the list
     * is null.
     */
    public int StringToPosition(String letter){
        if(!TextUtils.isEmpty(letter)&&mFriendList!=null){
            int size = mFriendList.size();
            for (int i = 0; i < size; i++) {
                Object item = mFriendList.get(i);
                if (item instanceof UserInfo) {
                    UserInfo info = ((UserInfo) item);
                    String pingyin = info.getLetter();
                    int value = letter.compareToIgnoreCase(pingyin);
                    if (value == 0) {
                        return i;
                    }
                }
            }
            return -1;
        }
        return 0;
    }
    public interface onItemClickListener{
        void onItemClick(int position);
        void onItemLongClick(int position);
    }
}
