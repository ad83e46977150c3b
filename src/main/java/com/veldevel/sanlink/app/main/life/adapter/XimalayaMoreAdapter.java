/*
 * Fills an album list from maps keyed by albumTitle, albumInfo, albumCount, albumTime and
 * albumImg. A holder is kept in each row's tag, so recycled rows skip the view lookups. The image
 * is loaded with Glide from the albumImg URL, and the launcher icon shows while it loads.
 */
package com.veldevel.sanlink.app.main.life.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.manager.GlideApp;

import java.util.HashMap;
import java.util.List;

public class XimalayaMoreAdapter extends LifeBaseAdapter {

    List<HashMap<String, Object>> data;
    Context context;


    public XimalayaMoreAdapter(List<HashMap<String, Object>> data, Context context) {
        super();
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        if (convertView == null) {
            holder = new MyHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.albums_list_item, null);
            holder.albumImg = $(convertView, R.id.iv_albumImg);
            holder.albumTitle = $(convertView, R.id.tv_album_title);
            holder.albumInfo = $(convertView, R.id.tv_album_info);
            holder.albumCount = $(convertView, R.id.tv_album_count);
            holder.albumTime = $(convertView, R.id.tv_album_time);
            // The holder is stored once here and read back in the else branch for every reused
            // row.
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();

        }
        // Each value is cast to String, so the maps must hold strings, or null, under these keys.
        holder.albumTitle.setText((String) data.get(position).get("albumTitle"));
        holder.albumInfo.setText((String) data.get(position).get("albumInfo"));
        holder.albumCount.setText((String) data.get(position).get("albumCount"));
        holder.albumTime.setText((String) data.get(position).get("albumTime"));
        String img = (String) data.get(position).get("albumImg");
        // With no image URL, any pending load is cleared and the image view is emptied.
        if (!TextUtils.isEmpty(img)) {
            GlideApp.with(context).load(img).placeholder(R.mipmap.ic_launcher).into(holder.albumImg);

        } else {
            GlideApp.with(context).clear(holder.albumImg);
            holder.albumImg.setImageDrawable(null);
        }
        return convertView;
    }
}
