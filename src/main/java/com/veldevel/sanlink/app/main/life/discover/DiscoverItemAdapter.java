/*
 * Binds DiscoverItemInfo entries to rows that show a preview image, topic, creation date, duration
 * and read count. Any non-null item gets the single video row type. Binding stores each item's
 * list position on the item, and the fragment uses that position later in updateItem. Click and
 * long-click are passed to listeners held by BaseAdapter, together with the item at the clicked
 * position.
 */
package com.veldevel.sanlink.app.main.life.discover;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 发现内容适配器
 */
public class DiscoverItemAdapter extends BaseAdapter<DiscoverItemInfo> {
    private static final String TAG = "SessionAdapter";

    public final static int TYPE_VIDEO = 1;

    private Object mObject;

    public boolean isIdle = true;

    public DiscoverItemAdapter(Object object, List<DiscoverItemInfo> list) {
        super(list);
        mObject = object;
    }

    /**
     * mList holds DiscoverItemInfo, so every non-null element returns TYPE_VIDEO, and only a null
     * element falls through to the base type.
     */
    @Override
    public int getItemViewType(int position) {
        if (mList.get(position) instanceof DiscoverItemInfo)
            return TYPE_VIDEO;
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_VIDEO produces a holder, and every other view type returns null.
        switch (viewType) {
            case TYPE_VIDEO:
                return new VideoViewHolder(createView(parent, R.layout.item_discover_info));
            default:
                return null;
        }
    }

    /**
     * The seconds are formatted as a UTC instant so the local time zone does not move the minutes.
     * For example, 125 becomes "02:05". Only minutes and seconds are printed, so 3725 also shows
     * "02:05".
     */
    private String formatTime(int seconds) {
        Date date = new Date(seconds * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(date);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DiscoverItemInfo discoverItemInfo = mList.get(position);
        // The position is written on every bind, so it follows the item's current place in the
        // list.
        discoverItemInfo.setPosition(position);

        if (holder instanceof VideoViewHolder) {
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            viewHolder.titleTv.setText(discoverItemInfo.getTopic());
            // create_time holds seconds as a string and is multiplied by 1000 to get milliseconds.
            // The presenter's "0" default keeps Long.parseLong working when the field is missing.
            long creatTime = Long.parseLong(discoverItemInfo.getCreateTime()) * 1000;
            viewHolder.timeTv.setText(TimeUtils.formatDate("yyyy/MM/dd HH:mm", creatTime));
            viewHolder.videoTimeTv.setText(formatTime(Integer.parseInt(discoverItemInfo.getTopic_sec())));
            // read_num is parsed to an int to fill the string resource's format argument. The
            // presenter defaults it to "0" and raises it by one after each play.
            viewHolder.readNumTv.setText(mContext.getString(R.string.discver_read_num, Integer.parseInt(discoverItemInfo.getReadNum())));

            String urlStr = discoverItemInfo.getPreview_img();
            NewBitmapManager.loadBitmap(mContext, urlStr, R.color.gray, 0, viewHolder.avatarIv);
        }

    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView titleTv;
        TextView timeTv;
        TextView readNumTv;
        TextView videoTimeTv;

        private VideoViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.preview_img);
            titleTv = (TextView) itemView.findViewById(R.id.topc_title);
            timeTv = (TextView) itemView.findViewById(R.id.topic_time);
            readNumTv = (TextView) itemView.findViewById(R.id.read_num_tv);
            videoTimeTv = (TextView) itemView.findViewById(R.id.video_time_tv);
            // getLayoutPosition is read at click time, so the item passed is the one shown in that
            // row now, not when the holder was created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition
                                ()));
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    // With no long-click listener, false is returned and the event is not
                    // consumed.
                    return false;
                }
            });
        }
    }
}
