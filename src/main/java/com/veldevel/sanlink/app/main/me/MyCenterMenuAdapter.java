/*
 * Feeds the personal-center ListView from a MenuItem list that the caller owns and changes in
 * place, so the caller must call notifyDataSetChanged after each change. Items whose menuNameId
 * equals R.id.empty render as blank separator rows. All other items show an icon and a label, plus
 * a red dot to the label's right when isReminder is set. Row views are recycled per view type, and
 * each keeps a ViewHolder in its tag.
 */
package com.veldevel.sanlink.app.main.me;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.MenuItem;

import java.util.ArrayList;

public class MyCenterMenuAdapter extends BaseAdapter {
    private ArrayList<MenuItem> mMenuName;
    private Context mContext;

    public MyCenterMenuAdapter(ArrayList<MenuItem> names, Context context) {
        this.mMenuName = names;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mMenuName == null ? 0 : mMenuName.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return mMenuName == null ? null : mMenuName.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep separator rows and menu rows in separate recycling pools. A
        // convertView handed to getView therefore always comes from the layout that the item
        // needs.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Reached only while getCount is positive, so getItem's null case cannot occur here.
        return getItem(position).menuNameId == R.id.empty ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        MenuItem item = getItem(position);
        if (convertView == null) {
            // Inflated with a null parent, so the ListView supplies the row's layout params.
            convertView = LayoutInflater.from(mContext).inflate(item.menuNameId == R.id.empty ? R.layout.setting_empty_item
                    : R.layout.item_mycenter_menu, null);
            holder = new ViewHolder();
            holder.logoImage = (ImageView) convertView.findViewById(R.id.menu_image);
            holder.menuText = (TextView) convertView.findViewById(R.id.menu_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (item.menuNameId != R.id.empty) {
            holder.logoImage.setImageResource(mMenuName.get(position).menuLogo);
            holder.menuText.setText(mMenuName.get(position).menuNameId);
            Drawable right= mContext.getResources().getDrawable(R.mipmap.circle_point_red);
            // setCompoundDrawables draws nothing without bounds, so the dot is first given its
            // intrinsic size.
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
            // Passing null when isReminder is false clears any dot left over on a recycled row.
            holder.menuText.setCompoundDrawables(null, null,item.isReminder?right:null, null);
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView logoImage;
        public TextView menuText;
    }
}
