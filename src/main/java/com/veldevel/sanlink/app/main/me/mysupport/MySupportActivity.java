/*
 * Lists the support menu and passes item taps to MySupportPresenter, which fills the list and the
 * title through the IMySupportView methods. In initData the presenter's doInit calls setDataList
 * before the adapter is built, so the adapter gets the finished list rather than null.
 */
package com.veldevel.sanlink.app.main.me.mysupport;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.MySupportMenuItem;

import java.util.ArrayList;

/**
 * Describe: 我的服务
 */

public class MySupportActivity extends BaseActivity implements AdapterView.OnItemClickListener, IMySupportView {
    private ListView mModuleListView;

    private MySupportMenuAdapter mMenuAdapter;
    private MySupportPresenter mPresenter;

    private ArrayList<MySupportMenuItem> mDataList;

    @Override
    public void show(String msg) {
        // Toast requests from the presenter go through the base activity's message display.
        super.showMsg(msg);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mysupport);
        mModuleListView = (ListView) findViewById(R.id.support_item_list);

    }

    @Override
    protected void initListener() {
        mModuleListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The activity serves as both the view interface and the Context.
        mPresenter = new MySupportPresenter(this, this);
        mPresenter.doInit();

        // Must come after doInit, because doInit is what assigns mDataList.
        mMenuAdapter = new MySupportMenuAdapter(this, mDataList);
        mMenuAdapter.setShowArrow(true);
        mModuleListView.setAdapter(mMenuAdapter);

    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void setDataList(ArrayList<MySupportMenuItem> dataList) {
        mDataList = dataList;
    }

    @Override
    public ArrayList<MySupportMenuItem> getDataList() {
        return mDataList;
    }

    @Override
    public TextView getTitleView() {
        return super.getTitleView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position maps straight to a module; the presenter treats position 1 as help
        // center.
        mPresenter.goModule(position);
    }
}
