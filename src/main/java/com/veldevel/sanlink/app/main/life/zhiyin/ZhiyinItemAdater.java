/*
 * Feeds a list widget with the training items, one row per ZhiyinItem showing its question, its
 * answer text and a right arrow. Rows are reused through a view holder kept as the view's plain
 * tag. Each row also carries its item under the R.id.app_name tag, so code holding the row view
 * can read which item it shows.
 */
package com.veldevel.sanlink.app.main.life.zhiyin;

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

public class ZhiyinItemAdater extends BaseAdapter {
    private Context mContext;
    private List<ZhiyinItem> zhiyinItemList = new ArrayList<ZhiyinItem>();

    public ZhiyinItemAdater(Context context) {
        mContext = context;
    }


    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list
     * don't show here; it does not call notifyDataSetChanged, so the caller must do that to
     * refresh.
     */
    public void setData(List<ZhiyinItem> typeArrayList) {
        this.zhiyinItemList.clear();
        zhiyinItemList.addAll(typeArrayList);
    }

    @Override
    public int getCount() {
        return zhiyinItemList.size();
    }

    @Override
    public ZhiyinItem getItem(int position) {
        return zhiyinItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZhiyinItem item = this.getItem(position);
        PackageViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.createView(parent, R.layout.item_zhiyin_life);
            viewHolder = new PackageViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PackageViewHolder) convertView.getTag();
        }

        convertView.setTag(R.id.app_name, item);

        if (viewHolder.titleTv != null) {
            viewHolder.titleTv.setText(item.getQuestion());
        }

        if (viewHolder.contextTagTv != null) {
            viewHolder.contextTagTv.setText(item.getAnswerText());
        }
        if (viewHolder.right_arrow!= null) {
            // An item with index 0 hides the arrow with INVISIBLE, which keeps its space in the
            // row; any other index shows it.
            viewHolder.right_arrow .setVisibility(item.getIndex()==0?View.INVISIBLE:View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Also replaces mContext with the parent's context each time a row is inflated.
     */
    public View createView(ViewGroup parent, int resId) {
        this.mContext = parent.getContext();
        return LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
    }

    private class PackageViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView contextTagTv;
        ImageView right_arrow;
        private PackageViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.item_title_tv);
            contextTagTv = (TextView) itemView.findViewById(R.id.item_text_tv);
            right_arrow = (ImageView) itemView.findViewById(R.id.right_arrow);
        }
    }
}
