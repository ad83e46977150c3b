/*
 * Supplies icon-and-title rows for a list of FunctionItemInfo, inflating item_mycenter_menu and
 * reusing each row through a ViewHolder kept in the view's default tag. Each bound row also
 * carries its FunctionItemInfo under a keyed tag, so click code can recover the item from the
 * view.
 */
package com.veldevel.sanlink.app.main.life.robots;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;

import java.util.ArrayList;
import java.util.List;

public class FunctionAdapter extends BaseAdapter {
    private Context mContext;
    private List<FunctionItemInfo> mDataList = new ArrayList<>();

    private View.OnClickListener OnClickListener;

    public FunctionAdapter(Context context) {
        mContext = context;
        int itemWidth = ScreenUtil.getScreenWidth(mContext) / 4;
    }

    @Override
    public int getCount() {
        // setData may store null, in which case the adapter reports zero rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public FunctionItemInfo getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }


    /**
     * Returns the live list, not a copy; changes made through it show only after
     * notifyDataSetChanged.
     */
    public List<FunctionItemInfo> getDataList() {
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
     * Keeps the caller's list by reference and redraws immediately.
     */
    public void setData(List<FunctionItemInfo> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mycenter_menu, viewGroup, false);
            holder = new ViewHolder(convertView, i);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FunctionItemInfo info = getItem(i);
        holder.logoImage.setImageResource(info.getResId());
        holder.menuText.setText(info.getTitle());
        // setTag with a key requires a resource id, so R.string.app_name serves as the key, while
        // the default tag still holds the ViewHolder.
        convertView.setTag(R.string.app_name, info);
        return convertView;
    }

    class ViewHolder {
        public ImageView logoImage;
        public TextView menuText;

        public ViewHolder(View view, int position) {
            logoImage = (ImageView) view.findViewById(R.id.menu_image);
            menuText = (TextView) view.findViewById(R.id.menu_text);
        }
    }
}
