/*
 * Shows a grid of purchasable packages from a list of PackageItem, drawing each as a text cell
 * with a border and a tick icon. Selection follows one reference item held in the adapter. getView
 * treats the first row as that reference until setPackageItem names another one. It clears the
 * selected flag on every other item it draws, so after a redraw only the reference can look
 * selected. The click handler in PayActivity sets the flag, calls setPackageItem and then
 * notifyDataSetChanged to repaint.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends BaseAdapter {

    private List<PackageItem> packageItemList = new ArrayList<>();

    private Context mContext;
    /**
     * The reference item for the selection; getView compares it by identity, not by equals.
     */
    private PackageItem packageItem;


    public PackageAdapter(Context mContext, List<PackageItem> packageItemList) {
        this.mContext = mContext;
        this.packageItemList = packageItemList;
    }

    public void setData(List<PackageItem> list) {
        this.packageItemList = list;
    }

    @Override
    public int getCount() {
        return packageItemList.size();
    }


    @Override
    public PackageItem getItem(int i) {
        return packageItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void setPackageItem(PackageItem packageItem) {
        this.packageItem = packageItem;
    }

    public List<PackageItem> getPackageItemList() {
        return packageItemList;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PackageViewHolder vh;
        // Rows are recycled: a view is inflated only when none is offered, and its holder rides on
        // the view tag so the view lookups run once per view.
        if (view == null) {
            view = createView(viewGroup, R.layout.pay_item);

            vh = new PackageViewHolder(view);
            view.setTag(vh);
        } else {
            vh = (PackageViewHolder) view.getTag();
        }
        PackageItem packageItem = getItem(i);
        if (i == 0 && this.packageItem == null) {
            this.packageItem = packageItem;
        }
        vh.contextTv.setText(packageItem.getName());
        // Clearing the flag while drawing is what drops the old selection when
        // notifyDataSetChanged redraws the grid after a click.
        if (packageItem != this.packageItem) {
            packageItem.setSelected(false);
        }
        vh.contextTv.setBackgroundResource(packageItem.isSelected() ? R.drawable.pay_type_border : R.drawable.pay_type_border_normal);
        vh.contextTagTv.setImageResource(packageItem.isSelected() ? R.mipmap.selected_icon : R.mipmap.unselected_icon);
        return view;
    }

    public View createView(ViewGroup parent, int resLayout) {
        // Replaces the constructor's context with the parent's context on every inflate.
        mContext = parent.getContext();
        return LayoutInflater.from(parent.getContext()).inflate(resLayout, parent, false);
    }


    private class PackageViewHolder extends RecyclerView.ViewHolder {

        TextView contextTv;
        ImageView contextTagTv;

        private PackageViewHolder(View itemView) {
            super(itemView);
            contextTv = (TextView) itemView.findViewById(R.id.content_tv);
            contextTagTv = (ImageView) itemView.findViewById(R.id.content_tag);
        }
    }
}
