/*
 * Shows the files on the device page by page, so one can be picked for a horn. The activity holds
 * the shared Page state and the intent extras and exposes them, with its views, through
 * IFileListView; FileListPresenter does the fetching and builds the list. Creating the presenter
 * in initData starts the first request. Results arrive as local broadcasts with action "26" and
 * the file-list sequence, and the receiver passes them to handleResult or turns them into an error
 * toast. Pulling up calls doLoadMore, and in edit mode a chosen file is returned through
 * setResultEdit.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.mode.filelistpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;

public class FileListActivity extends BaseActivity implements IFileListView {


    @Bind(R.id.file_list)
    XRecyclerView mXRecyclerView;
    @Bind(R.id.refresh_file_list)
    PullRefreshLayout mPullRefreshLayout;
    private FileListPresenter mPresenter;
    private String mModeName;
    private String mTrumpetName;
    /**
     * Paging state shared with the presenter by reference; the presenter reads it and changes it
     * in place through getCurrPage.
     */
    private Page mPage;
    /**
     * Comes from the "edit" extra. When true, picking a file returns it to the caller instead of
     * opening the file horn editor.
     */
    private boolean isEdit = false;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse jniResponse = intent.getParcelableExtra("response");
            if(String.valueOf(26).equals(action)){
                if(SmallHornOperationUtil.SEQ_GET_FILE_LIST == jniResponse.getSeq()){
                    if(jniResponse != null){
                        // Either outcome dismisses the loading dialog shown in initData. On
                        // failure the spinner is also stopped here, because handleResult will not
                        // run to stop it.
                        if(0 == jniResponse.getResult()){
                            dismissDialog();
                            if(mPresenter == null)
                                getPresenter();
                            mPresenter.handleResult(jniResponse.getObj());
                        }else{
                            dismissDialog();
                            mPullRefreshLayout.stopRefreshAndLoad();
                            showToast(ErrorMsgManager.getString(FileListActivity.this, jniResponse.getResult()));
                        }
                    }
                }
            }
        }
    };
    private PullRefreshLayout.OnLoadListener mLoadMoreListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            // A pull-up moves to the next page and requests it; see doLoadMore.
            mPresenter.doLoadMore();
        }
    };
    private RecyclerView.OnScrollListener mScrollerListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_file_list);
        ButterKnife.bind(this);
    }

    @Override
    protected void initListener() {
        mPullRefreshLayout.setOnLoadListener(mLoadMoreListener);
        mXRecyclerView.addOnScrollListener(mScrollerListener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    private FileListPresenter getPresenter(){
        if(mPresenter == null){
            mPresenter = new FileListPresenter(this,this);
        }
        return mPresenter;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.create_horn_type_file));
        // Starts at page 1 with 20 items per page; the totals stay zero until handleResult reads
        // total_count.
        mPage = new Page();
        mPage.setCurrentPage(1);
        mPage.setPageSize(20);
        mPage.setTotalPage(0);
        mPage.setTotalCount(0);
        Intent intent = getIntent();
        if(intent == null)
            return;
        mModeName = intent.getStringExtra("horn_mode");
        mTrumpetName = intent.getStringExtra("horn_name");
        isEdit = intent.getBooleanExtra("edit",false);
        // The presenter constructor starts the first request, so the dialog is shown before it,
        // and the receiver later dismisses it. With a null intent neither step happens.
        showDialog();
        mPresenter = new FileListPresenter(this,this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public XRecyclerView getXRecylerView() {
        return mXRecyclerView;
    }

    @Override
    public PullRefreshLayout getPullRefreshLayout() {
        return mPullRefreshLayout;
    }

    /**
     * Left empty because the presenter only passes back the same Page object it got from
     * getCurrPage, which is already changed in place.
     */
    @Override
    public void setPage(Page page) {

    }

    @Override
    public Page getCurrPage() {
        return mPage;
    }

    @Override
    public String getTrumpetName() {
        return mTrumpetName;
    }

    @Override
    public String getModeName() {
        return mModeName;
    }

    @Override
    public boolean getIsEdit() {
        return isEdit;
    }

    /**
     * Returns the chosen file's path, type, id and name to the caller as RESULT_OK extras and
     * closes the list.
     */
    @Override
    public void setResultEdit(String path, String type,int id,String name) {
        Intent intent = new Intent();
        intent.putExtra("edit_path",path);
        intent.putExtra("edit_type",type);
        intent.putExtra("edit_id",id);
        intent.putExtra("edit_name",name);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        if(mPresenter != null)
            mPresenter.close();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }
}
