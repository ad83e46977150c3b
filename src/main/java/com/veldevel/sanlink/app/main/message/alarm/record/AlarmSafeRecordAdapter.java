/*
 * Binds alarm records to rows showing an icon chosen from the file extension, an alarm-type label,
 * a start time and a checkbox that is visible only in edit mode. Checked records are kept as a set
 * of file ids that the checkbox listener updates and that getDeleteList and getDeleteSize read
 * back. setEdit and resetSelect rebind every row so the checkboxes follow the new state. Each
 * checkbox change is reported to the OnStateListener so the host can update its count, and row
 * clicks go to the base adapter's mListener.
 */
package com.veldevel.sanlink.app.main.message.alarm.record;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.AlarmFileInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlarmSafeRecordAdapter extends BaseAdapter<AlarmFileInfo> {
    private static final String TAG = "AlarmSafeRecordAdapter";

    public static final int TYPE_SEARCH = -1;
    private OnStateListener mOnStateListener;
    /**
     * Keyed by file id rather than position, so selections survive appended pages; being a set,
     * the same record counts once however often it is checked.
     */
    private Set<Long> mSelectSet = new HashSet<>();
    /**
     * A reused buffer: each getDeleteList call clears and refills it, so a list returned earlier
     * changes on the next call.
     */
    private List<Long> deleteList = new ArrayList<>();
    private boolean isEdit = false;

    public AlarmSafeRecordAdapter(List<AlarmFileInfo> list) {
        super(list);

    }
    public List<Long> getDeleteList() {
        // The list is rebuilt from the set, so its order follows HashSet iteration rather than the
        // order of rows.
        deleteList.clear();
        for (Long id : mSelectSet) {
            deleteList.add(id);
        }
        return deleteList;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }

    public int getDeleteSize() {
        return mSelectSet.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlarmRecordViewHolder(createView(parent, R.layout.alarm_record_list_item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlarmRecordViewHolder viewHolder = (AlarmRecordViewHolder) holder;
        AlarmFileInfo info = mList.get(position);
        viewHolder.check.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        viewHolder.typeLogo.setImageResource(getFileResId(info.getFileName()));
        // Types other than 1–3 have no label and clear the title text.
        String title = getAlarmType(info.getAlarmType());
        if (title != null) {
            viewHolder.title.setText(title);
        } else {
            viewHolder.title.setText("");
        }
        String time = AndroidUtil.getNormalTime2(info.getStartTime());
        viewHolder.time.setText(time);
        // The check state comes from the set, not from the recycled view, so a reused row never
        // shows another record's selection.
        viewHolder.check.setChecked(mSelectSet.contains(info.getFileId()));
    }

    public void resetSelect() {
        if (mSelectSet == null) {
            return;
        }
        mSelectSet.clear();
        notifyDataSetChanged();
    }

    public String getAlarmType(int type) {
        return type == 1 ?mContext.getResources().getString(R.string.safe_house_hide_alarm) : type==2?mContext.getResources().getString(R.string.safe_house_intrude_alarm):type==3?mContext.getResources().getString(R.string.safe_house_corss_boundary_alarm): null;
    }

    /**
     * The extension is taken from the last dot and compared ignoring case: "a.b.PNG" gives ".PNG"
     * and the picture icon, "clip.mp4" gives the video icon, and any name that is empty or has no
     * dot gets the default icon.
     */
    public static int getFileResId(String fileName) {
        if (TextUtils.isEmpty(fileName) || !fileName.contains(".")) {
            return R.mipmap.default_icon;
        }
        String type = fileName.substring(fileName.lastIndexOf("."), fileName.length());
        // Every extension other than .jpg and .png falls to the video icon.
        return ".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type) ? R.mipmap.icon_alarmrecord_picture : R.mipmap.icon_alarmrecord_video;
    }

    private class AlarmRecordViewHolder extends RecyclerView.ViewHolder {
        CheckBox check;
        ImageView typeLogo;
        TextView title;
        TextView time;

        private AlarmRecordViewHolder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.mycheck);
            typeLogo = (ImageView) itemView.findViewById(R.id.item_logo);
            title = (TextView) itemView.findViewById(R.id.item_title);
            time = (TextView) itemView.findViewById(R.id.record_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is read at click time, so the record passed on matches the
                        // row now on screen.
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is read when the change happens; the record's file id is then
                    // added or removed before the listener is told.
                    int position = AlarmRecordViewHolder.this.getLayoutPosition();
                    AlarmFileInfo info = mList.get(position);
                    if (isChecked) {
                        mSelectSet.add(info.getFileId());
                    } else {
                        mSelectSet.remove(info.getFileId());
                    }
                    if (mOnStateListener != null) {
                        mOnStateListener.onState(buttonView, position, info);
                    }
                }
            });
        }
    }

    public void setOnStateListener(OnStateListener onStateListener) {
        mOnStateListener = onStateListener;
    }

    public interface OnStateListener {
        void onState(View v, int position, AlarmFileInfo info);
    }
}
