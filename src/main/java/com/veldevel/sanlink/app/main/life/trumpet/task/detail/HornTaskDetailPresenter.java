/*
 * Fills the task detail view from a HornTaskListBean.TaskBean and keeps its recording list in step
 * with native query replies. The constructor wires a DeviceListRecycleViewAdapter into the view's
 * RecyclerView. initIntent stores the task and writes the time, trigger, project, play-mode and
 * repeat texts. onRefresh turns the task's '|'-separated recording ids into a comma list and asks
 * for their names. handleResult, fed by the activity's receiver, either orders the returned names
 * to match the task content and refreshes the adapter, or parses a single task record and reruns
 * initIntent and then onRefresh. editTask hands the task to AddTaskActivity.
 */
package com.veldevel.sanlink.app.main.life.trumpet.task.detail;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.trumpet.adpter.DeviceListRecycleViewAdapter;
import com.veldevel.sanlink.app.main.life.trumpet.task.addtask.AddTaskActivity;
import com.veldevel.sanlink.app.main.life.trumpet.util.HornTaskListBean;
import com.veldevel.sanlink.app.main.life.trumpet.util.HornTaskNameListBean;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.life.util.DateUtil;
import com.veldevel.sanlink.entity.UserInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observable;

import java.util.List;

public class HornTaskDetailPresenter extends BasePresenter {
    private Context mContext;//上下文（接口持有对象）
    private IHornTaskDetailView mIHornTaskDetailView;
    private HornTaskListBean.TaskBean mTaskBean;
    private DeviceListRecycleViewAdapter mDeviceListRecycleViewAdapter;

    /**
     * @param context 上下文
     */
    public HornTaskDetailPresenter(Context context, IHornTaskDetailView iHornTaskDetailView) {
        super(context);
        this.mContext = context;
        this.mIHornTaskDetailView = iHornTaskDetailView;
        doInit();
    }

    /**
     * Runs from the constructor, so the view's RecyclerView must already be bound when the
     * presenter is created.
     */
    private void doInit() {
        mDeviceListRecycleViewAdapter = new DeviceListRecycleViewAdapter();
        mIHornTaskDetailView.getPlayListRv().setLayoutManager(new LinearLayoutManager(mContext));
        mIHornTaskDetailView.getPlayListRv().setAdapter(mDeviceListRecycleViewAdapter);
        mIHornTaskDetailView.getPlayListRv().setNestedScrollingEnabled(false);
    }

    /**
     * A null task leaves the views and mTaskBean unchanged. The adapter gets the task before its
     * names are resolved; handleResult later attaches the sorted name list and sets it again.
     */
    public void initIntent(HornTaskListBean.TaskBean taskBean) {
        if (taskBean == null) {
            return;
        }
        mDeviceListRecycleViewAdapter.setDataList(taskBean);
        this.mTaskBean = taskBean;
        String name = taskBean.getName();
        // An empty name leaves the title as it is, so a title already set from the Intent's name
        // extra stays.
        if (!TextUtils.isEmpty(name)) {
            mIHornTaskDetailView.getTitleTv().setText(mContext.getString(R.string.task) + name);//静态名字
        }
        mIHornTaskDetailView.getTimeTv().setText(getTimeString());//时间
        mIHornTaskDetailView.getTriggerTv().setText(getTouchModeString());//触发mode
        mIHornTaskDetailView.getProjectTv().setText(getProjectModeString());//task mode
        mIHornTaskDetailView.getPlayModeTv().setText(getPlayModeString());//play mode
        mIHornTaskDetailView.getRepeatDatTv().setText(getRepeatModeString());//repeat mode
    }


