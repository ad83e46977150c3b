/*
 * Binds a mixed list of UserInfo entries and String markers to rows: friend rows with a letter
 * header and avatar, search and favorite rows, and a trailing load-more footer. The row type comes
 * from each entry's class and, for strings, its value, except that the last slot becomes the
 * footer whenever showing the footer is enabled. Binding the footer is what asks the
 * ReloadMoreListener for the next page; mIsLoading and mHasMore gate that request, and
 * setLoadStatus reports its outcome back onto the footer views. StringToPosition maps an index
 * letter or name fragment to a list position for scrolling.
 */
package com.veldevel.sanlink.app.main.me.mypermission.permissiontransfer;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.ReloadMoreListener;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.LogUtils;

import java.util.List;

/**
 * @description ： 设备适配器
 **/
public class DeviceFriendsAdapter extends BaseAdapter<Object> {
    //条目类型
    public static final int TYPE_SEARCH = 1;//搜索框
    public static final int TYPE_FAVORITE = 2;//分组
    public static final int TYPE_FRIEND = 3;//好友
    public static final int TYPE_FOOTER = 4;//加载更多
    //图片缓存key
    private String mCacheKey;
    /**
     * footer相关
     */
    private FooterViewHolder mFootViewHolder;
    /**
     * Receives onReloadMore when the footer is bound or its text is tapped.
     */
    private ReloadMoreListener mReloadMoreListener;
    /**
     * When true, getItemViewType treats the last list slot as the footer whatever entry it holds.
     */
    private boolean mIsShowFooter = false;
    /**
     * Set before each page request and cleared by setIsLoading(false) or a failed setLoadStatus;
     * while true, no further request is made.
     */
    private boolean mIsLoading = false;
    /**
     * Once false, the footer shows the no-more text, and binding or tapping it requests nothing.
     */
    private boolean mHasMore = true;

    public DeviceFriendsAdapter(List<Object> data) {
        super(data);
    }

    public void setCacheKey(String cacheKey){
        mCacheKey = cacheKey;
    }

    public void setReLoadMoreListener(ReloadMoreListener loadMoreListener){
        mReloadMoreListener = loadMoreListener;
    }

    public void setShowFooter(boolean showFooter){
        mIsShowFooter = showFooter;
    }

    public void setIsLoading(boolean isLoading){
        mIsLoading = isLoading;
    }

    /**
     * hasMore is stored even when no footer holder exists yet. Success with more pages leaves the
     * footer unchanged. A failure clears mIsLoading so the retry text can request the page again;
     * after a success setIsLoading(false) is needed before binding the footer can request another page.
     */
    public void setLoadStatus(boolean isSuccess,boolean hasMore){
        // hasMore is recorded before branching, so the next footer bind reads it even when no
        // holder can be updated now.
        mHasMore = hasMore;
        if(isSuccess){
            //加载成功，判断是否还有更多
            if(mHasMore){
                return;
            }else {
                if(HolderIsNull()){
                    return;
                }
                mFootViewHolder.loadAnim.setVisibility(View.GONE);
                mFootViewHolder.loadText.setText(mContext.getString(R.string.no_more));
            }
        }else {
            //加载失败，点击重新加载
            mIsLoading = false;
            if(HolderIsNull()){
                return;
            }
            mFootViewHolder.loadAnim.setVisibility(View.GONE);
            mFootViewHolder.loadText.setText(mContext.getString(R.string.load_error));
        }
    }

    /**
     * True when no footer holder exists yet or its views were not found; status is then stored but
     * not drawn.
     */
    private boolean HolderIsNull(){
        if(mFootViewHolder == null){
            return true;
        }
        if(mFootViewHolder.loadAnim == null || mFootViewHolder.loadText == null){
            return true;
        }
        return false;
    }

