/*
 * Loads, pages and deletes the chosen device's timed tasks for one day and renders them in the
 * fragment's list. requestList and the delete confirmation run their calls on an IO thread and
 * only check the returned status code. handleResult takes a result record, dispatches it by type
 * to handleList or deleteTaskBean, then stops the view's spinners. handleList switches between the
 * list and the empty-state layout, and setData merges each page into the accumulated mTaskListBean
 * according to the Page held by the view. doRefresh and doLoadMore move the page cursor before
 * calling requestList.
 */
package com.veldevel.sanlink.app.main.life.trumpet.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.trumpet.adpter.TaskFragmentAdapter;
import com.veldevel.sanlink.app.main.life.trumpet.task.detail.HornTaskDetailActivity;
import com.veldevel.sanlink.app.main.life.trumpet.util.HornTaskListBean;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import rx.functions.Action1;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 定时任务
 * <p/>
 */

public class TaskPresenter extends BasePresenter {
    private static final String TAG = "TaskPresenter";

    private ITaskFragmentView mITaskFragmentView;

    private Context mContext;


    /**
     * Accumulates the tasks of every loaded page, and its list is what the adapter is given to
     * show.
     */
    HornTaskListBean mTaskListBean = new HornTaskListBean();


    private XRecyclerView taskListView;


    private LinearLayoutManager mLinearLayoutManager;

    private List<Map<String, String>> mList;

    private TaskFragmentAdapter mTaskFragmentAdapter;

    private SharedPreferencesUtil mSharedPreferencesUtil;


    public TaskPresenter(Context mContext, ITaskFragmentView view) {
        super(mContext);
        this.mContext = mContext;
        mITaskFragmentView = view;
        // Preferences helper that getRobotUid uses to read the chosen device uid.
        mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        // doInit runs from the constructor, so the view's widgets must already be bound for the
        // adapter to be attached.
        doInit();
    }

