/*
 * Builds and fills the paged file list for FileListActivity. The constructor puts a
 * RobotFileListAdapter into the view's recycler and then calls getFileList. getFileList asks the
 * device for the current page on an io thread and handles only a non-zero return code on the main
 * thread. The page data arrives later through the activity's receiver and handleResult, which
 * works out the page totals, replaces or appends entries and stops the spinner. All paging goes
 * through the Page object from getCurrPage, changed in place. Clicking an entry either opens the
 * file horn editor or, in edit mode, returns the file to the caller.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.mode.filelistpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.trumpet.adpter.RobotFileListAdapter;
import com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.detail.file.NewFileTrumpetActivity;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.life.util.DealJsonUtil;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileListPresenter extends BasePresenter {

    private static final String TAG = "FileListPresenter";
    private IFileListView mIFileListView;
    private Context mContext;

    private XRecyclerView mXRecyclerView;
    private RobotFileListAdapter mFileListAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Backing list handed to the adapter. The first page replaces its contents and later pages are
     * appended.
     */
    private List<Map<String,String>> mFileList;
    private List<Map<String,String>> mTempList;
    BaseAdapter.OnItemClickListener mOnItemClickListener = new BaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int pos, Object data) {
            Map<String,String> map = (Map<String, String>) data;
            if(map == null)
                return;
            Log.i(TAG, "onItemClick: 选择的文件信息:" + map.get("id"));
            // An entry with a missing or empty "id" is passed on as 0.
            int objId = 0;
            String temp = map.get("id");
            if(!TextUtils.isEmpty(temp))
                objId = Integer.parseInt(temp);
            // Outside edit mode, NewFileTrumpetActivity gets the horn name and mode from the view
            // plus the file's path, type, id and name. mContext, which must be an Activity, is
            // then finished.
            if(!mIFileListView.getIsEdit()) {
                Intent intent = new Intent(mContext, NewFileTrumpetActivity.class);
                intent.putExtra("horn_name",mIFileListView.getTrumpetName());
                intent.putExtra("horn_path",map.get("path"));
                intent.putExtra("horn_type",map.get("type"));
                intent.putExtra("horn_file_id", objId);
                intent.putExtra("chose_file_name", map.get("name"));
                intent.putExtra("horn_mode",mIFileListView.getModeName());
                mContext.startActivity(intent);
                ((Activity)mContext).finish();
            }else{
                mIFileListView.setResultEdit(map.get("path"),map.get("type"),objId,map.get("name"));
            }
        }
    };

    public FileListPresenter(Context context, IFileListView iFileListView) {
        super(context);
        this.mContext = context;
        this.mIFileListView = iFileListView;
        init();
    }

    public void init() {
        mFileList = new ArrayList<>();
        mFileListAdapter = new RobotFileListAdapter(mFileList,mContext);

        // Needs the view's fields bound before this presenter is built. A null recycler only means
        // the adapter and layout manager are not attached.
        mXRecyclerView = mIFileListView.getXRecylerView();
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        if(mXRecyclerView != null){
            mXRecyclerView.setLayoutManager(mLinearLayoutManager);
            mXRecyclerView.setAdapter(mFileListAdapter);
        }
        if(mFileListAdapter != null)
            mFileListAdapter.setOnItemClickListener(mOnItemClickListener);
        getFileList();
    }

    public void getFileList(){
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // Reads the page number and size at call time, so doLoadMore must move the
                        // page forward before calling this.
                        int ret = SmallHornOperationUtil.getFileListFromDevice(mContext,LifeConstant.CURRENT_UID,mIFileListView.getCurrPage().getCurrentPage(),mIFileListView.getCurrPage().getPageSize());
                        Log.i(TAG, "apply: ret:" + ret);
                        return ret;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // A non-zero code means the request failed. Pages above 1 are moved back
                        // so the next load-more asks for the same page again. For example, after a
                        // failed load of page 3 the page returns to 2, and the next pull requests
                        // 3 again. Zero is not handled here because the data comes by broadcast.
                        if(0 != integer){
                            Page page = mIFileListView.getCurrPage();
                            if(page.getCurrentPage() > 1){
                                page.setCurrentPage(page.getCurrentPage()-1);
                                mIFileListView.setPage(page);
                            }
                            mIFileListView.onFailed(ErrorMsgManager.getString(mContext,integer));
                            mIFileListView.getPullRefreshLayout().stopRefreshAndLoad();
                            Log.i(TAG, "accept: 加载文件列表错误码:" + integer);
                        }
                    }
                }));
    }

    /**
     * Moves the shared page forward before fetching; getFileList undoes the step if the request
     * fails.
     */
    public void doLoadMore() {
        Page page = mIFileListView.getCurrPage();
        page.setCurrentPage(page.getCurrentPage()+1);
        mIFileListView.setPage(page);
        Log.i(TAG, "doLoadMore: page:" + page.toString());
        getFileList();
    }

    public void handleResult(Object obj) {
        SettingParams settingParams = (SettingParams) obj;
        if(settingParams == null)
            return;
        // Ignores parameters of any other type, even when the sequence matched.
        if(settingParams.getType() != SmallHornOperationUtil.TYPE_SEQ_GET_FILE_LIST)
            return;
        String result = settingParams.getParams();
        if(TextUtils.isEmpty(result))
            return;
        try {
            JSONObject jsonObject = new JSONObject(result);
                int totalCount = jsonObject.optInt("total_count",0);
                int totalPage = 0;
                // The total page count is total_count divided by the page size, rounded up. For 45
                // items at 20 per page, 45 % 20 = 5, so there are 1 + 2 = 3 pages; 40 items give
                // exactly 2, and 0 items give 0.
                if(totalCount % mIFileListView.getCurrPage().getPageSize() != 0){
                    totalPage += (1 + (totalCount/mIFileListView.getCurrPage().getPageSize()));
                }else
                    totalPage += (totalCount/mIFileListView.getCurrPage().getPageSize());
                mIFileListView.getCurrPage().setTotalPage(totalPage);
                mIFileListView.getCurrPage().setTotalCount(totalCount);

                // Once the adapter already holds every item the device reports, the new data is
                // dropped and a no-more toast is shown. With a total_count of 0 this happens on
                // the first page too.
                if(mFileListAdapter.getCount() >= totalCount){
                    ToastUtil.show(mContext,mContext.getString(R.string.no_more));
                    mIFileListView.getPullRefreshLayout().stopRefreshAndLoad();
                    return;
                }

                mTempList = DealJsonUtil.getJSONObject(jsonObject.toString(),"list","fromCreateNewHornFile");
                if(mTempList == null)
                    return;
                // Page 1 replaces the list, which covers a fresh load. A page beyond totalPage
                // appends nothing, but the adapter is still refreshed and the spinner stopped.
                if(mIFileListView.getCurrPage().getCurrentPage() == 1) {
                    mFileList.clear();
                    mFileList.addAll(mTempList);
                }else if(mIFileListView.getCurrPage().getCurrentPage() <= mIFileListView.getCurrPage().getTotalPage()){
                    mFileList.addAll(mTempList);
                }
                Log.i(TAG, "handleResult: page:" + mIFileListView.getCurrPage().toString());
                Log.i(TAG, "handleResult: mFileList.size():" + mFileList.size());
                mFileListAdapter.setData(mFileList);
                mFileListAdapter.setList(mFileList);
                mFileListAdapter.notifyDataSetChanged();
                Log.i(TAG, "handleResult: mFileListAdapter.getCount():" + mFileListAdapter.getCount());
                mIFileListView.getPullRefreshLayout().stopRefreshAndLoad();
                mIFileListView.onSuccess();
        } catch (JSONException e) {
            // Malformed JSON is reported to the view as a failure with an empty message.
            mIFileListView.onFailed("");
            ThrowableExtension.printStackTrace(e);
        }
    }
}
