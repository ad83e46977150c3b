/*
 * Binds ChapterCatalog items into item_course_info rows. Each row shows a numbered title, a
 * purchase-state badge, optional type and right-side text, a duration and an arrow marking the
 * current chapter. Row clicks and long clicks go to BaseAdapter's listeners with the item at the
 * row's layout position. Clicks on the right-side text go to the plain click listener, with the
 * bound item as the view's tag. setCurrentId decides which row shows the arrow on its next bind.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;

import java.util.List;

/**
 * 宝贝老师适配器
 *
 */

public class ChapterCatalogAdapter extends BaseAdapter<ChapterCatalog> {
    /**
     * Id of the chapter whose arrow is visible. It is -1 until setCurrentId is called, so only an
     * item with id -1 would match.
     */
    private int currentId;
    private boolean isHide;

    public ChapterCatalogAdapter(List<ChapterCatalog> list) {
        super(list);
        currentId = -1;
        isHide = false;
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CourseViewHolder(createView(parent, R.layout.item_course_info));
	}

	public void setCurrentId(int id) {
		currentId = id;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof CourseViewHolder) {
			CourseViewHolder viewHolder = (CourseViewHolder) holder;
			ChapterCatalog chapterCatalog = get(position);

			// Numbering is 1-based from the adapter position, e.g. position 0 with title Intro
			// shows "1. Intro".
			viewHolder.title.setText(String.format("%d. %s", (position + 1), chapterCatalog.getTitle()));

			int stateRes = R.string.baby_teacher_course_pay;
			int stateTextColor = Color.WHITE;
			int stateBackgroundColor;
			// State 1 gives black text on color_black12. State 3 gives white text on color_ff7f50.
			// Every other value, 0 and 2 included, gives the free label in white on
			// toolbar_text_color. Each branch assigns the background, which the compiler requires
			// because it has no initial value.
			switch (chapterCatalog.getState()) {
				case 1://已购买
					stateRes = R.string.baby_teacher_course_is_purchased;
					stateTextColor = Color.BLACK;
					stateBackgroundColor = mContext.getResources().getColor(R.color.color_black12);
					break;
				case 3://付费
					stateRes = R.string.baby_teacher_course_pay;
					stateBackgroundColor = mContext.getResources().getColor(R.color.color_ff7f50);
					break;
				default://免费
					stateRes = R.string.baby_teacher_course_free;
					stateBackgroundColor = mContext.getResources().getColor(R.color.toolbar_text_color);
					break;
			}
			viewHolder.state.setText(stateRes);
			viewHolder.state.setTextColor(stateTextColor);
			viewHolder.state.setBackgroundColor(stateBackgroundColor);

			// Type text is written only when present. The visibility set below hides the view
			// otherwise, so stale text in a recycled holder is not shown.
			if (!TextUtils.isEmpty(chapterCatalog.getTypeText())) {
				viewHolder.type.setText(chapterCatalog.getTypeText());
			}

            viewHolder.rightDescription.setText(chapterCatalog.getRightDescription());

			// The tag carries the item to the right-side text's click handler, which receives only
			// the view.
			viewHolder.rightDescription.setTag(chapterCatalog);
			viewHolder.type.setVisibility(TextUtils.isEmpty(chapterCatalog.getTypeText()) ? View.GONE
					: View.VISIBLE);
			viewHolder.rightDescription.setVisibility(TextUtils.isEmpty(chapterCatalog.getRightDescription()) ? View.GONE
					: View.VISIBLE);

			// Integer division by 60 with a floor of 1: 150 gives 2, while 59 gives 0 and is
			// raised to 1.
			int durcation = chapterCatalog.getDurcation() / 60;
			durcation = (durcation <= 0) ? 1 : durcation;
			viewHolder.description.setText(mContext.getString(
					R.string.baby_teacher_course_duration, durcation));

			viewHolder.rightDescription.setText(chapterCatalog.getRightDescription());

			// Only a positive value is used as the arrow drawable. INVISIBLE on other rows keeps
			// the arrow's space, so the layout does not shift between rows.
			if (chapterCatalog.getRightArrow() > 0) {
				viewHolder.rightArrow.setImageResource(chapterCatalog.getRightArrow());
				int visibility = View.VISIBLE;
				if (currentId != chapterCatalog.getId()) {
					visibility = View.INVISIBLE;
				}
				viewHolder.rightArrow.setVisibility(visibility);
			}

            // This runs after every other visibility setting so that it overrides them.
            if (isHide) {
                viewHolder.rightDescription.setVisibility(View.GONE);
                viewHolder.description.setVisibility(View.GONE);
                viewHolder.type.setVisibility(View.GONE);
                viewHolder.state.setVisibility(View.GONE);
                viewHolder.rightArrow.setVisibility(View.GONE);
            }
		}
	}

	private class CourseViewHolder extends RecyclerView.ViewHolder {
		public TextView title;
		public TextView type;
		public TextView state;
		public TextView description;
		public TextView rightDescription;
		public ImageView rightArrow;

		private CourseViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.title_text);
			state = (TextView) itemView.findViewById(R.id.state_text);
			type = (TextView) itemView.findViewById(R.id.class_type_text);
			description = (TextView) itemView.findViewById(R.id.description_text);
			rightDescription = (TextView) itemView.findViewById(R.id.right_description);
			rightArrow = (ImageView) itemView.findViewById(R.id.right_arrow);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is looked up at click time by layout position, so it matches what
					// the row currently shows.
					if (mListener != null) {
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
					// Returning false leaves the long click unconsumed when no listener is set.
					return false;
				}
			});

			rightDescription.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null) {
						mClickListener.onClick(v);
					}
				}
			});
		}
	}
}
