/*
 * Controls the robot's head with one of two layouts: a HeadControlView in portrait, or four touch
 * arrows in landscape, picked by setLandScapeMode before the view is built. Both layouts forward
 * codes 1001 to 1005 to HeadCmdPresenter.sendToRobot. The portrait callbacks skip a direction that
 * repeats the previous one, tracked in mCurrentMove. The landscape arrows send a direction on
 * every press and a stop on every release.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdhead;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.entity.FragmentCallBack;

public class HeadCmdFragment extends BaseFragment implements
        View.OnTouchListener,
        HeadControlView.HeadControlListener,
        IHeadCmdView {
    private HeadControlView mHeadControl;
    private HeadCmdPresenter mPresenter;
    private ImageView mLandHeadUp; //横屏时上
    private ImageView mLandHeadLeft;
    private ImageView mLandHeadRight;
    private ImageView mLandHeadBottom;
    private LinearLayout mLandHeadLayout; //头部光标横屏布局放置四个控制图，方便整体控制其显隐的。
    private FragmentCallBack mCallBack;
    private boolean mIsLandScape = false;
    private int mCurrentMove = -1;  //用于标记重复点击相同方向时指令不发送

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    public HeadCmdFragment() {
    }

    /**
     * Takes effect only if called before initView, which sets the visibility of both layouts once.
     */
    public void setLandScapeMode(boolean isLandScape) {
        mIsLandScape = isLandScape;
    }

    public void setCallBack(FragmentCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // Inflating with a null parent means the root element's layout attributes are not applied
        // against the container.
        View view = inflater.inflate(R.layout.fragment_head_cmd, null);
        mHeadControl = (HeadControlView) view.findViewById(R.id.head_control);
        mLandHeadLayout = (LinearLayout) view.findViewById(R.id.land_head_layout);
        mLandHeadUp = (ImageView) view.findViewById(R.id.land_up_head);
        mLandHeadLeft = (ImageView) view.findViewById(R.id.land_left_head);
        mLandHeadRight = (ImageView) view.findViewById(R.id.land_right_head);
        mLandHeadBottom = (ImageView) view.findViewById(R.id.land_bottom_head);
        // Exactly one control set is visible: the arrow layout in landscape, the HeadControlView
        // otherwise.
        mLandHeadLayout.setVisibility(mIsLandScape ? View.VISIBLE : View.GONE);
        mHeadControl.setVisibility(mIsLandScape ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    protected void initListener() {
        mHeadControl.setHeadControlListener(this);
        mLandHeadUp.setOnTouchListener(this);
        mLandHeadLeft.setOnTouchListener(this);
        mLandHeadBottom.setOnTouchListener(this);
        mLandHeadRight.setOnTouchListener(this);
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData() {
        // The presenter reads the callback at send time, so setCallBack only has to happen before
        // the first command.
        mPresenter = new HeadCmdPresenter(this, getActivity());
        mPresenter.doInit();
    }

    @Override
    protected void readData(Bundle bundle) {

    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public FragmentCallBack getCallBack() {
        return mCallBack;
    }

    // 指令码：1001上 1002下 1003左 1004右 1005停止
    @Override
    public void onHeadUp() {
        if(mCurrentMove == 1001){//上一次的指令与这次相同，不发送
            return;
        }
        //未重复指令点击，刷新标记
        mCurrentMove = 1001;
        mPresenter.sendToRobot(1001);
    }

    @Override
    public void onHeadDown() {
        // Same repeat check as onHeadUp, applied to the down code 1002.
        if(mCurrentMove == 1002){
            return;
        }
        mCurrentMove = 1002;
        mPresenter.sendToRobot(1002);
    }

    @Override
    public void onHeadLeft() {
        if(mCurrentMove == 1003){
            return;
        }
        mCurrentMove = 1003;
        mPresenter.sendToRobot(1003);
    }

    @Override
    public void onHeadRight() {
        if(mCurrentMove == 1004){
            return;
        }
        mCurrentMove = 1004;
        mPresenter.sendToRobot(1004);
    }

    @Override
    public void onHeadStop() {
        //头部四个方向结束，不必判断重复指令
        mCurrentMove = 1005;
        mPresenter.sendToRobot(1005);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press sends the arrow's direction, and a release, cancel or pointer-up sends stop
        // 1005, so the head moves only while a finger is held. This path never touches
        // mCurrentMove, so it is not deduplicated and does not affect the portrait repeat check.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.land_up_head) {
                    mPresenter.sendToRobot(1001);
                } else if (v.getId() == R.id.land_left_head) {
                    mPresenter.sendToRobot(1003);
                } else if (v.getId() == R.id.land_right_head) {
                    mPresenter.sendToRobot(1004);
                } else if (v.getId() == R.id.land_bottom_head) {
                    mPresenter.sendToRobot(1002);
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                if (v.getId() == R.id.land_up_head || v.getId() == R.id.land_left_head ||
                        v.getId() == R.id.land_right_head || v.getId() == R.id.land_bottom_head) {
                    mPresenter.sendToRobot(1005);
                }
                break;

            default:
                break;
        }
        // Returning true consumes ACTION_DOWN; without it the view would not receive the matching
        // ACTION_UP, and the stop command would never be sent.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mHeadControl is assigned in initView, so this relies on the view having been built.
        mHeadControl.clearBitmap();
    }

}
