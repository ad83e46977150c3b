package com.veldevel.sanlink.app.main.me.wxpay;

import android.content.Context;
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
 * Binds each OrderItem to an item_invoice_info row showing pay time, goods, nickname, amount,
 * order status and a check icon; null entries and entries that are not OrderItem are left unbound.
 * Binding also writes the row position back into the item. Row taps and long presses go to
 * BaseAdapter's listeners together with the item at the current layout position. setHide switches
 * on a mode in which the status text is made invisible.
 */
public class InvoiceHistoryAdapter extends BaseAdapter<Object> {

    private static final String TAG = "InvoiceInfoAdapter";
    private Object mObject;
    /**
     * When true, onBindViewHolder makes the status view INVISIBLE, which keeps its space in the
     * layout.
     */
    private boolean isHide = false;

    public InvoiceHistoryAdapter(Object object, List<Object> list) {
        super(list);
        this.mObject = object;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        InvoiceInfoViewHolder viewHolder = new InvoiceInfoViewHolder(createView(parent, R.layout.item_invoice_info));
        return viewHolder;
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
        if (object == null || !(object instanceof OrderItem)) {
            return;
        }

        OrderItem orderItem = (OrderItem) object;
        orderItem.setPosition(position);

        if (holder instanceof InvoiceInfoViewHolder) {
            InvoiceInfoViewHolder viewHolder = (InvoiceInfoViewHolder) holder;
            // pay_time is in seconds; multiplying by the long 1000l avoids int overflow, e.g.
            // 1700000000 × 1000 = 1700000000000 ms, far above Integer.MAX_VALUE.
            long pay_time = orderItem.getPayTime() * 1000l;
            String time = String.format("%s", TimeUtils.formatDate("yyyy-MM-dd HH:mm", pay_time));
            viewHolder.timeTv.setText(time);

            UserInfo userInfo = orderItem.getUserInfo();
            String name = "";
            // The nickname stays empty unless a UserInfo has been attached to the order.
            if (userInfo != null) {
                name = userInfo.getNickname();
            }
            viewHolder.packageTv.setText(orderItem.getGoods());
            viewHolder.nameIv.setText(name);
            // The fee is in cents: 1990 becomes 19.90, followed by the yuan label in brackets.
            viewHolder.moneyIv.setText(String.format("%.02f(%s)", orderItem.getFeed()*1.0/100, mContext.getString(R.string.pay_money_yuan)));

            int status = orderItem.getOrderStatus();
            // Status 1 shows the pay_order_status_pay text; any other value shows
            // pay_order_status_unpay.
            viewHolder.statusIv.setText(String.format("%s", status == 1 ? mContext.getString(R.string.pay_order_status_pay) : mContext.getString(R.string.pay_order_status_unpay)));

            if (isHide()) {
                viewHolder.statusIv.setVisibility(View.INVISIBLE);
            }

            viewHolder.checkIv.setImageResource(orderItem.isCheck() ? R.mipmap.mps_robot_checked : R.mipmap.mps_robot_not_checked);
        }
    }


    private class InvoiceInfoViewHolder extends RecyclerView.ViewHolder {


        TextView timeTv;
        TextView packageTv;
        TextView nameIv;
        TextView statusIv;
        TextView moneyIv;
        ImageView checkIv;

        private InvoiceInfoViewHolder(View itemView) {
            super(itemView);
            checkIv = ((ImageView) itemView.findViewById(R.id.item_check_iv));
            timeTv = ((TextView) itemView.findViewById(R.id.item_time_tv));
            packageTv = ((TextView) itemView.findViewById(R.id.item_package_tv));
            nameIv = ((TextView) itemView.findViewById(R.id.item_robot_name_tv));
            statusIv = ((TextView) itemView.findViewById(R.id.item_status_tv));
            moneyIv = (TextView) itemView.findViewById(R.id.item_money_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position and item are read when the click happens, not when the holder was
                    // built, so a recycled holder reports its current row.
                    if (mListener != null)
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null)
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    // Returning false when no long-click listener is set leaves the event
                    // unconsumed.
                    return false;
                }
            });
        }
    }


}
