/*
 * Lists speech reminder texts, each with a delete icon. setData replaces the backing list and
 * refreshes the view. getView binds each row's text, tags the delete icon with its SpeechTextItem
 * and attaches the one listener given to setOnClickListener, so a shared listener can read which
 * item was tapped from the view's tag.
 */
package com.veldevel.sanlink.app.main.life.inventory.data.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;

import java.util.ArrayList;
import java.util.List;

public class SpeechTextAdapter extends BaseAdapter {

    private Context mContext;
    private List<SpeechTextItem> mDataList = new ArrayList<>();

    public SpeechTextAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0:mDataList.size();
    }

    @Override
    public SpeechTextItem getItem(int pos) {
        return mDataList == null?null:mDataList.get(pos);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    public List<SpeechTextItem> getDataList() {
        return mDataList;
    }

    private View.OnClickListener OnClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.OnClickListener = onClickListener;
    }

    /**
     * The given list is stored by reference. A null list is accepted, and getCount then returns 0.
     */
    public void setData(List<SpeechTextItem> itemList) {
        mDataList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_guide, parent, false);
            holder = new ViewHolder(convertView,position);
            // The holder uses the view's default tag, so the row's item is stored under the
            // R.string.app_name key to avoid replacing it.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SpeechTextItem item = getItem(position);
        holder.textView.setText(item.getSpeechText());
        holder.logoIv.setTag(item);
        // The tag and listener are reapplied on every bind because a recycled row may now show a
        // different item.
        holder.logoIv.setOnClickListener(OnClickListener);
        convertView.setTag(R.string.app_name,item);
        return convertView;
    }

    class ViewHolder {
        public TextView textView;
        public ImageView logoIv;

        public ViewHolder(View view, int position) {
            textView = (TextView) view.findViewById(R.id.inventory_title);
            logoIv = (ImageView) view.findViewById(R.id.deleteImg);
            Log.i("Adapter", "position:"+position + " ");
        }
    }

}