    private String getTimeString() {
        if (mTaskBean == null) {
            return null;
        }
        final String format = mContext.getString(R.string.time_fomart);
        long start = mTaskBean.getStart_time();
        long end = mTaskBean.getEnd_time();
        // The month sits in parentheses so that 1 is added numerically instead of appended as
        // text. The result reads start date, start time, '~', end time.
        return DateUtil.timeStamp2Year(start) + 1900 + "-" +
                (DateUtil.timeStamp2Month(start)+1) + "-" +DateUtil.timeStamp2Day(start)+" "+
                DateUtil.timeStamp2Date(start) + "~" + DateUtil.timeStamp2Date(end);
    }

    private String getTouchModeString() {
        if (mTaskBean == null) {
            return null;
        }
        if (mTaskBean.getTouch() == 0) {
            return mContext.getString(R.string.trigger_self);
        }

        // Each of the four low bits selects one trigger, highest bit first. Example: touch 5
        // (binary 0101) gives [0,1,0,1], so face and hand are listed, joined by '、'.
        int[] modeSelectedArray = getModeSelectedArray(mTaskBean.getTouch());
        final StringBuilder sb = new StringBuilder();
        //0:身体，1:脸，2:头，3:手
        for (int i = 0; i < 4; i++) {
            if (modeSelectedArray[i] > 0) {
                switch (i) {
                    case 0:
                        sb.append(mContext.getString(R.string.trigger_body) + "、");
                        break;
                    case 1:
                        sb.append(mContext.getString(R.string.trigger_face) + "、");
                        break;
                    case 2:
                        sb.append(mContext.getString(R.string.trigger_head) + "、");
                        break;
                    case 3:
                        sb.append(mContext.getString(R.string.trigger_hand) + "、");
                        break;
                }
            }
        }
        // Drops the trailing '、'. If none of the four bits is set, for example touch 16, the
        // result is an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    private int[] getModeSelectedArray(int data) {
        int[] touch = new int[4];
        for (int i = 0; i <= 3; i++) {
            // Shift binds tighter than &, so this is (data >> (3 - i)) & 1: i = 0 reads bit 3 and
            // i = 3 reads bit 0.
            touch[i] = data >> (3 - i) & 1;
        }
        return touch;
    }

    private String getProjectModeString() {
        // State 1 selects the open-project text; any other value selects the closed one.
        return mContext.getString((mTaskBean.getState() == 1) ? R.string.play_open_project : R.string.play_close_project);
    }

    private String getPlayModeString() {
        if (mTaskBean == null) {
            return "";
        }
        int stringResId = -1;
        // 0x01:播放一次，0x02:一直循环，0x03:播放5次，0x04:播放10次
        switch (mTaskBean.getOffset()) {
            case 0x01:
                stringResId = R.string.play_single;
                break;
            case 0x02:
                stringResId = R.string.play_infint;
                break;
            case 0x03:
                stringResId = R.string.play_5;
                break;
            case 0x04:
                stringResId = R.string.play_10;
                break;
        }
        if (stringResId != -1) {
            return mContext.getString(stringResId);
        }
        return "";
    }

    private String getRepeatModeString() {
        if (mTaskBean == null) {
            return "";
        }
        // Because it starts from _1day, both 0 and any value outside 0x01–0x07 show one day.
        int stringResId = R.string._1day;
        switch (mTaskBean.getRepeat()) {
            case 0x01:
                stringResId = R.string._1day;
                break;
            case 0x02:
                stringResId = R.string._2day;
                break;
            case 0x03:
                stringResId = R.string._3day;
                break;
            case 0x04:
                stringResId = R.string._4day;
                break;
            case 0x05:
                stringResId = R.string._5day;
                break;
            case 0x06:
                stringResId = R.string._6day;
                break;
            case 0x07:
                stringResId = R.string._7day;
                break;
            case 0:
                stringResId = R.string._1day;
                break;
        }
        if (stringResId != -1) {
            return mContext.getString(stringResId);
        }
        return "";
    }


