/*
 * Press-and-hold voice recorder on a button, driven by RecordManager. A press asks the listener
 * for permission and stops playback. If the touch is inside the button and recording starts, it
 * shows a dialog and a one-second timer. Moves and timer ticks call changeState, which picks send
 * or cancel by whether the finger is over the button, shows volume or the last seconds, and ends
 * the take at the time limit. Release or cancel runs recordResult, which stops timer and dialog
 * and either reports or discards the file. mState, mLastX/mLastY and mDisposable are shared by the
 * touch handler and timer, both on the main thread.
 */
package com.veldevel.sanlink.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.manager.MediaPlayerManager;
import com.veldevel.sanlink.manager.RecordManager;

import java.util.concurrent.TimeUnit;

/**
 * 按住录音控件
 */

public class RecordButtonView extends AppCompatButton {
    private static final String TAG = "RecordView";

    public static final int STATE_NORMAL = 1;   // 正常状态，未录音
    public static final int STATE_SEND = 2;     // 按住松开 发送状态
    public static final int STATE_CANCEL = 3;   // 松开手指 取消发送

    /**
     * In milliseconds: changeState turns the time left into whole seconds, and startCountDown uses
     * this value as its tick count.
     */
    public static final int MAX_RECORD_TIME = 30 * 1000;    // 最大录音时间

    private Dialog mDialog;
    private ImageView mMicIv;
    private ImageView mVoiceIv;
    private TextView mTimeTv;
    private TextView mTipTv;

    /**
     * STATE_NORMAL between takes; STATE_SEND or STATE_CANCEL only while a take started on
     * ACTION_DOWN is live. recordResult always sets it back to NORMAL.
     */
    private int mState;
    /**
     * Recomputed in onLayout, but canRecord in this class uses the button's half width and height
     * and does not read it.
     */
    private int mRadius = ScreenUtil.dip2px(40);    // 识别控件大小
    private int mCenterX;   // 控件中心x值
    private int mCenterY;   // 控件中心y值
    /**
     * The last touch point is replayed by each timer tick, so the dialog keeps updating while the
     * finger is still.
     */
    private float mLastX;   // 记录上一次触屏的 x值
    private float mLastY;   // 记录上一次触屏的 y值
    private Disposable mDisposable;

    private Context mContext;
    private OnRecordListener mOnRecordListener;
    private RecordManager mRecordManager;
    /**
     * Set on each ACTION_DOWN from onPermission, and read by recordResult before it shows the
     * too-short message.
     */
    private boolean isPermission;// 是否有录音权限

    public RecordButtonView(Context context) {
        this(context, null);
    }

    public RecordButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    // 录音音量图标
    private int[] mRedIds = {R.mipmap.icon_record_v1, R.mipmap.icon_record_v2, R.mipmap.icon_record_v3,
            R.mipmap.icon_record_v4, R.mipmap.icon_record_v5, R.mipmap.icon_record_v6, R.mipmap.icon_record_v7};

