/*
 * RecyclerView adapter for a list of UserInfo devices, with a single view type. onCreateViewHolder
 * picks a layout, and onBindViewHolder fills the icon, name, check mark and divider from the item
 * at that position and the adapter's flags. Clicks and long presses on a row pass its position to
 * an optional OnDeviceItemclickListener. The flag setters do not redraw; only setDataList calls
 * notifyDataSetChanged.
 */
package com.veldevel.sanlink.app.main.me.mydevices;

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

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter {

    public  static final int TYPE_CONTENT_ITEM = 1;//表内容类型
    private List<UserInfo> mDataList;//数据源
    private Context mContext;
    private OnDeviceItemclickListener mClickListener;
    private boolean mShowDivideLine = true;
    /**
     * Defaults to -1, so unless some uid equals -1 no row shows the check mark.
     */
    private int mCurrentDeviceId  = -1;
    private boolean mItemHasMarginLeft = true;//item是否有左边距
    /**
     * When true, every row shows the check image with a grey right-arrow background, overriding
     * the current-device test.
     */
    private boolean isNormal = false;

    public DeviceListAdapter(Context context, List<UserInfo> list, boolean showDivideLine) {
        this.mContext = context;
        mDataList = list;
        this.mShowDivideLine = showDivideLine;
    }

    public void setClickListener(OnDeviceItemclickListener listener){
        mClickListener = listener;
    }

    public void setNormal(boolean normal) {
        isNormal = normal;
    }

    public void setShowDivideLine(boolean flag){
        mShowDivideLine = flag;
    }

    public void setItemHasMarginLeft(boolean flag){
        mItemHasMarginLeft = flag;
    }

    public void setCurrentDeviceId(int deviceId){
        mCurrentDeviceId = deviceId;
    }

    public void setDataList(List<UserInfo> list){
        mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen when a holder is created, so changing mItemHasMarginLeft later
        // affects only holders created after the change.
        return new ContentViewHolder(LayoutInflater.from(mContext).inflate(mItemHasMarginLeft?R.layout.activity_device_adapter:R.layout.activity_circle_device_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (holder instanceof ContentViewHolder) {
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            // Every visibility is set again on each bind because holders are reused for other
            // positions.
            contentViewHolder.imageView.setImageResource(MatchUtil.getRobotIcon(mDataList.get(position).getType()));
            String nickName = mDataList.get(position).getNickname();
            String remark = mDataList.get(position).getRemark();
            // A non-empty remark is shown in place of the nickname.
            String showName = TextUtils.isEmpty(remark) ? nickName : remark;
            contentViewHolder.nickName.setText(showName);
            contentViewHolder.checkImage.setVisibility(mCurrentDeviceId == mDataList.get(position).getUid() ? View.VISIBLE : View.INVISIBLE);
            contentViewHolder.divideLine.setVisibility(mShowDivideLine?View.VISIBLE:View.INVISIBLE);
            if (isNormal) {
                contentViewHolder.checkImage.setVisibility(View.VISIBLE);
                contentViewHolder.checkImage.setBackgroundResource(R.mipmap.icon_arrows_right_gray);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_CONTENT_ITEM;
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView imageView;
        public TextView nickName;
        public View divideLine;
        public ImageView checkImage;
        public RelativeLayout itemLayout;
        public ContentViewHolder(final View itemView) {
            super(itemView);
            imageView = (CircleImageView) itemView.findViewById(R.id.imageview_id);
            nickName = (TextView) itemView.findViewById(R.id.device_name);
            divideLine = itemView.findViewById(R.id.divide_line);
            checkImage = (ImageView) itemView.findViewById(R.id.check_image);
            itemLayout = (RelativeLayout)itemView.findViewById(R.id.item_layout);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener == null) {
                        return;
                    }
                    // getLayoutPosition gives the row's current position in the layout, which the
                    // listener uses as an index into its own list.
                    mClickListener.onClickDeviceItem(getLayoutPosition());
                }
            });
            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mClickListener == null) {
                        // The long press is consumed only when a listener is set; otherwise the
                        // event passes on.
                        return false;
                    }
                    mClickListener.onLongClickDeviceItem(getLayoutPosition());
                    return true;
                }
            });
        }
    }

    public interface OnDeviceItemclickListener{
        void onClickDeviceItem(int position);
        void onLongClickDeviceItem(int position);
    }
}
