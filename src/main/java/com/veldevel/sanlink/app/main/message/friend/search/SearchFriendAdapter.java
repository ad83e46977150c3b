/*
 * Binds search results to rows that show a nickname and an avatar, and passes each row's
 * add-button tap to the item listener inherited from BaseAdapter, together with the row's position
 * and UserInfo. An account of exactly 32 characters is treated as a robot, whose icon is chosen by
 * its type rather than loaded by avatar id.
 */
package com.veldevel.sanlink.app.main.message.friend.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.List;

public class SearchFriendAdapter extends BaseAdapter<UserInfo> {

    private static final String TAG = "SearchFriendAdapter";
    /**
     * Passed to NewBitmapManager as the context for image loading.
     */
    private Object activity;

    public SearchFriendAdapter(Activity con, List<UserInfo> list) {
        super(list);
        this.activity = con;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchFriendViewHolder(createView(parent, R.layout.item_search_friend));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchFriendViewHolder mHolder = (SearchFriendViewHolder)holder;
        UserInfo item = mList.get(position);
        // Stores the bound position on the item itself, so the object records the row where it was
        // last shown.
        item.setPosition(position);
        boolean robot = false;
        // The presenter uses the same 32-character rule to start its robot flow; a null or empty
        // account is never a robot.
        if(!TextUtils.isEmpty(item.getAccount()) && item.getAccount().length() == 32) {
            robot = true;
        }

        mHolder.accountTv.setText(item.getNickname());
        if(robot) {//机器人
            NewBitmapManager.loadBitmap(activity, MatchUtil.getRobotIcon(item.getType()), mHolder.avatarIv);
        } else {
            // Regular users are loaded by uid and avatar id, with the default avatar resource
            // passed along.
            NewBitmapManager.loadBitmapForAvatar(activity, item.getUid(), item.getAvatarId(),
                    R.mipmap.icon_default_avatar,
                    mHolder.avatarIv);
        }
    }

    private class SearchFriendViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarIv;
        TextView accountTv;
        Button mAddBtn;

        private SearchFriendViewHolder(View view) {
            super(view);
            avatarIv = (ImageView) view.findViewById(R.id.item_search_friend_avatar_iv);
            accountTv = (TextView) view.findViewById(R.id.item_search_friend_account_tv);
            mAddBtn = (Button) view.findViewById(R.id.item_search_friend_add_btn);

            mAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getLayoutPosition gives the row's current position, which is both
                        // reported to the listener and used to fetch the item from mList.
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
