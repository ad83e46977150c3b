/*
 * Shows one support detail entry by handing itself to SupportChildPresenter. The presenter reads
 * the position from the launch intent and writes the title, subtitle and content text through the
 * getters here. initListener registers nothing, so the screen only displays text.
 */
package com.veldevel.sanlink.app.main.me.mysupport.supportsubchild;

import android.os.Bundle;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;

public class SupportChildActivity extends BaseActivity implements ISupportChildView {
    private TextView mSubTitleTv;
    private SupportChildPresenter mPresenter;
    /**
     * Set by the presenter from the intent's position extra, which is the row index tapped on the
     * sub-menu screen.
     */
    private int mPosition;
    private TextView mChildContent;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_supportchild);
        mSubTitleTv = (TextView) findViewById(R.id.child_subtitle);
        mChildContent = (TextView) findViewById(R.id.child_content);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle intent) {
        mPresenter = new SupportChildPresenter(this, this);
        // The text views must already be found by initView, since doInit writes to them straight
        // away.
        mPresenter.doInit(getIntent());
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public TextView getSubTitle() {
        return mSubTitleTv;
    }

    @Override
    public TextView getTitleView() {
        return super.getTitleView();
    }

    @Override
    public TextView getContentTv() {
        return mChildContent;
    }


    @Override
    public void show(String info) {
        super.showMsg(info);
    }

    @Override
    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public int getPosition() {
        return mPosition;
    }
}
