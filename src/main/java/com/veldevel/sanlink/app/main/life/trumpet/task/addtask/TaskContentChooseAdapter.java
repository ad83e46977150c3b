/*
 * Lists TaskContentChooseBean options with a check mark for each, for a choice dialog whose kind
 * is set through setmContentType. In play list mode each label is numbered from 1; in other modes
 * the bare content is shown. Clicks report only the position. The adapter never changes mIsChecked
 * itself, so the listener must update the bean and notify the adapter to redraw the mark.
 */
package com.veldevel.sanlink.app.main.life.trumpet.task.addtask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.TaskContentChooseBean;

import java.util.ArrayList;

public class TaskContentChooseAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<TaskContentChooseBean> mDataList;
    private OnItemClickListener mListener;
    /**
     * Starts at 0. Only a value equal to AddTaskPresenter.DIALOG_SHOW_PLAY_LIST turns on numbering
     * in onBindViewHolder.
     */
    private int mContentType = 0;

    /**
     * A separate list that the caller fills through addChooseContent and reads through
     * getContentChooseList. Nothing here clears it or ties it to the mIsChecked flags.
     */
    private ArrayList<TaskContentChooseBean> mChoosenList;

    public TaskContentChooseAdapter(ArrayList<TaskContentChooseBean> list, Context context) {
        this.mContext = context;
        this.mDataList = list;
        mChoosenList = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setmContentType(int mContentType) {
        this.mContentType = mContentType;
    }

    public int getmContentType() {
        return mContentType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_taskadd_content_choose_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || !(holder instanceof ContentViewHolder)) {
            return;
        }
        ContentViewHolder viewHolder = (ContentViewHolder) holder;
        // Example in play list mode: position 2 with content "B" shows "3、B".
        viewHolder.contentValue.setText(mContentType == AddTaskPresenter.DIALOG_SHOW_PLAY_LIST ? position + 1 + "、" + mDataList.get(position).mContent : mDataList.get(position).mContent);
        viewHolder.checkImage.setImageResource(mDataList.get(position).mIsChecked ? R.mipmap.permission_checked : R.mipmap.permission_not_checked);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView contentValue;
        ImageView checkImage;
        RelativeLayout itemLayout;

        public ContentViewHolder(View itemView) {
            super(itemView);

            contentValue = (TextView) itemView.findViewById(R.id.content_name);
            checkImage = (ImageView) itemView.findViewById(R.id.check_image);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener == null) {
                        return;
                    }
                    // The layout position is the bean's index in mDataList at click time.
                    mListener.onItemClick(getLayoutPosition());
                }
            });
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public ArrayList<TaskContentChooseBean> getContentChooseList() {
        return mChoosenList;
    }

    public void addChooseContent(TaskContentChooseBean data) {
        mChoosenList.add(data);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so an item's id changes whenever items shift.
        return position;
    }
}
