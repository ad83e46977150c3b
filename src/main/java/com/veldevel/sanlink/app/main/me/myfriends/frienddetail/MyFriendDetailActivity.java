/*
 * Shows one friend's details as a passive view. It binds widgets in initView and wires clicks in
 * initListener. In initData it hands itself to a MyFriendDetailPresenter, which fills the widgets
 * from the launching Intent. Clicks and activity results go to the presenter, which keeps its
 * UserInfo here through setUserInfo and getUserInfo.
 */
package com.veldevel.sanlink.app.main.me.myfriends.frienddetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.UserInfo;

public class MyFriendDetailActivity extends BaseActivity implements View.OnClickListener, IMyFriendDetailView {

    private TextView mNickName;
    private TextView mAccount;
    private TextView mAlias;
    private CircleImageView mPhotoImage;
    private ImageView mBackView;
    private TextView mTitleTv;
    private Button mSendMesBtn;
    private MyFriendDetailPresenter mPresenter;
    private TextView mMoreTv;

    @Override
    protected void initReceiver() {
        
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_frienddetail);
        mNickName = (TextView)findViewById(R.id.nickname_id);
        mAccount = (TextView)findViewById(R.id.account);
        mAlias = (TextView)findViewById(R.id.user_alias);
        mSendMesBtn = (Button)findViewById(R.id.sendmessage_btn);
        mPhotoImage = (CircleImageView)findViewById(R.id.photo_id);

        // Back, title and more controls sit inside the header_view layout, so they are looked up
        // from that view.
        View view = findViewById(R.id.header_view);
        mBackView = (ImageView) view.findViewById(R.id.header_back_iv);
        mTitleTv = (TextView) view.findViewById(R.id.header_title_tv);
        // save_btn serves as the "more" control; the presenter sets its label, and onClick routes
        // it to doMore.
        mMoreTv = (TextView)view.findViewById(R.id.save_btn);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initListener() {
        mBackView.setOnClickListener(this);
        mSendMesBtn.setOnClickListener(this);
        mMoreTv.setOnClickListener(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This activity is both context and view, because the presenter casts its context to
        // Activity to navigate. doInit reads widgets through the getters, so initView must already
        // have run.
        mPresenter = new MyFriendDetailPresenter(this,this);
        mPresenter.doInit(getIntent());
    }

    @Override
    public TextView getTitleTv() {
        return mTitleTv;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_iv:
                mPresenter.doBack(this);
                break;
            case R.id.sendmessage_btn:
                mPresenter.goSendMessage();
                break;
            case R.id.save_btn:
                mPresenter.doMore();
                break;
        }
    }

    @Override
    public TextView getMoreTv() {
        return mMoreTv;
    }

    /**
     * Set only when the Intent carries a user; while it is null, the send and more clicks do
     * nothing.
     */
    private UserInfo mUserInfo;
    @Override
    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }
    @Override
    public UserInfo getUserInfo() {
        return mUserInfo;
    }
    @Override
    public CircleImageView getPhotoView() {
        return mPhotoImage;
    }
    /**
     * Returns the widget bound to nickname_id; the presenter writes the remark into it, while
     * getNickName returns the user_alias widget.
     */
    @Override
    public TextView getRemark() {
        return mNickName;
    }
    @Override
    public TextView getAccount() {
        return mAccount;
    }
    @Override
    public TextView getNickName() {
        return mAlias;
    }

    @Override
    public Button getSendBtn() {
        return mSendMesBtn;
    }

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Arguments are passed in the presenter's order: data, resultCode, then requestCode.
        mPresenter.onActivityResult(data,resultCode,requestCode);
    }
}
