/*
 * RecyclerView adapter that draws each VisitorInfo as an item_visitor_list row with a numbered
 * index, a name, a time and an avatar image. Clicks and long clicks are forwarded to the listeners
 * held by BaseAdapter, together with the item at the clicked position.
 */
package com.veldevel.sanlink.app.main.life.visitor.acquaintance;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.life.visitor.VisitorInfo;
import com.veldevel.sanlink.manager.NewBitmapManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AcquaintanceItemAdapter extends BaseAdapter<VisitorInfo> {
    private static final String TAG = "SessionAdapter";
    public static final int TYPE_VIDEO = 1;

    /**
     * Passed to NewBitmapManager.loadBitmap as the owner of the image load.
     */
    private Object mObject; //activity或fragment。
    public boolean isIdle = true;

    public AcquaintanceItemAdapter(Object object, List<VisitorInfo> list) {
        super(list);
        mObject = object;
    }

    @Override
    public int getItemViewType(int position) {
        // mList holds VisitorInfo, so every non-null item maps to TYPE_VIDEO; only a null item
        // falls through to the base type.
        if (mList.get(position) instanceof VisitorInfo) {
            return TYPE_VIDEO;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type yields null.
        switch (viewType) {
            case TYPE_VIDEO:
                return new VideoViewHolder(createView(parent, R.layout.item_visitor_list));
            default:
                return null;
        }
    }

    /**
     * Treats time as seconds since the epoch and formats its minutes and seconds in the default
     * time zone.
     */
    private String formatTime(int time) {
        Date date = new Date(time * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
        return simpleDateFormat.format(date);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VisitorInfo info = mList.get(position);
        // Stores the current adapter position on the item itself.
        info.setPosition(position);
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder vh = (VideoViewHolder) holder;

            // When there is no visitor name, the log id becomes the name (log id 42 gives "42"),
            // and it is saved into the item so later binds reuse it.
            if (TextUtils.isEmpty(info.getVisitorName())) {
                String nameSl = info.getLogId() + "";
                info.setVisitorName(nameSl);
            }
            vh.nameTv.setText(info.getVisitorName());
            // One-based label: position 2 shows "3.".
            vh.indexTv.setText(String.format("%d.", position + 1));

            vh.dateTv.setText(info.getDateTime());
            String avatarUrl = info.getOssUrl();
            // A null URL is passed on as "", together with the default_feature placeholder
            // resource.
            if (avatarUrl == null) {
                avatarUrl = "";
            }
            NewBitmapManager.loadBitmap(
                    mObject, avatarUrl, R.mipmap.default_feature, 0, vh.avatarIv);
        }
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarIv;
        TextView nameTv;
        TextView dateTv;
        TextView indexTv;

        private VideoViewHolder(View itemView) {
            super(itemView);
            avatarIv = (CircleImageView) itemView.findViewById(R.id.item_iv);
            nameTv = (TextView) itemView.findViewById(R.id.item_name_tv);
            dateTv = (TextView) itemView.findViewById(R.id.item_date_tv);
            indexTv = (TextView) itemView.findViewById(R.id.item_index_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read when the click happens, so the item passed is the
                    // one at that row at that time.
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without a long-click listener, false is returned and the press is not
                    // consumed.
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }
}
