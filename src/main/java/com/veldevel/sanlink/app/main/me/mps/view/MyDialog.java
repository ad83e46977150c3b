/*
 * Bottom wheel picker over a list of strings. The constructor finds the starting index, onCreate
 * builds a WheelView at that index, and scrolling the wheel updates the chosen item. Either button
 * reports the list, that item and a button code to the DialogCallBack, then dismisses the dialog.
 */
package com.veldevel.sanlink.app.main.me.mps.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;

import java.util.List;

public class MyDialog extends Dialog {
    private LinearLayout container;
    private List<String> groups;
    private int INITPOSITION = 0;
    private String selectedItem;
    private DialogCallBack back;
    private static final String TAG = "MyDialog";
    /**
     * The callback tells the two buttons apart by these codes: 17 for OK, 18 for cancel.
     */
    private int okButton = 17;
    private int cancelButton = 18;
    private static final int OFFSET = 2;
    private Context mContext;

    public MyDialog(Context context, List<String> groups, int themeResId, String initPos, DialogCallBack back) {
        super(context, themeResId);
        this.mContext = context;
        this.groups = groups;
        this.back = back;
        int size = groups.size();
        // The last entry equal to initPos wins. With no match the index stays 0, and an empty list
        // throws at groups.get.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).equals(initPos)) {
                INITPOSITION = i;
            }
        }
        selectedItem = groups.get(INITPOSITION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.mps_robot_group_wheel_view);
        WheelView wv = (WheelView) findViewById(R.id.wheel_view_wv);
        wv.setOffset(OFFSET);
        wv.setItems(groups);
        wv.setSeletion(INITPOSITION);
        TextView tvOK = (TextView) findViewById(R.id.tv_ok);
        TextView cancleTv = (TextView) findViewById(R.id.tv_cancel);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                selectedItem = item;
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back.callBack(groups, selectedItem, okButton);
                MyDialog.this.dismiss();
            }
        });
        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel still passes the current selection, so the receiver must check the button
                // code.
                back.callBack(groups, selectedItem, cancelButton);
                MyDialog.this.dismiss();
            }
        });
    }

    public interface DialogCallBack {
        void callBack(List<String> strings, String selectedItem, int button);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown: ");

        // Restores full window alpha on any key press; the context must be an Activity or the cast
        // throws ClassCastException.
        ScreenUtil.setAlpha((Activity) mContext, 1.0f);
        return super.onKeyDown(keyCode, event);
    }
}
