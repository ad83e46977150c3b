/*
 * RecyclerView adapter with a single row type built from the item_notice layout. Its holder looks
 * up the avatar, name, content, state text and state button views. It wires the button click, and
 * a long press on the whole row, to the listeners held by the base adapter. Each listener receives
 * the row's current layout position and the matching element of the shared list.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.view.AutoTextView;

import java.util.List;

public class AttendanceAdapter extends BaseAdapter<Object> {

    public AttendanceAdapter(List<Object> list) {
        super(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoticeViewHolder(createView(parent, R.layout.item_notice));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoticeViewHolder) {
            NoticeViewHolder noticeViewHolder = (NoticeViewHolder) holder;
        }
    }


    private class NoticeViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        AutoTextView contentTv;
        TextView stateTv;
        Button stateBtn;

        private NoticeViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.item_notice_iv);
            nameTv = (TextView) itemView.findViewById(R.id.item_notice_name_tv);
            contentTv = (AutoTextView) itemView.findViewById(R.id.item_notice_content_tv);
            stateTv = (TextView) itemView.findViewById(R.id.item_notice_state_tv);
            stateBtn = (Button) itemView.findViewById(R.id.item_notice_state_btn);
            stateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a listener set after the rows were
                    // created still receives clicks.
                    if (mListener != null)
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null)
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    // Without a long-click listener the event is not consumed, so the view's
                    // default handling still runs.
                    return false;
                }
            });
        }
    }
}
