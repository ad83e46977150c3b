/*
 * Screen that lists the albums of one category in a pull-to-refresh list, with the category taken
 * from the launching Intent's "categoryId" extra. The presenter is built in initView and requests
 * page 1 from initData. Pull-down reloads page 1, and load-more asks for the page after
 * currentpage. When a request completes, the presenter hands its row list back through
 * setListitem. Tapping a row opens the detail screen with that album's id, title, intro and cover.
 */
package com.veldevel.sanlink.app.main.life.ximalaya.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.moreinstalled.OnRefreshListener;
import com.veldevel.sanlink.app.main.life.moreinstalled.RefreshListView;
import com.veldevel.sanlink.app.main.life.ximalaya.detail.XimalayaDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 专辑对应的详细列表
 */
public class XimalayaMoreActivity extends BaseActivity implements View.OnClickListener, IXimalayaMoreView {
    private ImageView leftImg;
    private TextView titleName;
    private String categoryId;
    private RefreshListView mListView;
    private Context mContext;
    /**
     * Page most recently requested; it starts at 1 because initData loads page 1.
     */
    private int currentpage = 1;//请求的页码
    private XimalayaMorePresenter mPresenter;
    /**
     * Stays this empty list until the first completed request calls setListitem, so taps before
     * then open nothing.
     */
    List<HashMap<String, Object>> mListItem = new ArrayList<>();

    /**
     * 上下拉刷新监听器
     */
    private OnRefreshListener mRefreshListener = new OnRefreshListener() {
        // Pull-down asks for page 1, which replaces the list, so a later load-more asks for page 2.
        @Override
        public void onDownPullRefresh() {
            // With no category there is nothing to query, so no request is made.
            if (categoryId == null || categoryId.equals("")) {
                return;
            }
            currentpage = 1;
            mPresenter.getListData(categoryId, 1);

        }

        @Override
        public void onLoadingMore() {
            // Incremented before the request, so the first load-more after page 1 asks for page 2.
            currentpage++;
            mPresenter.getListData(categoryId, currentpage);
        }
    };


    private AdapterView.OnItemClickListener mItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListItem!=null&&mListItem.size()>0){
                Intent intent = new Intent(XimalayaMoreActivity.this, XimalayaDetailActivity.class);
                // List positions are one ahead of mListItem indexes, so position 1 maps to row 0.
                // The keys read here are the ones the presenter writes for each album.
                intent.putExtra("albumId", mListItem.get(position-1).get("albumId").toString());
                intent.putExtra("albumName", mListItem.get(position-1).get("albumTitle").toString());
                intent.putExtra("albumInfo", mListItem.get(position-1).get("albumInfo").toString());
                intent.putExtra("albumImg", mListItem.get(position-1).get("albumImg").toString());
                startActivity(intent);
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ximalaya_more);
        leftImg = (ImageView) findViewById(R.id.header_back_iv);
        titleName = (TextView) findViewById(R.id.header_title_tv);
        mListView = (RefreshListView) findViewById(R.id.refreshlist_ximalaya);
        titleName.setVisibility(View.VISIBLE);
        titleName.setText(getString(R.string.ablume_list));
        mContext = this;
        // The presenter constructor shows the dialog right away and sets the adapter on the list
        // through getListView, so mListView must be looked up before this line.
        mPresenter=new XimalayaMorePresenter(mContext,this);
    }

    @Override
    protected void initListener() {
        leftImg.setOnClickListener(this);
        mListView.setOnRefreshListener(mRefreshListener);
        mListView.setOnItemClickListener(mItemClickListener);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        categoryId = getIntent().getStringExtra("categoryId");
        // A missing or empty categoryId leaves the list unloaded.
        if (categoryId == null || categoryId.equals("")) {
            return;
        }
        mPresenter.getListData(categoryId, 1);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_back_iv) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that comes before initView has created the presenter.
        if (mPresenter!=null){
            mPresenter.close();
        }
        super.onDestroy();
    }

    @Override
    public void showViewDialog() {
        showDialog();
    }

    @Override
    public RefreshListView getListView() {
        return mListView;
    }

    @Override
    public void closeDialog() {
        dismissDialog();
    }

    @Override
    public void setListitem(List<HashMap<String, Object>> listitem) {
        // This keeps the presenter's list reference rather than copying rows, so later pages added
        // to that list are seen here without another call.
        this.mListItem=listitem;
    }

}
