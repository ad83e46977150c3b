/*
 * Binds each schedule bean of a day to a row built from schedule_list_item. The bean's start and
 * end times become an HH:mm span, and its mode picks the icon and may rewrite the text. Clicks on
 * the row or on its delete icon pass the bean to whichever listener is set at that moment. The
 * list is supplied from outside and only read here.
 */
package com.veldevel.sanlink.app.main.life.calendar.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.calendar.createschedule.CreateScheduleActivity;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.util.ScheduleDetailBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The schedules of a day, one row each (time span, icon by mode, text, delete icon). A delete
 * click and a row click are handed to the listeners; task rows (mode 7) have no delete icon.
 */
public class ScheduleListRecycleViewAdapter extends RecyclerView.Adapter<ScheduleListRecycleViewAdapter.ViewHolder> {

    public interface OnDeleteClickListener {
        void onDelete(ScheduleDetailBean scheduleDetailBean);
    }

    public interface OnScheduleItemClickListener {
        void onItemClick(ScheduleDetailBean scheduleDetailBean);
    }

    private final Context mContext;
    private ArrayList<ScheduleDetailBean> mList;
    private OnDeleteClickListener mDeleteListener;
    private OnScheduleItemClickListener mItemClickListener;

    public ScheduleListRecycleViewAdapter(Context context) {
        mContext = context;
    }

    public void setDataList(ArrayList<ScheduleDetailBean> dataList) {
        // The list is kept by reference, not copied, and no change is announced here, so the
        // caller must call notifyDataSetChanged after setting or changing it.
        mList = dataList;
    }

    public void setOnDeleteListener(OnDeleteClickListener listener) {
        mDeleteListener = listener;
    }

    public void setOnScheduleItemClickListener(OnScheduleItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.schedule_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Times are read as milliseconds since the epoch and split into hours and minutes in the
        // device's time zone; a start at 9:05 and an end at 10:30 show as 09:05 - 10:30.
        final ScheduleDetailBean bean = mList.get(position);
        Date dateStart = new Date(bean.getStart_time());
        Date dateEnd = new Date(bean.getEnd_time());
        holder.time.setText(LifeUtil.getFormatTime(dateStart.getHours(), dateStart.getMinutes()) + " - "
                + LifeUtil.getFormatTime(dateEnd.getHours(), dateEnd.getMinutes()));
        String content = bean.getDes();
        // Holders are recycled, so the delete icon is made visible again on every bind; otherwise
        // a row once bound to a task would keep it hidden.
        holder.trash.setVisibility(View.VISIBLE);
        // Task rows and modes not matched below keep this default icon.
        int iconRes = R.mipmap.horn_add_task;
        switch (bean.getMode()) {
            case CreateScheduleActivity.SCHEDULE_TASK_VOICE:
                iconRes = R.mipmap.ic_schedule_voice;
                break;
            case CreateScheduleActivity.SCHEDULE_TASK_SING:
                iconRes = R.mipmap.ic_schedule_sing;
                break;
            case CreateScheduleActivity.SCHEDULE_TASK_DANCE:
                iconRes = R.mipmap.ic_schedule_dance;
                break;
            case CreateScheduleActivity.SCHEDULE_TASK_CRUSE:
                iconRes = R.mipmap.ic_schedule_cruise;
                // For a cruise whose text is "4", the stored value is replaced by the free cruise
                // label.
                if ("4".equals(content)) {
                    content = mContext.getString(R.string.free_cruse);
                }
                break;
            case CreateScheduleActivity.SCHEDULE_TASK_TRUMPT:
                iconRes = R.mipmap.ic_schedule_trumpt;
                break;
            case CreateScheduleActivity.SCHEDULE_TASK_NPS:
                // A task row shows the task label followed directly by its text, and its delete
                // icon is hidden.
                content = String.format(Locale.CHINA, "%s%s", mContext.getString(R.string.task), content);
                holder.trash.setVisibility(View.GONE);
                break;
        }
        holder.taskIcon.setImageDrawable(ContextCompat.getDrawable(mContext, iconRes));
        holder.content.setText(content);
        // Each bind sets new click listeners that capture this row's bean and replace those of the
        // bean the holder showed before; because of the null checks, a click does nothing until a
        // listener is set.
        holder.trash.setOnClickListener(v -> {
            if (mDeleteListener != null) {
                mDeleteListener.onDelete(bean);
            }
        });
        holder.recycleItem.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Before setDataList is called, or with a null list, the adapter shows no rows.
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView content;
        ImageView trash;
        LinearLayout recycleItem;
        ImageView taskIcon;

        /**
         * The row's views are looked up once per holder, not on every bind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            recycleItem = (LinearLayout) itemView.findViewById(R.id.recycle_item);
            taskIcon = (ImageView) itemView.findViewById(R.id.taskIv);
            time = (TextView) itemView.findViewById(R.id.tvTime);
            content = (TextView) itemView.findViewById(R.id.tvContent);
            trash = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }
}
