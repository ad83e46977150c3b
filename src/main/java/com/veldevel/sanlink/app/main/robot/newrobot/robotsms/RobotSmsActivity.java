/*
 * Shows the robot SMS entries of one type, taken from the launching intent, in a recycler list in
 * edit mode, and hands all data work to RobotSmsPresenter. Each resume, and each OK return from
 * the edit request, asks the presenter to reload from the database, and the presenter answers
 * through setQuickList on the main thread. Tapping an entry passes its position and bean to the
 * presenter's operation dialog, and a confirmed delete comes back through deleteItem. The edit
 * button opens the edit screen with no entry, for adding.
 */
package com.veldevel.sanlink.app.main.robot.newrobot.robotsms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.robot.newrobot.robotsms.editsms.SmsEditActivity;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdvoice.QuickRecyclerAdapter;
import com.veldevel.sanlink.entity.RobotSmsBean;

import java.util.ArrayList;

public class RobotSmsActivity extends BaseActivity implements View.OnClickListener,IRobotSmsView,QuickRecyclerAdapter.OnPhraseClickListener {
    /**
     * List type from the "type" intent extra, 0 when absent; the presenter reads it through
     * getType for both the query and the edit screen.
     */
    private int type = 0;
    private Button mEditBtn;

    public static final int REQUEST_CODE_EDIT = 1001;

    private RobotSmsPresenter mPresenter;

    /**
     * Created once in initData and afterwards only changed in place; the presenter's delete relies
     * on positions here matching the rows shown.
     */
    private ArrayList<Object> mQuickList;
    private QuickRecyclerAdapter mQuickAdapter;
    private RecyclerView mQuickRecycleView;

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_robotsmsedit);
        mQuickRecycleView = (RecyclerView) findViewById(R.id.quick_phrases_recycler);
        mEditBtn = (Button) findViewById(R.id.editbtn);
    }

    @Override
    protected void initListener() {
        mEditBtn.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.robot_sms));
        type = getIntent().getIntExtra("type",0);
        mQuickList = new ArrayList<>();
        mQuickAdapter = new QuickRecyclerAdapter(mQuickList,this);
        mQuickAdapter.setListener(this);
        mQuickAdapter.setIsInEdit(true);
        mQuickRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mQuickRecycleView.setAdapter(mQuickAdapter);
        mPresenter = new RobotSmsPresenter(this,this);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.doInit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editbtn:
                SmsEditActivity.gotoSmsEdit(this,null,type);
                break;
        }
    }

    @Override
    public void setQuickList(ArrayList<RobotSmsBean> popList) {
        // A null result leaves the current entries on screen.
        if (popList == null) {
            return;
        }
        mQuickList.clear();
        mQuickList.addAll(popList);
        mQuickAdapter.notifyDataSetChanged();

    }

    @Override
    public ArrayList<Object> getQuickList() {
        return mQuickList;
    }

    @Override
    public void onClickPhrase(int position) {
        // Entries only arrive here through setQuickList as RobotSmsBean objects, so the cast
        // matches them.
        mPresenter.showOperateDialog(position,(RobotSmsBean) mQuickList.get(position));
    }

    @Override
    public void onLongClickPhrase(int position) {

    }

    @Override
    public void deleteItem(int position) {
        mQuickList.remove(position);
        mQuickAdapter.notifyItemRemoved(position);
        // When the removed row was the last one, the row that is now last is rebound too; for
        // example removing position 2 of 3 leaves size 2, so item 1 is refreshed. An emptied list
        // skips this.
        if (position == mQuickList.size() && mQuickList.size() > 0) {
            mQuickAdapter.notifyItemChanged(mQuickList.size() - 1);
        }
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the edit request triggers a reload; other results and request
        // codes do nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT:
                    mPresenter.doInit();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    @Override
    public void gotoEdit(){

    }
}
