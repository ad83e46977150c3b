/*
 * Builds a prompt dialog from a fixed layout that holds a title, a tip title, a message, an input
 * box and two text buttons. Setters fill these in after construction, and getters hand out the
 * views for other changes. The left button dismisses the dialog until a caller replaces its
 * listener. The right button does nothing until a listener is set.
 */
package com.veldevel.sanlink.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevel.sanlink.R;

public class RemindDialog extends Dialog {

    private AlignTextView mMessage;
    private EditText mInputBox;
    private TextView mTitle, mLeftBtn, mRightBtn;
    private TextView mTipTitle;


    /**
     * Applies the alertView style and wires all views here, so every setter and getter works as
     * soon as the dialog is constructed.
     */
    public RemindDialog(Context context) {
        super(context, R.style.alertView);
        init();

    }

    private void init() {
        setContentView(R.layout.dialog_prompt);
        mMessage = (AlignTextView) this.findViewById(R.id.message_text_id);
        mTitle = (TextView) this.findViewById(R.id.title_id);
        mTipTitle = (TextView) this.findViewById(R.id.title_tip_id);
        mLeftBtn = (TextView) this.findViewById(R.id.left_btn);
        mRightBtn = (TextView) this.findViewById(R.id.right_btn);
        mInputBox = (EditText) this.findViewById(R.id.edit_text);

        // This is the default cancel action. setCancelClickListenter replaces it, so a replacement
        // listener must dismiss the dialog itself if that is wanted.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RemindDialog.this.dismiss();
            }
        });
        // Back presses and taps outside also close the dialog, whatever the button listeners do.
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    public void setSureClickListener(View.OnClickListener sureListener) {
        mRightBtn.setOnClickListener(sureListener);
    }

    public void setCancelClickListenter(View.OnClickListener cancelListener) {
        mLeftBtn.setOnClickListener(cancelListener);
    }

    public void setDialogTitle(String title) {
        mTitle.setText(title);
    }

    public void setDialogMessage(String message) {
        // Parsing as HTML and then calling toString keeps only the text, so tags and styling are
        // dropped and entities such as &amp; become their characters.
        mMessage.setText(Html.fromHtml(message).toString());
    }

    public void setRightBtnText(String text) {
        mRightBtn.setText(text);
    }

    public void setLeftBtnText(String text) {
        mLeftBtn.setText(text);

    }

    public TextView getTitleTextView() {
        return mTitle;
    }

    public AlignTextView getMessageTextView() {
        return mMessage;
    }

    public EditText getInputBox() {
        return mInputBox;
    }

    public TextView getLeftBtn() {
        return mLeftBtn;
    }

    public TextView getRightBtn() {
        return mRightBtn;
    }

    public TextView getTipTitle() {
        return mTipTitle;
    }

    public void setTipTitle(String tipTitle) {
        mTipTitle.setText(tipTitle);

    }
}
