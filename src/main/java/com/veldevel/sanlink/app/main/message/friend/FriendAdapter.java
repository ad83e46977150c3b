/*
 * Feeds a RecyclerView contact list in which two fixed rows, a search row and a shortcut row, come
 * before the backing list of users and company records, so every list index is shifted by
 * DEFAULT_SIZE. getItemViewType picks a row kind from the position and the element's runtime
 * class, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Click
 * handlers in the view holders map the layout position back to a list element and hand it to the
 * listeners inherited from BaseAdapter. Friend rows show a letter header only where their letter
 * changes from the row above, and StringToPosition lets a letter index jump to the first matching
 * row.
 */
package com.veldevel.sanlink.app.main.message.friend;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.message.company.CompanyActivity;
import com.veldevel.sanlink.app.main.message.company.EditTeamActivity;
import com.veldevel.sanlink.app.main.message.friend.group.GroupActivity;
import com.veldevel.sanlink.app.main.message.search.SearchActivity;
import com.veldevel.sanlink.app.main.message.session.notice.NoticeActivity;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.List;

public class FriendAdapter extends BaseAdapter<Object> {
    private static final String TAG = "FriendAdapter";
    private Fragment mFragment;

    public static final int TYPE_SEARCH = 1;
    public static final int TYPE_FAVORITE = 2;
    public static final int TYPE_COMPANY = 3;
    public static final int TYPE_USER = 4;
    /**
     * Number of fixed rows ahead of the data; every conversion between adapter position and list
     * index adds or subtracts it, e.g. adapter position 5 reads list index 3.
     */
    private static final int DEFAULT_SIZE = 2;
    /**
     * Read during binding: when false, avatar loading is skipped for the row, but the flag is
     * still written to the image view's tag, so the row keeps whatever image its recycled view
     * already held until a later rebind with the flag true.
     */
    public boolean isIdle = true;

    public FriendAdapter(Fragment fragment, List<Object> list) {
        super(list);
        this.mFragment = fragment;
    }


    @Override
    public int getItemCount() {
        // An empty list still yields 2 items, the search row and the shortcut row.
        return super.getItemCount() + DEFAULT_SIZE;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < DEFAULT_SIZE) {
            // Position 0 is the search row and position 1 the shortcut row.
            return position == 0 ? TYPE_SEARCH : TYPE_FAVORITE;
        } else {
            Object object = get(position - DEFAULT_SIZE);
            if (object instanceof UserInfo) {
                return TYPE_USER;
            } else if (object instanceof DBCompanyInfo) {
                return TYPE_COMPANY;
            }
        }
        // An element that is neither UserInfo nor DBCompanyInfo falls back to the user type; its
        // bind then does nothing because the instanceof check on it fails.
        return TYPE_USER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type outside the four constants.
        RecyclerView.ViewHolder holder = null;
        View convertView;
        switch (viewType) {
            case TYPE_SEARCH:
                convertView = createView(parent, R.layout.item_search);
                holder = new SearchViewHolder(convertView);
                break;
            case TYPE_FAVORITE:
                convertView = createView(parent, R.layout.item_friend_favorite);
                holder = new FavoriteViewHolder(convertView);
                break;
            case TYPE_COMPANY:
                convertView = createView(parent, R.layout.team_department_list_item);
                holder = new CompanyViewHolder(convertView);
                break;
            case TYPE_USER:
                convertView = createView(parent, R.layout.item_friend);
                holder = new FriendViewHolder(convertView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FavoriteViewHolder) {
            FavoriteViewHolder favoriteViewHolder = (FavoriteViewHolder) holder;
            // Only position 1 gets its text and icon set here; any other shortcut row keeps the
            // layout's defaults.
            if (position == 1) {
                favoriteViewHolder.textTv.setText(R.string.qh_new_friend);
                favoriteViewHolder.avatarIv.setImageResource(R.mipmap.icon_new_friend);
            }
        } else if (holder instanceof CompanyViewHolder) {
            CompanyViewHolder companyViewHolder = (CompanyViewHolder) holder;
            // Reads mList directly; the list index is the adapter position minus the fixed rows.
            Object object = mList.get(position - DEFAULT_SIZE);
            if (object instanceof DBCompanyInfo) {
                DBCompanyInfo dbCompanyInfo = (DBCompanyInfo) object;
                companyViewHolder.nameTv.setText(dbCompanyInfo.getName());
                companyViewHolder.avatarIv.setImageResource(R.mipmap.contact_team_icon);
                // The admin badge shows only when permission equals 1, and the company is kept on
                // its tag so the badge's click handler can open the edit screen without looking up
                // the position again.
                companyViewHolder.adminTv.setVisibility(dbCompanyInfo.getPermission() == 1 ? View.VISIBLE : View.GONE);
                companyViewHolder.adminTv.setTag(dbCompanyInfo);
            }
        } else if (holder instanceof FriendViewHolder) {
            FriendViewHolder friendViewHolder = (FriendViewHolder) holder;
            Object object = mList.get(position - DEFAULT_SIZE);
            if (object instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) object;
                // Writes the current adapter position back into the user object, so it holds the
                // position of the row it was last bound to.
                userInfo.setPosition(position);
                // A non-empty remark takes precedence over the nickname as the displayed name.
                if (TextUtils.isEmpty(userInfo.getRemark())) {
                    friendViewHolder.nameIv.setText(userInfo.getNickname());
                } else {
                    friendViewHolder.nameIv.setText(userInfo.getRemark());
                }
                String letter = userInfo.getLetter();
                friendViewHolder.letterTv.setText(letter);
                // Robot entries are recognised by a letter containing the robot string resource:
                // an exact match shows the robot label, any other letter containing it shows the
                // shared-robot label, and the avatar comes from MatchUtil by user type rather than
                // from the user's avatar id.
                if (letter != null && letter.contains(mContext.getString(R.string.qh_robot))) {
                    if (mContext.getString(R.string.qh_robot).equals(letter)) {
                        friendViewHolder.letterTv.setText(R.string.qh_robot);
                    } else {
                        friendViewHolder.letterTv.setText(R.string.qh_share_robot);
                    }
                    // The tag under R.id.app_name records whether this bind requested an image.
                    friendViewHolder.avatarIv.setTag(R.id.app_name, isIdle);
                    if (isIdle) {
                        NewBitmapManager.loadBitmap(mFragment, MatchUtil.getRobotIcon(userInfo.getType()), friendViewHolder.avatarIv);
                    }
                } else {
                    friendViewHolder.letterTv.setText(letter);
                    friendViewHolder.avatarIv.setTag(R.id.app_name, isIdle);
                    if (isIdle) {
                        NewBitmapManager.loadBitmapForAvatar(mFragment, userInfo.getUid(), userInfo.getAvatarId(), R.mipmap.icon_default_avatar, friendViewHolder.avatarIv);
                    }
                }

                if (position == DEFAULT_SIZE) {//第一个好友
                    friendViewHolder.letterTv.setVisibility(View.VISIBLE);
                } else {
                    // Compares with the previous list element: letters "A", "A", "B" show the
                    // header on the first and third rows only. An empty letter always shows it, a
                    // company row before it shows it, and any other kind of predecessor leaves the
                    // visibility as the recycled view had it.
                    Object previous = mList.get(position - 1 - DEFAULT_SIZE);
                    if (previous instanceof UserInfo) {
                        String lastLetter = ((UserInfo) previous).getLetter();
                        if (TextUtils.isEmpty(letter) || !letter.equals(lastLetter)) {
                            friendViewHolder.letterTv.setVisibility(View.VISIBLE);
                        } else {
                            friendViewHolder.letterTv.setVisibility(View.GONE);
                        }
                    } else if (previous instanceof DBCompanyInfo) {
                        friendViewHolder.letterTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Tapping the search text opens SearchActivity, passing 2.
     */
    private class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView searchTv;

        private SearchViewHolder(View itemView) {
            super(itemView);
            searchTv = (TextView) itemView.findViewById(R.id.item_search_tv);
            searchTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchActivity.startActivity(mContext, 2);
                }
            });
        }
    }

