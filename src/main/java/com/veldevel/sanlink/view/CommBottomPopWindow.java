/*
 * Bottom-anchored popup that shows a vertical list of text rows and reports which row was tapped.
 * Callers bind views through initViews, can show a title with initPopSubTitle, then fill rows with
 * initPopItem and open the popup with show. PopListAdapter turns each item into a label and a
 * corner-shaped background, and each row's click handler passes the row index and the current
 * isAdd flag to the PopWindowListener. After every fill the ListView is given a fixed height that
 * fits its content, and tapping the cancel button or the root view dismisses the popup.
 */
package com.veldevel.sanlink.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.net.CompanyAdmin;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用底部弹出菜单
 * 只显示文字内容列表
 */

public class CommBottomPopWindow<T> extends BasePopupWindow implements View.OnClickListener {

    private PopListAdapter mAdapter;
    private ListView mPopListView;
    private Context mContext;
    private PopWindowListener listener;
    private LinearLayout topLayout;
    private TextView titleTv;
    private Button cancleBtn;
    /**
     * Kept apart from the title views because the adapter reads it when it picks row corner
     * shapes; initViews resets it to false.
     */
    private boolean isHasSubTitle = false;
    /**
     * Read when a row is tapped, not when the row is built, so a setAdd call while the popup is
     * open affects the next selection.
     */
    private boolean isAdd = true;

    private List<Object> mList = new ArrayList<>();

    public interface PopWindowListener {
        void onPopSelected(int index, boolean isAdd);
    }

    public void setPopListener(PopWindowListener listener) {
        this.listener = listener;
    }

    public CommBottomPopWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.comm_bottom_popwindow, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mContext = context;
    }

    /**
     * The title becomes visible only if initViews has already bound the views, but the flag is set
     * either way, so rows drawn afterward no longer get a rounded top on the first row.
     */
    public void initPopSubTitle(String subTitle) {
        if (topLayout != null && titleTv != null) {
            topLayout.setVisibility(View.VISIBLE);
            titleTv.setText(subTitle);
        }
        isHasSubTitle = true;
    }

    /**
     * The first non-empty list goes to a new adapter as is, so later appends and clearAll act on
     * that same list object. Later calls append to it. Null or empty input changes nothing,
     * including the height. mPopListView must already be bound by initViews.
     */
    public void initPopItem(List<Object> list) {
        if (list == null || list.size() == 0) return;
        if (mAdapter == null){
            mAdapter = new PopListAdapter(mContext, list);
            mPopListView.setAdapter(mAdapter);
        }else {
            mAdapter.addList(list);
        }
        // Recomputes the fixed height so that every row shows without scrolling inside the popup.
        setGridViewHeight(mPopListView, 1);
    }

    /**
     * Measures every columns-th item, one per row, with unspecified size specs (measure(0, 0)),
     * sums their heights and adds 40 px. For example, three rows of 120 px with columns 1 give 3 *
     * 120 + 40 = 400. An adapter with no items still yields 40.
     */
    public void setGridViewHeight(ListView listView, int columns) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int rows;
        int totalHeight = 0;
        // 获取ListView中的行数，进一步计算ListView的总高度
        for (rows = 0; rows < listAdapter.getCount(); rows += columns) {
            // 获取ListView中每一个item对应的view
            View listItem = listAdapter.getView(rows, null, listView);
            // 对view进行测量
            listItem.measure(0, 0);
            // 将每一行的item对应的view的高度进行累加
            totalHeight += listItem.getMeasuredHeight();
        }
        // 修改ListView的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        totalHeight = totalHeight + 40;
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * Empties the adapter's list, which is the list first passed to initPopItem, and refreshes it;
     * the ListView height is not recomputed here.
     */
    public void clearAll() {
        if (mAdapter != null) {
            mAdapter.clearAll();
        }
    }

    @Override
    public void initViews() {
        mPopListView = (ListView) findViewById(R.id.pop_window_list);
        topLayout = (LinearLayout) findViewById(R.id.comm_popwindow_title_layout);
        titleTv = (TextView) findViewById(R.id.comm_popwindow_title_tv);
        cancleBtn = (Button) findViewById(R.id.camp_pop_cancle);
        // Cleared each time the views are bound, so initPopSubTitle must come after initViews for
        // the flag to stick.
        isHasSubTitle = false;
    }

    @Override
    public void initEvents() {

        cancleBtn.setOnClickListener(this);
        // Taps that reach the root view itself close the popup; rows take their own taps through
        // the listeners set in getView.
        popRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void init() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camp_pop_cancle:
                dismiss();
                break;
        }
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Adapter over a raw object list; only UserInfo, String, CompanyAdmin and DBMember items get
     * label text.
     */
    private class PopListAdapter extends BaseAdapter {
        private List<Object> mList;

        private PopListAdapter(Context context, List<Object> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PopItemViewHolder holder;
            if (convertView == null) {
                holder = new PopItemViewHolder();
                convertView = LayoutInflater.from(CommBottomPopWindow.this.mContext)
                        .inflate(R.layout.comm_bottom_popwindow_item, null);
                holder.linearLayout = (LinearLayout) convertView
                        .findViewById(R.id.comm_popwindow_item_layout);
                holder.text = (TextView) convertView.findViewById(R.id.comm_popwindow_item_txt);
                holder.divider = convertView.findViewById(R.id.pop_window_divider);
                convertView.setTag(holder);
            } else {
                holder = (PopItemViewHolder) convertView.getTag();
            }
            if (mList != null && !mList.isEmpty()) {
                if (mList.get(position) instanceof UserInfo) {
                    String name = CommonUtil.checkName((UserInfo) mList.get(position));
                    holder.text.setText(name);
                } else if (mList.get(position) instanceof String) {
                    holder.text.setText((String) mList.get(position));
                } else if (mList.get(position) instanceof CompanyAdmin) {
                    holder.text.setText(((CompanyAdmin) mList.get(position)).getName());
                } else if (mList.get(position) instanceof DBMember) {
                    holder.text.setText(((DBMember) mList.get(position)).getName());
                }
                if (getCount() == 1 && !isHasSubTitle) {
                    holder.linearLayout.setBackgroundResource(R.drawable.btn_radius_white);
                } else if (!isHasSubTitle && position == 0) {
                    holder.linearLayout.setBackgroundResource(R.drawable.btn_top_radius_white);
                } else if (position == getCount() - 1) {
                    holder.linearLayout.setBackgroundResource(R.drawable.btn_bottom_radius_white);
                } else {
                    holder.linearLayout.setBackgroundResource(R.color.colorWhite);
                }

                Log.i("YHW","position: "+position+"hasTitle: "+isHasSubTitle+getCount());
                // A new listener is bound for each position, so a recycled view always reports the
                // row it currently shows.
                holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onPopSelected(position, isAdd);
                        }
                    }
                });
            }
            return convertView;
        }

        public void clearAll() {
            if (mList != null) {
                mList.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * Creates a backing list if there is none, appends in order without removing duplicates
         * and notifies the ListView.
         */
        public void addList(List<Object> list) {
            if (list == null) {
                return;
            }
            if (mList == null) {
                mList = new ArrayList<>();
            }
            mList.addAll(list);
            notifyDataSetChanged();
        }

        private class PopItemViewHolder {
            LinearLayout linearLayout;
            TextView text;
            View divider;
        }
    }
}
