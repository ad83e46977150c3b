/*
 * Renders push history records. Each row shows the record name, its push time formatted by
 * AndroidUtil.getNormalTime2, a coloured status text and an icon picked from the business type. A
 * ViewHolder is stored as the row's tag on first inflation and reused afterwards, so every bind
 * must reset all four views. Status and type are mapped through MPSConstant values, with fallbacks
 * for values that match no case.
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

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.me.mps.entity.BusinessPushRecord;
import com.veldevel.sanlink.app.main.me.mps.MPSConstant;

import java.util.ArrayList;
import java.util.List;

public class MPSRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * setList replaces this by reference and getList returns it as is, so callers share the same
     * list the adapter reads.
     */
    private List<BusinessPushRecord> list=new ArrayList<BusinessPushRecord>();

    public MPSRecordAdapter(Context context) {
        this.context = context;
    }

    public List<BusinessPushRecord> getList() {
        return list;
    }

    public void setList(List<BusinessPushRecord> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // setList must receive a non-null list, because size() is called on it directly.
        return list.size();
    }

    @Override
    public BusinessPushRecord getItem(int position) {
        return list.get(position);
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
            rowView = LayoutInflater.from(context).inflate(R.layout.mps_material_pushrecord_listview_item, null);
            viewHolder.mLogo=(ImageView) rowView.findViewById(R.id.iv_logo);
            viewHolder.mTitle=(TextView) rowView.findViewById(R.id.tv_title);
            viewHolder.mTime=(TextView) rowView.findViewById(R.id.tv_time);
            viewHolder.mStatus=(TextView) rowView.findViewById(R.id.tv_push_status);

            rowView.setTag(viewHolder);
        } else {
            // For a recycled row, the holder from the first inflation is reused, so no
            // findViewById calls are needed here.
            viewHolder = (ViewHolder) rowView.getTag();
        }

        BusinessPushRecord material = getItem(position);
        String time= AndroidUtil.getNormalTime2(material.getPushTime());
        viewHolder.mTime.setText(time);
        viewHolder.mTitle.setText(material.getName());
        // logoRes starts as default_icon and keeps that value when the type matches none of the
        // type cases. This way a recycled row never keeps the icon of a previous record.
        int logoRes=R.mipmap.default_icon;
        viewHolder.mLogo.setImageResource(logoRes);
        int status=material.getStatus();
        // The literal 1 must differ from the three constants, since duplicate case labels would
        // not compile. It gets the same text and colour as success. Every other unlisted status is
        // shown with mps_push_result_2 in Crimson.
        switch (status){
            case MPSConstant.PUSH_STATUS_SUCCESS:
                viewHolder.mStatus.setText(context.getString(R.string.mps_push_result_3));
                viewHolder.mStatus.setTextColor(ContextCompat.getColor(context, R.color.main_text_hint_color));
                break;
            case MPSConstant.PUSH_STATUS_FAILED:
                viewHolder.mStatus.setText(context.getString(R.string.mps_push_result_2));
                viewHolder.mStatus.setTextColor(ContextCompat.getColor(context, R.color.Crimson));
                break;
            case MPSConstant.PUSH_STATUS_PUSHING:
                viewHolder.mStatus.setText(context.getString(R.string.mps_push_result_1));
                viewHolder.mStatus.setTextColor(ContextCompat.getColor(context, R.color.activity_actionbar_color));
                break;
            case 1:
                viewHolder.mStatus.setText(context.getString(R.string.mps_push_result_3));
                viewHolder.mStatus.setTextColor(ContextCompat.getColor(context, R.color.main_text_hint_color));
                break;
            default:
                viewHolder.mStatus.setText(context.getString(R.string.mps_push_result_2));
                viewHolder.mStatus.setTextColor(ContextCompat.getColor(context, R.color.Crimson));
                break;
        }

        // The type only chooses the icon. An unknown type leaves default_icon in place.
        int type=material.getType();
        switch (type){
            case MPSConstant.BUSINESS_TYPE_HORN:
                logoRes=R.mipmap.mps_push_type_horn;
                break;
            case MPSConstant.BUSINESS_TYPE_MUSIC:
                logoRes=R.mipmap.mps_push_type_music;
                break;
            case MPSConstant.BUSINESS_TYPE_VIDEO:
                logoRes=R.mipmap.mps_push_type_video;
                break;
            case MPSConstant.BUSINESS_TYPE_DANCE:
                logoRes=R.mipmap.mps_push_type_dance;
                break;
            case MPSConstant.BUSINESS_TYPE_PICTURE:
                logoRes=R.mipmap.mps_push_type_picture;
                break;
        }
        viewHolder.mLogo.setImageResource(logoRes);
        return rowView;
    }

    /**
     * Holds the four row views. One is created per inflated row and kept in that row's tag.
     */
    class ViewHolder{
        ImageView mLogo;
        TextView mTitle;
        TextView mTime;
        TextView mStatus;

    }
}
