/*
 * Binds a list of members to rows showing a letter header, name and avatar, and hides the header
 * when a row shares its letter with the row above, so each letter group gets one header. Row
 * clicks and long clicks go to listeners held by the base adapter, together with the row's current
 * position and member. A letter lookup maps an index letter to the first row carrying it, which
 * the screen uses to scroll.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;

import java.util.List;

public class StudentAdapter extends BaseAdapter<DBMember> {

    private int currentClass = -1;

    public StudentAdapter(List<DBMember> list) {
        super(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendViewHolder(createView(parent, R.layout.item_friend));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FriendViewHolder) {
            FriendViewHolder viewHolder = (FriendViewHolder) holder;
            DBMember friend = mList.get(position);
            // Records the row position on the member at each bind, so it reflects where that
            // member was last drawn.
            friend.setPosition(position);
            String letter = friend.getLetter();
            viewHolder.letterTv.setText(letter);
            viewHolder.nameIv.setText(friend.getName());
            UserInfo user = friend.getUserInfo();
            // The avatar is loaded only when user info exists, and the default avatar resource is
            // passed to the loader.
            if (user != null) {
                NewBitmapManager.loadBitmapForAvatar(mContext, user.getUid(), user.getAvatarId(), R.mipmap.icon_default_avatar, viewHolder.avatarIv);
            }
            if (position > 0) {
                String preLetter = mList.get(position - 1).getLetter();
                // Example: letters A, A, B give header shown, hidden, shown; an empty letter never
                // hides its header.
                if (!TextUtils.isEmpty(letter) && letter.equals(preLetter)) {
                    viewHolder.letterTv.setVisibility(View.GONE);
                } else {
                    viewHolder.letterTv.setVisibility(View.VISIBLE);
                }
            } else {
                // a recycled holder may still have its letter hidden
                viewHolder.letterTv.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setCurrentClass(int currentClass) {
        this.currentClass = currentClass;
    }

    private class FriendViewHolder extends RecyclerView.ViewHolder {

        private TextView letterTv;

        private ImageView avatarIv;

        private TextView nameIv;

        private RelativeLayout friendLayout;

        private FriendViewHolder(View itemView) {
            super(itemView);
            letterTv = (TextView) itemView.findViewById(R.id.item_friend_letter_tv);
            friendLayout = (RelativeLayout) itemView.findViewById(R.id.item_friend_layout);
            avatarIv = (ImageView) itemView.findViewById(R.id.item_friend_iv);
            nameIv = (TextView) itemView.findViewById(R.id.item_friend_name_tv);
            friendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getLayoutPosition is read at click time rather than captured at bind, so
                        // the member passed matches the row as currently laid out.
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            friendLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        // Returning the listener's result lets it consume the long press; with no
                        // listener the event is left unhandled.
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Linear scan for the first row whose letter equals the given one, ignoring case. An empty key
     * or a null list yields 0, reaching a member with an empty letter before a match also yields
     * 0, and no match yields -1, which the caller treats as "do not scroll".
     */
    public int StringToPosition(String string) {

        if (TextUtils.isEmpty(string) || mList == null) {
            return 0;
        }

        int size = mList.size();

        for (int i = 0; i < size; i++) {
            String letter = mList.get(i).getLetter();
            if (TextUtils.isEmpty(letter)) {
                return 0;
            }

            if (string.compareToIgnoreCase(letter) == 0) {
                return i;
            }
        }
        return -1;
    }

}
