/*
 * Renders scheduled horn tasks as RecyclerView rows showing a name, a date and a time range, and
 * highlights the task that is currently playing. setData fills the task list that getCount and
 * getItem read. The base list passed to the constructor is what onBindViewHolder checks and what
 * click callbacks hand to the base adapter's listeners. setCurrentPlayId picks the highlighted
 * task by id.
 */
package com.veldevel.sanlink.app.main.life.trumpet.adpter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.life.trumpet.util.HornTaskListBean;
import com.veldevel.sanlink.app.main.life.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskFragmentAdapter extends BaseAdapter{
    private Context mContext;
    private List<HornTaskListBean.TaskBean> taskBeans = new ArrayList<>();

    /**
     * Compared with each task's id during binding. It defaults to 0, and setting it does not
     * refresh the list by itself.
     */
    private int currentPlayId;

    public void setCurrentPlayId(int currentPlayId) {
        this.currentPlayId = currentPlayId;
    }

    public TaskFragmentAdapter(List<Map<String, String>> list, Context context) {
        super(list);
        mContext = context;
    }




    @Override
    public int getCount() {
        return taskBeans.size();
    }

    public void setData(List<HornTaskListBean.TaskBean> list) {
        this.taskBeans = list;
    }


    public HornTaskListBean.TaskBean getItem(int i) {
        return taskBeans.get(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskViewHolder(createView(parent, R.layout.fragment_task_list_item));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Object data = mList.get(position);
        // Binding stops unless the base list holds a TaskBean at this position.
        if (null == holder || !(holder instanceof TaskViewHolder) || !(data instanceof HornTaskListBean.TaskBean))
            return;
        final TaskViewHolder viewHolder = (TaskViewHolder) holder;
        final HornTaskListBean.TaskBean bean = getItem(position);
        String name = bean.getName();
        // A task with no name is shown as deleted in red, with its time in the normal dark grey.
        if (TextUtils.isEmpty(name)) {
            viewHolder.desc.setText(mContext.getString(R.string.task) + mContext.getString(R.string.deleted));
            viewHolder.desc.setTextColor(Color.RED);
            viewHolder.time.setTextColor(Color.parseColor("#282828"));
        } else {
            // The playing task's description and time are both drawn in blue, and all other tasks
            // in dark grey.
            if (bean.getId() == currentPlayId) {
                viewHolder.desc.setTextColor(Color.parseColor("#05B9FF"));
                viewHolder.time.setTextColor(Color.parseColor("#05B9FF"));
            } else {
                viewHolder.desc.setTextColor(Color.parseColor("#282828"));
                viewHolder.time.setTextColor(Color.parseColor("#282828"));
            }
            viewHolder.desc.setText(mContext.getString(R.string.task) + name);
        }

        long startTime = bean.getStart_time();
        long endTime = bean.getEnd_time();
        // The start date prints as year-month-day, adding 1900 to the year helper's value and 1 to
        // the month helper's value. The start and end times from timeStamp2Date follow, joined by
        // " ~ ".
        String time = (DateUtil.timeStamp2Year(startTime) + 1900)
                + "-" + (DateUtil.timeStamp2Month(startTime) + 1)
                + "-" + (DateUtil.timeStamp2Day(startTime))
                + " " + (DateUtil.timeStamp2Date(startTime))
                + " ~ " + (DateUtil.timeStamp2Date(endTime));
        viewHolder.time.setText(time);
        // No divider is drawn above the first row.
        viewHolder.topDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        if (position < mList.size()) {
            // Listeners are added only once per holder. They read the adapter position at click
            // time, so a reused holder does not need them replaced.
            if (!viewHolder.taskItem.hasOnClickListeners()) {
                viewHolder.taskItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = viewHolder.getAdapterPosition();
                        // A click that comes while the holder has no adapter position, during a
                        // pending layout change, is ignored.
                        if (pos == RecyclerView.NO_POSITION) return;
                        mListener.onItemClick(v, pos, mList.get(pos));
                    }
                });

                viewHolder.taskItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = viewHolder.getAdapterPosition();
                        // A long press without a position is still consumed but is not forwarded.
                        if (pos == RecyclerView.NO_POSITION) return true;
                        mLongListener.onLongItemClick(v, pos, mList.get(pos));
                        return true;
                    }
                });

            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class TaskViewHolder extends RecyclerView.ViewHolder {

        LinearLayout taskItem;
        View topDivider;
        View bottomDivider;
        TextView desc;
        TextView time;

        public TaskViewHolder(View itemView) {
            super(itemView);
            taskItem = (LinearLayout) itemView;
            topDivider = itemView.findViewById(R.id.v_task_item_top_divider);
            bottomDivider = itemView.findViewById(R.id.v_task_item_bottom_divider);
            desc = (TextView) itemView.findViewById(R.id.tv_horn_task_desc);
            time = (TextView) itemView.findViewById(R.id.tv_horn_task_time);
        }
    }
}
