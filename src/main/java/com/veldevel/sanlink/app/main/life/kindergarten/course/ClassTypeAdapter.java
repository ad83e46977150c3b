/*
 * Binds ClassesInfo items into rows that show the class title and a check image, with the avatar
 * always hidden. The check appears on rows whose class id equals currentId. Row clicks and long
 * clicks go to BaseAdapter's listeners with the item at the row's layout position.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;

import java.util.List;

/**
 * 宝贝老师适配器
 *
 */

public class ClassTypeAdapter extends BaseAdapter<ClassesInfo> {
	/**
	 * Checked class id. The default of -1 matches the all-types entry that ClassTypePresenter puts
	 * first. For example, with currentId 3 only rows with id 3 show the check.
	 */
	private int currentId;

	public ClassTypeAdapter(List<ClassesInfo> list) {
		super(list);
		currentId = -1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new NoticeViewHolder(createView(parent, R.layout.activity_circle_device_item));
	}

	public void setCurrentId(int id) {
		currentId = id;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof NoticeViewHolder) {
			NoticeViewHolder viewHolder = (NoticeViewHolder) holder;
			ClassesInfo classesInfo = get(position);
			viewHolder.imageView.setVisibility(View.GONE);
			viewHolder.nickName.setText(classesInfo.getClassTitle());
			int visibility = View.VISIBLE;
			if (currentId != classesInfo.getClassId()) {
				// INVISIBLE keeps the check's space, so titles line up across rows.
				visibility = View.INVISIBLE;
			}
			viewHolder.checkImage.setVisibility(visibility);
		}
	}

	private class NoticeViewHolder extends RecyclerView.ViewHolder {
		public CircleImageView imageView;
		public TextView nickName;
		public View divideLine;
		public ImageView checkImage;
		public RelativeLayout itemLayout;

		private NoticeViewHolder(View itemView) {
			super(itemView);
			imageView = (CircleImageView) itemView.findViewById(R.id.imageview_id);
			nickName = (TextView) itemView.findViewById(R.id.device_name);
			divideLine = itemView.findViewById(R.id.divide_line);
			checkImage = (ImageView) itemView.findViewById(R.id.check_image);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Position and item are resolved at click time, so a click maps to the row's
					// current data.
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
					// false leaves the long click unconsumed when no listener is set.
					return false;
				}
			});
		}
	}
}
