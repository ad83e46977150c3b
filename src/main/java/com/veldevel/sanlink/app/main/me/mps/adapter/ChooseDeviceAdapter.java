/*
 * Backs a device list where each row shows an icon chosen by device type, the device name and a
 * checkbox. getView tags each checkbox with its row position, and onClick reads that tag back,
 * flips the checked flag of that Device and then notifies the CallBack. The selection is therefore
 * stored in the Device objects themselves. getCheckedCount counts the selected entries in whatever
 * list it is given.
 */
package com.veldevel.sanlink.app.main.me.mps.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.me.mps.entity.Device;
import com.veldevel.sanlink.app.main.me.mps.util.MPSUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseDeviceAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Called after every toggle with the clicked checkbox view. The value comes from the
     * constructor and is used without a check, so it must be non-null before any click.
     */
    private CallBack callBack;
    private List<Device> devices = new ArrayList<Device>();
    private Context context;

    public ChooseDeviceAdapter(Context context, CallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position set in getView on this recycled checkbox, so it matches the
        // row that is bound now.
        int index = (int) v.getTag();
        if (devices != null && devices.size() > 0) {
            Device device = getItem(index);
            device.setChecked(!device.isChecked());
            // Removing and reinserting the same object at the same index leaves order and size
            // unchanged. The toggle is already applied to the shared Device.
            devices.remove(index);
            devices.add(index, device);
            callBack.onCheckBoxClick(v);
        }
    }


    public interface CallBack {
        void onCheckBoxClick(View v);
    }


    /**
     * 获取选中的个数
     *
     * @param datas
     * @return
     */
    public int getCheckedCount(List<Device> datas) {
        // Example: three devices with flags true, false and true give 2. An empty list gives 0.
        int count = 0;
        for (Device device : datas) {
            if (device.isChecked()) {
                count++;
            }
        }
        return count;
    }

    public void setDevices(List<Device> devices) {
        // The list is kept by reference, not copied. This method does not call
        // notifyDataSetChanged.
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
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
        ViewHolder viewHolder = null;
        if (rowView == null) {
            viewHolder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(
                    R.layout.mps_choose_device_list_item, null);
            viewHolder.logo = (ImageView) rowView.findViewById(R.id.item_logo);
            viewHolder.title = (TextView) rowView.findViewById(R.id.item_title);
            viewHolder.check = (CheckBox) rowView.findViewById(R.id.friendCheck);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        Device device = getItem(position);
        if (device != null) {
            String deviceName = device.getName();
            // The listener, check state and tag are set again on every bind because the holder and
            // its checkbox are reused across positions.
            viewHolder.check.setOnClickListener(this);
            viewHolder.title.setText(deviceName);
            String devType = device.getDevType();
            int res = MPSUtils.getRobotIcon(devType);
            viewHolder.logo.setImageResource(res);
            Log.i("666", "getView: type:"+devType);
        }
        rowView.setId(R.id.mps_robot_list);

        //用来设置是否选中
        if (device != null)
            viewHolder.check.setChecked(device.isChecked());

        viewHolder.check.setTag(position);

        return rowView;
    }

    public final class ViewHolder {
        public ImageView logo;
        public TextView title;
        public CheckBox check;
    }
}
