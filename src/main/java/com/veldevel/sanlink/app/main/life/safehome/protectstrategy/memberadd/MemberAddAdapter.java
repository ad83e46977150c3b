/*
 * RecyclerView adapter over one shared list of mixed rows: Strings starting with "title:" draw
 * section headers, the String "footer" draws a load-more row, and every other entry is drawn as a
 * UserInfo with avatar, name and an add/remove button. Rows before mDevidePosition show the remove
 * style, later ones the add style, and button clicks report the row position to
 * onSwitchAddRemoveListener. Binding the footer asks ReloadMoreListener for more data once per
 * loading cycle; the owner ends a cycle with setIsLoading and reports the outcome through
 * setLoadStatus, which updates the last footer holder created.
 */
package com.veldevel.sanlink.app.main.life.safehome.protectstrategy.memberadd;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.ReloadMoreListener;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;

public class MemberAddAdapter extends RecyclerView.Adapter {

    public static final int TYPE_ITEM_CONTENT = 0;
    public static final int TYPE_ITEM_TITLE = 1;
    public static final int TYPE_ITEM_FOOTER = 2;
    private ReloadMoreListener mReloadMoreListener;
    /**
     * Last footer holder created; setLoadStatus and the reload click update this one, not the
     * holder passed to a bind.
     */
    private FooterViewHolder mFootViewHolder;
    private Context mContext;
    private ArrayList<Object> mDataList;
    /**
     * Set when a load request goes out; only setIsLoading clears it, and while set neither a
     * footer bind nor a click asks again.
     */
    private boolean mIsLoading = false;
    private String mCacheKey;
    /**
     * Rows with a smaller position are drawn as already-added members with a remove button.
     */
    private int mDevidePosition;
    private onSwitchAddRemoveListener mListener;
    /**
     * Once false, the footer shows the no-more text and no further load is requested.
     */
    private boolean mHasMore = true;