    /**
     * Clicks are dispatched by layout position at click time: position 1 records a statistic and
     * opens NoticeActivity, position 2 opens GroupActivity, and position 3 opens CompanyActivity
     * and records a statistic.
     */
    private class FavoriteViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView textTv;

        private FavoriteViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.item_friend_favorite_iv);
            textTv = (TextView) itemView.findViewById(R.id.item_friend_favorite_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    if (position == 1) {
                        DataStatisticsUtil.writeFunctionToDB(4, 1026, mContext);
                        NoticeActivity.startActivity(mContext);
                    } else if (position == 2) {
                        GroupActivity.startActivity(mContext);
                    }else if (position == 3) {//企业
                        CompanyActivity.startActivity(mContext);
                        DataStatisticsUtil.writeFunctionToDB(4, 1028, mContext);
                    }
                }
            });
        }
    }

    /**
     * A row click passes the company element to mListener, while a badge click reads the
     * DBCompanyInfo stored on the tag during bind and opens EditTeamActivity with it.
     */
    private class CompanyViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        TextView adminTv;

        private CompanyViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.iv_logo);
            nameTv = (TextView) itemView.findViewById(R.id.tv_name);
            adminTv = (TextView) itemView.findViewById(R.id.is_admin_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener stays null until setOnItemClickListener is called; the position
                    // is read at click time, so it reflects the current layout.
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition() - DEFAULT_SIZE));
                    }
                }
            });
            adminTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object object = v.getTag();
                    if (object != null) {
                        DBCompanyInfo companyInfo = (DBCompanyInfo) object;
                        EditTeamActivity.startActivity(mContext, companyInfo, true);
                    }
                }
            });
        }
    }

    /**
     * Click and long click are attached to the inner friendLayout, and both translate the layout
     * position back to a list element before calling the listener.
     */
    private class FriendViewHolder extends RecyclerView.ViewHolder {
        TextView letterTv;
        RelativeLayout friendLayout;
        ImageView avatarIv;
        TextView nameIv;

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
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition() - DEFAULT_SIZE));
                    }
                }
            });

            friendLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        // Returns the listener's answer so it decides whether the press is
                        // consumed; without a listener, false lets the event continue.
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition() - DEFAULT_SIZE));
                    }
                    return false;
                }
            });

        }
    }

    /**
     * Scans the list linearly and returns the adapter position of the first UserInfo whose letter
     * matches case-insensitively, e.g. "b" matching list index 4 returns 6. Empty input or a null
     * list gives 0, a user with an empty letter reached before any match also gives 0, and no
     * match gives -1. Company entries are skipped.
     */
    public int StringToPosition(String letter) {
        if (TextUtils.isEmpty(letter) || mList == null) {
            return 0;
        }
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            Object object = mList.get(i);
            if (object instanceof UserInfo) {
                String letterString = ((UserInfo) object).getLetter();
                if (TextUtils.isEmpty(letterString)) {
                    return 0;
                }
                if (letter.compareToIgnoreCase(letterString) == 0) {
                    return i + DEFAULT_SIZE;
                }
            }
        }

        return -1;
    }
}
