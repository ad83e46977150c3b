/*
 * Hosts the friend settings screen and serves as the IFriendMoreView for FriendMorePresenter. It
 * finds the header and body widgets, keeps the friend id and original remark that the presenter
 * writes into it, and forwards clicks on the clear row, save button and back icon to the
 * presenter. The presenter receives this activity as both its context and its view.
 */
package com.veldevel.sanlink.app.main.me.myfriends.moresetting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.util.DataStatisticsUtil;

/**
 * 好友页面  更多
 */

public class FriendMoreSetActivity extends BaseActivity implements View.OnClickListener, IFriendMoreView {
    private FriendMorePresenter mPresenter;

    public static final int SET_REMARK_REQUEST_CODE = 206;
    private ImageView mBackImage;
    private TextView mSaveBtn;
    private TextView mTitleTv;
    private EditText mRemarkEt;
    private RelativeLayout mClearRl;
    private int mFriendId;

    private String mOldRemark;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_friend_more);
        // The title, save button and back icon are looked up inside header_layout, while the
        // remark field and clear row come from the whole content view.
        View layout = findViewById(R.id.header_layout);
        mBackImage = (ImageView) layout.findViewById(R.id.header_back_iv);
        mSaveBtn = (TextView) layout.findViewById(R.id.save_btn);
        mTitleTv = (TextView) layout.findViewById(R.id.header_title_tv);

        mRemarkEt = (EditText) findViewById(R.id.remark_et);
        mClearRl = (RelativeLayout) findViewById(R.id.clear_layout);
    }

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    @Override
    protected void initListener() {
        mClearRl.setOnClickListener(this);
        mBackImage.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // doInit sets the title and fills the remark field, so the widgets found in initView must
        // already exist when this runs.
        mPresenter = new FriendMorePresenter(this, this);

        mPresenter.doInit(getIntent());
    }

    @Override
    public TextView getTitleTv() {
        return mTitleTv;
    }

    @Override
    public TextView getSaveBtn() {
        return mSaveBtn;
    }

    @Override
    public ImageView getBackImage() {
        return mBackImage;
    }


    @Override
    public void setUserRemark(String userRemark) {
        // Holds the remark from the intent, which doSave compares against the edited text.
        mOldRemark = userRemark;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_layout:
                //清空聊天记录
                mPresenter.showRecordDeleteDialog();
                break;
            case R.id.save_btn:
                //保存并发送网络
                DataStatisticsUtil.writeFunctionToDB(5, 2309, this);
                mPresenter.doSave();
                break;
            case R.id.header_back_iv:
                //返回
                mPresenter.doBack(this);
                break;
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public EditText getRemarkEt() {
        return mRemarkEt;
    }

    @Override
    public String getUserRemark() {
        return mOldRemark;
    }


    @Override
    public void setUserId(int userId) {
        // Set from the intent, and -1 when that extra is absent. It is used for both the remark
        // request and the chat-record delete.
        mFriendId = userId;
    }

    @Override
    public int getUserId() {
        return mFriendId;
    }


    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }
}
