/*
 * Base for presenters bound to a Context, holding a preferences helper, a map from sequence
 * numbers to objects, and a CompositeDisposable for Rx subscriptions. getSeq stores an object
 * under a fresh number, which getObject can look up later and removeKey can remove. close() clears
 * that map, disposes the subscriptions and releases bitmap objects tied to the context. The class
 * also builds one reusable message dialog lazily, with OK and Cancel buttons, and shows short
 * messages as toasts while the visible flag is set. The OK listener is rebound on every show, so
 * setClickListener takes effect on the next showDialogMessage call.
 */
package com.veldevel.sanlink.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.disposables.CompositeDisposable;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.util.WheelUtils;
import com.veldevel.sanlink.manager.NewBitmapManager;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePresenter {
    public static final String TAG = "BasePresenter";
    protected SharedPreferencesUtil mPreference;

    private Dialog mDialog = null;

    /**
     * Maps each number handed out by getSeq to the object passed with it; entries stay until
     * removeKey or close.
     */
    protected Map<Long, Object> mSeqMap;
    protected Context mContext;
    protected CompositeDisposable mDisposable;
    private Button pButton, prButton;

    private boolean isVisible = true;

    public BasePresenter(Context context) {
        mContext = context;
        mPreference = SharedPreferencesUtil.getInstance();
        mSeqMap = new HashMap<>();
        mDisposable = new CompositeDisposable();
    }

    /**
     * Default OK action only dismisses the dialog; setClickListener can replace it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mDialog.dismiss();
        }
    };

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void doBack(Activity activity) {
        activity.finish();
    }

    /**
     * Only an Activity context can be finishing; any other context gives false.
     */
    public boolean isFinishing() {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /**
     * Registers a number with the boxed Integer 0 as its object, so getObject returns 0 rather
     * than null for it.
     */
    protected long getSeq() {
        return getSeq(0);
    }

    /**
     * Each call adds an entry; if a number is already in the map, its object is replaced.
     */
    protected long getSeq(Object object) {
        long seq = AndroidUtil.getSEQ();
        mSeqMap.put(seq, object);
        return seq;
    }

    protected Object getObject(long seq) {
        if (mSeqMap == null || !mSeqMap.containsKey(seq)) {
            return null;
        }
        return mSeqMap.get(seq);
    }

    protected void removeKey(long seq) {
        if (mSeqMap == null || !mSeqMap.containsKey(seq)) {
            return;
        }
        mSeqMap.remove(seq);
    }

    public Map<Long, Object> getSeqMap() {
        return mSeqMap;
    }

    protected boolean containKey(long seq) {
        if (mSeqMap == null) {
            return false;
        }
        return mSeqMap.containsKey(seq);
    }

    /**
     * After this the map is empty and mDisposable is disposed; a disposed CompositeDisposable
     * disposes anything added to it later.
     */
    public void close() {
        if (mSeqMap != null)
            mSeqMap.clear();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        NewBitmapManager.removeObject(mContext);
    }

    /**
     * Shows msg as a toast rather than in the dialog, and returns the shared dialog, which is null
     * until showDialogMessage has built it; nothing is shown while the visible flag is false.
     */
    public Dialog showMsgDialog(String msg) {
        if (!isVisible())
            return null;
        ToastUtil.show(mContext, msg);
        return mDialog;
    }

    /**
     * Builds the dialog on the first call and reuses it afterwards; the synchronized block keeps
     * concurrent callers from building it twice.
     */
    public Dialog showDialogMessage(String msg, boolean showCancel) {
        synchronized (this) {
            if (mDialog == null) {
                // 直接用代码写,用样式风格
                mDialog = new Dialog(mContext, R.style.lifeDialogView);
                View view = LayoutInflater.from(mContext).inflate(R.layout.alertview,
                        null);
                LinearLayout titleLayout = (LinearLayout) view
                        .findViewById(R.id.titleiconLayout);
                titleLayout.setVisibility(View.GONE);
                pButton = new Button(mContext);
                prButton = new Button(mContext);
                // Zero width with weight 1 makes the two buttons share the row's width equally.
                prButton.setLayoutParams(new LinearLayout.LayoutParams(0,
                        WheelUtils.dip2px(mContext, 44), 1));
                pButton.setLayoutParams(new LinearLayout.LayoutParams(0,
                        WheelUtils.dip2px(mContext, 44), 1));
                pButton.setTextColor(mContext.getResources().getColor(
                        R.color.dialogTxtColor));
                prButton.setTextColor(mContext.getResources().getColor(
                        R.color.dialogTxtColor));
                LinearLayout bolayout = (LinearLayout) view
                        .findViewById(R.id.buttonLayout);
                pButton.setBackgroundResource(R.drawable.alert_bottom_button);
                prButton.setBackgroundResource(R.drawable.alert_bottom_button);
                prButton.setText(mContext.getString(R.string.Cancel));
                pButton.setText(mContext.getString(R.string.OK));
                // Cancel always just dismisses, whatever clickListener is set to.
                prButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
                // Cancel is added before OK, so it comes first in the button layout.
                bolayout.addView(prButton);
                bolayout.addView(pButton);
                view.setMinimumWidth(WheelUtils.dip2px(mContext, 250));
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setContentView(view);
            }
            // Rebinding on each show lets a listener set after the first show still apply.
            pButton.setOnClickListener(clickListener);
            prButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
            TextView MessageText = (TextView) mDialog
                    .findViewById(R.id.messageTextView);
            if (MessageText != null) {
                // The message is parsed as HTML, so tags in msg are rendered and a literal < must
                // be escaped.
                MessageText.setText(Html.fromHtml(msg));
            }
            mDialog.show();
        }
        return mDialog;

    }

    /**
     * Changes the OK button's text, and only once showDialogMessage has created it; the text
     * persists across later shows because the button is reused.
     */
    public void setLeftText(String msg) {
        if (pButton != null) {
            pButton.setText(msg);
        }
    }

    public void setRightText(String msg) {
        if (prButton != null) {
            prButton.setText(msg);
        }
    }

    /**
     * Every call logs the flag together with the concrete class name.
     */
    public boolean isVisible() {
        Log.i(TAG, "isVisible:" + isVisible + " " + this.getClass().getCanonicalName());
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
