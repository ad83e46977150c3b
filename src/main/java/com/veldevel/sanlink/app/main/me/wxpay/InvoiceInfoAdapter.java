/*
 * RecyclerView adapter that shows order entries as rows with pay time, goods, user nickname, fee
 * in yuan, paid status and a check icon. Every row uses one layout. Entries that are not OrderItem
 * are left unbound. Row taps and long presses pass the view, the layout position and the list item
 * to the listeners held by BaseAdapter.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.TimeUtils;

import java.util.List;

/**
 * 订单列表适配器
 */
public class InvoiceInfoAdapter extends BaseAdapter<Object> {
    private static final String TAG = "InvoiceInfoAdapter";
    private Object mObject;
    /**
     * When true, the status text of each bound row is made invisible while keeping its space in
     * the row.
     */
    private boolean isHide = false;

    public InvoiceInfoAdapter(Object object, List<Object> list) {
        super(list);
        this.mObject = object;
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the base class, so all rows share one view type and one layout.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InvoiceInfoViewHolder(createView(parent, R.layout.item_invoice_info));
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = mList.get(position);
        // Entries that are null or not OrderItem are skipped, so a recycled holder keeps whatever
        // it showed before.
        if (object != null && object instanceof OrderItem) {
            OrderItem orderItem = (OrderItem) object;
            // Stores the adapter position back into the item.
            orderItem.setPosition(position);
            if (holder instanceof InvoiceInfoViewHolder) {
                InvoiceInfoViewHolder viewHolder = (InvoiceInfoViewHolder) holder;
                // Pay time is in seconds; multiplying by the long 1000L gives milliseconds without
                // int overflow, e.g. 1,600,000,000 becomes 1,600,000,000,000.
                long mills = orderItem.getPayTime() * 1000L;
                viewHolder.timeTv.setText(String.format("%s", TimeUtils.formatDate("yyyy-MM-dd HH:mm", mills)));
                UserInfo user = orderItem.getUserInfo();
                String name = user != null ? user.getNickname() : "";
                viewHolder.packageTv.setText(orderItem.getGoods());
                viewHolder.nameIv.setText(name);
                // The fee is in the smallest unit and is divided by 100 as a double, so 1234 is
                // shown as 12.34 followed by the yuan label.
                viewHolder.moneyIv.setText(String.format("%.02f(%s)", orderItem.getFeed() * 1d / 100, mContext.getString(R.string.pay_money_yuan)));
                int status = orderItem.getOrderStatus();
                // Only status 1 shows the paid text; every other value shows unpaid.
                viewHolder.statusIv.setText(String.format("%s", status == 1 ? mContext.getString(R.string.pay_order_status_pay) : mContext.getString(R.string.pay_order_status_unpay)));
                // This only hides the status; nothing in this method sets it back to visible.
                if (isHide()) {
                    viewHolder.statusIv.setVisibility(View.INVISIBLE);
                }
                // The check icon mirrors the item's check flag on every bind.
                viewHolder.checkIv.setImageResource(orderItem.isCheck() ? R.mipmap.mps_robot_checked : R.mipmap.mps_robot_not_checked);
            }
        }
    }

    private class InvoiceInfoViewHolder extends RecyclerView.ViewHolder {
        ImageView checkIv;
        TextView timeTv, packageTv, nameIv, statusIv, moneyIv;

        private InvoiceInfoViewHolder(View itemView) {
            super(itemView);
            checkIv = (ImageView) itemView.findViewById(R.id.item_check_iv);
            timeTv = (TextView) itemView.findViewById(R.id.item_time_tv);
            packageTv = (TextView) itemView.findViewById(R.id.item_package_tv);
            nameIv = (TextView) itemView.findViewById(R.id.item_robot_name_tv);
            statusIv = (TextView) itemView.findViewById(R.id.item_status_tv);
            moneyIv = (TextView) itemView.findViewById(R.id.item_money_tv);
            // Uses getLayoutPosition at tap time, so the item passed is the one currently at that
            // row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        // Returns the listener's answer so it decides whether the long press is
                        // consumed; with no listener it returns false and the event is not
                        // consumed.
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }
}
