/*
 * Shows app categories in a list, one row per map, each with a category name and a logo chosen
 * from a link. The list starts empty, so getCount works before setData, which swaps in the
 * caller's list without copying it. Rows are inflated once and then reused through the inner
 * Holder stored as the view's tag.
 */
package com.veldevel.sanlink.app.main.life.Market.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.Market.AppMarketUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppMarketIndexAdapter extends BaseAdapter {
	List<Map<String,String>> data = new ArrayList<Map<String,String>>();
	public void setData(List<Map<String,String>> data){
		this.data = data;
	}
	Context context;
	public AppMarketIndexAdapter(Context context){
		this.context = context;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.market_applist_item,null);
			holder.appTypeLogo = (ImageView)convertView.findViewById(R.id.iv_app_type_logo);
			holder.appTypeName = (TextView)convertView.findViewById(R.id.tv_app_type_title);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// Reads appTypeName for the title and appTypeLogo as the link passed to
		// AppMarketUtil.getLogoByLink, whose result is used as a drawable resource id.
		holder.appTypeName.setText(data.get(position).get("appTypeName"));
		String link = data.get(position).get("appTypeLogo");
		if(!TextUtils.isEmpty(link)){
			holder.appTypeLogo.setImageResource(AppMarketUtil.getLogoByLink(context,link));
		}
		return convertView;
	}
	
	/**
	 * Caches the two child views of one category row.
	 */
	class Holder{
		ImageView appTypeLogo;
		TextView appTypeName;
	}
}
