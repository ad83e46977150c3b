/*
 * Shows a long-press menu of up to three items (copy, relay, delete) for a chat item, session or
 * notice held as T, and carries out the chosen item. The host forwards touches through
 * dispatchTouchEvent so that the bitmask showPop can place the menu above the last touch point;
 * the other showPop places a delete-only menu above a given view. Both store the position and
 * item, which onClick later reads when it copies text, opens SelectFriendActivity for relay, or
 * deletes through the DB managers. Each delete result goes to the listener set with
 * setOnMoreLongClickListener.
 */
package com.veldevel.sanlink.manager.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldevel.lib.util.AppUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.message.friend.select.SelectFriendActivity;
import com.veldevel.sanlink.entity.Notice;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.ZhiyinResult;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.TextChat;
import com.veldevel.sanlink.entity.chat.ZhiyinChat;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.NoticeDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;

import java.util.List;
import java.util.Locale;

/**
 * 聊天内容长按菜单
 *
 * @param <T> Session、BaseChat或Notice
 */
public class ChatMoreManager<T> implements View.OnClickListener {

    private static final String TAG = "ChatMoreManager";

    /**
     * Each flag is its own bit, so callers OR them together into the type argument, e.g. TYPE_COPY
     * | TYPE_DELETE = 5 shows copy and delete but hides relay.
     */
    public static final int TYPE_COPY = 1;
    public static final int TYPE_RELAY = 2;
    public static final int TYPE_DELETE = 4;

    private Activity mActivity;

    /**
     * Last touch point, written only by dispatchTouchEvent and read only by the bitmask showPop;
     * both are 0 until a touch has been forwarded.
     */
    private int mTouchX, mTouchY;
    private int mPosition;
    /**
     * The item the menu was opened for; onClick and delete read it after the popup has already
     * closed, and it keeps its value until the next show.
     */
    private T mT;

    private PopupWindow mMorePop;
    private TextView[] mMoreViews;
    /**
     * Index 0 is the divider shown with copy and index 1 the one shown with relay; delete has no
     * divider of its own.
     */
    private View[] mSpitLine;

    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private NoticeDBManager mNoticeDBManager;

    public ChatMoreManager(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_chat_more, null);
        // Indexes 0, 1 and 2 line up with TYPE_COPY, TYPE_RELAY and TYPE_DELETE in showPop.
        mMoreViews = new TextView[3];
        mMoreViews[0] = (TextView) contentView.findViewById(R.id.pop_chat_more_copy_tv);
        mMoreViews[1] = (TextView) contentView.findViewById(R.id.pop_chat_more_relay_tv);
        mMoreViews[2] = (TextView) contentView.findViewById(R.id.pop_chat_more_delete_tv);
        mSpitLine = new View[2];
        mSpitLine[0] = contentView.findViewById(R.id.splitLine1);
        mSpitLine[1] = contentView.findViewById(R.id.splitLine2);