    public void doInit() {
        taskListView = mITaskFragmentView.getHornList();
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mTaskFragmentAdapter = new TaskFragmentAdapter(mList, mContext);

        // When the fragment's views aren't bound, the adapter is created but not attached to any
        // list.
        if (taskListView != null) {
            taskListView.setLayoutManager(mLinearLayoutManager);
            taskListView.setAdapter(mTaskFragmentAdapter);

        }

        if (mTaskFragmentAdapter != null) {
            mTaskFragmentAdapter.setOnItemClickListener(mOnItemClickListener);
            mTaskFragmentAdapter.setOnLongItemClickListener(mOnLongItemClickListener);
        }
        // Starts in the empty state, with the list hidden and the placeholder image shown, until
        // handleList finds records.
        if (mITaskFragmentView.getHornList() != null && mITaskFragmentView.getNullImg() != null
                && mITaskFragmentView.getNullLayout() != null) {
            mITaskFragmentView.getHornList().setVisibility(View.GONE);
            mITaskFragmentView.getNullLayout().setVisibility(View.VISIBLE);
            mITaskFragmentView.getNullImg().setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, LifeConstant.CURRENT_ROBOT_TYPE));
        }
    }

    public void requestList(final int offSet, final Page page) {

        // Offline, the presenter reports the error and stops the spinners at once so a pull
        // gesture doesn't stay stuck.
        if (!LifeUtil.getNetworkStatus(mContext)) {
            ToastUtil.show(mContext, mContext.getString(R.string.network_error));
            mITaskFragmentView.onFinishRequest();
            return;
        }

        mDisposable.add(
                Observable.just(1)
                        .map(new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer integer) throws Exception {
                                // The queried date is today shifted by offSet days, so offSet 1 on
                                // the 31st gives the 1st of the next month. Calendar.MONTH is
                                // zero-based, hence the +1 below.
                                Calendar mCalendar = Calendar.getInstance();
                                mCalendar.add(Calendar.DAY_OF_MONTH, offSet);
                                // The tag offSet + 2017 (2018 for offset 1) is stored on the view
                                // and sent with the request, giving each day offset its own tag.
                                mITaskFragmentView.setSEQ(offSet + 2017);
                                Log.i(TAG, "apply: 查询任务，任务标识为:"+(offSet + 2017));
                                return SmallHornOperationUtil.
                                        getHornTaskRecord(getRobotUid(),
                                                page.getCurrentPage(), page.getPageSize(),
                                                mCalendar.get(Calendar.YEAR),
                                                mCalendar.get(Calendar.MONTH) + 1,
                                                mCalendar.get(Calendar.DATE),
                                                offSet + 2017);

                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // A non-zero status means the call failed, so the mapped error is
                                // shown and the spinners stop. On 0 nothing happens here; the
                                // records come in through handleResult.
                                if (integer != 0) {
                                    mITaskFragmentView.onFailed(ErrorMsgManager.getString(mContext, integer));
                                    mITaskFragmentView.onFinishRequest();
                                }
                            }
                        })
        );
    }





    public void handleList(Object data) {
        // handleResult has already checked that the record is non-null and of the task-list type.
        SettingParams param = (SettingParams) data;
        Log.i(TAG, "handleList: "+param);
        Log.i(TAG, "handleList:getOffSet:"+mITaskFragmentView.getOffSet());
        Log.i(TAG, "handleList:seq:"+mITaskFragmentView.getSEQ());
        HornTaskListBean taskListBean = SmallHornOperationUtil.
                parseGetHornTaskRecord(param);

        // Only a non-empty list counts as data; a null bean, a null list or zero items shows the
        // empty state with the data_is_null text.
        if (taskListBean != null && taskListBean.getList() != null && taskListBean.getList().size() > 0) {
            if (mITaskFragmentView.getNullLayout() != null && mITaskFragmentView.getHornList() != null) {
                mITaskFragmentView.getHornList().setVisibility(View.VISIBLE);
                mITaskFragmentView.getNullLayout().setVisibility(View.GONE);
            }
            setData(taskListBean);
        } else {
            if (mITaskFragmentView.getNullImg() != null && mITaskFragmentView.getNullTv() != null) {
                mITaskFragmentView.getHornList().setVisibility(View.GONE);
                mITaskFragmentView.getNullLayout().setVisibility(View.VISIBLE);
                mITaskFragmentView.getNullImg().setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, LifeConstant.CURRENT_ROBOT_TYPE));
                mITaskFragmentView.getNullTv().setText(mContext.getString(R.string.data_is_null));
            }

        }
    }

    /***
     * 刷新列表回调
     *
     * @param taskListBean
     */
    public void setData(final HornTaskListBean taskListBean) {
        // Re-posts the merge to the Android main thread with RxJava 1, so the adapter and page are
        // only touched there.
        rx.Observable.just(1).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {

            @Override
            public void call(Integer integer) {
                Page page = mITaskFragmentView.getPage();
                if (taskListBean != null && taskListBean.getList() != null) {
                    int totalCount = 0;
                    int totalPage = 0;
                    if (taskListBean != null) {
                        totalCount = taskListBean.getTotal_count();
                        // Pages round up: 45 tasks at 20 per page give ceil(2.25) = 3 pages, and 0
                        // tasks give 0 pages.
                        totalPage = (int) Math.ceil(totalCount * 1.0 / page.getPageSize());
                        page.setTotalCount(totalCount);
                        page.setTotalPage(totalPage);
                    }
                    // Page 1 (first load or refresh) replaces the accumulated list. Later pages
                    // within range append only while the adapter holds fewer items than the server
                    // total, so a page arriving once all items are present is not added again.
                    if (page.getCurrentPage() == 1) {
                        mTaskListBean.getList().clear();
                        mTaskListBean.getList().addAll(taskListBean.getList());
                    } else if (page.getCurrentPage() <= page.getTotalPage()) {
                        if (mTaskFragmentAdapter.getCount() < page.getTotalCount()) {
                            mTaskListBean.getList().addAll(taskListBean.getList());
                        }
                    } else {
                        // A page past the end is not appended; the cursor is pulled back to the
                        // last page, so page 4 of 3 becomes 3.
                        page.setCurrentPage(page.getTotalPage());
                        mITaskFragmentView.setPage(page);
                    }

                    // The adapter receives the whole accumulated list each time, not just the new
                    // page.
                    if (mTaskFragmentAdapter != null) {
                        mTaskFragmentAdapter.setList(mTaskListBean.getList());
                        mTaskFragmentAdapter.setData(mTaskListBean.getList());
                        mTaskFragmentAdapter.notifyDataSetChanged();
                        // onFinishRequest is reached here only when the adapter exists.
                        mITaskFragmentView.onFinishRequest();
                        Log.i(TAG, "call: 刷新列表");

                    }


                }
            }
        });

    }

    public void handleTaskBean(Object data) {
        SettingParams param = (SettingParams) data;
        Log.i(TAG, "handleTaskBean: "+param);

    }


    /**
     * 下拉刷新
     */
    public void doRefresh() {
        // Refresh always restarts at page 1, so setData replaces the list rather than appending to
        // it.
        mITaskFragmentView.getPage().setCurrentPage(1);
        requestList(mITaskFragmentView.getOffSet(), mITaskFragmentView.getPage());
    }

    /**
     * 加载更多
     */
    public void doLoadMore() {
        // Advances only if another page exists. At page 2 of 3 it requests page 3; at page 3 of 3,
        // or while the totals are still 0, it shows no_more and stops the spinner.
        if (mITaskFragmentView.getPage().getCurrentPage() + 1 <= mITaskFragmentView.getPage().getTotalPage()) {
            mITaskFragmentView.getPage().setCurrentPage(mITaskFragmentView.getPage().getCurrentPage() + 1);
            requestList(mITaskFragmentView.getOffSet(), mITaskFragmentView.getPage());
        } else {
            mITaskFragmentView.showMsg(mContext.getString(R.string.no_more));
            mITaskFragmentView.onFinishRequest();
        }
    }

    public void handleResult(Object data) {
        SettingParams param = (SettingParams) data;
        if (param == null) {
            return;
        }
        // Types other than the three listed are ignored, but every non-null record still ends with
        // onFinishRequest.
        switch (param.getType()) {
            case SmallHornOperationUtil.TYPE_SEQ_GET_HORNTASK_RECORD:
                handleList(data);
                break;
            case SmallHornOperationUtil.TYPE_DELETE_HORNTASK_RECORD:
                deleteTaskBean(data);
                break;
            case SmallHornOperationUtil.TYPE_SEQ_GET_SINGLE_HORNTASK_RECORD:
                handleTaskBean(data);
                break;
        }
        mITaskFragmentView.onFinishRequest();

    }

    /**
     * 页面显示后的回调
     *
     * @param id
     */
    public void setCurrPlayId(int id) {
        if (mTaskFragmentAdapter != null) {
            mTaskFragmentAdapter.setCurrentPlayId(id);
            mTaskFragmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * adapter item 点击跳转页面
     */
    private BaseAdapter.OnItemClickListener mOnItemClickListener = new BaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Object item) {
            // Opens the task detail screen in edit mode with the tapped task, the view's device
            // info and the chosen device uid, then records a usage statistic.
            Intent intent = new Intent(mContext, HornTaskDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("TASK_BEAN", (HornTaskListBean.TaskBean) item);
            bundle.putParcelable("deviceinfo", mITaskFragmentView.getDeviceInfo());
            bundle.putInt("UID", getRobotUid());
            bundle.putBoolean("edit", true);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            DataStatisticsUtil.writeFunctionToDB(14, 3595, mContext);
        }
    };

    /**
     * adapter item长按删除任务
     */
    private BaseAdapter.OnLongItemClickListener mOnLongItemClickListener =
            new BaseAdapter.OnLongItemClickListener() {
                @Override
                public boolean onLongItemClick(View view, int position, Object item) {
                    // A long press asks for confirmation before deleting the task under the
                    // currently chosen device uid.
                    confirmDeleteTask(getRobotUid(), (HornTaskListBean.TaskBean) item);
                    return false;
                }
            };

    /**
     * 删除任务
     *
     * @param param
     */
    private void deleteTaskBean(Object param) {
        SettingParams settingParams = (SettingParams) param;
        boolean result = LifeUtil.parseBoolResult(settingParams);
        // After a successful delete, the list is reloaded from page 1. On failure a toast is
        // raised, and only when the fragment is visible.
        if (result) {
            doRefresh();
        } else {
            SmallHornOperationUtil.showToastFromNoUIThread(mContext, LifeUtil.getErrorCode(settingParams),
                    SmallHornOperationUtil.SEQ_DELETE_HORNTASK_RECORD, mITaskFragmentView.showToast());
        }
    }

    /**
     * 获取当前选中机器人的uid
     */
    public int getRobotUid() {
        // Preferences are reloaded on every call, so a newly chosen device is picked up; -9999 is
        // returned when no uid is stored.
        mSharedPreferencesUtil.readSharedPreferences(mContext);
        return mSharedPreferencesUtil.getValue("choosen_robot_uid", -9999);
    }

    private void confirmDeleteTask(final int currentUid, final HornTaskListBean.TaskBean item) {

        // mContext must be an Activity here, since both the inflater and createDialog take it
        // through a cast.
        LinearLayout linearLayoutMain = (LinearLayout) ((Activity) mContext).getLayoutInflater().inflate(R.layout.ll_confirm_abort_task, null); //自定义布局应用的布局ID

        Button cancelButton = (Button) linearLayoutMain.findViewById(R.id.cancel);

        Button okButton = (Button) linearLayoutMain.findViewById(R.id.ok);

        TextView title = (TextView) linearLayoutMain.findViewById(R.id.title);

        TextView content = (TextView) linearLayoutMain.findViewById(R.id.content);

        title.setText(mContext.getString(R.string.ConfirmDelete));

        // Only the title is shown; the body text view is hidden.
        content.setVisibility(View.GONE);

        final Dialog dialog = LifeUtil.createDialog((Activity) mContext, linearLayoutMain);

        dialog.setCancelable(true);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialog.isShowing()) {

                    dialog.dismiss();

                }
            }

        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog closes before the network check, so an offline tap closes it and only
                // shows the toast.
                if (dialog.isShowing()) {

                    dialog.dismiss();

                }

                if (!LifeUtil.getNetworkStatus(mContext)) {
                    ToastUtil.show(mContext, mContext.getString(R.string.network_error));
                    return;
                }
                // Shows the progress dialog, which onFinishRequest hides when the call returns.
                mITaskFragmentView.openDialog();

                mDisposable.add(
                        Observable.just(1).map(new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer integer) throws Exception {
                                AndroidUtil.getSEQ();
                                // The delete carries the same offset-plus-2017 tag as this day's
                                // list request.
                                mITaskFragmentView.setSEQ(mITaskFragmentView.getOffSet() + 2017);
                                return SmallHornOperationUtil.deleteHornTaskRecord(currentUid, item, mITaskFragmentView.getOffSet() + 2017);

                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                        // Unlike requestList, this calls onFinishRequest on
                                        // success too; the refreshed list comes later from
                                        // deleteTaskBean through handleResult.
                                        if (integer != 0) {
                                            mITaskFragmentView.onFailed(ErrorMsgManager.getString(mContext, integer));
                                        }
                                        mITaskFragmentView.onFinishRequest();

                                    }
                                })

                );
            }
        });
        dialog.show();


    }


}
