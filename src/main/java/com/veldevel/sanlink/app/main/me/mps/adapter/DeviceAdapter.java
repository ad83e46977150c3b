/*
 * Shows a numbered robot list. Each row gets its 1-based index, the device name, an icon chosen by
 * device type and a coloured status text. The status text comes from the push status when that
 * value is positive, and from the online value otherwise. Child views are looked up through the
 * util ViewHolder.get helper on every bind, rather than through a holder created in this class.
 */
package com.veldevel.sanlink.app.main.me.mps.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.me.mps.entity.Device;
import com.veldevel.sanlink.app.main.me.mps.util.MPSUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 机器人列表的适配器
 */
public class DeviceAdapter extends BaseAdapter {
    private Context context;
    private List<Device> devices = new ArrayList<Device>();

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    @Override
    public int getCount() {
        // A null list set through setDevices counts as zero rows, so the list shows nothing
        // instead of failing.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Device getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.mps_device_list_item, null);
        }
        ImageView logo=com.veldevel.sanlink.app.main.me.mps.util.ViewHolder.get(rowView, R.id.item_logo);
        TextView title=com.veldevel.sanlink.app.main.me.mps.util.ViewHolder.get(rowView, R.id.item_title);
        TextView status=com.veldevel.sanlink.app.main.me.mps.util.ViewHolder.get(rowView, R.id.item_status);
        TextView index=com.veldevel.sanlink.app.main.me.mps.util.ViewHolder.get(rowView, R.id.item_index);
        // position+1+"" runs int addition first and string concatenation second, so position 0
        // shows "1".
        index.setText(position+1+"");

        Device device = getItem(position);
        if (device != null) {
            String deviceName = device.getName();
            title.setText(deviceName);
            int online = device.getOnline();
            int pushStatus = device.getPushStatus();
            // Example: pushStatus 302 gives mps_push_result_33 in Crimson. A value of 0 or below
            // goes to the online branch instead.
            if (pushStatus>0){
                // This text is the fallback for codes not listed below, and the default case pairs
                // it with Crimson. Example: 500 shows mps_push_result_44 in Crimson.
                int strRes= R.string.mps_push_result_44;
                switch (pushStatus){
                    case 200:
                        status.setTextColor(ContextCompat.getColor(context, R.color.main_text_hint_color));
                        strRes=R.string.mps_push_result_11;
                        break;
                    case 201:
                        status.setTextColor(ContextCompat.getColor(context, R.color.activity_actionbar_color));
                        strRes=R.string.mps_push_result_22;
                        break;
                    // 301 and 303 share one branch, which shows the same text and colour as 201.
                    case 301:
                    case 303:
                        status.setTextColor(ContextCompat.getColor(context, R.color.activity_actionbar_color));
                        strRes=R.string.mps_push_result_22;
                        break;
                    case 302:
                        status.setTextColor(ContextCompat.getColor(context, R.color.Crimson));
                        strRes=R.string.mps_push_result_33;
                        break;
                    case 400:
                        status.setTextColor(ContextCompat.getColor(context, R.color.Crimson));
                        strRes=R.string.mps_push_result_44;
                        break;
                    default:
                        status.setTextColor(ContextCompat.getColor(context, R.color.Crimson));
                        break;
                }
                String result=context.getString(strRes);
                status.setText(result);
            }else {
                // Only an online value of 3 picks the online string and the action bar colour. Any
                // other value, such as 0 or 1, shows offline in the hint colour.
                String result=online==3? context.getString(R.string.online):context.getString(R.string.offline);
                status.setText(result);
                status.setTextColor(online==3? ContextCompat.getColor(context, R.color.activity_actionbar_color):ContextCompat.getColor(context, R.color.main_text_hint_color));
            }
            String devType = device.getDevType();
            int res = MPSUtils.getRobotIcon(devType);
            logo.setImageResource(res);
        }
        // Every row gets this same id, whatever its position.
        rowView.setId(R.id.mps_robot_list);
        return rowView;
    }
}