        mMorePop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background together with focusable and outside-touchable lets a touch outside the
        // popup, or the back key, close it.
        mMorePop.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.colorTransparent));
        mMorePop.setFocusable(true);// 获取焦点
        mMorePop.setOutsideTouchable(true);
        mMorePop.update();

        initListener();

        mChatDBManager = ChatDBManager.getInstance(mActivity);
        mSessionDBManager = SessionDBManager.getInstance(mActivity);
        mNoticeDBManager = NoticeDBManager.getInstance(mActivity);
    }

    private void initListener() {
        for (TextView v : mMoreViews) {
            v.setOnClickListener(this);
        }
    }


    //=========================功能Start=========================
    public void showPop(View parent, int position, T t, int type) {
        mPosition = position;

        if (mMorePop != null && !mMorePop.isShowing()) {
            mT = t;

            // Each visible item adds 48dp, so the popup can be centred on the touch point
            // horizontally; with all three flags width is 144dp.
            int width = 0;
            if ((type & TYPE_COPY) != 0) {
                width += ScreenUtil.dip2px(48);
                mMoreViews[0].setVisibility(View.VISIBLE);
                mSpitLine[0].setVisibility(View.VISIBLE);
            } else {
                mMoreViews[0].setVisibility(View.GONE);
                mSpitLine[0].setVisibility(View.GONE);
            }
            if ((type & TYPE_RELAY) != 0) {
                width += ScreenUtil.dip2px(48);
                mMoreViews[1].setVisibility(View.VISIBLE);
                mSpitLine[1].setVisibility(View.VISIBLE);
            } else {
                mMoreViews[1].setVisibility(View.GONE);
                mSpitLine[1].setVisibility(View.GONE);
            }
            if ((type & TYPE_DELETE) != 0) {
                width += ScreenUtil.dip2px(48);
                mMoreViews[2].setVisibility(View.VISIBLE);
            } else {
                mMoreViews[2].setVisibility(View.GONE);
            }

            // Worked example: touch at (500, 800) with TYPE_COPY | TYPE_RELAY gives width 96dp, so
            // the left edge sits at 500 - 48dp and the top at 800 - 36dp, just above the finger.
            mMorePop.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, mTouchX - (width / 2), mTouchY - ScreenUtil.dip2px(36));
        }
    }

    /**
     * Delete-only variant that ignores the touch point and the type flags; it centres the popup
     * horizontally above v.
     */
    public void showPop(View parent, View v, int position, T t) {
        mPosition = position;

        if (mMorePop != null && !mMorePop.isShowing()) {
            mT = t;

            mMoreViews[0].setVisibility(View.GONE);
            mMoreViews[1].setVisibility(View.GONE);
            mMoreViews[2].setVisibility(View.VISIBLE);
            for (View view : mSpitLine) {
                view.setVisibility(View.GONE);
            }

            int[] location = new int[2];
            v.getLocationInWindow(location);
            // location[1] is v's top edge in window coordinates, so the menu sits 18dp above the
            // pressed view.
            mMorePop.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] - ScreenUtil.dip2px(18f));
        }
    }

    /**
     * The host must call this on each touch before a long press opens the menu; getX and getY are
     * used as raw popup offsets in the bitmask showPop.
     */
    public void dispatchTouchEvent(MotionEvent event) {
        mTouchX = (int) event.getX();
        mTouchY = (int) event.getY();
    }

    public void dismissPop() {
        if (mMorePop != null && mMorePop.isShowing()) {
            mMorePop.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The popup closes before the action runs, so a new activity or copy starts with the menu
        // already gone.
        dismissPop();
        switch (v.getId()) {
            case R.id.pop_chat_more_copy_tv:
                if (mT instanceof TextChat) {
                    AppUtil.copyText(mActivity, ((TextChat) mT).getData());
                } else if (mT instanceof ZhiyinChat) {
                    List<ZhiyinResult> list = ((ZhiyinChat) mT).getZhiyin().getList();
                    if (list != null && !list.isEmpty()) {
                        ZhiyinResult result = list.get(0);
                        String FAQ = String.format(Locale.getDefault(), "FAQ:%s", result.getQuestion());
                        FAQ += "\n" + result.getAnswer();
                        AppUtil.copyText(mActivity, FAQ);
                    }
                }
                break;
            case R.id.pop_chat_more_relay_tv:
                // Relay applies only to BaseChat items; for a Session or Notice the click just
                // closes the menu.
                if (mT instanceof BaseChat) {
                    SelectFriendActivity.startActivityByRelay(mActivity, (BaseChat) mT);
                }
                break;
            case R.id.pop_chat_more_delete_tv:
                delete();
                break;
        }
    }
    //=========================功能End=========================

    private void delete() {
        // Stays -1 when mT is none of the three handled types, and that -1 is still passed to the
        // listener.
        long row = -1;
        if (mT instanceof BaseChat) {
            row = mChatDBManager.delete(((BaseChat) mT).getId());
        } else if (mT instanceof Session) {
            Session session = (Session) mT;
            // The session's chat rows, matched by room id, room type and company id, are removed
            // first; row then holds only the session delete's result.
            mChatDBManager.deleteByRoomId(session.getRoomId(), session.getRoomType(), session.getCompanyId());
            row = mSessionDBManager.deleteByRoomId(session.getRoomId(), session.getRoomType(), session.getCompanyId());
        } else if (mT instanceof Notice) {
            Notice notice = (Notice) mT;
            row = mNoticeDBManager.deleteById(notice.getId());
        }
        // The listener is optional; without it the database row is removed but nothing tells the
        // list to refresh.
        if (mListener != null) {
            mListener.onDelete(row, mPosition, mT);
        }
    }

    //=========================监听Start=========================
    public interface OnMoreLongClickListener<T> {
        /**
         * Receives the delete call's return value, the position given to showPop and the deleted
         * item, so the caller can drop it from its list.
         */
        void onDelete(long row, int position, T t);
    }

    private OnMoreLongClickListener<T> mListener;

    public void setOnMoreLongClickListener(OnMoreLongClickListener<T> listener) {
        mListener = listener;
    }
    //=========================监听End=========================
}
