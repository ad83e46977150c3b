/*
 * Adapter for a RecyclerView list whose row kind comes from the runtime class of each element in
 * one shared Object list: menu beans, device beans, or strings. getItemViewType picks a type
 * constant, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills device and
 * menu rows from the element at that position. Holder click handlers look the element up again by
 * layout position and forward to the one listener set through setLookErWeiMaListener. The list
 * given to the constructor is therefore shared state that every bind and click reads.
 */
package com.veldevel.sanlink.app.main.circle.detail.lowversion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.CircleDetailItemBean;
import com.veldevel.sanlink.entity.DeviceBean;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;

/**
 * 描述:低版本圈子详情界面数据传递适配器
 */
public class CircleDetailRecycleItemAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so a caller that changes this list must notify the adapter;
     * each element's class decides its row type.
     */
    private ArrayList<Object> mDataList;

    private Context mContext;
    /**
     * Row type constants returned by getItemViewType; the title type needs a String with the
     * prefix checked below, and any other element falls back to the delete button type.
     */
    public static final int TYPE_MENU_ITEM = 1;
    public static final int TYPE_SMARTDEVICE_TITLE = 2;
    public static final int TYPE_SMARTDEVICE_ITEM = 3;
    public static final int TYPE_DELETE_BTN = 4;

    /**
     * Receives all menu, device and delete events; it may stay null, and then every forwarding
     * path returns early.
     */
    private onContentItemClickListener mListener;

    public CircleDetailRecycleItemAdapter(ArrayList<Object> dataList, Context mContext) {
        this.mDataList = dataList;
        this.mContext = mContext;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list gives no rows because getItemCount returns zero, so this branch only guards
        // the call.
        if (mDataList == null) return TYPE_DELETE_BTN;
        // Checks run in order on the element's class: menu bean, device bean, then String. For
        // example "smarttitle:Devices" maps to the title type, while any other String or an
        // unknown class maps to the delete button.
        if (mDataList.get(position) instanceof CircleDetailItemBean)
            return TYPE_MENU_ITEM;
        else if (mDataList.get(position) instanceof DeviceBean)
            return TYPE_SMARTDEVICE_ITEM;
        else if (mDataList.get(position) instanceof String) {
            if (((String) mDataList.get(position)).startsWith("smarttitle:"))
                return TYPE_SMARTDEVICE_TITLE;
            else return TYPE_DELETE_BTN;
        }
        return TYPE_DELETE_BTN;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so RecyclerView can attach the row itself; any type not
        // matched above, including menu items, gets the menu layout.
        if (viewType == TYPE_DELETE_BTN) {
            return new DeleteBtnViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_circledetail_deletebtn, parent, false));
        } else if (viewType == TYPE_SMARTDEVICE_ITEM) {
            return new SmartItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_smart_device_adapter, parent, false));
        } else if (viewType == TYPE_SMARTDEVICE_TITLE) {
            return new SmartTitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_circledetail_smart_title, parent, false));
        } else
            return new MenuItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_circledetail_content_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only device and menu rows are filled here; title and delete rows keep whatever their
        // inflated layouts show.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_SMARTDEVICE_ITEM:
                SmartItemViewHolder smartHolder = (SmartItemViewHolder) holder;
                DeviceBean deviceBean = (DeviceBean) mDataList.get(position);
                // CommonUtil picks the icon from type and sub type; the edit box is hidden below,
                // so the name shows only as plain text.
                smartHolder.typeImage.setImageResource(CommonUtil.getTypeImage(deviceBean.getDevice_type(), deviceBean.getDevice_sub_type()));
                smartHolder.nameText.setText(deviceBean.getDevice_name());
                smartHolder.nameText.setVisibility(View.VISIBLE);
                // The divider shows only when the next element is also a device. With [device A,
                // device B, "delete"], A shows it and B hides it; the size check stops the last
                // row from reading past the end.
                smartHolder.mDivider.setVisibility(position == mDataList.size() - 1 || !(mDataList.get(position + 1) instanceof DeviceBean) ? View.GONE : View.VISIBLE);
                smartHolder.nameEdit.setVisibility(View.GONE);
                break;
            case TYPE_MENU_ITEM:
                MenuItemViewHolder menuHolder = (MenuItemViewHolder) holder;
                CircleDetailItemBean bean = (CircleDetailItemBean) mDataList.get(position);
                menuHolder.contentTitle.setText(bean.getContentTitle());
                menuHolder.contentValue.setText(bean.getContentValue());
                // Rows with an arrow show the arrow and the selector background and hide the
                // spacer; rows without one show the spacer on a transparent background.
                menuHolder.arrowImage.setVisibility(bean.isHasArrow() ? View.VISIBLE : View.GONE);
                menuHolder.marginView.setVisibility(bean.isHasArrow() ? View.GONE : View.VISIBLE);
                // The erweima icon appears only for the row whose title equals the erweima_text
                // string, the same match the click handler uses.
                menuHolder.erweimaIcon.setVisibility(mContext.getString(R.string.erweima_text).equals(bean.getContentTitle()) ? View.VISIBLE : View.GONE);
                menuHolder.itemLayout.setBackgroundResource(bean.isHasArrow() ? R.drawable.bg_settings_item_selector : R.color.colorTransparent);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Single listener slot; a later call replaces the earlier listener.
     */
    public void setLookErWeiMaListener(onContentItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Callbacks the hosting screen implements; the device callbacks receive the adapter position
     * and the bean found at that position when the row was clicked.
     */
    public interface onContentItemClickListener {
        void onLookErWeiMa();

        void onLookContacts();

        void onPermissionManage();

        void onDeleteDevice();

        void onClickSmartDeviceItem(int position, DeviceBean bean);

        void onLongClickSmartDeviceItem(int position, DeviceBean bean);
    }

    /**
     * 查看二维码
     */
    private void onClickErweima() {
        // Each click helper logs, then forwards only if a listener is set, so events before
        // setLookErWeiMaListener are dropped.
        LogUtils.e(null, "onClickErweima");
        if (mListener == null) return;
        mListener.onLookErWeiMa();
    }

    /**
     * 好友列表
     */
    private void onClickContacts() {
        LogUtils.e(null, "onClickContacts");
        if (mListener == null) return;
        mListener.onLookContacts();
    }

    private void onClickPermission() {
        LogUtils.e(null, "onClickPermission");
        if (mListener == null) return;
        mListener.onPermissionManage();
    }

    private void onClickDeleteDevice() {
        LogUtils.e(null, "onDeleteDevice");
        if (mListener == null) return;
        mListener.onDeleteDevice();
    }

    private class MenuItemViewHolder extends RecyclerView.ViewHolder {
        public TextView contentTitle;
        public TextView contentValue;
        public ImageView arrowImage;
        public View marginView;
        public ImageView erweimaIcon;

        public RelativeLayout itemLayout;

        public MenuItemViewHolder(View itemView) {
            super(itemView);
            contentTitle = (TextView) itemView.findViewById(R.id.content_title);
            contentValue = (TextView) itemView.findViewById(R.id.content_value);
            arrowImage = (ImageView) itemView.findViewById(R.id.arrow_image);
            marginView = itemView.findViewById(R.id.margin_view_id);
            erweimaIcon = (ImageView) itemView.findViewById(R.id.erweima_icon);

            itemLayout = (RelativeLayout) itemView.findViewById(R.id.circle_content_item_layout);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than stored at bind time, so the
                    // handler follows the row after inserts or moves; the type check covers a slot
                    // that now holds another kind of element.
                    int mPosition = getLayoutPosition();
                    if (!(mDataList.get(mPosition) instanceof CircleDetailItemBean)) return;
                    CircleDetailItemBean bean = (CircleDetailItemBean) mDataList.get(mPosition);
                    LogUtils.e(null, "mPosition=" + mPosition + "，title=" + bean.getContentTitle());
                    if (bean == null) return;
                    // Dispatch compares the title text with localized strings, so changing those
                    // resources changes the routing; titles that match none of the three do
                    // nothing.
                    if (mContext.getString(R.string.erweima_text).equals(bean.getContentTitle())) {
                        onClickErweima();
                    } else if (mContext.getString(R.string.contacts).equals(bean.getContentTitle())) {
                        onClickContacts();
                    } else if (mContext.getString(R.string.mycenter_my_permissions).equals(bean.getContentTitle())) {
                        onClickPermission();
                    }

                }
            });
        }
    }

    private class SmartItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView typeImage;

        public TextView nameText;
        public View mDivider;
        public EditText nameEdit;
        public RelativeLayout mItemLayout;

        public SmartItemViewHolder(final View itemView) {
            super(itemView);
            typeImage = (ImageView) itemView.findViewById(R.id.type_image);
            nameText = (TextView) itemView.findViewById(R.id.name_text);
            mDivider = itemView.findViewById(R.id.divider_line);
            nameEdit = (EditText) itemView.findViewById(R.id.name_edit);

            mItemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the click is ignored; the instanceof check also rejects
                    // null.
                    if (mListener == null) return;
                    Object obj = mDataList.get(getLayoutPosition());
                    if (obj != null && obj instanceof DeviceBean)
                        mListener.onClickSmartDeviceItem(getLayoutPosition(), (DeviceBean) obj);
                }
            });
            mItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns false so the long press falls through when no listener is set;
                    // otherwise it consumes the event even if the element is not a device.
                    if (mListener == null) return false;
                    Object obj = mDataList.get(getLayoutPosition());
                    if (obj != null && obj instanceof DeviceBean)
                        mListener.onLongClickSmartDeviceItem(getLayoutPosition(), (DeviceBean) obj);
                    return true;
                }
            });
        }
    }

    private class SmartTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public SmartTitleViewHolder(View itemView) {
            super(itemView);
            // Only looks up the title view; nothing in this adapter sets its text.
            titleView = (TextView) itemView.findViewById(R.id.smart_device_title);

        }
    }

    private class DeleteBtnViewHolder extends RecyclerView.ViewHolder {
        public Button mDeleteBtn;

        public DeleteBtnViewHolder(View itemView) {
            super(itemView);
            mDeleteBtn = (Button) itemView.findViewById(R.id.delete_device_btn);
            // The delete button ignores position and always forwards through onClickDeleteDevice.
            mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDeleteDevice();
                }
            });
        }
    }
}
