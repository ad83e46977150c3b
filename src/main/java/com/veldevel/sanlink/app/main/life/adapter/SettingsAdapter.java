/*
 * Builds settings rows from SettingItem objects. Each item names its own layout, and the row fills
 * whichever of the logo, switch, name, text, title, description and arrow views that layout
 * contains. Items arrive through setData, either as a whole list or one at a time with duplicate
 * ids skipped. One click listener is shared by all logos and one checked-change listener by all
 * switches, so both must be set before rows are drawn to take effect.
 */
package com.veldevel.sanlink.app.main.life.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.util.SettingItem;
import com.veldevel.sanlink.app.main.life.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends LifeBaseAdapter {
    private List<SettingItem> list = new ArrayList<>();
    private Context context;
    private View.OnClickListener listener;
    private CompoundButton.OnCheckedChangeListener checkListner;


    public SettingsAdapter(Context context) {
        this.context = context;
    }

    public CompoundButton.OnCheckedChangeListener getCheckListner() {
        return checkListner;
    }

    public void setCheckListner(CompoundButton.OnCheckedChangeListener checkListner) {
        this.checkListner = checkListner;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later single-item adds and onClear change
     * that same list. The list must not be null, since getCount reads its size.
     */
    public void setData(List<SettingItem> list) {
        this.list = list;
    }

    /**
     * Appends the item only if no existing item has the same id, found by a linear scan; adding id
     * 5 twice leaves one entry.
     */
    public void setData(SettingItem item) {
        boolean canAdd = true;
        for (SettingItem existing : this.list) {
            if (existing.getId() == item.getId()) {
                canAdd = false;
                break;
            }
        }
        if (canAdd) {
            this.list.add(item);
        }
    }

    public void onClear() {
        list.clear();
    }

    public List<SettingItem> getDataList() {
        return this.list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SettingItem getItem(int position) {
        return list.get(position);
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows whose item reports isEmpty are neither clickable nor selectable; every other row is.
     */
    @Override
    public boolean isEnabled(int position) {
        SettingItem item = getItem(position);
        return item == null || !item.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingItem item = getItem(position);
        SwitchButton switchButton;
        TextView textView;
        if (item != null) {
            // A fresh view is inflated from the item's own layout on every call, so convertView is
            // replaced rather than reused and rows with different layouts never share a view.
            convertView = LayoutInflater.from(context).inflate(item.getLayoutId(), null);
            // A lookup can return null because layouts differ, so each part is filled only when
            // the layout has it.
            ImageView logoImg = $(convertView, R.id.item_logo);
            if (logoImg != null) {
                // An image id of -1 means no logo: the view is hidden and no resource is loaded.
                if (item.getImageId() != -1) {
                    logoImg.setImageResource(item.getImageId());
                }
                logoImg.setVisibility(item.getImageId() != -1 ? View.VISIBLE : View.GONE);
                if (listener != null) {
                    logoImg.setOnClickListener(listener);
                }
            }
            switchButton = $(convertView, R.id.switchButton);
            if (switchButton != null) {
                switchButton.setCompoundDrawablePadding(5);
                switchButton.setEnabled(item.isCanChecked());
                // The checked state is set before the listener is attached, so binding does not
                // report a change through checkListner. The key in the tag lets the shared
                // listener tell which setting was toggled.
                switchButton.setChecked(item.isChecked());
                switchButton.setOnCheckedChangeListener(checkListner);
                switchButton.setTag(item.getKey());
            }

            textView = $(convertView, R.id.item_name);
            if (textView != null) {
                String title = item.getTitle();
                // With numbering on, the position plus one is prefixed with a separator; position
                // 2 gives "3", then the separator, then the title.
                textView.setText(item.isNeedIndexNumber() ? (position + 1) + "\u3001" + item.getTitle()
                        :
                        title);
                ColorStateList colorStateList = item.getColorStateList();
                if (colorStateList != null) {
                    textView.setTextColor(colorStateList);
                } else {
                    textView.setTextColor(item.getColor());
                }
            }
            textView = $(convertView, R.id.item_text);
            if (textView != null) {
                textView.setText(item.getText());
            }

            textView = $(convertView, R.id.item_title);
            if (textView != null) {
                textView.setText(item.getTitle());
                ColorStateList colorStateList = item.getColorStateList();
                if (colorStateList != null) {
                    textView.setTextColor(colorStateList);
                } else {
                    textView.setTextColor(item.getColor());
                }
            }
            textView = $(convertView, R.id.item_des);
            if (textView != null) {
                textView.setText(item.getDes());
                textView.setVisibility(TextUtils.isEmpty(item.getDes()) ? View.GONE : View.VISIBLE);
            }

            ImageView arrowImg = $(convertView, R.id.arrowImg);
            if (arrowImg != null) {
                // Arrow id -1 clears the image, 0 selects the default right arrow, and any other
                // value is used as the resource.
                if (item.getImageArrowId() != -1) {
                    int id = item.getImageArrowId() == 0 ? R.mipmap.right_arrow : item
                            .getImageArrowId();
                    arrowImg.setImageResource(id);
                } else {
                    arrowImg.setImageDrawable(null);
                }
            }
            // Tagging the row with its item and id lets click handlers recover the setting from
            // the view alone.
            convertView.setId(item.getId());
            convertView.setTag(item);
        }
        return convertView;
    }
}
