/*
 * Binds each ScreenShot in a shared list to a grid cell that shows the image and a selected or
 * unselected mark taken from its checked flag. The list reference comes from the constructor and
 * is held rather than copied, so the owner edits it and then calls the notify methods. Taps on the
 * image and on the mark go to the listener by current adapter position, and the listener decides
 * what selection means.
 */
package com.veldevel.sanlink.app.main.me.myinfo.choosephoto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.ScreenShot;
import com.veldevel.sanlink.manager.NewBitmapManager;

import java.util.ArrayList;

public class PhotoChooseAdapter extends RecyclerView.Adapter {

	private ArrayList<ScreenShot> mShotList;
	private Context mContext;
	private ItemClickLitener mListener;
	private String mCacheKey;

	public void setCacheKey(String cacheKey) {
		mCacheKey = cacheKey;
	}

	public void setListener(ItemClickLitener listener) {
		mListener = listener;
	}

	public PhotoChooseAdapter(Context context, ArrayList<ScreenShot> list) {
		mContext = context;
		mShotList = list;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		return new ContentViewHolder(LayoutInflater.from(mContext)
				.inflate(R.layout.item_photochoose, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		ContentViewHolder viewHolder = (ContentViewHolder) holder;

		// A checked value of 1 shows the selected mark; any other value shows the unselected one.
		viewHolder.mCheckbg.setImageResource(mShotList.get(position).isChecked() == 1 ?
				R.mipmap.selected : R.mipmap.unselected);
		// The view is tagged with the cache key before loading; the activity later passes the same
		// key to removeCache.
		viewHolder.mPhoto.setTag(R.id.image_cache_key, mCacheKey);
		NewBitmapManager.loadBitmap(mContext, mShotList.get(position).getFilePath(),
				R.mipmap.icon_chat_default_image,0, viewHolder.mPhoto);
	}

	@Override
	public int getItemCount() {
		return mShotList == null ? 0 : mShotList.size();
	}

	private class ContentViewHolder extends RecyclerView.ViewHolder {
		public ImageView mPhoto, mCheckbg;

		ContentViewHolder(View v) {
			super(v);
			mPhoto = (ImageView) v.findViewById(R.id.photo_id);
			mCheckbg = (ImageView) v.findViewById(R.id.check_bg);

			mPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener == null) {
						return;
					}
					// Reads the live position rather than the bound one, so taps stay correct
					// after removals; NO_POSITION during a pending layout change is ignored.
					int position = getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) {
						return;
					}
					mListener.onClickPhoto(position);
				}
			});
			mCheckbg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener == null) {
						return;
					}
					int position = getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) {
						return;
					}
					mListener.onClickCheck(position);
				}
			});
		}
	}

	/**
	 * Callbacks for the two tap targets in a cell; each position indexes the adapter's list at the
	 * moment of the tap.
	 */
	public interface ItemClickLitener {
		/**
		 * 图片被点击回调接口
		 * @param position
		 */
		void onClickPhoto(int position);

		/**
		 * 图片被点击
		 * @param position
		 * @return true表示已选中该图片，false表示图片文件不存在
		 */
		boolean onClickCheck(int position);
	}
}
