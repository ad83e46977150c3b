/*
 * Shows a support sub-menu screen by handing itself to SupportSubPresenter. The presenter reads
 * the position from the launch intent, sets the title and subtitle, and pushes the row list back
 * through setDataList. The activity then wraps that list in an adapter that shows no arrows, and
 * passes each row tap to the presenter by its index.
 */
package com.veldevel.sanlink.app.main.me.mysupport.supportchild;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.me.mysupport.MySupportMenuAdapter;
import com.veldevel.sanlink.entity.MySupportMenuItem;

import java.util.ArrayList;

public class SupportSubActivity extends BaseActivity implements AdapterView.OnItemClickListener, ISupportSubView {
    private ListView mSubListView;
    private TextView mSubTitleTv;
    private SupportSubPresenter mPresenter;
    /**
     * Position index the presenter reads from the launch intent; it selects the title and subtitle
     * strings.
     */
    private int mPosition;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_support_sub);

        mSubListView = (ListView) findViewById(R.id.sub_listview);
        mSubTitleTv = (TextView) findViewById(R.id.subtitle_text);
    }

    @Override
    protected void initListener() {
        mSubListView.setOnItemClickListener(this);
    }

    private MySupportMenuAdapter mMenuAdapter;
    private ArrayList<MySupportMenuItem> mDataList;

    @Override
    protected void initData(Bundle intent) {
        mPresenter = new SupportSubPresenter(this, this);
        // doInit must run before the adapter is built, because it fills mDataList through
        // setDataList; built earlier, the adapter would be given a null list.
        mPresenter.doInit(getIntent());

        mMenuAdapter = new MySupportMenuAdapter(this, mDataList);
        mMenuAdapter.setShowArrow(false);
        mSubListView.setAdapter(mMenuAdapter);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public TextView getTitleView() {
        return super.getTitleView();
    }

    @Override
    public TextView getSubTitle() {
        return mSubTitleTv;
    }

    @Override
    public void setDataList(ArrayList<MySupportMenuItem> list) {
        mDataList = list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped row index i becomes the position for the next screen.
        mPresenter.goSubItem(i);
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public void setPosition(int position) {
        mPosition = position;
    }


    @Override
    public void show(String info) {
        super.showMsg(info);
    }

}
