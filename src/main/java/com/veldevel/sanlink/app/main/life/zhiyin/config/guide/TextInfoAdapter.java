/*
 * Backs each list in GuideActivity with TextInfo items, showing each item's text and a delete icon
 * per row. getView recycles rows through a ViewHolder. It puts the item on the delete icon as its
 * tag, along with the shared click listener. It also puts the item on the row itself under the
 * R.string.app_name key, which is how GuideActivity finds the item on clicks.
 */
package com.veldevel.sanlink.app.main.life.zhiyin.config.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导配置
 */
public class TextInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<TextInfo> mDataList=new ArrayList<>();
	private View.OnClickListener OnClickListener;
	public TextInfoAdapter(Context mContext) {
		this.mContext = mContext;
	}
	@Override
	public int getCount() {
		// setData stores the given list by reference and accepts null, which then reads as an
		// empty list here.
		return mDataList==null?0:mDataList.size();
	}

	@Override
	public TextInfo getItem(int position) {
		return mDataList==null?null:mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	public List<TextInfo> getDataList() {
		return mDataList;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		OnClickListener = onClickListener;
	}

	public void setData(List<TextInfo> data) {
		this.mDataList = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_guide, parent, false);
			holder = new ViewHolder(convertView,position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TextInfo item = getItem(position);
		holder.textView.setText(item.getText_speech());
		holder.logoIv.setTag(item);
		holder.logoIv.setOnClickListener(OnClickListener);
		// The keyed tag leaves the untagged slot to the ViewHolder, so both live on the same view.
		convertView.setTag(R.string.app_name,item);
		return convertView;
	}
	class ViewHolder {
		public TextView textView;
		public ImageView logoIv;

		public ViewHolder(View root,int position) {
			textView = (TextView) root.findViewById(R.id.inventory_title);
			logoIv = (ImageView) root.findViewById(R.id.deleteImg);

			Log.i("Adapter", "position:" + position + " ");
		}
	}

}
