/*
 * Screen for adding a new robot SMS or editing an existing one. The presenter reads the launch
 * intent and, when it finds a stored SMS, calls setDefaultSms; a null mDefaultSms therefore means
 * add mode, which decides the title and how saving behaves. The light, action and motion bars each
 * tell the presenter which picker to open and then show it. The chosen labels are written into the
 * text views that this class hands out through ISmsEditView. Saving is handed to the presenter,
 * which sets the result and finishes this activity.
 */
package com.veldevel.sanlink.app.main.robot.newrobot.robotsms.editsms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.robot.newrobot.robotsms.RobotSmsActivity;
import com.veldevel.sanlink.entity.RobotSmsBean;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

/**
 * 功能：添加或编辑SMS界面
 */
public class SmsEditActivity extends BaseActivity implements View.OnClickListener, ISmsEditView {

    private TextView mTitleView,mSaveText;
    private ImageView mBackImage;
    private Button mSubmitBtn;

    private SmsEditPresenter mPresenter;

    private EditText mContentEditText;
    private RobotSmsBean mDefaultSms;

    private RelativeLayout lightBar, actionBar, motionBar;
    private TextView lightText,actionText,motionText;

    private int type;

    /**
     * 进入修改值或添加的入口
     * @param context
     * @param smsBean
     */
    public static void gotoSmsEdit(Context context, RobotSmsBean smsBean, int type){
        Intent intent = new Intent(context, SmsEditActivity.class);
        if(smsBean!=null){
            Bundle bundle  = new Bundle();
            bundle.putParcelable("smsbean", smsBean);
            intent.putExtras(bundle);
        }
        // Always added, so the intent always has extras, even when no bean was passed.
        intent.putExtra("type", type);
        ((Activity)context).startActivityForResult(intent, RobotSmsActivity.REQUEST_CODE_EDIT);
    }

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sms_edit);
        mContentEditText = (EditText) findViewById(R.id.content_text);
        mSubmitBtn = (Button) findViewById(R.id.submit_btn);

        View mTitleLayout = findViewById(R.id.title_layout);
        mBackImage = (ImageView) mTitleLayout.findViewById(R.id.header_back_iv);
        mSaveText = (TextView) mTitleLayout.findViewById(R.id.save_btn);
        mTitleView = (TextView) mTitleLayout.findViewById(R.id.header_title_tv);

        lightBar = (RelativeLayout) this.findViewById(R.id.light_bar);
        actionBar = (RelativeLayout) this.findViewById(R.id.textaction_bar);
        motionBar = (RelativeLayout) this.findViewById(R.id.motion_bar);

        lightText = (TextView) this.findViewById(R.id.light_text);
        actionText = (TextView) this.findViewById(R.id.action_text);
        motionText = (TextView) this.findViewById(R.id.motion_text);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Relies on initView having already found the views, because doInit may write into the
        // three label views and the lines below use mTitleView.
        mPresenter = new SmsEditPresenter(this, this);
        // Must run before the title and content are set, because it is what fills mDefaultSms.
        mPresenter.doInit(getIntent());
        // The title joins two strings: the add string when there is no stored SMS, otherwise the
        // edit string, followed by the robot SMS string.
        mTitleView.setText((mDefaultSms == null? getResources().getString(R.string.add): getResources().getString(R.string.btn_edit))+ getResources().getString(R.string.robot_sms));
        mTitleView.setVisibility(View.VISIBLE);

        mContentEditText.setText(mDefaultSms == null? null: mDefaultSms.getContent());
        // Places the cursor after the existing text; with no SMS or empty content, the cursor goes
        // to 0.
        mContentEditText.setSelection(mDefaultSms == null || TextUtils.isEmpty(mDefaultSms.getContent()) ? 0 : mDefaultSms.getContent().length());

        // Read again from the intent with a default of 0; the three choice bars stay visible only
        // when the type is 2.
        int type = getIntent().getIntExtra("type", 0);
        if(type!=2){
            lightBar.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
            motionBar.setVisibility(View.GONE);
        }

    }
    @Override
    protected void initListener() {
        mSaveText.setOnClickListener(this);
        mBackImage.setOnClickListener(this);

        lightBar.setOnClickListener(this);
        actionBar.setOnClickListener(this);
        motionBar.setOnClickListener(this);

        // Attaches a length limit of 255 to the content field.
        mContentEditText.addTextChangedListener(new LengthLimitTextWatcher(mContentEditText, 255, true));
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public void onClick(View v) {
        // The values passed to setType match the presenter's TYPE_LIGHT (0), TYPE_ACTION (1) and
        // TYPE_MOTION (2); setType must come before showPop, since showPop builds its list from
        // that type.
        switch (v.getId()){
            case R.id.header_back_iv:
                finish();
                break;
            case R.id.save_btn:
                // A null stored SMS means the presenter inserts a new row instead of updating one.
                mPresenter.submitSave(mDefaultSms == null, mContentEditText);
                break;
            case R.id.light_bar:
                mPresenter.setType(0);
                mPresenter.showPop(v);
                break;
            case R.id.motion_bar:
                mPresenter.setType(2);
                mPresenter.showPop(v);
                break;
            case R.id.textaction_bar:
                mPresenter.setType(1);
                mPresenter.showPop(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void setDefaultSms(RobotSmsBean robotSmsBean) {
        this.mDefaultSms = robotSmsBean;
    }

    @Override
    public RobotSmsBean getDefaultSmsBean() {
        return mDefaultSms;
    }

    @Override
    public TextView getLightView() {
        return lightText;
    }

    @Override
    public TextView getActionView() {
        return actionText;
    }

    @Override
    public TextView getMotionView() {
        return motionText;
    }
}
