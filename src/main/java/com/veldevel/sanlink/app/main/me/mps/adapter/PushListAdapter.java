/*
 * Lists Business items with a type icon, name, time and a checkbox, keeping each selection in the
 * item's own checked flag. getView tags each checkbox with its position, and onClick uses that tag
 * to toggle the item and then notifies the Callback. getCheckedCount tallies the selected items in
 * a given list. The constructor does not set the Callback, so setCallback must run before any
 * checkbox can be clicked.
 */
package com.veldevel.sanlink.app.main.me.mps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.me.mps.entity.Business;
import com.veldevel.sanlink.app.main.me.mps.MPSConstant;

import java.util.ArrayList;
import java.util.List;

public class PushListAdapter extends BaseAdapter implements View.OnClickListener {
    private Callback mCallback;
    private Context mContext;
    /**
     * The list is shared by reference through getList and setList, so the adapter reads whatever
     * the caller later changes in it.
     */
    private List<Business> list = new ArrayList<>();

    public PushListAdapter( Context mContext) {
        this.mContext = mContext;
    }

    public Callback getCallback() {
        return mCallback;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public List<Business> getList() {
        return list;
    }

    public void setList(List<Business> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Business getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View rowView = convertView;
        if (rowView == null) {
            viewHolder = new ViewHolder();

            rowView = LayoutInflater.from(mContext).inflate(R.layout.mps_push_list_item, null);
            viewHolder.mLogo = (ImageView) rowView.findViewById(R.id.iv_logo);
            viewHolder.mTitle = (TextView) rowView.findViewById(R.id.tv_title);
            viewHolder.mTime = (TextView) rowView.findViewById(R.id.tv_time);
            viewHolder.mCheckBox = (CheckBox) rowView.findViewById(R.id.ck_box);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        Business material = getItem(position);

        viewHolder.mTime.setText(material.getTime());
        viewHolder.mTitle.setText(material.getName());
        viewHolder.mCheckBox.setChecked(material.isChecked());
        // default_icon covers types that match none of the cases. Reassigning it on each bind
        // stops a recycled row from keeping its last icon.
        int res=R.mipmap.default_icon;
        int type=material.getType();
        switch (type){
            case MPSConstant.BUSINESS_TYPE_HORN:
                res=R.mipmap.mps_push_type_horn;
                break;
            case MPSConstant.BUSINESS_TYPE_MUSIC:
                res=R.mipmap.mps_push_type_music;
                break;
            case MPSConstant.BUSINESS_TYPE_VIDEO:
                res=R.mipmap.mps_push_type_video;
                break;
            case MPSConstant.BUSINESS_TYPE_DANCE:
                res=R.mipmap.mps_push_type_dance;
                break;
            case MPSConstant.BUSINESS_TYPE_PICTURE:
                res=R.mipmap.mps_push_type_picture;
                break;
        }
        viewHolder.mLogo.setImageResource(res);
        // The listener and tag are refreshed on every bind because the CheckBox is reused across
        // positions. The tag tells onClick which item this row shows now.
        viewHolder.mCheckBox.setOnClickListener(this);
        viewHolder.mCheckBox.setTag(position);
        return rowView;
    }

    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        // An empty list means no toggle and no callback.
        if (list != null && list.size() > 0) {
            Business material = getItem(index);
            material.setChecked(!material.isChecked());
            // Removing and re-adding at the same index keeps order and size. The toggle has
            // already changed the shared object.
            list.remove(index);
            list.add(index, material);
            // This throws NullPointerException if setCallback was never called.
            mCallback.onClickCheckBox(v);
        }
    }

    class ViewHolder {
        ImageView mLogo;
        TextView mTitle;
        TextView mTime;
        CheckBox mCheckBox;
    }

    /**
     * 获取选中的个数
     *
     * @param datas
     * @return
     */
    public int getCheckedCount(List<Business> datas) {
        // Counts over the list passed in, not the adapter's own list. Example: items checked true,
        // true and false give 2.
        int count = 0;
        for (Business device : datas) {
            if (device.isChecked()) {
                count++;
            }
        }
        return count;
    }

    public interface Callback {
        void onClickCheckBox(View v);
    }
}
