/*
 * Shows the service report screen: a titled header and a vertical list whose rows come from two
 * parallel resource-id arrays handed to ServiceReportAdapter. The view fields are filled by
 * ButterKnife in initView and cleared in onDestroy, so the list code in initData relies on
 * initView having run first.
 */
package com.veldevel.sanlink.app.main.life.servicereport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.servicereport.adapter.ServiceReportAdapter;

public class ServiceReportActivity extends BaseActivity {

    @Bind(R.id.header_back)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title_tv)
    TextView mHeaderTitleTv;
    @Bind(R.id.header_layout)
    RelativeLayout mHeaderLayout;
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Drawable ids, index-matched with ItemTitles; the adapter takes its row count from
     * ItemTitles, so this array must be at least as long.
     */
    private int[] ItemIcons;//图标
    private int[] ItemTitles;//标题

    @Override
    protected void initView() {
        setContentView(R.layout.activity_service_report);
        ButterKnife.bind(this);

    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText("服务报表");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Must run before the adapter is built: the adapter keeps the array references it is
        // given, and initResource assigns new arrays, so a later call would not reach it.
        initResource();
        ServiceReportAdapter reportAdapter = new ServiceReportAdapter(this, ItemIcons, ItemTitles);
        mRecyclerView.setAdapter(reportAdapter);
        reportAdapter.setOnItemClickListener(new ServiceReportAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
    }

    @Override
    protected void initReceiver() {
    }

    private void initResource() {
        ItemIcons = new int[]{
                R.mipmap.a_no_dance,
                R.mipmap.a_no_dance
        };
        ItemTitles = new int[]{
                R.string.service_report_item1,
                R.string.service_report_item2
        };
    }

    /**
     * The intent carries no extras, so the screen needs no arguments to open.
     */
    public static void startActivity(Context mContext) {
        mContext.startActivity(new Intent(mContext, ServiceReportActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bound views by nulling the fields set in initView.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.header_back, R.id.recycler_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                break;
            case R.id.recycler_view:
                break;
            default:
                break;
        }
    }
}
