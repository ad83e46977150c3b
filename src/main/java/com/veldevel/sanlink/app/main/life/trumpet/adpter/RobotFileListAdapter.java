/*
 * Shows a numbered list of robot files in a RecyclerView, each file a map with a "name" key.
 * setData swaps the list that this class reads for counts, items and binding. A tap on a row hands
 * its position and map to the base adapter's listener.
 */
package com.veldevel.sanlink.app.main.life.trumpet.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RobotFileListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This class's own list, filled by setData. The list given to the constructor goes to the base
     * class, and getCount and getItem here do not read it.
     */
    private List<Map<String, String>> mList = new ArrayList<>();

    public RobotFileListAdapter(List list, Context context) {
        super(list);
        mContext = context;
    }

    public void setData(List<Map<String, String>> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public Map<String, String> getItem(int i) {
        return mList == null ? null : mList.get(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RobotFileListViewHolder(createView(parent, R.layout.trumpet_file_list_item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // An empty list binds nothing.
        if (mList.size() == 0)
            return;

        Object data = mList.get(position);
        if (!(holder instanceof RobotFileListViewHolder) || !(data instanceof Map<?, ?>))
            return;

        RobotFileListViewHolder viewHolder = (RobotFileListViewHolder) holder;
        final Map<String, String> map = getItem(position);
        if (null != map) {
            String title = map.get("name");
            viewHolder.title.setText(title);
            // The index shown is one-based, so position 0 displays "1".
            viewHolder.index.setText(String.valueOf(position + 1));
        }
        // A new listener is set on each bind and captures this bind's position and map, so it
        // stays in step with the row after rebinding.
        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(v, position, map);
            }
        });
    }

    private class RobotFileListViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView index;
        LinearLayout item;
        View line;

        public RobotFileListViewHolder(View itemView) {
            super(itemView);
            item = (LinearLayout) itemView.findViewById(R.id.item);
            index = (TextView) itemView.findViewById(R.id.item_index);
            title = (TextView) itemView.findViewById(R.id.item_title);
            line = itemView.findViewById(R.id.line);
        }
    }
}