    public MemberAddAdapter(Context mContext, ArrayList<Object> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    public void setDevidePosition(int mDevidePosition) {
        this.mDevidePosition = mDevidePosition;
    }

    public int getDevidePosition() {
        return mDevidePosition;
    }

    public void setCacheKey(String mCacheKey) {
        this.mCacheKey = mCacheKey;
    }

    public void setReLoadMoreListener(ReloadMoreListener listener) {
        this.mReloadMoreListener = listener;
    }

    public void setOnSwitchAddRemove(onSwitchAddRemoveListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list reports the content type.
        if (mDataList == null || mDataList.size() == 0) {
            return TYPE_ITEM_CONTENT;
        }
        // The order of these tests matches onBindViewHolder, which casts the holder by the same
        // rules.
        if (mDataList.get(position) instanceof String && ((String) mDataList.get(position)).startsWith("title:")) {
            return TYPE_ITEM_TITLE;
        }
        else if (mDataList.get(position) instanceof String && mDataList.get(position).equals("footer")) {
            return TYPE_ITEM_FOOTER;
        }
        else {
            return TYPE_ITEM_CONTENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_ITEM_CONTENT:
                holder = new ContentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_memberadd_content, parent, false));
                break;
            case TYPE_ITEM_TITLE:
                holder = new TitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_memberadd_title, parent, false));
                break;
            case TYPE_ITEM_FOOTER:
                // The footer holder is kept so its load status can be changed later without a
                // rebind.
                mFootViewHolder = new FooterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_reload_more_layout, parent, false));
                holder = mFootViewHolder;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object obj = mDataList.get(position);
        if (obj == null) {
            return;
        }
        // Title text is shown without its six-character "title:" prefix.
        if (obj instanceof String && ((String) obj).startsWith("title:")) {
            TitleViewHolder tHolder = (TitleViewHolder) holder;
            tHolder.titleName.setText(((String) obj).substring(6));
        }
        else if (obj instanceof String && obj.equals("footer")) {
            FooterViewHolder fHolder = (FooterViewHolder) holder;
            // Binding the footer starts its animation and, unless a load is running or no more
            // data exists, requests the next page.
            doLoadingAnim(fHolder);
            if (!mIsLoading && mReloadMoreListener != null && mHasMore) {
                mIsLoading = true;
                mReloadMoreListener.onReloadMore();
            }
            // Tapping the footer text retries through mReloadClickListener, e.g. after a load
            // error.
            fHolder.loadText.setOnClickListener(mReloadClickListener);
        }
        else {
            ContentViewHolder cHolder = (ContentViewHolder) holder;
            UserInfo user = (UserInfo) obj;
            cHolder.photoImage.setTag(R.id.image_cache_key, mCacheKey);
            // Force a fresh avatar fetch only when the user is flagged, then clear the flag so
            // later rebinds do not force it again.
            NewBitmapManager.loadBitmapForAvatar(mContext, user.getUid(), user.getAvatarId(), R.mipmap.avatar_default_icon, cHolder.photoImage, user.isNeedUpdateAvatar() == 1);
            user.setNeedUpdateAvatar(0);
            cHolder.nameText.setText(user.getNickname());
            // Position against the divide picks pressed style, white text and the remove label for
            // members, and normal style, dark text and the add label for candidates.
            cHolder.operateBtn.setBackgroundResource(position < mDevidePosition ? R.drawable.shape_protect_strategy_save_press : R.drawable.shape_protect_strategy_save_normal);
            cHolder.operateBtn.setTextColor(mContext.getResources().getColor(position < mDevidePosition ? R.color.white : R.color.color_333333));
            cHolder.operateBtn.setText(position < mDevidePosition ? mContext.getString(R.string.remove_out) : mContext.getString(R.string.add));
            cHolder.devideLine.setVisibility(isShowDevideLine(position) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 判断item是否需要显示分割线（因为下面有footer，将footer当成明确的元素，因此需要对一个元素进行判断)
     */
    private boolean isShowDevideLine(int position){
        if(mDataList == null || mDataList.size() == 0){
            return false;
        }
        // Example: rows [title, A, B, footer] give A a line and B none, since B is followed by the
        // footer.
        if(position == mDataList.size() - 1){
            return false;
        }
        Object o = mDataList.get(position + 1);
        if(o != null && o instanceof String && o.equals("footer")){
            return false;
        }
        return true;
    }

    private View.OnClickListener mReloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same guard as the footer bind, so a tap while loading or after no-more does nothing.
            if (!mIsLoading && mReloadMoreListener != null && mHasMore) {
                LogUtils.e(null, "重新加载");
                mIsLoading = true;
                doLoadingAnim(mFootViewHolder);
                mReloadMoreListener.onReloadMore();
            }
        }
    };

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView photoImage;
        public TextView nameText;
        public Button operateBtn;
        public View devideLine;

        public ContentViewHolder(View itemView) {
            super(itemView);
            photoImage = (CircleImageView) itemView.findViewById(R.id.item_image);
            nameText = (TextView) itemView.findViewById(R.id.item_name);
            operateBtn = (Button) itemView.findViewById(R.id.item_btn);
            devideLine = itemView.findViewById(R.id.devider_line);

            operateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener == null) {
                        return;
                    }
                    // getLayoutPosition gives the row's current position, which the listener uses
                    // to index the data list and compare with the divide.
                    mListener.onClickAdd(getLayoutPosition());
                }
            });
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public ImageView loadAnim;
        public TextView loadText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadAnim = (ImageView) itemView.findViewById(R.id.load_anim);
            loadText = (TextView) itemView.findViewById(R.id.load_text);
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleName;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleName = (TextView) itemView.findViewById(R.id.title_name);
        }
    }

    public interface onSwitchAddRemoveListener {
        void onClickAdd(int position);
    }

    private void doLoadingAnim(FooterViewHolder holder) {
        // Nothing to animate before any footer holder exists.
        if (holder == null)
            return;
        if (!mHasMore) {
            holder.loadAnim.setVisibility(View.GONE);
            holder.loadText.setText(mContext.getString(R.string.no_more));
            return;
        }
        holder.loadText.setVisibility(View.VISIBLE);
        holder.loadAnim.setVisibility(View.VISIBLE);
        holder.loadText.setText(mContext.getString(R.string.is_loading_a));
        // The load_anim image must carry an AnimationDrawable for this cast to succeed.
        AnimationDrawable animation = (AnimationDrawable) holder.loadAnim.getDrawable();
        animation.start();
    }

    public void setIsLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }

    public void setLoadStatus(boolean status, boolean hasMore) {
        // hasMore is stored first so later footer binds and clicks honour it.
        mHasMore = hasMore;
        // A success with more data leaves the footer as it is; a failure shows the error text
        // whatever hasMore is. mIsLoading is not changed here.
        if (status) {
            if (!mHasMore) {
                if (HolderIsNull()) {
                    return;
                }
                mFootViewHolder.loadAnim.setVisibility(View.GONE);
                mFootViewHolder.loadText.setText(mContext.getString(R.string.no_more));
            }
        }
        else {
            if (HolderIsNull()) {
                return;
            }
            mFootViewHolder.loadAnim.setVisibility(View.GONE);
            mFootViewHolder.loadText.setText(mContext.getString(R.string.load_error));
        }
    }

    /**
     * True when no footer has been created yet, or its views were not found.
     */
    private boolean HolderIsNull() {
        if (mFootViewHolder == null) {
            return true;
        }
        return mFootViewHolder.loadAnim == null || mFootViewHolder.loadText == null;
    }
}
