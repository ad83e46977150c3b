/*
 * Supplies rows for a RecyclerView from two parallel int arrays of drawable and string resource
 * ids. getItemCount uses the length of the text array. Each holder inflates
 * service_report_list_item and fills its image and text from the entry at its position. A tap on a
 * row's layout is forwarded with that row's position to the listener set through
 * setOnItemClickListener, if any.
 */
package com.veldevel.sanlink.app.main.life.servicereport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;

public class ServiceReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private int[] ItemIcons;
    private int[] ItemTexts;

    public ServiceReportAdapter(Context context, int[] mItemIcons, int[] mItemTexts) {
        mContext = context;
        ItemIcons = mItemIcons;
        ItemTexts = mItemTexts;
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener=listener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.service_report_list_item, parent, false);
        return new RecyclerHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RecyclerHolder) holder).setData(position);
    }

    @Override
    public int getItemCount() {
        // A null text array yields an empty list rather than a crash.
        return ItemTexts == null ? 0 : ItemTexts.length;
    }

    class RecyclerHolder extends  RecyclerView.ViewHolder implements View.OnClickListener{

        LinearLayout mLayout;
        TextView mTitle;
        ImageView mLogo;

        public RecyclerHolder(View itemView) {
            super(itemView);
            mLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
            mLogo = (ImageView) itemView.findViewById(R.id.item_img);
            mTitle = (TextView) itemView.findViewById(R.id.item_txt);
            mLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getLayoutPosition reports the position as currently laid out, which can differ
                // from the adapter position while updates are pending.
                mOnItemClickListener.onItemClick(getLayoutPosition());
            }
        }
        public  void  setData(int position){
            // The position indexes both arrays, so ItemIcons needs an entry for every index below
            // ItemTexts.length.
            mLogo.setImageResource(ItemIcons[position]);
            mTitle.setText(mContext.getString(ItemTexts[position]));

        }
    }
}
