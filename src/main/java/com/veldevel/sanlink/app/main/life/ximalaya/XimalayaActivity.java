/*
 * Shows the album grid screen: it binds the header, list and error views and hands the list to a
 * presenter that loads the albums and lays them out. Scrolling goes to the presenter for paging,
 * and a tap on the error text asks it to reload. When the device is offline at start, a handler
 * message shows the error text and a toast.
 */
package com.veldevel.sanlink.app.main.life.ximalaya;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeUtil;

public class XimalayaActivity extends BaseActivity implements View.OnClickListener, IXimalayaView {
    private XimalayaPresenter mPresenter;
    private XRecyclerView mRecycleView;
    private PullRefreshLayout mRefreshLayout;
    private TextView titleName, getDataError;
     private ImageView backImg;
    private Context context;

    @Override
    protected void initView() {
        this.setContentView(R.layout.activity_ximalaya);
        mRecycleView = (XRecyclerView) findViewById(R.id.recycleview_ximalaya);
        getDataError = (TextView) findViewById(R.id.getdata_error);
        titleName = (TextView) findViewById(R.id.header_title_tv);
        backImg = (ImageView) findViewById(R.id.header_back_iv);
        context = this;
        titleName.setVisibility(View.VISIBLE);
        titleName.setText(getString(R.string.ximalaya));
       LifeUtil.getCommonRequest(this, 4);
    }

    @Override
    protected void initListener() {
        // Every scroll callback reaches the presenter, which uses the network state and the last
        // visible position to decide whether to page.
        mRecycleView.addOnScrollListener(mScrollerListner);
        backImg.setOnClickListener(this);
        getDataError.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The offline notice is posted rather than shown directly, so it runs after this method
        // returns; the presenter is still created and makes its own network check.
        if (!LifeUtil.getNetworkStatus(this)) {
            Message message = mHandler.obtainMessage();
            message.what = 12;
            mHandler.sendMessage(message);
        }
        mPresenter = new XimalayaPresenter(this, this);
    }

    private RecyclerView.OnScrollListener mScrollerListner = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            mPresenter.onSrcolled();
        }
    };

    /**
     * The default constructor binds it to the looper of the thread that builds the activity, the
     * main thread, so handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i = msg.what;
            // Only message 12, the offline notice from initData, is acted on.
            if (i == 12) {
                getDataError.setVisibility(View.VISIBLE);
                showToast(getString(R.string.network_error));
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_iv:
                finish();
                break;
            case R.id.getdata_error:
                // Clears the loaded albums and rebuilds the grid and adapter before requesting
                // again.
                mPresenter.refreshPage();
                break;
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping every pending message first keeps a queued offline notice from touching views
        // after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        if (mPresenter != null){
            mPresenter.close();
        }
    }

    @Override
    public XRecyclerView getRecycleView() {
        return mRecycleView;
    }

    @Override
    public void showXimaDialog() {
        showDialog();
    }

    @Override
    public void closeXimaDialog() {
        dismissDialog();
    }
}