    /**
     * 判断此位置item类型
     */
    @Override
    public int getItemViewType(int position) {
        // The footer check comes before the lookup, so the footer slot's entry type does not
        // matter. Example: 16 entries with the footer shown make position 15 TYPE_FOOTER.
        int count = mList.size();
        if (position == count - 1 && mIsShowFooter) {
            //最后一个，在分页加载的情况下显示
            return TYPE_FOOTER;
        }
        Object object = mList.get(position);
        int itemViewType = -1;
        if (object instanceof UserInfo) {
            //UserInfo的时候显示用户
            itemViewType = TYPE_FRIEND;
        } else if (object instanceof String) {
            String str = (String) object;
            // Any string other than "search" is a favorite row, including "new_friend" and
            // "group_chat"; entries that are neither UserInfo nor String yield -1.
            itemViewType = "search".equals(str)?TYPE_SEARCH:TYPE_FAVORITE;
        }
        return itemViewType;
    }

    /**
     * 创建不同的item布局
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_SEARCH:
                holder = new SearchViewHolder(createView(parent, R.layout.item_search));
                break;
            case TYPE_FAVORITE:
                holder = new FavoriteViewHolder(createView(parent, R.layout.item_friend_favorite));
                break;
            case TYPE_FRIEND:
                holder = new FriendViewHolder(createView(parent, R.layout.item_friend));
                break;
            case TYPE_FOOTER:
                // Only the most recently created footer holder is kept, and setLoadStatus and the
                // retry click update that one.
                mFootViewHolder = new FooterViewHolder(createView(parent, R.layout.activity_reload_more_layout));
                holder = mFootViewHolder;
                break;
        }
        return holder;
    }

    /**
     * 设置item内容
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        //最后一个item如果是footview,也返回
        if(isAddFooter(holder)){
            return;
        }

        Object data = mList.get(position);
        if (holder instanceof FriendViewHolder && data instanceof UserInfo) {
            FriendViewHolder friendViewHolder = (FriendViewHolder) holder;
            UserInfo userInfo = (UserInfo) data;
            // Records the bound position on the entry itself.
            userInfo.setPosition(position);
            String remark = userInfo.getRemark();
            String nickName = userInfo.getNickname();
            // A non-empty remark is shown in place of the nickname.
            nickName = TextUtils.isEmpty(remark) ? nickName : remark;
            friendViewHolder.nameIv.setText(nickName);

            // 添加不同的key，防止在同一Adapter里重复拿去缓存
            friendViewHolder.avatarIv.setTag(R.id.image_cache_key, mCacheKey);
            // Passes true when the entry's flag is 1 to ask for a fresh avatar; the flag is reset
            // to 0 right after, so later binds of the same entry do not force it again.
            NewBitmapManager.loadBitmapForAvatar(mContext, userInfo.getUid(), userInfo.getAvatarId(),
                    R.mipmap.avatar_default_icon, friendViewHolder.avatarIv, userInfo.isNeedUpdateAvatar() == 1);
            userInfo.setNeedUpdateAvatar(0);
            //首字母显示
            String letter = userInfo.getLetter();
            friendViewHolder.letterTv.setText(letter);
            // The letter header shows on the first row, after a non-friend row, or where the
            // letter differs from the row above; an empty letter always shows. Example: letters A,
            // A, B give show, hide, show.
            if (position == 0) {
                friendViewHolder.letterTv.setVisibility(View.VISIBLE);
            } else {
                Object object = mList.get(position - 1);
                if (object instanceof UserInfo) {
                    UserInfo lastInfo = (UserInfo) object;
                    String lastLetter = lastInfo.getLetter();

                    boolean equals = !TextUtils.isEmpty(letter) && letter.equals(lastLetter);

                    friendViewHolder.letterTv.setVisibility(equals ? View.GONE : View.VISIBLE);
                } else {
                    friendViewHolder.letterTv.setVisibility(View.VISIBLE);
                }
            }
        } else if (data instanceof String) {
            String content = (String) data;
            // Only the two known markers set text and icon; for other strings the row's views are
            // left unchanged.
            if (holder instanceof FavoriteViewHolder) {
                FavoriteViewHolder favoriteViewHolder = (FavoriteViewHolder) holder;
                if ("new_friend".equals(content)) {
                    favoriteViewHolder.textTv.setText("新的朋友");
                    favoriteViewHolder.avatarIv.setImageResource(R.mipmap.icon_new_friend);
                } else if ("group_chat".equals(content)) {
                    favoriteViewHolder.textTv.setText("群聊");
                    favoriteViewHolder.avatarIv.setImageResource(R.mipmap.icon_group);
                }
            }
        }

    }

    //判断是否用户观察到最后一个item，则启动加载重试功能
    private boolean isAddFooter(RecyclerView.ViewHolder holder){
        // Binding the footer starts its animation and requests the next page, at most once until
        // mIsLoading is cleared.
        if(holder != null && holder instanceof FooterViewHolder){
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            doLoadingAnim(footerViewHolder);
            if(!mIsLoading && mReloadMoreListener!=null && mHasMore){
                mIsLoading = true;
                mReloadMoreListener.onReloadMore();
            }
            // The footer text acts as a retry button, for example after a failed load.
            footerViewHolder.loadText.setOnClickListener(mReloadClickListener);
            return true;
        }
        return false;
    }

    private void doLoadingAnim(FooterViewHolder footerViewHolder){
        if(footerViewHolder == null){
            return;
        }
        // With no more pages the text says so and the animation is hidden; otherwise the loading
        // text and animation are shown.
        if(!mHasMore){
            footerViewHolder.loadAnim.setVisibility(View.GONE);
            footerViewHolder.loadText.setText(mContext.getString(R.string.no_more));
            return;
        }
        footerViewHolder.loadText.setVisibility(View.VISIBLE);
        footerViewHolder.loadAnim.setVisibility(View.VISIBLE);
        footerViewHolder.loadText.setText(mContext.getString(R.string.is_loading_a));
        // The load_anim image must hold an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable drawable = (AnimationDrawable) footerViewHolder.loadAnim.getDrawable();
        drawable.start();
    }

    /**
     * 点击加载
     */
    private View.OnClickListener mReloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same gate as binding: ignored while a request is pending, without a listener, or
            // when no pages remain.
            if(mIsLoading || mReloadMoreListener==null || !mHasMore){
                return;
            }
            LogUtils.e(null, "重新加载");
            // Resets the stored footer holder, not the clicked view.
            doLoadingAnim(mFootViewHolder);

