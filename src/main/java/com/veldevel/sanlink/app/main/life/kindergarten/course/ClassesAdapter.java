/*
 * Shows ChapterCatalog items in item_friend rows as a numbered title, hiding the avatar and state
 * views. The chapter whose id equals currentClass is drawn in colorTitle and the rest in
 * text_color. Row clicks and long clicks go to BaseAdapter's listeners with the item at the row's
 * layout position.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.view.EllipsizeTextView;

import java.util.List;

public class ClassesAdapter extends BaseAdapter<ChapterCatalog> {
    /**
     * -1 until setCurrentClass is called, so no row is highlighted unless an item has id -1.
     */
    private int currentClass;

    public ClassesAdapter(List<ChapterCatalog> list) {
        super(list);
        currentClass = -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoticeViewHolder(createView(parent, R.layout.item_friend));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoticeViewHolder) {
            NoticeViewHolder viewHolder = (NoticeViewHolder) holder;
            ChapterCatalog chapterCatalog = get(position);
            // No space follows the dot: position 2 with title Songs shows "3.Songs".
            viewHolder.nameTv.setText(String.format("%d.%s",
                    (position + 1), chapterCatalog.getTitle()));

            viewHolder.stateTv.setVisibility(View.GONE);
            viewHolder.avatarIv.setVisibility(View.GONE);

            // The color is set on every bind, so a recycled row that was highlighted goes back to
            // text_color.
            int textColor = R.color.text_color;
            if (chapterCatalog.getId() == currentClass) {
                textColor = R.color.colorTitle;
            }
            viewHolder.nameTv.setTextColor(viewHolder.nameTv.getContext().getResources()
                    .getColor(textColor));
        }
    }

    /**
     * Only stores the id. Rows already bound keep their color until they are bound again.
     */
    public void setCurrentClass(int currentClass) {
        this.currentClass = currentClass;
    }

    private class NoticeViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        EllipsizeTextView nameTv;
        TextView stateTv;

        private NoticeViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.item_friend_iv);
            nameTv = (EllipsizeTextView) itemView.findViewById(R.id.item_friend_name_tv);
            stateTv = (TextView) itemView.findViewById(R.id.item_friend_letter_tv);
            // The text size is fixed once per holder, at creation, not on each bind.
            nameTv.setTextSize(16f);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The item is looked up at click time by layout position, so it matches
                        // the row's current data.
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition
                                ()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get
                                (getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }
}
