/*
 * Shows GroupPermission entries as list rows, each with a name and a check image whose icon
 * follows the entry's isChecked. The check image appears only while delete mode is on. Rows are
 * recycled through a ViewHolder kept in the view's tag, and every row is stretched to a screen
 * width that is measured once. The adapter keeps the caller's list by reference, so entries the
 * caller changes show up after notifyDataSetChanged.
 */
package com.veldevel.sanlink.app.main.me.mypermission.grouppermissions;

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
import com.veldevel.sanlink.entity.GroupPermission;

import java.util.ArrayList;

public class GroupPermissionAdapter extends BaseAdapter {
    private ArrayList<GroupPermission> mPermissionList;
    private Context mContext;
    /**
     * Screen width in pixels, read once in the constructor and applied to every row in getView.
     */
    private int width;
    private boolean isDeleteMode = false;

    public GroupPermissionAdapter(ArrayList<GroupPermission> mPermissionList, Context mContext) {
        this.mPermissionList = mPermissionList;
        this.mContext = mContext;
        width = ScreenUtil.getScreenWidth(mContext);
    }

    /**
     * Only sets the flag and does not redraw anything; the caller must call notifyDataSetChanged
     * afterwards, as the activity's setDeleteMode does.
     */
    public void setDeleteMode(boolean isDeleteMode) {
        this.isDeleteMode = isDeleteMode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView draws no rows instead of failing.
        return mPermissionList == null ? 0 : mPermissionList.size();
    }

    @Override
    public Object getItem(int i) {
        return mPermissionList == null ? null : mPermissionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A recycled row already has its holder in its tag; only new rows are inflated and looked
        // up.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.activity_group_permission_adapter, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.permission_name);
            holder.checkBox = (ImageView) view.findViewById(R.id.check_box);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameText.setText(mPermissionList.get(i).mName);
        // Visibility and icon are set on every bind because a recycled row still carries the state
        // of the entry it showed before.
        holder.checkBox.setVisibility(isDeleteMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setImageResource(mPermissionList.get(i).isChecked ? R.mipmap.permission_checked
                : R.mipmap.permission_not_checked);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        // The MATCH_PARENT width is replaced by the cached screen width; the height stays
        // MATCH_PARENT.
        params.width = width;
        view.setLayoutParams(params);
        return view;
    }

    /**
     * The activity's updateItemInDelete also reads checkBox from this holder to redraw a single
     * row.
     */
    class ViewHolder {
        public TextView nameText;
        public ImageView checkBox;
    }
}
