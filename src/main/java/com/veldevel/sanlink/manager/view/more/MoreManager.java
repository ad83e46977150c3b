/*
 * Builds and shows a one-row pop-up of action labels next to a pressed view, and reports the
 * tapped action to one listener. showPop turns the menu bit flags into labels through addItem,
 * then anchors a PopupWindow to the view. Each label's click handler closes the pop-up and calls
 * the listener method for its action, passing along the type and item given to showPop. The
 * mPopupWindow field holds the pop-up on screen, so at most one from this manager is shown at a
 * time.
 */
package com.veldevel.sanlink.manager.view.more;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldevel.sanlink.R;

/**
 * The "more" pop-up of a long-pressed list item: copy, relay, delete, mute and cancel mute. The
 * menu flags choose which show (MENU_COPY | MENU_RELAY | MENU_DELETE | MENU_MUTE |
 * MENU_CANCEL_MUTE); the listener hears the chosen action with the type given to showPop and the
 * item.
 */
public class MoreManager<T> {

    /**
     * Each flag is its own power of two, so flags can be ORed together; for example, MENU_COPY |
     * MENU_DELETE = 5 shows Copy and Delete.
     */
    public static final int MENU_COPY = 1;
    public static final int MENU_RELAY = 2;
    public static final int MENU_DELETE = 4;
    public static final int MENU_MUTE = 8;
    public static final int MENU_CANCEL_MUTE = 16;

    public interface OnMoreClickListener<T> {
        void onCopy(int type, T t);

        void onRelay(int type, T t);

        void onDelete(int type, T t);

        void onMute(int type, T t);

        void onCancelMute(int type, T t);
    }

    private final Context mContext;
    private OnMoreClickListener<T> mListener;
    /**
     * The pop-up now on screen, or null when none is shown; dismiss() clears it.
     */
    private PopupWindow mPopupWindow;

    public MoreManager(Context context) {
        mContext = context;
    }

    public void setOnMoreClickListener(OnMoreClickListener<T> listener) {
        mListener = listener;
    }

    /**
     * Labels always appear in the order copy, relay, delete, mute, cancel mute, whatever order the
     * flags were ORed in. A null anchor shows nothing and leaves any pop-up already open as it is.
     */
    public void showPop(View parent, View anchor, int menu, final int type, final T t) {
        if (anchor == null) {
            return;
        }
        // Closes an earlier pop-up before its field is overwritten, so none is left open with no
        // way to dismiss it.
        dismiss();
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(Color.DKGRAY);
        if ((menu & MENU_COPY) != 0) {
            addItem(layout, R.string.qh_copy, MENU_COPY, type, t);
        }
        if ((menu & MENU_RELAY) != 0) {
            addItem(layout, R.string.qh_relay, MENU_RELAY, type, t);
        }
        if ((menu & MENU_DELETE) != 0) {
            addItem(layout, R.string.qh_delete, MENU_DELETE, type, t);
        }
        if ((menu & MENU_MUTE) != 0) {
            addItem(layout, R.string.qh_mute, MENU_MUTE, type, t);
        }
        if ((menu & MENU_CANCEL_MUTE) != 0) {
            addItem(layout, R.string.qh_cancel_mute, MENU_CANCEL_MUTE, type, t);
        }
        // Focusable, so a back press or an outside touch closes it (helped by the transparent
        // background and setOutsideTouchable below) instead of passing to the list underneath.
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        // The x offset is a third of the anchor's width and the y offset is minus its height,
        // which lifts the pop-up from below the anchor up to its top edge; for a 300×90 px anchor,
        // the pop-up starts 100 px in and level with the anchor's top.
        mPopupWindow.showAsDropDown(anchor, anchor.getWidth() / 3, -anchor.getHeight(), Gravity.START);
    }

    private void addItem(LinearLayout layout, int textId, final int action, final int type, final T t) {
        TextView item = new TextView(mContext);
        item.setText(textId);
        item.setTextColor(Color.WHITE);
        // 12 dp turned into pixels: at density 3.0 this gives 36 px at the sides and 18 px above
        // and below.
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding / 2, padding, padding / 2);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the pop-up before the callback runs, so a listener that opens a new
                // pop-up is not affected by this close.
                dismiss();
                if (mListener == null) {
                    return;
                }
                if (action == MENU_COPY) {
                    mListener.onCopy(type, t);
                } else if (action == MENU_RELAY) {
                    mListener.onRelay(type, t);
                } else if (action == MENU_DELETE) {
                    mListener.onDelete(type, t);
                } else if (action == MENU_MUTE) {
                    mListener.onMute(type, t);
                } else {
                    mListener.onCancelMute(type, t);
                }
            }
        });
        layout.addView(item);
    }

    private void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }
}
