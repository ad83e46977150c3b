/*
 * Binds a list of string maps to market app rows, each showing a logo, name, version and size.
 * setData stores the caller's list as is, and until it is called the count is zero. getView
 * inflates a row only when there is no view to reuse and keeps its child views in a Holder tag, so
 * a reused row skips the lookups and only rebinds its text and logo.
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
import com.veldevel.sanlink.manager.GlideApp;

import java.util.List;
import java.util.Map;

public class AppListAdapter extends BaseAdapter {
	List<Map<String,String>> data;
	public void setData(List<Map<String,String>> data){
		this.data = data;
	}
	Context context;
	public AppListAdapter(Context context){
		this.context = context;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list can be shown before setData is called.
		return data==null?0:data.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.market_app_list_item,null);
			holder.appLogo = (ImageView)convertView.findViewById(R.id.iv_app_logo);
			holder.appName = (TextView)convertView.findViewById(R.id.tv_app_title);
			holder.appVersion = (TextView)convertView.findViewById(R.id.tv_app_type);
			holder.appSize = (TextView)convertView.findViewById(R.id.tv_app_size);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// Each map is read by the keys appName, appVersion, appSize and appLogoUrl.
		holder.appName.setText(data.get(position).get("appName"));
		holder.appVersion.setText(data.get(position).get("appVersion"));
		holder.appSize.setText(data.get(position).get("appSize"));
		String url = data.get(position).get("appLogoUrl");
		if (!TextUtils.isEmpty(url)) {
			GlideApp.with(context).load(url).placeholder(R.mipmap.default_icon).into(holder.appLogo);
		} else {
			// Clearing cancels any Glide load still pending for this recycled view, so an earlier
			// row's logo cannot arrive after the default icon is set.
			GlideApp.with(context).clear(holder.appLogo);
			holder.appLogo.setImageResource(R.mipmap.default_icon);
		}
		return convertView;
	}

}
