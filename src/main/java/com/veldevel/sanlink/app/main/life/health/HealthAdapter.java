/*
 * Shows health reminder records in a list: setData replaces the rows, and getView fills each row's
 * time, date, text, response, type label and colored point from one HealthInfo. Rows are display
 * only, since isEnabled reports every position as disabled.
 */
package com.veldevel.sanlink.app.main.life.health;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class HealthAdapter extends BaseAdapter {

    private Context mContext;
    private List<HealthInfo> healthInfoList = new ArrayList<>();
    /**
     * Point backgrounds are indexed by getType(), so type 0 gets the green point and type 3 the
     * pink one.
     */
    private int[] resIds = {R.mipmap.circle_point_green,R.mipmap.circle_point_blue,R.mipmap.circle_point,R.mipmap.circle_point_pink};

    public HealthAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return healthInfoList.size();

    }

    /**
     * Copies the caller's entries into the adapter's own list, so later changes to the caller's
     * list do not reach the rows.
     */
    public void setData(List<HealthInfo> list){
        healthInfoList.clear();
        healthInfoList.addAll(list);
    }

    @Override
    public HealthInfo getItem(int i) {
        return healthInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is; only a missing one is inflated.
        if(view==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_health_info,null);
        }

        HealthInfo info = getItem(i);
        TextView tvReminderType = (TextView) view.findViewById(R.id.tv_reminder_type);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        TextView tvResponse = (TextView) view.findViewById(R.id.tv_response);
        TextView tvText = (TextView) view.findViewById(R.id.tv_text);
        TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
        ImageView circlePoint = (ImageView) view.findViewById(R.id.circle_point);

        // Each view is checked for null so a row layout lacking one of them still binds the rest.
        if(tvText!=null){
            tvText.setText(info.getRemind_text());
        }
        if(tvResponse!=null){
            tvResponse.setText(info.getResponse());
        }
        if(tvTime!=null){
            long time = info.getTime();
            // timestamps not in milliseconds (13 digits) are treated as seconds
            if(String.valueOf(time).length()!=13){
                time = time*1000;
            }
            // The same instant gives the HH:mm time and, when the layout has it, the yyyy-MM-dd
            // date; a value of 86400 becomes 86,400,000 ms before formatting.
            tvTime.setText(TimeUtils.formatDate("HH:mm",time));
            if(tvDate!=null){
                tvDate.setText(TimeUtils.formatDate("yyyy-MM-dd",time));
            }
        }
        if(tvReminderType!=null){
            tvReminderType.setText(info.getTypeText());
        }
        if(circlePoint!=null){
            // getType() values outside 0 to 3 fall back to the plain circle point.
            int type = info.getType();
            circlePoint.setBackgroundResource(type >= 0 && type < resIds.length ? resIds[type] : R.mipmap.circle_point);
        }

        return view;
    }

    /**
     * Every row reports disabled, so the list does not treat rows as clickable or selectable; the
     * super result is discarded.
     */
    @Override
    public boolean isEnabled(int position) {
        super.isEnabled(position);
        return false;
    }
}
