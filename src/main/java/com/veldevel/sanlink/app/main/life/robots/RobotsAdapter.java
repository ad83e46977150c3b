/*
 * Binds RobotItemInfo entries into item_robot rows that show each robot's name and type icon,
 * reusing rows through a ViewHolder kept in the default tag. The row chosen with setPosition is
 * hidden by marking it GONE, while the others stay visible. Each bound row also carries its
 * RobotItemInfo under a keyed tag for click handling.
 */
package com.veldevel.sanlink.app.main.life.robots;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.ArrayList;
import java.util.List;

public class RobotsAdapter extends BaseAdapter {
    private Context mContext;
    private List<RobotItemInfo> mDataList = new ArrayList<>();

    private View.OnClickListener OnClickListener;
    /**
     * Position of the row to hide; -1 hides none.
     */
    private int currentPosition = -1;

    public RobotsAdapter(Context context) {
        mContext = context;
        int itemWidth = ScreenUtil.getScreenWidth(mContext) / 4;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public RobotItemInfo getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }


    public List<RobotItemInfo> getDataList() {
        return mDataList;
    }


    public void setOnClickListener(View.OnClickListener listener) {
        this.OnClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the caller's list by reference, redraws and logs the update.
     */
    public void setData(List<RobotItemInfo> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
        Log.i(getClass().getCanonicalName(), "update robot adapter");

    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_robot, viewGroup, false);
            holder = new ViewHolder(convertView, i);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RobotItemInfo info = getItem(i);
        convertView.setTag(R.string.app_name, info);
        DBCompanyRobot sb = info.getRobot();
        // With no DBCompanyRobot the name and icon are left untouched, so a recycled row keeps the
        // previous robot's values.
        if (sb != null) {
            holder.handName.setText(sb.getName());
            holder.logoIv.setImageResource(MatchUtil.getVeldevelIcon(sb.getType()));
        }
        // Visibility is set in both cases because rows are recycled; with currentPosition 2, row 2
        // becomes GONE and every other row VISIBLE.
        convertView.setVisibility(i == currentPosition ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * Does not redraw; the change shows at the next getView, e.g. after setData or
     * notifyDataSetChanged.
     */
    public void setPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    class ViewHolder {
        public TextView handName;
        public ImageView logoIv;

        public ViewHolder(View view, int position) {
            handName = (TextView) view.findViewById(R.id.robot_name_tv);
            logoIv = (ImageView) view.findViewById(R.id.photo_id);
            Log.i("Adapter", "position:" + position + " ");
        }
    }
}
