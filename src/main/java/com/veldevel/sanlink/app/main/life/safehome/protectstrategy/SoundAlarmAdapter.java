/*
 * List adapter for the alarm sound choices. Each row shows a name from a list shared with the
 * activity, a check mark on the row equal to mCheckedItem, and a top divider on the first row
 * only. Tapping a row reports its position to OnSwitchAlarmListener instead of moving the check
 * itself, so the owner must call setCheckedItem and notifyDataSetChanged.
 */
package com.veldevel.sanlink.app.main.life.safehome.protectstrategy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;

import java.util.ArrayList;

public class SoundAlarmAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> mSoundList;
    /**
     * Defaults to 0, so the first row shows the check until setCheckedItem is called.
     */
    private int mCheckedItem;
    private OnSwitchAlarmListener mListener;

    public void setOnSwitchAlarmListener(OnSwitchAlarmListener listener) {
        this.mListener = listener;
    }

    public SoundAlarmAdapter(Context context, ArrayList<String> soundList) {
        mContext = context;
        // Kept by reference, so changes to the caller's list show after notifyDataSetChanged.
        mSoundList = soundList;
    }

    public void setCheckedItem(int checkedItem) {
        this.mCheckedItem = checkedItem;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not asked for any.
        return mSoundList == null ? 0 : mSoundList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSoundList == null ? null : mSoundList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Recycled rows reuse the holder stored in their tag instead of looking the views up
        // again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_alarm_sound_adapter, null);
            holder = new ViewHolder();
            holder.soundName = (TextView) convertView.findViewById(R.id.sound_name_text);
            holder.checkFlag = (ImageView) convertView.findViewById(R.id.sound_check_image);
            holder.topLine = convertView.findViewById(R.id.top_line);
            holder.mItemLayout = (RelativeLayout) convertView.findViewById(R.id.alarm_item_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.soundName.setText(mSoundList.get(position));
        holder.checkFlag.setVisibility(position == mCheckedItem ? View.VISIBLE : View.INVISIBLE);
        holder.topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind so a recycled row reports its current position, not
        // the one it was first built for.
        holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                mListener.onSwitchSound(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public RelativeLayout mItemLayout;
        public TextView soundName;
        public ImageView checkFlag;
        public View topLine;
    }

    public interface OnSwitchAlarmListener {
        void onSwitchSound(int position);
    }
}
