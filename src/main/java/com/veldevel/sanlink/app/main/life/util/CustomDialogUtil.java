/*
 * Builds two kinds of dialog in code and shows them at once: a centred alert with a cancel button
 * and any number of other buttons, and a full-width list menu anchored at the screen bottom. Each
 * dialog is inflated from a layout, filled with views created here, shown, and returned so the
 * caller can dismiss it. Results reach the caller through the listener interfaces, and every
 * button dismisses its dialog. The screen size helpers read the default display of an Activity,
 * and dip2px sizes the created buttons.
 */
package com.veldevel.sanlink.app.main.life.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;

/**
 * 自定义对话框弹出工具类
 */

public class CustomDialogUtil {

    /**
     * Callbacks for showAlertView: cancel runs for the cancel button, and confirm receives the
     * label of whichever other button was tapped.
     */
    public interface OnAlertViewClickListener {
        void cancel();

        void confirm(String itemValue);
    }
    public interface OnTimeAlertViewClickListener {
        void confirm();
    }

    /**
     * Callbacks for ShowDialog: confirm gets the tapped item's text and index, and cancel runs for
     * the bottom ok button.
     */
    public interface DialogItemClickListener {
        void cancel();

        void confirm(String text, int position);
    }

    /**
     *      显示弹窗
     * @param context       上下文
     * @param iconId        标题icon资源文件
     * @param title         Dialog标题
     * @param message       Dialog内容
     * @param cancelText    取消
     * @param otherButtons  非取消按钮
     * @param listener      取消点击监听器 非取消按钮监听器
     * @return              返回Dialog
     */
    public static Dialog showAlertView(Context context, int iconId, String title,
                                       String message, final String cancelText, final String[] otherButtons
            , final OnAlertViewClickListener listener) {

        final Dialog dialog = new Dialog(context, R.style.lifeDialogView);

        View view = LayoutInflater.from(context).inflate(R.layout.alertview, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView messageTextView = (TextView) view.findViewById(R.id.messageTextView);
        ImageView iconView = (ImageView) view.findViewById(R.id.titileicon);
        // An iconId of 0 means no icon, and the icon view is hidden.
        if (iconId != 0) {
            iconView.setBackgroundResource(iconId);
        } else {
            iconView.setVisibility(View.GONE);
        }

        if (title != null && !title.equalsIgnoreCase("")) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        if (message != null && !message.equalsIgnoreCase("")) {
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        // The cancel button is always created and added first. It is 44 dp tall with weight 1, so
        // in a horizontal row it shares width equally with the other button.
        Button mMainButton = new Button(context);
        mMainButton.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, dip2px(context, 44),1.0f));
        mMainButton.setTextColor(context.getResources().getColor(R.color.dialogTxtColor));

        LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);

        // Chooses layout and shapes by button count. With none, the lone cancel button is stacked
        // with the bottom shape. With one, cancel sits left and the other button right in a row.
        // With two or more, cancel and all but the last button are stacked with the middle shape
        // and the last gets the bottom shape, so ["A","B"] gives cancel, A middle, B bottom.
        if (otherButtons == null || otherButtons.length == 0) {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            mMainButton.setBackgroundResource(R.drawable.alert_bottom_button);
        } else if (otherButtons != null && otherButtons.length == 1) {
            // 只有确定和取消按钮时
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            mMainButton.setBackgroundResource(R.drawable.alert_left_button);
        } else {
            // 有确定和取消和其他按钮时
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            mMainButton.setBackgroundResource(R.drawable.alert_middle_button);
        }

