/*
 * Screen for adding a student to a class or editing an existing student or robot, with the
 * presenter doing the work. The extras given to startActivity pick the mode: a uid above zero
 * means edit, and isRobot turns that edit into a robot edit. The button calls the presenter's
 * onSave, which sends a network request. Results come back as local broadcasts whose action
 * strings 130, 131, 155 and 175 the receiver routes to matching presenter handlers. On success the
 * activity sends a member-update action and closes.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student.add;

import android.support.v4.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.view.BanEmojiEditText2;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

public class AddStudentActivity extends BaseActivity implements View.OnClickListener, IAddStudentView {

    private BanEmojiEditText2 mName,mStudentNo;
    private TextView mClassName;
    private Button mAddBtn;
    private AddStudentPresenter mPresenter;
    private RelativeLayout student_bar;

    private int mCompanyId;
    private int mDepartId;
    private int mUid;
    boolean isRobot=false;

    /**
     * Opens the screen in add mode: no uid extra is put, so initData reads uid 0.
     */
    public static void startActivity(Context context, int companyId, int departId) {
        Intent intent = new Intent(context, AddStudentActivity.class);
        intent.putExtra("companyId", companyId);
        intent.putExtra("departId", departId);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in edit mode when uid is above zero; isRobot decides whether the presenter
     * loads a robot record or a member record for that uid.
     */
    public static void startActivity(Context context, int companyId, int departId,int uid,boolean isRobot) {
        Intent intent = new Intent(context, AddStudentActivity.class);
        intent.putExtra("companyId", companyId);
        intent.putExtra("departId", departId);
        intent.putExtra("isRobot", isRobot);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_student);
        mName = (BanEmojiEditText2) findViewById(R.id.et_student_name);
        mStudentNo = (BanEmojiEditText2) findViewById(R.id.et_student_code);
        mClassName = (TextView) findViewById(R.id.class_name_tv);
        mAddBtn = (Button) findViewById(R.id.add_student_btn);
        student_bar = (RelativeLayout) findViewById(R.id.student_bar);
    }

    @Override
    protected void initListener() {
        mAddBtn.setOnClickListener(this);

        // LengthLimitTextWatcher is given 20 for the name and 16 for the student number.
        mName.addTextChangedListener(new LengthLimitTextWatcher(mName, 20));
        mStudentNo.addTextChangedListener(new LengthLimitTextWatcher(mStudentNo, 16));
    }

    @Override
    protected void initReceiver() {
        // Registers for the four action strings the receiver below dispatches on; onDestroy
        // unregisters the same receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(131));
        filter.addAction(String.valueOf(130));
        filter.addAction(String.valueOf(175));
        filter.addAction(String.valueOf(155));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mCompanyId = getIntent().getIntExtra("companyId", 0);
        mDepartId = getIntent().getIntExtra("departId", 0);
        mUid = getIntent().getIntExtra("uid", 0);
        isRobot=getIntent().getBooleanExtra("isRobot", false);
        // The presenter's constructor runs its initData, which reads getUid and isRobot and may
        // fill the name and number fields, so the extras must be read and the views found before
        // this line.
        mPresenter = new AddStudentPresenter(this, this);
        // Edit title and a Save label when uid is above zero, for example uid 42; uid 0 keeps the
        // add title and the layout's button text.
        setTitleText(mUid > 0 ? R.string.baby_school_classes_student_edit : R.string.baby_school_student_add);
        if (mUid > 0) {
            mAddBtn.setText(R.string.save);
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_student_btn) {
            mPresenter.onSave();
        }
    }

    @Override
    public int getCompanyId() {
        return mCompanyId;
    }

    @Override
    public int getDepartId() {
        return mDepartId;
    }

    @Override
    public int getUid() {
        return mUid;
    }


    @Override
    public boolean isRobot() {
        return isRobot;
    }

    @Override
    public String getName() {
        return mName.getText().toString();
    }

    @Override
    public String getStudentNo() {
        return mStudentNo.getText().toString();
    }

    @Override
    public void setName(String name) {
        mName.setText(name);
        // Moves the cursor to the end of the filled-in name.
        mName.setSelection(name.length());
    }

    @Override
    public void setStudentNo(String code) {
        mStudentNo.setText(code);
    }

    @Override
    public RelativeLayout getStudentBar() {
        return student_bar;
    }


    @Override
    public void onSuccess() {
        super.onSuccess();
        // Sends the member-update action through BroadcastManager, then closes this screen.
        BroadcastManager.sendAction(this, "com.qhcloud.dabao.company.member.update");
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * The JniResponse is read from the response extra before the action is checked, and is handed
     * unchanged to the presenter handler picked by the action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (action.equals(String.valueOf(130))) {
                mPresenter.handMemberResponse(response);
            } else
            if (action.equals(String.valueOf(175))) {
                mPresenter.handResponse(response);
            } else
            if (action.equals(String.valueOf(131))) {//成员资料修改返回
                mPresenter.handModifyResponse(response);

            }else if (action.equals(String.valueOf(155))) {//修改机器人
                mPresenter.handModifyDeviceResponse(response);
            }
        }
    };

    @Override
    public void showLoadding() {

    }

    @Override
    public void hideLoadding() {

    }
}
