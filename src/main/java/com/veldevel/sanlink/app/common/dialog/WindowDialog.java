/*
 * Shows a bottom-anchored list of ItemData titles in a separate inner Dialog, with a cancel button
 * that hides it. setData installs the ItemAdater on first use and replaces its rows on each call,
 * and setSelectData colours the row whose itemId matches. The item-click listener is kept in a
 * field, so it applies whether it is set before or after the adapter exists. Each row view carries
 * its ItemData as its tag.
 */
package com.veldevel.sanlink.app.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.sanlink.R;

import java.util.ArrayList;
import java.util.List;

public class WindowDialog extends Dialog {
    /**
     * All views belong to this inner dialog, and show and hide act on it instead of on the
     * inherited Dialog.
     */
    private Dialog dialog;
    private TextView titleView;
    private ListView itemList;
    private Button cancelBtn;
	private Context mContext;
	private AdapterView.OnItemClickListener onItemClickListener;
	private ItemAdater mAdapter;
	private View.OnClickListener onClickListener;

	public WindowDialog(Context context) {
        super(context);
		mContext = context;
        dialog = new Dialog(context, R.style.alertView);
        dialog.setContentView(R.layout.remind_time_window);
		itemList = (ListView) dialog.findViewById(R.id.itemList);
        titleView = (TextView) dialog.findViewById(R.id.seek_dialog_title);
        cancelBtn = (Button) dialog.findViewById(R.id.seek_dialog_ok);
        // Hides the dialog first, then forwards the click to onClickListener when one is set.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				dialog.hide();
				if(onClickListener != null){
					onClickListener.onClick(v);
				}
            }
        });

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        window.setGravity(Gravity.BOTTOM);
    }

	public void setTitle(String title){
		if(titleView != null){
			titleView.setText(title);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
		itemList.setOnItemClickListener(onItemClickListener);
	}

    @Override
    public void show(){
		dialog.show();
	}

    @Override
    public void hide(){
		dialog.hide();
	}

	/**
	 * The first call creates the adapter and reapplies the stored item-click listener; later calls
	 * only swap the rows. The adapter copies the list, so later changes to the caller's list do
	 * not show until setData runs again.
	 */
	public void setData(List<ItemData> list){
		if(mAdapter == null){
			mAdapter = new ItemAdater(mContext);
			itemList.setAdapter(mAdapter);
			itemList.setOnItemClickListener(onItemClickListener);
		}
		mAdapter.setData(list);
		mAdapter.notifyDataSetChanged();
	}

	public static class ItemData{
		private int itemId;
		private String title;
		private Object object;

		public int getItemId() {
			return itemId;
		}

		public void setItemId(int itemId) {
			this.itemId = itemId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public Object getObject() {
			return object;
		}

		public void setObject(Object object) {
			this.object = object;
		}
	}

	/**
	 * Has no effect before the first setData, because the adapter does not exist yet.
	 */
	public void setSelectData(int selectID){
		if(mAdapter != null){
			mAdapter.setSelected(selectID);
			mAdapter.notifyDataSetChanged();
		}
	}

	public class ItemAdater extends BaseAdapter {
		private Context context;
		/**
		 * Starts at -1, so no row is highlighted until setSelected runs, unless an item's itemId
		 * is -1.
		 */
		private int selectedData = -1;

		public ItemAdater(Context context){
			this.context = context;
		}

		private List<ItemData> itemDataList = new ArrayList<>();

		public void setData(List<ItemData> list){
			itemDataList.clear();
			itemDataList.addAll(list);
		}

		@Override
		public int getCount() {
			return itemDataList.size();
		}

		@Override
		public ItemData getItem(int position) {
			return itemDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; selection compares the ItemData's own itemId instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and fully rewritten below, including text colour and tag.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_text_info,null);
			}
			ItemData itemData = getItem(position);
			TextView titleText = (TextView) convertView.findViewById(R.id.item_title_tv);
			if(titleText != null){
				titleText.setText( itemData.getTitle() );
				titleText.setTextColor(mContext.getResources().getColor( itemData.getItemId() == selectedData ? R.color.blueText : R.color.colorBlack50));
			}
			// Lets click listeners read the row's ItemData from the clicked view.
			convertView.setTag(itemData);
			return convertView;
		}

		public void setSelected(int selected) {
			selectedData = selected;
		}
	}
}