        mMainButton.setText(cancelText);
        mMainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancel();
                }
                dialog.dismiss();
            }
        });

        buttonLayout.addView(mMainButton);

        if (otherButtons != null && otherButtons.length > 0) {
            for (int i = 0; i < otherButtons.length; i++) {
                // Copied to a final local so each click handler reports its own button.
                final int index = i;
                Button button = new Button(context);
                button.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, dip2px(context, 44),1.0f));
                button.setText(otherButtons[i]);
                button.setTextColor(context.getResources().getColor(R.color.dialogTxtColor));

                if (1 == otherButtons.length) {
                    button.setBackgroundResource(R.drawable.alert_right_button);
                } else {
                    if (i < otherButtons.length - 1) {
                        button.setBackgroundResource(R.drawable.alert_middle_button);
                    } else {
                        button.setBackgroundResource(R.drawable.alert_bottom_button);
                    }
                }
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            // Reports the label, not the position, so two buttons with equal
                            // labels cannot be told apart.
                            listener.confirm(otherButtons[index]);
                        }
                        dialog.dismiss();
                    }
                });
                buttonLayout.addView(button);
            }
        }
        view.setMinimumWidth(dip2px(context, 250));
        // Outside taps do not close it, but the back key still can, and that path calls no
        // listener method.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();

        return dialog;
    }

    /**
     * Shows items as a tappable list at the screen bottom. Because of setCancelable(false),
     * neither back nor outside taps close it; only an item or the ok button does. items and
     * dialogClickListener must be non-null, as both are used without checks.
     */
    public static Dialog ShowDialog(Context context, final String title, String[] items, final DialogItemClickListener dialogClickListener) {
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setCancelable(false);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_radio, null);
        dialog.setContentView(contentView);
        // A null or empty title hides both the title and its divider, which also changes the first
        // item's shape below.
        if (title != null && !title.equals("")) {
            ((TextView) contentView.findViewById(R.id.title)).setText(title);
        } else {
            ((TextView) contentView.findViewById(R.id.title)).setVisibility(View.GONE);
            ((TextView) contentView.findViewById(R.id.title_divider)).setVisibility(View.GONE);
        }
        final LinearLayout dialogLayout = (LinearLayout) contentView.findViewById(R.id.dialogLayout);
        // Clears any placeholder children in the layout before the rows are added.
        dialogLayout.removeAllViews();
        final int COUNT = items.length;
        for (int i = 0; i < items.length; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = 1;
            final TextView textView = new TextView(context);
            textView.setLayoutParams(lp);
            textView.setTextSize(18);
            textView.setText(items[i]);
            textView.setTextColor(context.getResources().getColor(R.color.dialogTxtColor));
            int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_10);
            textView.setPadding(padding, padding, padding, padding);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER);
            // Picks row shapes. A single item gets bottom, or bottom2 under a title. With several
            // items, the first gets top, or center under a title, the rest get center, and the
            // last is then overwritten with bottom2. Three items and no title give top, center,
            // bottom2.
            if (COUNT == 1) {
                if (title == null || TextUtils.isEmpty(title)) {
                    textView.setBackgroundResource(R.drawable.menudialog_bottom_selector);
                } else {
                    textView.setBackgroundResource(R.drawable.menudialog_bottom2_selector);
                }
            } else {
                if (i == 0) {
                    if (title == null || TextUtils.isEmpty(title)) {
                        textView.setBackgroundResource(R.drawable.menudialog_top_selector);
                    } else {
                        textView.setBackgroundResource(R.drawable.menudialog_center_selector);
                    }
                } else {
                    textView.setBackgroundResource(R.drawable.menudialog_center_selector);
                }
                if (i == COUNT - 1) {
                    textView.setBackgroundResource(R.drawable.menudialog_bottom2_selector);
                }
            }
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then calls confirm with the row's text and position.
                    dialog.dismiss();
                    dialogClickListener.confirm(textView.getText().toString(), finalI);
                }
            });

            dialogLayout.addView(textView);
            // Dividers go only between rows: n items get n - 1 one-pixel lines.
            if (i == COUNT - 1) {
                continue;
            }
            TextView line = new TextView(context);
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
            line.setBackgroundResource(android.R.color.darker_gray);
            dialogLayout.addView(line);
        }

        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogClickListener.cancel();
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width in pixels; getScreenWidth requires context to be an Activity.
        lp.width = getScreenWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnim);
        window.setAttributes(lp);
        dialog.show();

        return dialog;

    }


    /**
     * Casts context to Activity, so any other Context throws ClassCastException; returns the
     * default display's width in pixels.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Same as getScreenWidth but returns the height in pixels, with the same Activity requirement.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    private static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 44 dp at density 1.33 gives
        // 58.52 + 0.5 = 59.02, returned as 59.
        return (int) (dipValue * scale + 0.5f);
    }


}
