/*
 * Adapts a list of string maps to ListView rows in one of two modes fixed at construction.
 * dataType 1 uses the attendance row layout with name, status and time, and any other value uses
 * the visitor row layout, where type 2 also fills a person field. setStatus turns the status codes
 * in the maps into display text according to the same mode.
 */
package com.veldevel.sanlink.app.main.life.servicereport.attendance;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldevel.sanlink.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyAdapter extends BaseAdapter {

    private List<Map<String, String>> mList = new ArrayList<>();
    private Context mContext;
    private int dataType;

    public MyAdapter(Context context, int dataType) {
        this.mContext = context;
        this.dataType = dataType;
    }

    /**
     * Keeps the caller's list object itself and redraws; passing null shows no rows because
     * getCount treats null as empty.
     */
    public void setData(List<Map<String, String>> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are reused through convertView; since dataType never changes, a recycled view
        // always has the layout this adapter inflates.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(dataType == 1 ? R.layout
                    .attendance_list_item : R.layout.visitors_list_item,
                    null);
        }
        TextView name = convertView.findViewById(R.id.item_name);
        TextView status = convertView.findViewById(R.id.item_status);
        TextView time = convertView.findViewById(R.id.item_time);

        switch (dataType){
            case 1:
                Map<String, String> map = mList.get(position);
                name.setText(map.get("name"));
                status.setText(setStatus(map.get("status")));
                // The time is replaced by "/" when the shown status is one of the missing-punch
                // texts, e.g. status "3" becomes not_punch_in and its time shows "/".
                String statusStr = status.getText().toString().trim();
                if (mContext.getString(R.string.not_punch_in).equals(statusStr) || mContext
                        .getString(R.string.not_punch_out).equals(statusStr)) {
                    time.setText("/");
                } else {
                    time.setText(map.get("time"));
                }
                break;
            case 2:
                TextView person = convertView.findViewById(R.id.item_person);
                Map<String, String> elseMap = mList.get(position);
                name.setText(elseMap.get("name"));
                person.setText(elseMap.get("employee_name"));
                status.setText(setStatus(elseMap.get("status")));
                time.setText(elseMap.get("time"));
                break;
        }

        return convertView;
    }

    /**
     * A null or empty status gives the data_error text, and a non-numeric value makes
     * Integer.parseInt throw. A number with no matching case, such as 5 in attendance mode, yields
     * an empty string.
     */
    private String setStatus(String status) {
        String result = "";
        if (TextUtils.isEmpty(status)) {
            return mContext.getString(R.string.data_error);
        }
        int statusType = Integer.parseInt(status);
        if(dataType == 1) {
            switch (statusType) {
                case 1://  迟到
                    result = mContext.getString(R.string.late_punch_in);
                    break;
                case 2://  早退
                    result = mContext.getString(R.string.early_punch_out);
                    break;
                case 3://  未打卡
                    result = mContext.getString(R.string.not_punch_in);
                    break;
                case 4://  未打卡
                    result = mContext.getString(R.string.not_punch_out);
                    break;
            }
        }else{
            switch (statusType) {
                case 1:
                    result = mContext.getString(R.string.yes);
                    break;
                // In visitor mode both 0 and 2 show the no text, while 1 shows the yes text.
                case 0:
                case 2:
                    result = mContext.getString(R.string.no);
                    break;
            }
        }
        return result;
    }
}
