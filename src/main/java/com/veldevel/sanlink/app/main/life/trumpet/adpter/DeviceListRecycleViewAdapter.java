/*
 * Shows a task's playlist in a RecyclerView as one numbered button per entry. setDataList swaps in
 * a task bean and refreshes the list. getItemCount sizes the list from the bean's "|"-separated
 * content, while onBindViewHolder labels each row from the bean's name list and leaves the text
 * blank where that list is shorter.
 */
package com.veldevel.sanlink.app.main.life.trumpet.adpter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.trumpet.util.HornTaskListBean;

public class DeviceListRecycleViewAdapter extends RecyclerView.Adapter<DeviceListRecycleViewAdapter.ViewHolder>{
    /**
     * Starts as an empty bean so the adapter holds a non-null task before setDataList is ever
     * called.
     */
    HornTaskListBean.TaskBean mMTaskBean = new HornTaskListBean.TaskBean();

    /**
     * A null argument is ignored, which keeps the previous task and skips the refresh.
     */
    public void setDataList(HornTaskListBean.TaskBean mMTaskBean) {
        if (null != mMTaskBean){
            this.mMTaskBean = mMTaskBean;
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horn_play_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both icons are hidden on every bind, so rows in this list show neither the top icon nor
        // the delete icon.
        holder.top.setVisibility(View.INVISIBLE);
        holder.delete.setVisibility(View.INVISIBLE);
        // The text is set only when the name list exists and has an entry at this position;
        // otherwise the button text is cleared.
        if (null != mMTaskBean && null!= mMTaskBean.getHornTaskNameListBean() && null != mMTaskBean.getHornTaskNameListBean().getList()
                && mMTaskBean.getHornTaskNameListBean().getList().size() > position) {
            // Rows are numbered from one, so position 2 with the name "B" reads "3、 B".
            String content = (position + 1) + "、 " + mMTaskBean.getHornTaskNameListBean().getList().get(position).getName();
            holder.content.setText(content);
        } else {
            holder.content.setText("");
        }
    }

    @Override
    public int getItemCount() {
        if(null == mMTaskBean){
            return 0;
        }
        // one row per "|"-separated entry of the task content
        return mMTaskBean.getContent().split("\\|").length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout taskItem;
        Button content;
        ImageView top;
        ImageView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            // The inflated root is itself the row layout, so it is cast rather than looked up by
            // id.
            taskItem = (LinearLayout) itemView;
            content = (Button) itemView.findViewById(R.id.content);
            top = (ImageView) itemView.findViewById(R.id.top);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }
    }
}