    /**
     * 刷新
     */
    public void onRefresh() {
        if (mTaskBean != null) {
            String content = mTaskBean.getContent();
            // The ids in content are '|'-separated and get rejoined with commas. split drops
            // trailing empty pieces, so "3|7|" becomes "3,7," and then "3,7" once the last comma
            // is cut.
            String[] split = content.split("\\|");
            StringBuilder sb = new StringBuilder();
            for (String s : split) {
                sb.append(s).append(",");
            }
            //网络检查
            boolean network = LifeUtil.getNetworkStatus(mContext);
            // The offline check comes after the list is built. When offline, only a toast is shown
            // and no names are requested.
            if (!network) {
                ToastUtil.show(mContext, mContext.getString(R.string.network_error));
                return;
            }
            SmallHornOperationUtil.getStateHornRecordName(LifeConstant.CURRENT_UID, sb.substring(0, sb.length() - 1));//查询录音名字
        }
    }


    public void editTask(UserInfo deviceInfo) {
        if (deviceInfo == null) {
            ToastUtil.show(mContext, mContext.getString(R.string.no_device));
            return;
        }
        // Both the cast and finish require mContext to be an Activity. The edit screen receives
        // the current mTaskBean, which is null if no task was loaded.
        AddTaskActivity.editTask((Activity) mContext, deviceInfo, mTaskBean);
        //关闭本页
        ((Activity) mContext).finish();
    }

    public void handleResult(Object obj) {
        SettingParams settingParams = null;
        // An object that is null or not a SettingParams is ignored.
        if (obj instanceof SettingParams) {
            settingParams = (SettingParams) obj;
        }
        if (settingParams == null) {
            return;
        }
        // Two reply types share this entry point; any other type passes through without effect.
        switch (settingParams.getType()) {//通过task_content找到名字
            case SmallHornOperationUtil.TYPE_SEQ_GET_HORN_NAME:
                //任务内容字符串转成list对应传来的名字,要保证添加顺序
                HornTaskNameListBean listBean = SmallHornOperationUtil.parseGetStateHornRecordName((SettingParams) obj);
                final HornTaskNameListBean listBeanSorted = new HornTaskNameListBean();//排列好的List
                listBeanSorted.setResult(listBean.getResult());
                String content = mTaskBean.getContent();
                String[] split = content.split("\\|");
                // Walks the ids in task-content order and appends the first returned recording
                // with each id. The list therefore follows the task's order, ids missing from the
                // reply are skipped, and a repeated id is listed twice. Empty pieces are skipped;
                // a non-numeric piece makes Integer.valueOf throw.
                for (String s : split) {//遍历名字list
                    if (!TextUtils.isEmpty(s)) {
                        //取每个的id,以id为准从list中找到所要的model遍历名字
                        int id = Integer.valueOf(s);
                        List<HornTaskNameListBean.HornBean> contentlist = listBean.getList();
                        hornbeanloop:
                        for (HornTaskNameListBean.HornBean hornBean : contentlist) {
                            //set给对象
                            String type = mTaskBean.getName();
                            // A task name that is non-null but only whitespace is replaced by the
                            // name of a recording visited in this scan. A null name is left alone.
                            if (type != null && type.trim().isEmpty()) {
                                mTaskBean.setName(hornBean.getName());//重命名
                            }
                            if (hornBean.getId() == id) {
                                //添加到任务，保证了顺序,break内部
                                listBeanSorted.getList().add(hornBean);
                                break hornbeanloop;
                            }
                        }

                    }
                }
                //切换到主线程刷新列表
                rx.Observable.just(Integer.valueOf(1)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        mTaskBean.setHornTaskNameListBean(listBeanSorted);
                        mDeviceListRecycleViewAdapter.setDataList(mTaskBean);
                        mIHornTaskDetailView.onSuccess();
                    }
                });
                break;
            case SmallHornOperationUtil.TYPE_SEQ_GET_SINGLE_HORNTASK_RECORD:
                //任务内容
                mTaskBean = SmallHornOperationUtil.parseGetStateHornTaskRecord(settingParams);
                initIntent(mTaskBean);
                onRefresh();
                break;
        }
    }


}
