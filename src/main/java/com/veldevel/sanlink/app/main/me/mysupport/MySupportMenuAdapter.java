/*
 * Adapts a list of MySupportMenuItem for a ListView-style BaseAdapter. Each row shows the item's
 * menuName, and one adapter-wide flag decides whether the arrow shows on every row. The
 * constructor keeps the given list reference.
 */
package com.veldevel.sanlink.app.main.me.mysupport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.MySupportMenuItem;

import java.util.ArrayList;

/**
 * The rows of the help pages: each item's name, with an arrow when the row opens another page.
 */
public class MySupportMenuAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<MySupportMenuItem> mMenuList;
    private boolean mShowArrow;

    public MySupportMenuAdapter(Context context, ArrayList<MySupportMenuItem> menuList) {
        this.mContext = context;
        this.mMenuList = menuList;
    }

    /**
     * Applies to every row, but only when rows are bound again, so call notifyDataSetChanged after
     * changing it on a list that is already shown.
     */
    public void setShowArrow(boolean showArrow) {
        mShowArrow = showArrow;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem has no such guard, so it is valid only for
        // positions below getCount.
        return mMenuList == null ? 0 : mMenuList.size();
    }

    @Override
    public MySupportMenuItem getItem(int position) {
        return mMenuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates only otherwise. Every bind then
        // sets both the text and the arrow visibility, so no value from an earlier row survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_support_menu, parent, false);
        }
        TextView menuText = (TextView) convertView.findViewById(R.id.menu_text);
        ImageView arrow = (ImageView) convertView.findViewById(R.id.menu_arrow);
        menuText.setText(getItem(position).menuName);
        // GONE removes the arrow's space as well as hiding it.
        arrow.setVisibility(mShowArrow ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
