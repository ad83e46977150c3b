/*
 * Feeds a list widget with robots, one row per ZhiyinRobot showing its name and logo and, for
 * admins only, a button. One click listener is shared by every row's button. Each button carries
 * its robot under the R.id.app_name tag, so the listener can tell which robot was pressed.
 */
package com.veldevel.sanlink.app.main.life.zhiyin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.manager.NewBitmapManager;

import java.util.ArrayList;
import java.util.List;

public class ZhiyinRobotAdater extends BaseAdapter {
    private Context mContext;
    private List<ZhiyinRobot> zhiyinItemList = new ArrayList<ZhiyinRobot>();
    /**
     * Attached to buttons only when a row view is first inflated, so it must be set before the
     * list creates rows; setting it later leaves existing rows with the old listener.
     */
    private View.OnClickListener onClickListener;

    public ZhiyinRobotAdater(Context context) {
        mContext = context;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Copies the given list in; the caller must call notifyDataSetChanged to redraw.
     */
    public void setData(List<ZhiyinRobot> typeArrayList) {
        this.zhiyinItemList.clear();
        zhiyinItemList.addAll(typeArrayList);
    }

    @Override
    public int getCount() {
        return zhiyinItemList.size();
    }

    @Override
    public ZhiyinRobot getItem(int position) {
        return zhiyinItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZhiyinRobot item = this.getItem(position);
        PackageViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.createView(parent, R.layout.item_circle);
            viewHolder = new PackageViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PackageViewHolder) convertView.getTag();
        }


        if (viewHolder.titleTv != null) {
            viewHolder.titleTv.setText(item.getName());
        }

        if (viewHolder.disabledBt != null) {
            // The tag is set on each bind, not only when the row is created, so a reused row's
            // button points at the robot it now shows.
            viewHolder.disabledBt.setTag(R.id.app_name, item);
            if(!item.isAdmin()){
                // Non-admin rows use GONE, which removes the button's space from the row; admin
                // rows set it visible again, since a reused row may have been hidden.
                viewHolder.disabledBt.setVisibility(View.GONE);
            } else {
                viewHolder.disabledBt.setVisibility(View.VISIBLE);
            }
        }

        // The logo is loaded on every bind, so a reused row is given the current robot's logo.
        NewBitmapManager.loadBitmap(mContext, item.getLogoResId(), viewHolder.logoIv);


        return convertView;
    }

    public View createView(ViewGroup parent, int resId) {
        this.mContext = parent.getContext();
        return LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
    }

    private class PackageViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        ImageView logoIv;
        Button disabledBt;

        private PackageViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.item_name_tv);
            logoIv = (ImageView) itemView.findViewById(R.id.item_iv);
            disabledBt = (Button) itemView.findViewById(R.id.zhiyin_robot_disabled);
            disabledBt.setOnClickListener(onClickListener);
        }
    }
}
