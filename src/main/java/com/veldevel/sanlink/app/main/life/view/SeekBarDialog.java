/*
 * Builds the whole dialog layout in code: a padded vertical panel with the title, then a label and
 * a slider for each item. A SeekBar runs from 0, so the sliders work on offsets from each item's
 * minimum. The label follows the slider live, but the item itself and the callback are only
 * updated when a drag ends.
 */
package com.veldevel.sanlink.app.main.life.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

/**
 * A dialog with one slider per SeekBarItem under a title. When the user lets go of a slider its
 * item takes the new value and the callback gets the whole list and that slider (tagged with the
 * item's id).
 */
public class SeekBarDialog extends Dialog {

    public interface DialogCallBack {
        void callBack(List<SeekBarItem> data, SeekBar view);
    }

    public SeekBarDialog(Activity activity, String title, final List<SeekBarItem> items,
                         final DialogCallBack callBack, int themeResId) {
        super(activity, themeResId);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        // 16 dp in pixels, truncated; for example 32 at density 2.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(0xFF212121);
        content.addView(titleView);
        for (final SeekBarItem item : items) {
            final TextView label = new TextView(activity);
            label.setTextColor(0xFF212121);
            label.setText(item.getTitle() + " " + item.getCurrentValue());
            content.addView(label);
            SeekBar seekBar = new SeekBar(activity);
            seekBar.setTag(item.getId());
            // The range is shifted to start at 0: an item from 10 to 30 gets max 20, and a current
            // value of 15 becomes progress 5.
            seekBar.setMax(item.getMax() - item.getMin());
            seekBar.setProgress(item.getCurrentValue() - item.getMin());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Shows the real value, so progress 5 on that item reads 15. The listener is
                    // attached after the initial setProgress, so the label starts from the text
                    // set above.
                    label.setText(item.getTitle() + " " + (progress + item.getMin()));
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    // This is the only place the item changes. The callback gets the full list,
                    // and the bar's tag (the item id) tells which item moved.
                    item.setCurrentValue(bar.getProgress() + item.getMin());
                    if (callBack != null) {
                        callBack.callBack(items, bar);
                    }
                }
            });
            content.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(content);
    }
}
