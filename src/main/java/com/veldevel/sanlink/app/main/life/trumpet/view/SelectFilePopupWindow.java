/*
 * Builds a bottom popup listing files, with the list's adapter, footer and listeners all supplied
 * by the caller. It closes when the user lifts a finger above the list container. Data flows from
 * dataSource into the caller's adapter, and item taps and scroll events go straight to the
 * caller's listeners. Every close resets the activity background alpha to 1.
 */
package com.veldevel.sanlink.app.main.life.trumpet.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.trumpet.adpter.FileListAdapter;
import com.veldevel.sanlink.app.main.life.trumpet.util.File;

import java.util.List;

/**
 *     选择文件的弹窗
 */

public class SelectFilePopupWindow extends PopupWindow {
    private Activity context;
    private View mMenuView;
    private ListView mListView;
    private TextView title;

    /**
     * Gives dataSource to the adapter, then attaches the adapter, footer and both listeners to the
     * list, then sets up a full-width bottom popup. If the layout has no veldevelList, the list
     * setup is skipped.
     */
    public SelectFilePopupWindow(final Activity context, AdapterView.OnItemClickListener listener
            , AbsListView.OnScrollListener onScrollListener
            , FileListAdapter fileListAdapter, List<File> dataSource, View footer) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_list, null);
        mListView = (ListView) mMenuView.findViewById(R.id.veldevelList);
        if (mListView != null) {
            fileListAdapter.setData(dataSource);
            mListView.setAdapter(fileListAdapter);
            mListView.addFooterView(footer);
            mListView.setOnItemClickListener(listener);
            mListView.setOnScrollListener(onScrollListener);
        }

        // Looked up without a null check, so dialog_list must contain seek_dialog_title.
        title = (TextView) mMenuView.findViewById(R.id.seek_dialog_title);
        title.setText(context.getString(R.string.file_list));
        //设置弹窗的View
        this.setContentView(mMenuView);
        //设置弹窗的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        //设置弹窗的高
        this.setHeight(1000);

        //设置弹窗可点击
        this.setFocusable(true);

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                LifeUtil.backgroundAlpha(context, 1f);
            }
        });
        //设置弹窗动画效果
        this.setAnimationStyle(R.style.AnimBottom);

        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);

        //设置弹窗的背景
        this.setBackgroundDrawable(dw);
        // Dismisses on release above the container's top: with the top at 300 px, lifting at y 120
        // closes the popup, while lifting at y 450 does not. Returning true makes the root view
        // consume every touch it receives.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // getTop is relative to the container's parent, so it lines up with the touch y
                // only while that parent is mMenuView itself.
                int height = mMenuView.findViewById(R.id.seek_dialog_container).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }
}
