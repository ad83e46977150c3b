/*
 * Drives a screen that either creates a class (a company department) or, when started with a
 * positive department id, renames it and manages its members. Clicks go to AddClassPresenter,
 * which sends network requests. The replies come back as local broadcasts on four command codes,
 * which the receiver passes to the presenter's handResponse, and the presenter answers through
 * IAddClassView. The department id is the shared state: it starts from the intent, is replaced
 * through setDepartId once a create reply arrives, and decides which controls are shown. The
 * member list is reloaded on every onResume.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.add;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.select.SelectActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student.detail.StudentDetailActivity;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.RecyclerViewDivider;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.BanEmojiEditText2;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

import java.util.List;

public class AddClassActivity extends BaseActivity implements View.OnClickListener, IAddClassView {
    private final int ADD_TEACHER = 1002;
    private final int ADD_ROBOT = 1003;
    private LinearLayout emptyTip;
    private XRecyclerView mRecyclerView;
    private PullRefreshLayout mRefreshLayout;
    private MemberAdapter mAdapter;
    private LinearLayoutManager mManager;
    private ImageView rightBtnIv;
    private RelativeLayout mAddRobotBtn;
    private RelativeLayout mAddTeacherBtn;
    private Button mAddBtn;
    private int mCompanyId;
    /**
     * A department id of 0 means no class exists yet, so add_btn sends a create request; any other
     * value makes it send a modify request.
     */
    private int mDepartId;
    /**
     * Class name from the launch intent. It seeds the text field and is forwarded to the select
     * and detail screens. It keeps that launch value even after the user edits the field, since it
     * is only assigned in initData.
     */
    private String name;
    private AddClassPresenter mPresenter;
    private BanEmojiEditText2 editText2;
    /**
     * Separator that is shown in edit mode only; initData also looks up the same view through a
     * local variable of the same name.
     */
    private LinearLayout blank_line;

    /**
     * Opens the screen in create mode. No department id or permission is put in, so initData reads
     * 0 for both and a null name.
     */
    public static void startActivity(Context context, int comapnyId) {
        Intent intent = new Intent(context, AddClassActivity.class);
        intent.putExtra("companyId", comapnyId);
        context.startActivity(intent);
    }

    /**
     * Opens the screen for an existing class. A permission of 1 shows the menu, the add-teacher
     * button and the separator; any other value hides them.
     */
    public static void startActivity(Context context, int comapnyId, int departId, String departName, int permission) {
        Intent intent = new Intent(context, AddClassActivity.class);
        intent.putExtra("companyId", comapnyId);
        intent.putExtra("departId", departId);
        intent.putExtra("name", departName);
        intent.putExtra("permission", permission);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_class);

        rightBtnIv = (ImageView) findViewById(R.id.header_right_iv);
        editText2 = (BanEmojiEditText2) findViewById(R.id.et_team_name);
        mAddRobotBtn = (RelativeLayout) findViewById(R.id.add_robot_btn);
        mAddTeacherBtn = (RelativeLayout) findViewById(R.id.add_teacher_btn);
        blank_line = (LinearLayout) findViewById(R.id.blank_line);
        emptyTip = (LinearLayout) findViewById(R.id.tip_layout);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.notice_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.notice_refresh_rv);
        if (emptyTip != null) {
            emptyTip.setVisibility(View.VISIBLE);
        }


        mAddBtn = (Button) findViewById(R.id.add_btn);

        rightBtnIv.setOnClickListener(this);
        rightBtnIv.setImageResource(R.mipmap.more);
    }

    @Override
    protected void initListener() {
        mAddRobotBtn.setOnClickListener(this);
        mAddTeacherBtn.setOnClickListener(this);

        mAddBtn.setOnClickListener(this);
        // Pull-to-refresh only reloads the member list through the presenter; load-more is
        // switched off in initData.
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        editText2.addTextChangedListener(new LengthLimitTextWatcher(editText2, 20));

    }

    @Override
    protected void initReceiver() {
        // Listens on the same four command codes that the receiver and the presenter's
        // handResponse check, so a code added here needs a matching branch in both places;
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(128));
        filter.addAction(String.valueOf(127));

        filter.addAction(String.valueOf(136));
        filter.addAction(String.valueOf(135));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing extras read as 0, so create mode also gets permission 0 and a null name.
        mCompanyId = getIntent().getIntExtra("companyId", 0);
        mDepartId = getIntent().getIntExtra("departId", 0);
        int permission = getIntent().getIntExtra("permission", 0);
        name = getIntent().getStringExtra("name");
        setTitleText(mDepartId > 0 ? R.string.baby_school_classes_update : R.string.baby_school_classes_add);
        mPresenter = new AddClassPresenter(this, this);
        editText2.setText(name);
        // Puts the cursor after the prefilled name.
        editText2.setSelection(editText2.getText().toString().length());

        // In edit mode hideAddView runs while the id is positive, so it only reveals the two add
        // buttons and the separator. The lines after it hide the menu, the teacher button and the
        // separator again unless permission is 1. Example: with permission 0, only the add-robot
        // button and the save button remain.
        if (mDepartId > 0) {
            mAddBtn.setText(R.string.save);
            hideAddView();
            rightBtnIv.setVisibility(permission == 1 ? View.VISIBLE : View.GONE);
            mAddTeacherBtn.setVisibility(permission == 1 ? View.VISIBLE : View.GONE);
            View blank_line = findViewById(R.id.blank_line);
            if (blank_line != null) {
                blank_line.setVisibility(permission == 1 ? View.VISIBLE : View.GONE);
            }
        } else {
            // Create mode hides the menu, whose only entry deletes the class, because there is
            // nothing to delete yet.
            rightBtnIv.setVisibility(View.GONE);
        }


        mManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
        // Load-more stays off because setAdapter fills the whole list in one go.
        mRecyclerView.setLoad(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_iv:
                mPresenter.showPopWindow(v);
                break;
            case R.id.add_btn:
                // Creates or saves depending on the department id; see AddClassPresenter.addClass.
                mPresenter.addClass();
                break;
            case R.id.add_teacher_btn:
                // The current list is placed in SelectActivity's static members field before the
                // picker opens. Mode 1 is passed from the teacher button and 2 from the robot
                // button.
                SelectActivity.members = mAdapter.getList();
                SelectActivity.startActivity(this, getCompanyId(),getDepartId(),1,name);
                break;
            case R.id.add_robot_btn:
                SelectActivity.members = mAdapter.getList();
                SelectActivity.startActivity(this, getCompanyId(),getDepartId(),2,name);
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
    public int getCompanyId() {
        return mCompanyId;
    }

    @Override
    public int getDepartId() {
        return mDepartId;
    }


    @Override
    public void setDepartId(int departId) {
        mDepartId = departId;
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        finish();
    }

    @Override
    public String getName() {
        if (editText2 != null) {
           return editText2.getText().toString();
        }
        return null;
    }

    @Override
    public void hideAddView() {
        if (mAddRobotBtn != null) {
            mAddRobotBtn.setVisibility(View.VISIBLE);
        }
        if (mAddTeacherBtn != null) {
            mAddTeacherBtn.setVisibility(View.VISIBLE);
        }
        if (mAddBtn != null && getDepartId() <= 0) {
            mAddBtn.setVisibility(View.GONE);
        }
        if (editText2 != null && getDepartId() <= 0) {
            editText2.setEnabled(false);
        }

        if (blank_line != null && getDepartId() > 0) {
            blank_line.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setAdapter(List<DBMember> list) {
        mRefreshLayout.stopRefreshAndLoad();
        if (mAdapter == null) {
            mAdapter = new MemberAdapter(list);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(onItemClickListener);
        } else {
            mAdapter.setList(list);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onRefresh();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                String result = data.getStringExtra("result");
                LogUtils.e(null, "result=" + result);
                mPresenter.addToClass(result, requestCode);
                break;
            default:
                break;
        }
    }

    private PullRefreshLayout.OnLoadListener mLoadLisenter = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {

        }
    };

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onRefresh();
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (action.equals(String.valueOf(127)) ||
                    action.equals(String.valueOf(128)) ||
                    action.equals(String.valueOf(135)) ||
                    action.equals(String.valueOf(136))) {
                mPresenter.handResponse(response);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private BaseAdapter.OnItemClickListener<DBMember> onItemClickListener = new BaseAdapter.OnItemClickListener<DBMember>() {
        @Override
        public void onItemClick(View view, int position, DBMember dbMember) {
            if (dbMember != null) {
                StudentDetailActivity.startActivity(AddClassActivity.this,
                        dbMember.getCompanyId(),
                        dbMember.getUid(),
                        dbMember.getDepartmentId(),name,true);
            }
        }
    };

    @Override
    protected void saveData(Bundle outState) {

    }
}
