/*
 * Holds a fixed set of pages for a ViewPager. Each page is a ListView with a header showing a
 * category title and tip, backed by its own InventoryAdapter. All pages are inflated up front in
 * the constructor and kept in mListViewPager, and instantiateItem and destroyItem only attach and
 * detach those same views. Callers push data per page through setInventoryList, which finds the
 * page's adapter and empty-data label by position.
 */
package com.veldevel.sanlink.app.main.life.inventory;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.sanlink.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewPagerAdapter extends PagerAdapter {
    List<View> mListViewPager = new ArrayList<>();
    List<String> list = new ArrayList<String>();
    List<List<String>> lcontant = null;
    Map<Integer, InventoryAdapter> inventoryAdapterMap = new HashMap<>();
    Map<Integer, TextView> nullMap = new HashMap<>();
    int pageNum = 1;
    Context context;
    int pageRows = 5;

    public ListViewPagerAdapter(Context context, int pageNum) {
        // pageNum sets both the page count and the loop bound. It must be at most 4, since the
        // title and tip arrays hold four entries and are indexed with i - 1.
        pageRows = pageNum;
        this.context = context;
        this.pageNum = pageNum;
        lcontant = new ArrayList<List<String>>();

        int[] menuTitle = {R.string.inventory_sale, R.string.inventory_for_stock, R.string.inventory_for_money, R.string.inventory_for_client};
        int[] menutip = {R.string.inventory_sale_tip, R.string.inventory_for_stock_tip, R.string.inventory_for_money_tip, R.string.inventory_for_client_tip};

        for (int i = 1; i <= pageRows; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_layout, null);
            ListView listView = (ListView) view.findViewById(R.id.list);
            View header = LayoutInflater.from(context).inflate(R.layout.item_inventory_header, null);
            TextView title = (TextView) header.findViewById(R.id.inventory_title);
            TextView desc = (TextView) header.findViewById(R.id.inventory_desc);
            title.setText(menuTitle[i - 1]);
            desc.setText(menutip[i - 1]);
            // The header is added as not selectable, so taps on it do not count as item clicks.
            listView.addHeaderView(header, null, false);
            listView.setHeaderDividersEnabled(false);
            listView.setFooterDividersEnabled(false);
            // The empty-data label lives inside the header, so it stays shown above the list even
            // when the adapter has no rows.
            TextView nullTV = header.findViewById(R.id.tv_null_data);
            InventoryAdapter mAdapter = new InventoryAdapter(context);
            listView.setAdapter(mAdapter);
            mListViewPager.add(view);
            // pages are keyed from 1
            inventoryAdapterMap.put(i, mAdapter);
            nullMap.put(i, nullTV);
        }
    }

    @Override
    public int getCount() {
        return mListViewPager.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are returned as their own views from instantiateItem, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void startUpdate(View view) {

    }

    @Override
    public Object instantiateItem(View view, int position) {
        ((ViewPager) view).addView(mListViewPager.get(position));
        return mListViewPager.get(position);
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView(mListViewPager.get(position));
    }

    public void setInventoryList(List<InventoryInfo> infoList, int position) {
        // position is zero-based while the maps are keyed from 1, so page 0 uses key 1. An unknown
        // position finds no adapter or label and is skipped.
        InventoryAdapter mAdapter = inventoryAdapterMap.get(position + 1);
        if (mAdapter != null) {
            mAdapter.setData(infoList);
        }

        TextView nullTV = nullMap.get(position + 1);
        if (nullTV != null) {
            nullTV.setVisibility(infoList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void finishUpdate(View view) {

    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