    /**
     * The dialog and its views are built once here, so the view fields exist before any touch
     * reaches onTouchEvent.
     */
    private void init() {
        createDialog();
        mRecordManager = RecordManager.getInstance(mContext);
        mState = STATE_NORMAL;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // Centers are in local coordinates, the same as MotionEvent.getX/getY, so canRecord
        // compares them directly.
        if (changed) {
            mCenterX = width / 2;
            mCenterY = height / 2;
            mRadius = Math.min(width, height) / 4;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(TAG, "onTouchEvent,action=" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The listener must be set before the first touch, because it is called here
                // without a null check. Returning true when permission is denied keeps the gesture
                // but leaves mState at NORMAL, so later moves and the release do nothing.
                isPermission = mOnRecordListener.onPermission();
                //没有权限，不开始录音
                if (!isPermission) {
                    return true;
                }
                //录音前关闭正在播放的音频
                MediaPlayerManager.getInstance().close();
                // The dialog icon and tip are reset before the bounds check, even when no take
                // starts.
                mMicIv.setImageResource(R.mipmap.icon_record);
                mTipTv.setText(R.string.qh_slide_up_to_cancel);
                if (canRecord(event.getX(), event.getY())) {
                    if (mRecordManager.startRecord()) {
                        mState = STATE_SEND;
                        showDialog();
                        setSelected(true);
                        startCountDown();
                        mLastX = event.getX();
                        mLastY = event.getY();
                    } else {
                        // Returning false on ACTION_DOWN tells Android that this view wants no
                        // further events of the gesture.
                        return false;
                    }
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_NORMAL) {// 未在录音，不再响应
                    return true;
                }
                if (!changeState(event.getX(), event.getY())) {// 录音已结束，不再响应
                    // By this point changeState has already run recordResult, so the take is
                    // closed and mState is NORMAL.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a live take is finished; with mState at NORMAL the release is ignored.
                if (mState != STATE_NORMAL) {
                    recordResult();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 用户圈点到合适的位置
     */
    private boolean canRecord(float x, float y) {
        // The accepted area is the button itself: half its width either side and half its height
        // above or below the center. With center (200, 50), (350, 90) records and (350, 110) cancels.
        int x2 = (int) Math.abs(x - mCenterX);// 保存非负数
        int y2 = (int) Math.abs(y - mCenterY);// 保存非负数
        // 是否可以录制
        return mCenterX >= x2 && mCenterY >= y2;
    }

    /**
     * 改变状态，控件大小和颜色
     */
    private boolean changeState(float x, float y) {
        // Shared by ACTION_MOVE and the timer, and returns false only when the time limit has
        // ended the take.
        if (canRecord(x, y)) {
            // 即将录制完毕
            int time = (int) ((MAX_RECORD_TIME - mRecordManager.getRecordTime()) / 1000);
            if (time <= 0) {
                recordResult();
                return false;
            } else if (time < 10) {
                mMicIv.setVisibility(View.GONE);
                mVoiceIv.setVisibility(View.GONE);
                mTimeTv.setVisibility(View.VISIBLE);
                mTimeTv.setText(String.valueOf(time));
            } else {
                mMicIv.setVisibility(View.VISIBLE);
                mVoiceIv.setVisibility(View.VISIBLE);
                mTimeTv.setVisibility(View.GONE);
                mMicIv.setImageResource(R.mipmap.icon_record);
                mVoiceIv.setVisibility(View.VISIBLE);
                // getVoiceLevel must return 0 to 6 here, or the array read below throws.
                int index = mRecordManager.getVoiceLevel(mRedIds.length);// 音量1~7,0~6对应range
                // 按声音大小进行更新红色UI
                int resId = mRedIds[index];
                mVoiceIv.setImageResource(resId);
            }
            mTipTv.setText(R.string.qh_slide_up_to_cancel);
            mState = STATE_SEND;
        } else {
            // 被取消
            mMicIv.setVisibility(View.VISIBLE);
            mVoiceIv.setVisibility(View.GONE);
            mTimeTv.setVisibility(View.GONE);
            mMicIv.setImageResource(R.mipmap.icon_record_cancel);
            mTipTv.setText(R.string.qh_release_to_cancel);
            // While the finger stays outside the button, the time limit is not checked, so the
            // take runs until release or until the finger returns.
            mState = STATE_CANCEL;
        }
        mLastX = x;
        mLastY = y;
        return true;
    }

    /**
     * 手指抬起时的情况
     */
    private void recordResult() {
        setSelected(false);
        dismissDialog();
        // The timer is stopped first so that no tick calls changeState on a finished take.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }
        if (mOnRecordListener != null && mState == STATE_SEND) {
            // The path is read before stopRecord. A take whose getRealTime is under 1000 goes to
            // onCancel instead of onRecord.
            String path = mRecordManager.getRecordPath();
            mRecordManager.stopRecord();
            long time = mRecordManager.getRealTime();
            if (time < 1000) {
                if (isPermission)//没有权限的时候，不提示录音太短
                    mOnRecordListener.onCancel(this, getResources().getString(R.string.qh_message_too_short));
            } else {
                mOnRecordListener.onRecord(this, path, time);
            }
        } else if (mOnRecordListener != null && mState == STATE_CANCEL) {
            mRecordManager.cancelRecord();
        } else {
            mRecordManager.cancelRecord();
        }
        mState = STATE_NORMAL;
    }

    private void createDialog() {
        mDialog = new Dialog(mContext, R.style.RecordDialogStyle);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_record, null);
        mMicIv = (ImageView) view.findViewById(R.id.dialog_record_mic_iv);
        mVoiceIv = (ImageView) view.findViewById(R.id.dialog_record_voice_iv);
        mTimeTv = (TextView) view.findViewById(R.id.dialog_record_time_tv);
        mTipTv = (TextView) view.findViewById(R.id.dialog_record_tv);
        mTimeTv.setVisibility(View.GONE);
        mDialog.setContentView(view);
        // Non-cancelable, so the back key cannot close the dialog during a take; only
        // dismissDialog does.
        mDialog.setCancelable(false);
    }

    /**
     * The icons are reset because the previous take may have ended with the countdown text
     * showing.
     */
    private void showDialog() {
        mMicIv.setVisibility(View.VISIBLE);
        mVoiceIv.setVisibility(View.VISIBLE);
        mTimeTv.setVisibility(View.GONE);
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void startCountDown() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }
        // intervalRange emits its first tick at once and then one every second on the main thread,
        // so ticks never run at the same time as touch handling. Its count of MAX_RECORD_TIME
        // ticks far outlasts a take, which recordResult ends by disposing.
        mDisposable = Flowable
                .intervalRange(0L, RecordButtonView.MAX_RECORD_TIME, 0L, 1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // The tick value is unused, and the result is ignored because a take that
                        // ends here has already disposed this subscription.
                        changeState(mLastX, mLastY);
                    }
                });
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.mOnRecordListener = onRecordListener;
    }

    /**
     * Callbacks run on the main thread. onPermission is asked at every press, and a take released
     * in STATE_SEND with a listener set ends in onRecord, or in onCancel when shorter than 1000.
     */
    public interface OnRecordListener {
        /**
         * 是否有录音权限
         */
        boolean onPermission();

        /**
         * 录音取消
         *
         * @param view
         * @param message
         */
        void onCancel(View view, String message);

        /**
         * 录音结束回调
         *
         * @param view
         * @param path     录音文件地址
         * @param duration 录音时长,单位毫秒
         */
        void onRecord(View view, String path, long duration);
    }
}
