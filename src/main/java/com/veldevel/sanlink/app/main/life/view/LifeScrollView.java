/*
 * Scroll view with a collapsible header: its child must be a LinearLayout holding the header at
 * index 0 and a FrameLayout at index 1. Each measure pass records the header's layout-param
 * height. Touch handling turns that height into a visible percentage for an OnPullListener. The
 * hide methods scroll by exactly that height to tuck the header away, and showTop scrolls back to
 * zero.
 */
package com.veldevel.sanlink.app.main.life.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.veldevel.lib.util.Log;

public class LifeScrollView extends ScrollView {

    private String tag = "PTRScrollView";
    private int screenHeight = 0;
    private boolean isDown = false;
    private Context context;
    private OnPullListener onPullListener;
    public FrameLayout lv = null;
    public View headView = null;
    public  int headViewHeight;

    public LifeScrollView(Context context) {
        super(context);
        Log.i(tag, "construct with 1 param");
        this.context = context;
    }

    public LifeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i(tag, "construct with 2 params");
        this.context = context;
    }

    public LifeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.i(tag, "construct with 3 params");
        this.context = context;
    }

    /**
     * Reads the display height on the first call and caches it; zero means not yet read.
     */
    public int getScreenHeight(){
        if(screenHeight==0){
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            screenHeight =wm.getDefaultDisplay().getHeight();
        }


        return screenHeight;

    }

    /**
     * Any other child structure fails these casts.
     */
    public void initView() {
        LinearLayout rlt = (LinearLayout)this.getChildAt(0);
        headView = rlt.getChildAt(0);
        lv = (FrameLayout)(rlt).getChildAt(1);

    }

    public void setOnPullListener(OnPullListener onPullListener) {
        this.onPullListener = onPullListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initView();
        headViewHeight = headView.getLayoutParams().height;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // True when the last scroll moved toward the top or sits at offset zero.
        isDown = oldt>t||t==0;
    }

    public boolean isDown(){
        return isDown;
    }

    public interface OnPullListener {
        void onPull(int percent,int action);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        int scrollY = this.getScrollY();
        // Share of the header still visible: a 200 px header scrolled by 50 gives (200-50)*100/200
        // = 75, and scrolling past the header makes it negative.
        int percent = (headViewHeight-scrollY)*100/headViewHeight;
        int action = ev.getAction();
        // Action 1 is ACTION_UP, which is always reported; other actions are reported only while
        // some header shows (percent >= 0).
        if(1==ev.getAction()){
            if (onPullListener != null){
                onPullListener.onPull(percent,action);
            }
        }else if(onPullListener != null && percent>=0){
            onPullListener.onPull(percent,action);
        }
        return super.onTouchEvent(ev);

    }

    public void reSize(FrameLayout lv) {
        // Falls back to the given FrameLayout's height when there is no header.
        headView = ((LinearLayout)this.getChildAt(0)).getChildAt(0);
        if(headView!=null){
            headViewHeight = headView.getLayoutParams().height;
        }else{
            headViewHeight = lv.getLayoutParams().height;
        }

        lv.getLayoutParams();
    }

    public void delayHide() {
        // After 500 ms, smoothly scrolls by the header height so the header leaves view.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                LifeScrollView.this.smoothScrollTo(0, headViewHeight);
            }
        }, 500);
    }

    public void smoothHide() {
        post(new Runnable() {
            @Override
            public void run() {
                LifeScrollView.this.smoothScrollTo(0, headViewHeight);
            }
        });
    }

    public void showTop() {
        post(new Runnable() {
            @Override
            public void run() {
                // Scrolls back to offset zero, bringing the whole header into view.
                LifeScrollView.this.smoothScrollTo(0, 0);
            }
        });
    }

    public void quickHide() {
        // Jumps without animation to the same hidden-header offset.
        this.scrollTo(0,  headViewHeight);
    }
}
