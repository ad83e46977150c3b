/*
 * Fills a grid of icon-and-label cells from maps whose image entry holds a drawable resource id
 * and whose text entry holds the label. The type given at construction sets one of two fixed ids
 * on every cell view, so a cell's id shows which kind of grid it belongs to. Cells are inflated
 * once and then reused through a MyHolder tag.
 */
package com.veldevel.sanlink.app.main.life.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;

import java.util.List;
import java.util.Map;

public class LifeGridViewAdapter extends LifeBaseAdapter {
    /**
     * Values for type; any other value leaves the cell's id as inflated.
     */
    public static final int BASIC_APP_ADAPTER=1;
    public static final int SMART_LIFE_APP_ADAPTER=2;
    List<Map<String,Object>> data;
    Activity mActivity;
    AdapterView.OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        mOnItemClickListener=onItemClickListener;
    }
    public void setData(List<Map<String,Object>> data){
        this.data = data;
    }

    int type;
    public LifeGridViewAdapter(Activity activity,int type){
        this.mActivity = activity;
        this.type=type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid can be attached before setData is called.
        return data==null?0:data.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        if(convertView==null){
            holder = new MyHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.basic_app_gridview_item,null);
            holder.Logo = (ImageView)$(convertView,R.id.image);
            holder.Title = (TextView)$(convertView,R.id.text);
            convertView.setTag(holder);
        }else{
            holder = (MyHolder)convertView.getTag();
        }
        // The casts need the image entry to be an Integer and the text entry to be a String; a map
        // holding other types throws ClassCastException here.
        holder.Logo.setImageResource((Integer) data.get(position).get("image"));
        holder.Title.setText((String)data.get(position).get("text"));
        switch (type){
            case BASIC_APP_ADAPTER:
                convertView.setId(R.id.basic_app_adapter);
                break;
            case SMART_LIFE_APP_ADAPTER:
                convertView.setId(R.id.smart_life_app_adapter);
                break;
        }
        return convertView;
    }

}
