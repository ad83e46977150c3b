/*
 * Backs a RecyclerView of UserInfo entries, each row showing an icon chosen from the entry's type,
 * its nickname and a check mark. Selection is multi-choice and is kept in chooseList keyed by uid,
 * so it survives setDataList as long as the uids stay the same. Row clicks and long clicks report
 * the layout position to the listener. selectRobot toggles an entry and rebinds the whole list so
 * the check marks follow the map. In isNormal mode an arrow icon replaces the check mark.
 */
package com.veldevel.sanlink.app.main.life.retail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device 列表适配器
 */
public class DeviceListAdapter extends RecyclerView.Adapter {
    /**
     * The only view type; getItemViewType returns it for every position.
     */
    public static final int TYPE_CONTENT_ITEM = 1;
    private Context mContext;
    private List<UserInfo> mDataList;
    private OnDeviceItemclickListener mClickListener;
    private boolean mShowDivideLine = true;//是否显示底部分隔线
    private int mCurrentDeviceId = -1;
    /**
     * Read only in onCreateViewHolder, so changing it does not re-inflate holders that already
     * exist.
     */
    private boolean mItemHasMarginLeft = true;

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public DeviceListAdapter(Context context, List<UserInfo> dataList, boolean showDivideLine) {
        mContext = context;
        mDataList = dataList;
        mShowDivideLine = showDivideLine;
    }

    public void setClickListener(OnDeviceItemclickListener clickListener) {
        mClickListener = clickListener;
    }

    private boolean isNormal = false;

    /**
     * Does not notify, so the change shows on the next bind; setShowDivideLine behaves the same.
     */
    public void setNormal(boolean isNormal) {
        this.isNormal = isNormal;
    }

    public void setShowDivideLine(boolean showDivideLine) {
        mShowDivideLine = showDivideLine;
    }

    public void setItemHasMarginLeft(boolean itemHasMarginLeft) {
        mItemHasMarginLeft = itemHasMarginLeft;
    }

    public void setCurrentDeviceId(int currentDeviceId) {
        mCurrentDeviceId = currentDeviceId;
    }

    public void setDataList(List<UserInfo> list) {
        mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is chosen from mItemHasMarginLeft at inflation time.
        return new ContentViewHolder(LayoutInflater.from(mContext).inflate(
                mItemHasMarginLeft ? R.layout.activity_device_adapter : R.layout.activity_circle_device_item,
                parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null && holder instanceof ContentViewHolder) {
            ContentViewHolder h = (ContentViewHolder) holder;
            h.imageView.setImageResource(MatchUtil.getRobotIcon(mDataList.get(position).getType()));
            String deviceName = mDataList.get(position).getNickname();
            TextUtils.isEmpty(mDataList.get(position).getRemark());
            h.nickName.setText(deviceName);
            h.checkImage.setVisibility(View.VISIBLE);
            // Checked when the entry's uid is a key in chooseList, unchecked otherwise.
            h.checkImage.setBackgroundResource(chooseList.get(mDataList.get(position).getUid()) != null ? R.mipmap.icon_check_blue_h : R.mipmap.icon_check_white_n);
            if (mShowDivideLine){
                h.divideLine.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE keeps the line's space, so the row height is the same either way.
                h.divideLine.setVisibility(View.INVISIBLE);
            }
            // Applied after the check mark, so in this mode the arrow hides any selection.
            if(isNormal){
                h.checkImage.setVisibility(View.VISIBLE);
                h.checkImage.setBackgroundResource(R.mipmap.icon_arrows_right_gray);
            }
        }
    }

    /**
     * Toggles by uid: clicking an entry with uid 7 adds it, and clicking it again removes it. Rows
     * that share a uid share one selection state.
     */
    public void selectRobot(int position) {
        if(chooseList.get(mDataList.get(position).getUid()) == null ){
            chooseList.put(mDataList.get(position).getUid(),mDataList.get(position));
        }else {
            chooseList.remove(mDataList.get(position).getUid());
        }
        notifyDataSetChanged();
    }

    /**
     * Declared below its first use, but Java runs field initializers during construction, so the
     * map exists before any bind.
     */
    private Map<Integer,UserInfo> chooseList = new HashMap<>();

    /**
     * Returns the live map, so changes a caller makes are seen by the adapter.
     */
    public Map<Integer, UserInfo> getChooseList() {
        return chooseList;
    }

    public void resetChoose(){
        chooseList.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_CONTENT_ITEM;
    }

    /**
     * Non-static, so the click handlers read mClickListener at click time, and a listener set
     * after holders exist still receives events.
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView imageView;
        public TextView nickName;
        public View divideLine;
        public ImageView checkImage;
        public RelativeLayout itemLayout;

        public ContentViewHolder(final View itemView) {
            super(itemView);
            this.imageView = (CircleImageView) itemView.findViewById(R.id.imageview_id);
            this.nickName = (TextView) itemView.findViewById(R.id.device_name);
            this.divideLine = itemView.findViewById(R.id.divide_line);
            this.checkImage = (ImageView) itemView.findViewById(R.id.check_image);
            this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener == null){
                        return;
                    }
                    mClickListener.onClickDeviceItem(getLayoutPosition());
                }
            });
            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mClickListener == null){
                        // Returns false when there is no listener, leaving the long press
                        // unconsumed.
                        return false;
                    }
                    mClickListener.onLongClickDeviceItem(getLayoutPosition());
                    return true;
                }
            });
        }
    }

    public interface OnDeviceItemclickListener {
        void onClickDeviceItem(int position);

        void onLongClickDeviceItem(int position);
    }
}
