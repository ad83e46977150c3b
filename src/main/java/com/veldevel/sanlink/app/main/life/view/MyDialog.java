/*
 * Confirm dialog that delegates to an inner Dialog instead of using itself. onInitDialog builds
 * that inner dialog from a layout and wires its optional title, cancel and OK views, and show,
 * hide and dismiss all act on it. The hide and bottom flags are read only inside onInitDialog, so
 * they must be set before it. It must run before show or setContent.
 */
package com.veldevel.sanlink.app.main.life.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.veldevel.sanlink.R;

public class MyDialog extends Dialog {


    private Button sure;
    private Dialogcallback dialogcallback;
    private Context context;
    private Dialog dialog;
    /**
     * Takes effect only at the next onInitDialog call; setting it afterwards leaves the buttons
     * unchanged.
     */
    private boolean isCancelHide = false;
    private boolean isOKHide = false;
    private boolean isBottomDialog = true;
    /**
     * Default layout id; onInitDialog overwrites it with its own argument, so setLayoutId alone
     * changes nothing shown.
     */
    private int layoutId = R.layout.projector_mirror_dialog;
    private TextView textView;

    public MyDialog(
            Context context) {
        super(context);
        this.context = context;
    }

    public boolean isCancelHide() {
        return isCancelHide;
    }

    public void setCancelHide(boolean cancelHide) {
        isCancelHide = cancelHide;
    }

    public boolean isOKHide() {
        return isOKHide;
    }

    public void setOKHide(boolean OKHide) {
        isOKHide = OKHide;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setBottomDialog(boolean bottomDialog) {
        isBottomDialog = bottomDialog;
    }

    public void onInitDialog(int layoutId) {
        this.layoutId = layoutId;
        // Each call makes a fresh inner dialog, replacing any earlier one that show and dismiss
        // would have used.
        dialog = new Dialog(context, R.style.alertView);
        dialog.setContentView(this.layoutId);
        textView = (TextView) dialog.findViewById(R.id.seek_dialog_title);

        Button cancle = (Button) dialog.findViewById(R.id.seek_dialog_cancel);
        // Buttons are optional; a layout without the id simply gets no handler.
        if (cancle != null) {
            if (isCancelHide) {
                cancle.setVisibility(View.GONE);
            }
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyDialog.this.dismiss();
                }
            });
        }

        sure = (Button) dialog.findViewById(R.id.seek_dialog_ok);
        if (sure != null) {
            if (isOKHide) {
                sure.setVisibility(View.GONE);
            }
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then calls onFinish only if a callback was set.
                    MyDialog.this.dismiss();
                    if (dialogcallback != null) {
                        dialogcallback.onFinish();
                    }
                }
            });
        }


        if (isBottomDialog) {
            Window dialogWindow = dialog.getWindow();
            View decorView = dialogWindow.getDecorView();
            // Clearing the decor padding and using a MATCH_PARENT width lets the content span the
            // full window width at the bottom.
            decorView.setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            if (params != null) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.BOTTOM;  //  设置所在位置
                dialogWindow.setAttributes(params);
            }

            //设置位置
            dialogWindow.setGravity(Gravity.BOTTOM);   //  显示在底部
        }

    }


    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Replaces the inner dialog that show, hide and dismiss act on.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setDialogCallback(Dialogcallback dialogCallback) {
        this.dialogcallback = dialogCallback;
    }

    public interface Dialogcallback {
        public void onFinish();
    }

    public void setContent(String content) {
        // Null hides the title view and any other text shows it; textView is set only by
        // onInitDialog.
        if (content == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(content);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        // Requires onInitDialog or setDialog to have set the inner dialog.
        dialog.show();
    }

    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
