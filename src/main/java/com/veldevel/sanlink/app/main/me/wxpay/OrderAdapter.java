/*
 * Lists a user's orders in a RecyclerView, mixing order rows with an optional search row chosen by
 * each entry's runtime type. getItemViewType maps an entry to a view type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills order rows from an OrderItem and its
 * optional UserInfo. Taps and long presses are passed on with the row's layout position and entry
 * to listeners held by the base adapter. The isHide flag decides whether the payment status label
 * shows.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.message.search.SearchActivity;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.List;

public class OrderAdapter extends BaseAdapter<Object> {

    private static final String TAG = "RobotAdapter";
    private Object mObject;
    public static final int TYPE_SEARCH = -1;
    public static final int TYPE_USER = 1;

    /**
     * Read only while binding, so a change reaches rows only when they are bound again.
     */
    private boolean isHide = false;

    public OrderAdapter(Object obj, List<Object> list) {
        super(list);
        this.mObject = obj;
    }

    @Override
    public int getItemViewType(int position) {
        // An OrderItem gives TYPE_USER, the exact string "search" gives TYPE_SEARCH, and anything
        // else falls back to the base adapter's type.
        Object obj = mList.get(position);
        if (obj instanceof OrderItem) {
            return TYPE_USER;
        } else if (obj instanceof String && "search".equals(obj)) {
            return TYPE_SEARCH;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only the two declared types get a holder, so list entries are expected to be OrderItem
        // objects or the search marker.
        switch (viewType) {
            case TYPE_SEARCH:
                viewHolder = new SearchViewHolder(createView(parent, R.layout.item_search));
                break;
            case TYPE_USER:
                viewHolder = new RobotViewHolder(createView(parent, R.layout.item_order_info));
                break;
        }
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
        Object obj = mList.get(position);
        if (obj == null) return;
        if (obj instanceof OrderItem) {
            OrderItem item = (OrderItem) obj;
            // Stores the position as of this bind; later inserts or removals are not reflected
            // until the row is bound again.
            item.setPosition(position);
            if (holder instanceof RobotViewHolder) {
                RobotViewHolder robotViewHolder = (RobotViewHolder) holder;

                robotViewHolder.nameTv.setText(String.format("%s%s", mContext.getString(R.string.pay_order_no), item.getOrderNo()));
                // The default icon is set first so a recycled row drops the previous order's icon
                // when this item has no UserInfo.
                robotViewHolder.avatarIv.setImageResource(R.mipmap.a_robot_icon);
                String name = "";
                UserInfo userInfo = item.getUserInfo();
                if (userInfo != null) {
                    name = userInfo.getNickname();
                    robotViewHolder.avatarIv.setImageResource(MatchUtil.getRobotIcon(userInfo.getType()));
                }
                robotViewHolder.contextTv.setText(name);
                int status = item.getPayStatus();
                // Pay status 2 shows the paid label; every other value, including 0 from a missing
                // field, shows the unpaid label.
                robotViewHolder.statusIv.setText(String.format("%s",
                        status == 2 ? mContext.getString(R.string.pay_order_status_pay) : mContext.getString(R.string.pay_order_status_unpay)));
                // INVISIBLE rather than GONE keeps the label's space, so rows keep their layout
                // when the status is hidden.
                robotViewHolder.statusIv.setVisibility(isHide() ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    private class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView searchTv;

        private SearchViewHolder(View itemView) {
            super(itemView);
            searchTv = (TextView) itemView.findViewById(R.id.item_search_tv);
            searchTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchActivity.startActivity(mContext, 3);
                }
            });
        }
    }

    private class RobotViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        TextView contextTv;
        TextView statusIv;

        private RobotViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.item_session_iv);
            nameTv = (TextView) itemView.findViewById(R.id.item_session_name_tv);
            contextTv = (TextView) itemView.findViewById(R.id.item_session_content_tv);
            statusIv = (TextView) itemView.findViewById(R.id.item_state_tv);
            // Uses the current layout position, so after inserts or removals the listener gets the
            // entry actually shown in this row.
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
                    // The listener's return value decides whether the long press is consumed;
                    // without a listener false lets it fall through.
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }
}
