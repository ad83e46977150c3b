/*
 * Screen that either creates a team, with the current user as main admin and a robot as its first
 * device, or adds that robot to an existing company when launched with a company id. User actions
 * go to CreateTeamPresenter, which sends the network requests. Results come back as local
 * broadcasts whose action strings are numeric codes, and the receiver routes each one to the
 * matching presenter handler. The activity implements ICreateTeamView so the presenter can read
 * the name and code fields, show dialogs and start the verification-code countdown on mCodeBtn.
 */
package com.veldevel.sanlink.app.main.message.company.team;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.view.BanEmojiEditText;

import java.util.ArrayList;

/**
 * 创建团队
 *
 */
public class CreateTeamActivity extends BaseActivity implements View.OnClickListener, ICreateTeamView {
    private static final String TAG = "CreateTeamActivity";
    @Bind(R.id.forgot_code_btn)
    TextView          mCodeBtn;
    @Bind(R.id.forgot_code_et)
    BanEmojiEditText  mCodeEt;
    @Bind(R.id.name_bar)
    RelativeLayout    mNameBar;
    @Bind(R.id.create_tip)
    TextView          mCreateTip;
    @Bind(R.id.header_back)
    ImageView         mHeaderBackIv;
    @Bind(R.id.header_title_tv)
    TextView          mHeaderTitleTv;
    @Bind(R.id.et_team_name)
    EditText          mEtTeamName;      // 团队名称
    @Bind(R.id.add_team_scale)
    LinearLayout      mLlTeamMember;    // 团队规模
    @Bind(R.id.tv_team_membercount)
    TextView          mTvTeamMembercount; //团队规模数量
    @Bind(R.id.btn_team_create)
    Button            mCreateTeamBtn;   // 创建团队按钮
    LinearLayout      mLinearLayout;
    private CreateTeamPresenter mCreateTeamPresenter;
    /**
     * Countdown for the code button; it is set by startTimer and cancelled in onDestroy.
     */
    private CreateTeamPresenter.CodeTimer                         mTimer;
    private ArrayList<Integer>  hasAddList  = new ArrayList<>();
    private BroadcastReceiver   mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before initData creates the presenter are dropped.
            if (mCreateTeamPresenter == null) {
                return;
            }
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (action.equals(String.valueOf(123))) {
                //创建团队回调
                mCreateTeamPresenter.handlCreate(response);
            } else if (String.valueOf(170).equals(action)) {
                mCreateTeamPresenter.requestIdentifyResponse(response);
            } else if (action.equals(String.valueOf(150))
                    || action.equals(String.valueOf(149))) {
                //申请加入团队检查回调结果
                mCreateTeamPresenter.handCheckResult(response);
            } else if (action.equals("com.qhcloud.dabao.company.member.update")) {
                ArrayList<Integer> add = intent.getIntegerArrayListExtra("create_add");
            } else if (String.valueOf(133).equals(action)) {
                mCreateTeamPresenter.addRobotToCompanyResponse(response);
            }
        }
    };

    /**
     * Opens the screen in create mode; no companyId extra is put, so initData reads 0.
     */
    public static void startActivity(Context context, int robotUid) {
        Intent intent = new Intent(context, CreateTeamActivity.class);
        intent.putExtra("robotUID", robotUid);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in add-robot mode for an existing company; a companyId of 0 behaves as
     * create mode.
     */
    public static void startActivity(Context context, int robotUid, int companyId) {
        Intent intent = new Intent(context, CreateTeamActivity.class);
        intent.putExtra("robotUID", robotUid);
        intent.putExtra("companyId", companyId);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_team);
        ButterKnife.bind(this);
    }

    @Override
    protected void initListener() {
        // Only the back icon, the create button and the code button get this listener; onClick
        // dispatches on the view id.
        mHeaderBackIv.setOnClickListener(this);
        mCreateTeamBtn.setOnClickListener(this);
        mCodeBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        // Each action here needs a matching branch in mBroadcastReceiver to have any effect; the
        // registration is local to the app and is undone in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(123));
        filter.addAction(String.valueOf(16));
        filter.addAction(String.valueOf(149));
        filter.addAction(String.valueOf(150));
        filter.addAction(String.valueOf(170));
        filter.addAction("com.qhcloud.dabao.company.member.update");
        filter.addAction(String.valueOf(133));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The presenter sets the header title in init, so the views bound in initView must already
        // exist.
        mCreateTeamPresenter = new CreateTeamPresenter(this, this);
        mCreateTeamPresenter.init();
        int intExtra = getIntent().getIntExtra("robotUID", 0);
        int companyid = getIntent().getIntExtra("companyId", 0);
        // setCompanyId also looks up the local company record and, when it is found, fills the
        // name field and disables it.
        mCreateTeamPresenter.setRobotUID(intExtra);
        mCreateTeamPresenter.setCompanyId(companyid);
        // Add-robot mode: a non-zero id retitles the screen, relabels the button and hides the
        // name bar and the creation tip, which leaves the code field as the main input.
        if (companyid != 0) {
            setTitleText(R.string.add_robot);
            mCreateTeamBtn.setText(R.string.qh_add);
            mNameBar.setVisibility(View.GONE);
            mCreateTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public TextView getTitleTv() {
        return mHeaderTitleTv;
    }

    @Override
    public EditText getNameTv() {
        return mEtTeamName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered so late broadcasts no longer reach the presenter.
        // Cancelling the timer stops its ticks from writing to mCodeBtn after ButterKnife.unbind
        // clears that field.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        ButterKnife.unbind(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.btn_team_create:
                // 创建 团队按钮
                mCreateTeamPresenter.checkContent(mEtTeamName.getText().toString().trim(), getCodeEditText().getText().toString().trim());
                break;
            case R.id.add_team_scale:
                break;
            case R.id.forgot_code_btn:
                if (mTimer != null) {
                    // Restores the button's label and enabled state before a new code is
                    // requested.
                    mTimer.onFinish();
                }
                mCreateTeamPresenter.getCode();
                break;
        }
    }

    @Override
    public void startTimer() {
        // Sixty-second countdown in one-second ticks, shown on mCodeBtn; each call replaces the
        // reference held in mTimer.
        mTimer = new CreateTeamPresenter.CodeTimer(60000, 1000, mCodeBtn);
        mTimer.start();
    }

    @Override
    public BanEmojiEditText getCodeEditText() {
        return mCodeEt;
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }
}