            //回调点击事件
            mIsLoading = true;
            mReloadMoreListener.onReloadMore();
        }
    };

    /**
     * 根据搜索到字符串获取位置
     */
    public int StringToPosition(String str) {
        // Empty input gives 0, the top of the list; -1 means nothing matched.
        if (TextUtils.isEmpty(str)||mList == null) {
            return 0;
        }
        int position = -1;
        int count = mList.size();
        // Returns the first friend whose letter equals str ignoring case, or whose remark (or
        // nickname when the remark is empty) contains it ignoring case. Example: for Alice (letter
        // A) then Bob (letter B), "b" gives 1 and "li" gives 0.
        for (int i = 0; i < count; i++) {
            Object o = mList.get(i);
            if (o instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) o;
                String letter = userInfo.getLetter();
                String name = userInfo.getRemark();
                name = TextUtils.isEmpty(name) ? userInfo.getNickname() : name;
                if (str.compareToIgnoreCase(letter) == 0) {
                    return i;
                }
                if (name != null && name.toLowerCase().contains(str.toLowerCase())) {
                    return i;
                }
            }
        }
        return position;
    }

    /**
     * 重新加载更多
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder{
        ImageView loadAnim;
        TextView loadText;

        private FooterViewHolder(View itemView) {
            super(itemView);
            loadAnim = (ImageView)itemView.findViewById(R.id.load_anim);
            loadText = (TextView)itemView.findViewById(R.id.load_text);
        }
    }

    /**
     * 搜索
     */
    private class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView searchTv;

        private SearchViewHolder(View itemView) {
            super(itemView);
            searchTv = (TextView) itemView.findViewById(R.id.item_search_tv);
            searchTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        // Reports the row's layout position together with its entry.
                        mListener.onItemClick(v,getLayoutPosition(),mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    /**
     * 分类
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
                    if(mListener!=null){
                        mListener.onItemClick(v,getLayoutPosition(),mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }

    /**
     * 好友
     */
    private class FriendViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout friendLayout;
        TextView letterTv;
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
                    // Skips clicks while the row has no layout position, which getLayoutPosition
                    // reports as -1.
                    if (getLayoutPosition() == -1) return;
                    if (mListener == null) return;
                    mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                }
            });
            friendLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    // Always consumes the long press, even without a listener, so no normal click
                    // follows it.
                    return true;
                }
            });
        }
    }
}
