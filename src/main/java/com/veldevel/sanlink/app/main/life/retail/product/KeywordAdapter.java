/*
 * Binds a list of KeywordItem entries to rows inflated from item_retail_text, each showing the
 * item's title. setData swaps in the caller's list and makes no notifyDataSetChanged call, so a
 * refresh has to come from outside. getView tags each row with its item and position so click
 * handlers can find them again.
 */
package com.veldevel.sanlink.app.main.life.retail.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KeywordAdapter extends BaseAdapter {

    private Context mContext;


    private List<KeywordItem> mDataList;

    private View.OnClickListener OnClickListener;

    private HashMap<Integer, String> hashMap;

    public KeywordAdapter(Context context) {
        mDataList = new ArrayList<>();
        mContext = context;
        hashMap = new HashMap<>();
        int itemViewHeight = ScreenUtil.getScreenWidth(mContext) / 4;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public KeywordItem getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<KeywordItem> getDataList() {
        return mDataList;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        OnClickListener = onClickListener;
    }

    public void setData(List<KeywordItem> dataList) {
        // A list of zero or one items clears the position-to-string map, while longer lists keep
        // its entries. The list is kept by reference, so later changes to it by the caller show up
        // here.
        if (dataList.size() <= 1) {
            hashMap.clear();
        }
        this.mDataList = dataList;
    }

    public String getItemString(int position) {
        // Gives null for any position that has no entry in the map.
        return hashMap.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A recycled row already carries its ViewHolder in the default tag, so the TextView lookup
        // is done only once per inflated view.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_retail_text, parent, false);
            holder = new ViewHolder(view, position);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        KeywordItem info = getItem(position);
        // Writes the row index back into the item, so an item's stored position is current only
        // once its row has been bound.
        info.setPosition(position);
        // The Integer position tag lets a listener on the title TextView recover the row index.
        holder.handName.setTag(Integer.valueOf(position));
        holder.handName.setText(info.getTitle());
        // A keyed tag is used so it doesn't replace the ViewHolder in the default tag, and
        // getTag(R.string.app_name) on the row returns this KeywordItem.
        view.setTag(R.string.app_name, info);
        return view;
    }

    /**
     * Returns true at the first item whose isAdd() is true, and false for an empty list or none
     * found. It checks whatever list it is given, not only the adapter's own data.
     */
    public boolean isAddItem(List<KeywordItem> list) {
        for (KeywordItem item : list) {
            if (item.isAdd()) {
                return true;
            }
        }
        return false;
    }

    class ViewHolder {

        public TextView handName;

        public ViewHolder(View view, final int position) {
            handName = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
