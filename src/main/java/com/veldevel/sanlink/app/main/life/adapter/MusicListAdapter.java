/*
 * Lists SettingItem rows, where each item picks its own layout, title, text, colors and view id.
 * Items are added one at a time through setData, which drops an item whose id is already present,
 * or replaced all at once with setList, and onClear empties the list. getView builds a fresh view
 * for every row from the item's layout and fills the name and text views when that layout has
 * them. Items that report themselves empty are disabled, so the list does not treat them as
 * clickable.
 */
package com.veldevel.sanlink.app.main.life.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.util.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends LifeBaseAdapter {
    private List<SettingItem> list = new ArrayList<>();
    private Context mContext;
    private CompoundButton.OnCheckedChangeListener changeListener;

    public CompoundButton.OnCheckedChangeListener getChangeListener() {
        return changeListener;
    }

    public void setChangeListener(CompoundButton.OnCheckedChangeListener changeListener) {
        this.changeListener = changeListener;
    }
    public MusicListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    private View.OnClickListener listener ;

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public List<SettingItem> getList() {
        return list;
    }

    public void setList(List<SettingItem> list) {
        this.list = list;
    }

    /**
     * add an item. if an item with the same id is already added then return without work.
     * @param item: the item.
     * @see SettingItem
     */
    public void setData(SettingItem item) {
        // Scans the whole list before adding: with items of id 3 and 5 present, a new item of id 5
        // is ignored, while one of id 7 is appended.
        boolean flag = true;
        for (SettingItem user : list) {
            if (user.getId() == item.getId()) {
                flag = false;
            }
        }
        if (flag) {
            list.add(item);
        }
    }

    /**
     * clear all data
     */
    public void onClear() {
        list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     *
     * @param position
     * @return the {@link SettingItem} at the given position
     */
    @Override
    public SettingItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingItem holder = getItem(position);
        if (holder != null) {
            // A new view is inflated each time instead of reusing convertView, since neighbouring
            // items may use different layouts.
            convertView = LayoutInflater.from(mContext).inflate(holder.getLayoutId(), null);
            int index = position + 1;
            TextView mName = (TextView) $(convertView, R.id.item_name);
            if (mName != null) {
                String name = holder.getTitle();
                // When numbering is on, the text is the one-based position, the 、 mark and the
                // title: position 0 with title Song shows 1、Song.
                String showText = holder.isNeedIndexNumber() ? index + "、" + holder.getTitle() : name;
                mName.setText(showText);
                // A ColorStateList takes precedence, and the plain color is used only when the
                // item has none.
                ColorStateList colorStateList = holder.getColorStateList();
                if(colorStateList != null){
                    mName.setTextColor(colorStateList);
                }else {
                    mName.setTextColor(holder.getColor());
                }
            }
            TextView mText = (TextView) $(convertView, R.id.item_text);
            if (mText != null) {
                mText.setText(holder.getText());
            }

            // The item's id becomes the view id and the item itself becomes the tag, so the view
            // can be mapped back to its item through getId or getTag.
            convertView.setId(holder.getId());
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        SettingItem item =  getItem(position);
        if(item!=null&&item.isEmpty()){
            return false;
        }else {
            return true;
        }
    }
}
