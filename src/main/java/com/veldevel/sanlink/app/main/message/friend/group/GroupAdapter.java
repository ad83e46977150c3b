/*
 * Binds one row per group plus one trailing footer row showing the group count. getItemCount adds
 * one to the data count, and getItemViewType sends positions below getCount() to group rows and
 * the rest to the footer. onCreateViewHolder and onBindViewHolder use that type to pick the
 * holder. The public isIdle flag, set by the activity's scroll listener, decides whether avatars
 * load during binding.
 */
package com.veldevel.sanlink.app.main.message.friend.group;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.view.NineImageView;

import java.util.List;
import java.util.Locale;

public class GroupAdapter extends BaseAdapter<GroupChatInfo> {
    private final static String TAG = "GroupAdapter";
    public  final static int TYPE_GROUP = 1;
    public final static int TYPE_COUNT=2;
    private Object mObject;
    public GroupAdapter(Object object,List<GroupChatInfo> list) {
        super(list);
        mObject=object;
    }

    @Override
    public int getItemCount() {
        // For 3 groups this returns 4, and position 3 is the footer.
        return super.getItemCount()+1;
    }

    @Override
    public int getItemViewType(int position) {
        if(position<getCount()){
            return TYPE_GROUP;
        }else{
            return TYPE_COUNT;
        }

    }
    /**
     * True while the list is not scrolling; while it is false, rows are bound without loading
     * avatar images.
     */
    public  boolean isIdle = true;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        switch (viewType){
            case TYPE_GROUP:
                holder = new GroupViewHolder(createView(parent, R.layout.item_group));
                break;
            case TYPE_COUNT:
                holder=new CountViewHolder(createView(parent,R.layout.item_count));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupViewHolder) {
            GroupViewHolder vh = (GroupViewHolder) holder;
            GroupChatInfo info = mList.get(position);
            String name = info.getName();
            // A null, empty or whitespace-only name falls back to the temporary name.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                name = info.getTempName();
            }
            vh.nameTv.setText(name);
            vh.avatarIv.setIdle(isIdle);
            // Avatars load only while idle. Rows bound mid-scroll are bound again when the
            // activity calls notifyDataSetChanged on idle.
            if (isIdle) {
                vh.avatarIv.setList(mObject, info.getAvatar());
            }


        } else if (holder instanceof CountViewHolder){
            CountViewHolder vh= (CountViewHolder) holder;
            // Shows getCount(), which during a search is the number of matching groups.
            vh.countView.setText(String.format(Locale.getDefault(),mContext.getString(R.string.qh_group_count),getCount()));
        }
    }
    private class CountViewHolder extends RecyclerView.ViewHolder{
        TextView countView;
        private CountViewHolder(View itemView) {
            super(itemView);
            countView= (TextView) itemView.findViewById(R.id.item_count_tv);
        }
    }
    private class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        NineImageView avatarIv;
        private GroupViewHolder(View itemView) {
            super(itemView);
            avatarIv = (NineImageView) itemView.findViewById(R.id.item_group_avatar_iv);
            nameTv = (TextView) itemView.findViewById(R.id.item_group_name_tv);
          itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Only group rows get this listener, so getLayoutPosition here indexes a
                        // group in mList rather than the footer.
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
