/*
 * Adapts a list of ReceptionMap entries into two kinds of rows: heading rows and selectable reason
 * rows. Each entry's getIsTitle flag sets its view type, onCreateViewHolder inflates the layout
 * for that type, and onBindViewHolder writes the entry's description into either kind. Only reason
 * rows react to taps, passing the entry back through the registered onItemClickListener. The list
 * itself is held in mList, inherited from BaseAdapter.
 */
package com.veldevel.sanlink.app.main.life.reception.reason;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.net.ReceptionMap;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;

import java.util.List;

public class ReceptionReasonAdapter extends BaseAdapter<ReceptionMap> {

    private static final String TAG = "ReceptionReasonAdapter";

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    private Boolean ISREFUSE = false;
    private onItemClickListener mListener;

    public ReceptionReasonAdapter(List<ReceptionMap> receptionMapList, Boolean isRefuse) {
        super(receptionMapList);
        this.ISREFUSE = isRefuse;
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
    }

    public interface onItemClickListener {
        void onItemClick(ReceptionMap receptionMap);
    }

    /**
     * The type is read from the entry at each call, so a replaced list is classified afresh.
     */
    @Override
    public int getItemViewType(int position) {
        ReceptionMap receptionMap = mList.get(position);
        if (receptionMap.getIsTitle()) {
            return TYPE_TITLE;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = createView(parent, R.layout.reception_title_item);
            return new ReceptionReasonViewTitleHolder(view);
        } else {
            View view = createView(parent, R.layout.reception_reason_item_list);
            return new ReceptionReasonViewItemHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding dispatches on the holder's class rather than the view type, and both kinds
        // display the same description field.
        if (holder instanceof ReceptionReasonViewItemHolder) {
            ReceptionReasonViewItemHolder receptionReasonViewItemHolder = (ReceptionReasonViewItemHolder) holder;
            String description = mList.get(position).getDescription();
            receptionReasonViewItemHolder.mDescriptionText.setText(description);
        } else if(holder instanceof ReceptionReasonViewTitleHolder){
            ReceptionReasonViewTitleHolder receptionReasonViewTitleHolder = (ReceptionReasonViewTitleHolder) holder;
            String description = mList.get(position).getDescription();
            receptionReasonViewTitleHolder.mDescriptionTitle.setText(description);
        }
    }

    private class ReceptionReasonViewItemHolder extends RecyclerView.ViewHolder {
        TextView mDescriptionText;
        LinearLayout mDescription;

        private ReceptionReasonViewItemHolder(View itemView) {
            super(itemView);
            mDescription = (LinearLayout) itemView.findViewById(R.id.description);
            mDescriptionText = (TextView) itemView.findViewById(R.id.description_text);
            // The listener is looked up at tap time, so registering it after rows exist still
            // works, and with no listener a tap does nothing. getLayoutPosition is also read at
            // tap time, so the entry passed on is the one at the row's current layout position.
            mDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener==null) {
                        return;
                    }
                    mListener.onItemClick(mList.get(getLayoutPosition()));
                }
            });
        }
    }

    /**
     * Heading rows get no click handler, so they cannot be chosen.
     */
    private class ReceptionReasonViewTitleHolder extends RecyclerView.ViewHolder {
        TextView mDescriptionTitle;


        private ReceptionReasonViewTitleHolder(View itemView) {
            super(itemView);
            mDescriptionTitle = (TextView) itemView.findViewById(R.id.description_title);
        }
    }
}
