/*
 * Shows a modal dialog whose body is either a plain text line or a caller-supplied view, with
 * optional cancel and confirm buttons that notify a listener and then close the dialog. A static
 * Builder creates the instance and attaches the listener. The text travels in the arguments bundle
 * and is read back in onAttach. Setters for a custom view and for button visibility are read only
 * once, in onCreateView, so they must be called before the dialog is shown. onCreateView strips
 * the window title and background before inflating, onStart sizes the window, and showDialog adds
 * the fragment through a transaction that tolerates state loss.
 */
package com.veldevel.sanlink.app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;

public class CustomDialogFragment extends DialogFragment implements View.OnClickListener{

    private static final String TAG = "CustomDialogFragment";
    private FrameLayout mContentLayout;
    private Button mCancelBtn;
    private Button mConfirmBtn;
    private View mContentView;
    private String mContent;


    /**
     * Both buttons start visible. The flags matter only until onCreateView reads them, so later
     * changes do not affect a dialog already on screen.
     */
    private boolean mCanceled = true;
    private boolean mConfirmed = true;

    /**
     * Kept only on this instance rather than in the arguments bundle, and onClick checks it for
     * null before each call.
     */
    private DialogListener mDialogListener;

    /**
     * The text is stored in the arguments so onAttach copies it into mContent. Any
     * setContent(String) call made before attach on an instance from this builder is replaced by
     * that value.
     */
    public static CustomDialogFragment Builder(String content, DialogListener dialogListener) {
        CustomDialogFragment dialogFragment = new CustomDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        dialogFragment.setArguments(bundle);
        dialogFragment.mDialogListener =dialogListener;
        return dialogFragment;
    }

    /**
     * No arguments are set, so onAttach leaves mContent as whatever setContent(String) stored.
     */
    public static CustomDialogFragment Builder(DialogListener dialogListener) {
        CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.mDialogListener =dialogListener;
        return dialogFragment;
    }

    public void setContent(String content){
        this.mContent = content;
    }

    /**
     * A view given here takes precedence over any text content. onCreateView adds it to the
     * content frame as it is, instead of building a TextView.
     */
    public void setContent(View content){
        this.mContentView = content;
    }

    public void setShowCancel(boolean visibility){
        this.mCanceled = visibility;
    }

    public void setShowConfirm(boolean visibility){
        this.mConfirmed = visibility;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if(arguments != null){
            // A missing key yields an empty string rather than null.
            mContent = arguments.getString("content","");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if(window != null){
            // The width is three quarters of ScreenUtil.getWidth(), truncated to an int; for
            // example, 1080 gives 810. The height wraps the content.
            window.setLayout((int) (ScreenUtil.getWidth() *0.75),WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // requestFeature must run before the dialog window receives its content, which happens
        // after this method returns, so init comes first.
        init();
        View view = inflater.inflate(R.layout.fragment_dialog,container, false);
        mContentLayout = (FrameLayout) view.findViewById(R.id.dialog_content_layout);
        mCancelBtn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        mConfirmBtn = (Button) view.findViewById(R.id.dialog_confirm_btn);
        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

        mCancelBtn.setVisibility(mCanceled ? View.VISIBLE : View.GONE);
        mConfirmBtn.setVisibility(mConfirmed ? View.VISIBLE : View.GONE);

        // The default text view is built only when no custom view was supplied.
        if(mContentView == null){
            mContentView = createTextView(mContent);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mContentLayout.addView(mContentView,layoutParams);
        // Back presses and outside touches no longer close the dialog, so only the buttons dismiss
        // it.
        setCancelable(false);
        return view;
    }

    private void init(){
        Window window = getDialog().getWindow();
        if (window != null){
            window.requestFeature(Window.FEATURE_NO_TITLE);//去除头部
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorTransparent)));//去除背景
        }

    }

    private TextView createTextView(String content){
        // Null content becomes empty text, and setMaxLines caps longer text at two lines.
        String text = content != null ? content : "";
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        textView.setTextColor(getContext().getResources().getColor(R.color.colorBlack));
        textView.setText(text);
        textView.setMaxLines(2);
        int padding = ScreenUtil.dip2px(16);
        textView.setPadding(padding,padding,padding,padding);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }


    @Override
    public void onClick(View view) {
        // The matching listener method runs first. Every click, including one from any other view,
        // then ends in dismiss.
        int id = view.getId();
        if(id == R.id.dialog_confirm_btn){
            if (mDialogListener != null) {
                mDialogListener.onConfirm(view);
            }
        }else if(id == R.id.dialog_cancel_btn){
            if (mDialogListener != null) {
                mDialogListener.onCancel(view);
            }
        }
        dismiss();
    }

    public void showDialog(FragmentManager activity){
        FragmentTransaction ct = activity.beginTransaction();
        ct.add(this, "dialog");
        // Uses the tag "dialog". commitAllowingStateLoss lets the add go through even after the
        // host has saved its state, but the add may then be lost if that state is restored.
        ct.commitAllowingStateLoss();
    }

    public interface DialogListener {
        void onConfirm(View view);

        void onCancel(View view);
    }
}
