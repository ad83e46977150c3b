/*
 * Screen for a class setting with three controls: a switch that toggles turn-around, a row that
 * opens a left/right direction picker, and a button that starts or stops auto mode. The fragment
 * only wires widgets and broadcasts; every decision lives in ClassSettingPresenter, which reaches
 * the widgets through the IClassSettingView getters and writes to them directly. Replies arrive as
 * local broadcasts and are forwarded to the presenter, so mPresenter must already exist when one
 * arrives.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.entity.JniResponse;

public class ClassSettingFragment extends BaseFragment implements View.OnClickListener, IClassSettingView {

    private ImageButton checkButton;
    private TextView mTurnText;
    private Button autoStart;
    private ClassSettingPresenter mPresenter;
    private RelativeLayout turnAround;
    private FragmentCallBack callBack;
    /**
     * Handles the two registered actions. The numeric action carries a JniResponse under the
     * "response" extra and goes to handResponse. The stop action only resets the auto-start
     * button; its extra is read but not used.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse jr = intent.getParcelableExtra("response");
            if (action.equals(String.valueOf(26))) {
                mPresenter.handResponse(jr);
            } else if ("com.veldevel.auto.stop".equals(action)) {
                mPresenter.closeAutoMode();
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_class_setting, null);
        checkButton = (ImageButton) view.findViewById(R.id.checkRecommandBtn);
        turnAround = (RelativeLayout) view.findViewById(R.id.remind_two_time_layout);
        mTurnText = (TextView) view.findViewById(R.id.remind_two_time);
        autoStart = (Button) view.findViewById(R.id.auto_start);
        return view;
    }

    @Override
    protected void readData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initListener() {
        checkButton.setOnClickListener(this);
        turnAround.setOnClickListener(this);
        autoStart.setOnClickListener(this);
    }

    /**
     * Both actions are registered on the same LocalBroadcastManager that onDestroy unregisters
     * from, so only broadcasts sent through that local manager reach this receiver.
     */
    @Override
    protected void initReceiver() {
        IntentFilter iF = new IntentFilter();
        iF.addAction(String.valueOf(26));
        iF.addAction("com.veldevel.auto.stop");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, iF);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }

    /**
     * The presenter's constructor null-checks getCheckBox and draws the switch as off, so the off
     * image shows until the query reply redraws it.
     */
    @Override
    protected void initData() {
        mPresenter = new ClassSettingPresenter(getContext(), this);
        // the switch and the direction show what the robot holds
        mPresenter.queryData();
    }

    /**
     * The presenter calls this only after a command was sent successfully, and every reply passed
     * to handResponse hides it again.
     */
    @Override
    public void showLoadding() {
        showDialog();
    }

    @Override
    public void hideLoadding() {
        dismissDialog();
    }

    @Override
    public ImageButton getCheckBox() {
        return checkButton;
    }

    @Override
    public TextView getTurnText() {
        return mTurnText;
    }

    /**
     * This is null until setCallBack is called, and while it is null the presenter's autoStart
     * does nothing.
     */
    @Override
    public FragmentCallBack getCallback() {
        return callBack;
    }

    @Override
    public Button getButton() {
        return autoStart;
    }

    /**
     * A switch tap sends an update at once with the toggled value. The direction row only opens
     * the picker, and its update is sent when an item is chosen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkRecommandBtn:
                mPresenter.openTurnAround();
                break;
            case R.id.remind_two_time_layout:
                mPresenter.showPopWindow(v);
                break;
            case R.id.auto_start:
                mPresenter.autoStart();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the activity as the FragmentCallBack whose isEnabled decides whether auto start may
     * toggle.
     */
    public void setCallBack(TeacherHelperActivity activity){
        this.callBack = activity;
    }

}
