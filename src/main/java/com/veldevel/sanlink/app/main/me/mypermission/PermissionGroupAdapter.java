/*
 * Adapts a list of PermissionGroup entries for a ListView, drawing each row with an icon, a group
 * name in its own text color and an optional child count. The list is held by reference, so the
 * caller refills it and calls notifyDataSetChanged to update the rows.
 */
package com.veldevel.sanlink.app.main.me.mypermission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.PermissionGroup;

import java.util.ArrayList;

public class PermissionGroupAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PermissionGroup> mGroupList;
    /**
     * Screen width, read once at construction and applied to every row.
     */
    private int width;


    public PermissionGroupAdapter(Context context, ArrayList<PermissionGroup> groupList) {
        this.mContext = context;
        this.mGroupList = groupList;

        width = ScreenUtil.getScreenWidth(this.mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mGroupList == null ? 0 : mGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupList == null ? null : mGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int itemPosition = position;
        // Recycled rows reuse the holder stored in their tag instead of looking the views up
        // again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_permission_group_adapter, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_on);
            holder.childNum = (TextView) convertView.findViewById(R.id.child_num);
            holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(mGroupList.get(position).mIcon);
        // The count is joined to a string resource, so an mChildNum of 3 shows 3 followed by that
        // text.
        holder.childNum.setText(mGroupList.get(position).mChildNum + mContext.getString(R.string.count_permission));
        holder.groupName.setText(mGroupList.get(position).mGroupName);
        // mGroupNameTextColor is a color resource id, resolved here to a color value.
        holder.groupName.setTextColor(mContext.getResources().getColor(mGroupList.get(position).mGroupNameTextColor));
        // mChildNumVisable is passed as a View visibility value.
        holder.childNum.setVisibility(mGroupList.get(itemPosition).mChildNumVisable);
        // Each row is sized to the screen width and to the height ScreenUtil.dip2px gives for 62,
        // replacing the MATCH_PARENT values passed to the constructor.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.width = width;
        layoutParams.height = ScreenUtil.dip2px(62.0F);
        convertView.setLayoutParams(layoutParams);
        return convertView;
    }

    /**
     * Caches a row's three views between getView calls.
     */
    class ViewHolder {
        public ImageView icon;
        public TextView groupName, childNum;
    }
}
