/*
 * Shows the closing reasons in a RecyclerView with two row kinds: a checkable text row and an
 * input row for a free-text reason. Items of type 64, or the string "search", get the input row;
 * every other ReasonItem gets the checkable row. Rows read their checked state from the ReasonItem
 * objects, and the input row writes typed text back into its item, so callers read selections and
 * text straight from the list. Clicks and long clicks on checkable rows go to the listeners held
 * by BaseAdapter.
 */
package com.veldevel.sanlink.app.main.me.myinfo.closeaccount;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;

import java.util.List;

public class ReasonAdapter extends BaseAdapter<Object> {
    private static final String TAG = "RobotAdapter";
    public static final int TYPE_USER= 1;//用户
    public static final int TYPE_SEARCH = -1;//表示搜索
    private boolean isHide = false;//是否隐藏选择框
    private Object mObject;//Fragment或者Activity

    public ReasonAdapter(Object object, List<Object> list) {
        super(list);
        this.mObject = object;
    }

    @Override
    public int getItemViewType(int position) {
        // Objects that are neither a ReasonItem nor the string "search" fall back to the base
        // class's view type.
        Object object = mList.get(position);
        if (object instanceof ReasonItem) {
            ReasonItem item=((ReasonItem) object);
            if(item.getType()==64){
                return TYPE_SEARCH;
            }else {
                return TYPE_USER;
            }
        } else if (object instanceof String && "search".equals((((String) object)))) {
            return TYPE_SEARCH;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_USER://原因选项
                holder = new RobotViewHolder(createView(parent, R.layout.item_reason_info));
                break;
            case TYPE_SEARCH://其他原因
                holder = new SearchViewHolder(createView(parent, R.layout.item_reason_others));
                break;
        }
        return holder;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean isHide) {
        this.isHide = isHide;
    }

    /**
     * 绑定数据
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry is left unbound.
        Object object = mList.get(position);
        if (object == null) {
            return;
        }
        if (object instanceof ReasonItem) {
            ReasonItem item = (ReasonItem) object;
            // Stores the bound position on the item every time the row is drawn.
            item.setPosition(position);
            if (holder instanceof RobotViewHolder) {
                RobotViewHolder holder1 = (RobotViewHolder) holder;
                holder1.reasonTv.setText(item.getText());
                holder1.checkIm.setImageResource(item.isChecked() ? R.mipmap.mps_robot_checked : R.mipmap.mps_robot_not_checked);
                // Once setHide(true) has been called, rows bound afterwards draw their check image
                // as invisible.
                if (isHide()) {
                    holder1.checkIm.setVisibility(View.INVISIBLE);
                }
            }else if(holder instanceof SearchViewHolder){
                SearchViewHolder holder1 = (SearchViewHolder) holder;
                // The input area shows only while the free-text item is checked, so toggling it in
                // the activity and then calling notifyDataSetChanged reveals or hides the field.
                holder1.otherLayout.setVisibility(item.isChecked()?View.VISIBLE:View.GONE);
                Log.d(TAG,"text:"+item.getText());
            }
        }
    }

    /**
     * 原因选项
     */
    private class RobotViewHolder extends RecyclerView.ViewHolder {
        TextView reasonTv;
        ImageView checkIm;

        private RobotViewHolder(View itemView) {
            super(itemView);
            reasonTv = (TextView) itemView.findViewById(R.id.item_reason_tv);
            checkIm = (ImageView) itemView.findViewById(R.id.item_session_mute_iv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is read at click time, so the listener gets the row's
                        // current position and item rather than those from when the holder was
                        // built.
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no long-click listener set this returns false, so the long press is not
                    // consumed.
                    return mLongListener != null && mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                }
            });
        }
    }

    /**
     * 其他原因输入
     */
    private class SearchViewHolder extends RecyclerView.ViewHolder {
        EditText otherReasonTv;
        RelativeLayout otherLayout;

        private SearchViewHolder(View itemView) {
            super(itemView);
            otherReasonTv = (EditText) itemView.findViewById(R.id.other_reason_tv);
            otherLayout = (RelativeLayout) itemView.findViewById(R.id.other_reason_layout);
            otherReasonTv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Writes every edit into the item at the holder's current position; getParams
                    // later reads this text as otherReason.
                    ReasonItem item = (ReasonItem) mList.get(getLayoutPosition());
                    item.setText(s.toString());
                }
            });
        }
    }
}
