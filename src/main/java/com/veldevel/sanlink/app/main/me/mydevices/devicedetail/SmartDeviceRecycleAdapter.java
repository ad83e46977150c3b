/*
 * Shows a list of devices in a RecyclerView, each row with a type icon, a name label and an
 * editable name field, and reports row taps and long presses to a listener. A modify-mode flag
 * decides at bind time whether the label or the edit field is visible. A device-detail flag, read
 * when each holder is built, decides whether the edit field gets a length-limiting watcher. The
 * list passed to the constructor is the one used both for counting and for binding rows.
 */
package com.veldevel.sanlink.app.main.me.mydevices.devicedetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.DeviceBean;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

import java.util.ArrayList;

public class SmartDeviceRecycleAdapter extends RecyclerView.Adapter {
    private ArrayList<DeviceBean> mDeviceList;
    private Context mContext;
    private SmartDeviceListListener mListener;
    private boolean mIsModifyMode = false;
    /**
     * Read only in the ContentViewHolder constructor, so setIsDeviceDetail must be called before
     * holders are created; holders built earlier keep the choice that was in force then.
     */
    private boolean mIsDeviceDetail = true;

    /**
     * Starts empty and is handed out by reference through getmOriginList, so callers that add to
     * it change this same list.
     */
    private ArrayList<DeviceBean> mOriginList;

    public SmartDeviceRecycleAdapter(ArrayList<DeviceBean> origions, Context context) {
        mDeviceList = origions;
        mContext = context;
        mOriginList = new ArrayList<>();
    }

    public void setIsDeviceDetail(boolean isDeviceDetail) {
        mIsDeviceDetail = isDeviceDetail;
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public ImageView typeImage;
        public TextView nameText;
        public View mDivider;
        public EditText nameEdit;
        public RelativeLayout mItemLayout;

        public ContentViewHolder(View itemView) {
            super(itemView);
            typeImage = (ImageView) itemView.findViewById(R.id.type_image);
            nameText = (TextView) itemView.findViewById(R.id.name_text);
            mDivider = itemView.findViewById(R.id.divider_line);
            nameEdit = (EditText) itemView.findViewById(R.id.name_edit);
            mItemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);

            if (mIsDeviceDetail) {
                // Added once per holder, not per bind, so a recycled holder keeps the same watcher
                // for every row it later shows.
                nameEdit.addTextChangedListener(new LengthLimitTextWatcher(nameEdit, 20, mDeviceList, this));//限制名称输入长度
            }

            mItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mListener != null) {
                        mListener.onItemLongClick(getLayoutPosition());
                    }
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire for it.
                    return true;
                }
            });

            nameEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the name field are forwarded only in modify mode, the only mode in
                    // which onBindViewHolder makes the field visible.
                    if (!isModifyMode()) {
                        return;
                    }
                    if (mListener != null) {
                        mListener.onItemClick(getLayoutPosition(), "EditText");
                    }
                }
            });

            mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Row taps are forwarded in either mode, tagged "ItemLayout" so the
                        // listener can tell them apart from name-field taps.
                        mListener.onItemClick(getLayoutPosition(), "ItemLayout");
                    }
                }
            });
        }
    }

    public void setListener(SmartDeviceListListener listener) {
        mListener = listener;
    }


    public boolean isModifyMode() {
        return mIsModifyMode;
    }

    /**
     * Only stores the flag; rows already on screen keep their visibility until they are bound
     * again, for example after notifyDataSetChanged.
     */
    public void setModifyMode(boolean modifyMode) {
        mIsModifyMode = modifyMode;
    }

    public ArrayList<DeviceBean> getmOriginList() {
        return mOriginList;
    }

    public interface SmartDeviceListListener {
        void onItemClick(int position, String source);

        void onItemLongClick(int position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_smart_device_adapter, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return mDeviceList == null ? 0 : mDeviceList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder viewHolder = (ContentViewHolder) holder;
        viewHolder.typeImage.setImageResource(CommonUtil.getTypeImage(mDeviceList.get(position).getDevice_type(), mDeviceList.get(position).getDevice_sub_type()));
        viewHolder.nameText.setText(mDeviceList.get(position).getDevice_name());
        // The label and the edit field get the same name and are toggled in opposite ways, so
        // exactly one is visible: the label outside modify mode, the edit field inside it.
        viewHolder.nameText.setVisibility(mIsModifyMode ? View.GONE : View.VISIBLE);
        // Only the last row hides its divider; with three devices, position 2 equals size - 1 and
        // gets GONE, while positions 0 and 1 keep theirs.
        viewHolder.mDivider.setVisibility(position == mDeviceList.size() - 1 ? View.GONE : View.VISIBLE);
        viewHolder.nameEdit.setText(mDeviceList.get(position).getDevice_name());
        viewHolder.nameEdit.setVisibility(mIsModifyMode ? View.VISIBLE : View.GONE);
    }


}
