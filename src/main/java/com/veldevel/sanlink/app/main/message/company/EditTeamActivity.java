/*
 * A company's team details screen. It shows the name and member scale from the launch extras, and
 * the presenter then loads the company record to refresh the name. Admins can edit and save.
 * Members can open the team chat, the admin list or admin switching, or leave the team. Requests
 * go through EditTeamPresenter. Results come back as local broadcasts carrying a JniResponse:
 * "124" after an update and "135" after a delete or leave. The receiver passes these to the
 * presenter. A successful outcome calls sendSuccessBroadcast, which makes CompanyActivity reload
 * and closes this screen.
 */
package com.veldevel.sanlink.app.main.message.company;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.select.SelectActivity;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.util.CompanyUtil;
import com.veldevel.sanlink.view.RemindDialog;

public class EditTeamActivity extends BaseActivity implements IEditTeamView {


    private EditTeamPresenter mEditTeamPresenter;

    @Bind(R.id.save_btn)
    TextView     mHeaderRight;
    @Bind(R.id.et_team_name)
    EditText     mEtTeamName;
    @Bind(R.id.add_team_scale)
    LinearLayout mAddTeamScale;
    @Bind(R.id.team_scale_right_iv)
    ImageView    mIvArrow1;
    @Bind(R.id.tv_team_membercount)
    TextView          mTvTeamMembercount;
    @Bind(R.id.team_manager_server_layout)
    RelativeLayout    serverLayout;
    @Bind(R.id.team_manager_robot_layout)
    RelativeLayout    robotLayout;
    @Bind(R.id.team_manager_admin_layout)
    RelativeLayout    adminLayout;
    @Bind(R.id.member_leave_btn)
    Button            leaveBtn;
    @Bind(R.id.team_chat_btn)
    Button            chatBtn;
    @Bind(R.id.team_switch_admin_btn)
    Button            switchBtn;
    /**
     * Stays -1 if the launch intent or its companyId extra is missing.
     */
    private int companyId = -1;
    /**
     * Set from the is_edit extra. It controls which views are shown and whether save is allowed.
     */
    private boolean isEdit = false;
    private RemindDialog mDeleteDialog;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores results that arrive before initData has created the presenter, and results
            // that arrive while isVisible() returns false.
            if (mEditTeamPresenter == null || !isVisible()) return;
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (action.equals(String.valueOf(124))) {
                // The update result is passed along with the name and scale as they appear on
                // screen right now, trimmed.
                mEditTeamPresenter.handleUpdateResult(response , mEtTeamName.getText().toString().trim(),mTvTeamMembercount.getText().toString().trim());
             } else if (action.equals(String.valueOf(135))) {
                mEditTeamPresenter.handDelete(response);
             }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_team);
        ButterKnife.bind(this);
    }

    /**
     * Packs the company id, name, size and admin flag into extras under the keys that initData
     * reads back.
     */
    public static void startActivity(Context context , DBCompanyInfo info , boolean isAdmin){
        Intent intent = new Intent(context , EditTeamActivity.class);
        intent.putExtra("companyId" , info.getCompanyId());
        intent.putExtra("companyName" , info.getName());
        intent.putExtra("size" , info.getSize());
        intent.putExtra("is_edit" , isAdmin);
        context.startActivity(intent);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(135));
        filter.addAction(String.valueOf(124));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.team_info);
         mEditTeamPresenter = new EditTeamPresenter(this , this);

        Intent intent = getIntent();
        // With no intent, the fields keep their defaults: id -1 and no editing. The views then
        // keep their layout state.
        if (intent == null) return;
        companyId = intent.getIntExtra("companyId" , -1);
        isEdit = intent.getBooleanExtra("is_edit" , false);
        String companyName = intent.getStringExtra("companyName");
        int size = intent.getIntExtra("size" , -1);

        mEtTeamName.setText(companyName);
        mEtTeamName.setSelection(mEtTeamName.getText().length());
        // A missing size (-1) shows "500"; a size of 20 shows "20".
        mTvTeamMembercount.setText(size == -1? "500":String.valueOf(size));

        // The presenter answers through updateCompanyInfo, which may replace the name taken from
        // the extras.
        mEditTeamPresenter.loadCompanyInfo(companyId);

        //初始化
        mHeaderRight.setVisibility(View.VISIBLE);

        // The server and robot rows are hidden for everyone. Non-editors also lose name editing,
        // the admin row and the save button.
        serverLayout.setVisibility(View.GONE);
        robotLayout.setVisibility(View.GONE);
        if (!isEdit) {
            mEtTeamName.setEnabled(false);
            serverLayout.setVisibility(View.GONE);
            robotLayout.setVisibility(View.GONE);
            adminLayout.setVisibility(View.GONE);
            mHeaderRight.setVisibility(View.GONE);
        }


    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        if (mEditTeamPresenter!=null) {
            mEditTeamPresenter.close();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @OnClick({R.id.save_btn , R.id.tv_member_count , R.id.team_manager_admin_layout , R.id.team_chat_btn , R.id.team_switch_admin_btn ,
            R.id.member_leave_btn , R.id.add_team_scale , R.id.tv_team_membercount , R.id.team_manager_server_layout , R.id.team_manager_robot_layout})
    public void onViewClicked(View view) {
        // Of the ids in the list, only save, chat, admin layout, switch admin and leave have a
        // case. Clicks on the other views do nothing.
        switch (view.getId()) {
            case R.id.save_btn://保存修改
                // Checks run in this order: permission, non-empty name, a chosen scale, network,
                // then name length. The first check that fails shows its message and stops. The
                // scale counts as unchosen while its text equals the now_available string. A true
                // result from checkNameSize rejects the name.
                if (!isEdit) {
                    ToastUtil.show(this , getString(R.string.no_permission));
                    return;
                }
                if (TextUtils.isEmpty(mEtTeamName.getText().toString().trim())) {
                    ToastUtil.show(this, getString(R.string.please_input_team_name), Toast.LENGTH_SHORT);
                      return;
                }
                if (getString(R.string.now_available).equals(mTvTeamMembercount.getText().toString().trim())) {
                    ToastUtil.show(this , getString(R.string.please_choose_member_scale));
                    return;
                }
                if (!NetworkUtil.isConnected(this)){
                    onFailed(getString(R.string.network_error));
                    return;
                }
                if (CompanyUtil.checkNameSize(mEtTeamName.getText().toString().trim())) {
                    ToastUtil.show(this , getString(R.string.team_name_length_limit));
                    return;
                }
                mEditTeamPresenter.doUpdate(mEtTeamName.getText().toString().trim() ,companyId,mTvTeamMembercount.getText().toString().trim() );
                break;
            case R.id.team_chat_btn:
                // Opens the team chat for this company, using companyId as both of the id
                // arguments.
                ChatActivity.startActivity(this , companyId , 2 , companyId);
                break;
            case R.id.team_manager_admin_layout:
                TeamManagerListActivity.startActivity(this,companyId ,3);
                 break;
            case R.id.team_switch_admin_btn://切换管理
                SelectActivity.startActivity(this ,companyId,0 , 3,"");
                break;
            case R.id.member_leave_btn://离开团队
                dropOutCompany();
                break;
        }
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    @Override
    protected void onActivityResult(int requestCode , int resultCode , Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
    }


    /**
     * Sends the company-refresh action that CompanyActivity listens for, then closes this screen.
     */
    @Override
    public void sendSuccessBroadcast() {
         Intent intent = new Intent("com.qhcloud.dabao.get.company");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void updateCompanyInfo(DBCompanyInfo companyInfo) {
        if (companyInfo != null) {
            mEtTeamName.setText(companyInfo.getName());
            mEtTeamName.setSelection(mEtTeamName.getText().length());
         }
    }

    /**
     * Leaving uses the same path as a successful save.
     */
    @Override
    public void goBack() {
        // The team is left: the lists reload without it, and this screen closes.
        sendSuccessBroadcast();
      }

    /**
     * Shows the dialog before the leave request. The result arrives as broadcast "135" and goes to
     * handDelete.
     */
    @Override
    public void dropOutCompany() {
        showDialog();
        mEditTeamPresenter.leaveCompany(companyId);
    }

    /**
     * Lets the presenter reach the save button view.
     */
    @Override
    public TextView getRightTv() {
        return mHeaderRight;
    }

    /**
     * Lets the presenter read or change the member scale text.
     */
    @Override
    public TextView getScaleTv() {
        return mTvTeamMembercount;
    }

}
