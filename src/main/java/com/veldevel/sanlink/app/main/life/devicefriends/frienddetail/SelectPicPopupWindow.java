/*
 * A bottom popup that lists items in a ListView and forwards row taps to the caller's listener.
 * The constructor inflates the list layout and binds the given adapter to the list. It also makes
 * the window full-width and focusable with a semi-transparent background, and closes it when the
 * user lifts a finger above the list container. Every dismissal restores the activity's background
 * alpha to 1.
 */
package com.veldevel.sanlink.app.main.life.devicefriends.frienddetail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.adapter.VeldevelAdapter;

import java.util.List;

public class SelectPicPopupWindow extends PopupWindow {
	private View mMenuView;
    private ListView mListView;
    private Activity context;
	private TextView title;

	/**
	 * If the layout has no list view, the adapter and listener are not attached.
	 */
	public SelectPicPopupWindow(final Activity context, AdapterView.OnItemClickListener listener,
                                VeldevelAdapter adapter, List<FriendUser> list) {
		super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_list, null);
        mListView = (ListView) mMenuView.findViewById(R.id.veldevelList);
        if(mListView!=null){
            adapter.setData(list);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(listener);
        }
        title = (TextView) mMenuView.findViewById(R.id.seek_dialog_title);
		// A default title that callers may replace through getTitle.
		title.setText(context.getString(R.string.choose_device));

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// Runs on every dismissal, so the background alpha is reset even when the caller does not
		// reset it.
		setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				LifeUtil.backgroundAlpha(context, 1f);
			}
		});
		if (isFocusable()) {
			Log.i("0818", "isFocusable...");
		} else {
			Log.i("0818", "! isFocusable...");
		}

		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.PopBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Positions are in mMenuView coordinates, and a lift above the container's top
				// closes the popup. For example, with the top at 300, a lift at y 120 dismisses it
				// and a lift at y 450 does not.
				int height = mMenuView.findViewById(R.id.seek_dialog_container)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true for every event, so this view consumes each touch it receives.
				return true;
			}
		});

	}
    public TextView getTitle(){
        return title;
    }

}
